package com.dev.mywallet.exception;

/**
 * Checked exception holding only a message; no cause is chained.
 */
public class GagalLoginException extends Exception {
    public GagalLoginException(String message){
        super(message);
    }
}
