/*
 * Single-method callback interface exposing a no-argument onBackPressed hook.
 */
package com.dev.mywallet.inter;

public interface OnBackPressed {
    void onBackPressed();

}
