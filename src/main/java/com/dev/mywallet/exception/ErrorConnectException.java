/*
 * Checked exception that only carries a message string; callers must catch or declare it.
 */
package com.dev.mywallet.exception;

public class ErrorConnectException extends Exception {
    public ErrorConnectException(String message){
        super(message);
    }
}
