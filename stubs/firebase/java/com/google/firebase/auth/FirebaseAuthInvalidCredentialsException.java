// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (Google's sign-in service is
// not rebuilt): wrong password, unknown e-mail, wrong SMS code, badly formatted phone number.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String detailMessage) {
        super(detailMessage);
    }
}
