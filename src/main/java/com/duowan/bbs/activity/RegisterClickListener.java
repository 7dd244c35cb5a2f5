/*
 * Hands each click on Register's button to the static Register.submitRegistration, with the screen
 * this listener was built for.
 */
package com.duowan.bbs.activity;

import android.view.View;

/** Register's button: checks the fields and registers. */
class RegisterClickListener implements View.OnClickListener {

    private final Register register;

    RegisterClickListener(Register register) {
        this.register = register;
    }

    @Override
    public void onClick(View v) {
        Register.submitRegistration(register);
    }
}
