// Stand-in for Firebase's com.google.firebase.FirebaseException (Google's service is not rebuilt);
// only what this app uses.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String detailMessage) {
        super(detailMessage);
    }
}
