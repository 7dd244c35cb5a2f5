/*
 * Stand-in for the YY sign-in SDK (not the real SDK). The stand-in calls onResult on the calling
 * thread before the SDK method returns; onFail is called only when there is nothing to answer.
 */
package com.yy.android.udbopensdk.callback;

public interface OnResultListener {
    void onResult(IUdbResult result);

    void onFail(String message);
}
