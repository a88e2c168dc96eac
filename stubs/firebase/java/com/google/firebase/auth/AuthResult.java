// Stand-in for Firebase Auth's AuthResult (Google's sign-in service is not rebuilt); only getUser().
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
