// Stand-in for Firebase's com.google.firebase.FirebaseTooManyRequestsException (Google's service is
// not rebuilt); the app only tests for it with instanceof, the stand-in never raises it.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String detailMessage) {
        super(detailMessage);
    }
}
