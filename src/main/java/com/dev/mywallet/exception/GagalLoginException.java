/*
 * Checked exception with a single message constructor, passed to Exception unchanged.
 */
package com.dev.mywallet.exception;

public class GagalLoginException extends Exception {
    public GagalLoginException(String message){
        super(message);
    }
}
