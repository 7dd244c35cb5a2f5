/*
 * Stand-in for the YY sign-in SDK (not the real SDK): the type of every result handed to an
 * OnResultListener.
 */
package com.yy.android.udbopensdk.callback;

public interface IUdbResult {
}
