package com.dev.mywallet.exception;

/**
 * Checked exception holding only a message; callers must catch or declare it.
 */
public class ErrorConnectException extends Exception {
    public ErrorConnectException(String message){
        super(message);
    }
}
