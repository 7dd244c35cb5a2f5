/*
 * Stand-in for the old YY sign-in SDK's result listener (see UICalls). Not the real SDK.
 */
package com.yy.udbsdk;

import android.os.Bundle;

public interface UIListener {
    /** The call succeeded; what it answers is in the bundle. */
    void onDone(Bundle values);

    /** The call was refused; the message says why. */
    void onError(String message);
}
