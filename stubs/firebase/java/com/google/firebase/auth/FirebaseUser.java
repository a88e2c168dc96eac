// Stand-in for Firebase Auth's FirebaseUser (Google's sign-in service is not rebuilt): the signed-in
// account as kept on the device by the stand-in FirebaseAuth. Only the members the app calls.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String phoneNumber;

    FirebaseUser(String uid, String email, String phoneNumber) {
        this.uid = uid;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    /** E-mail of an e-mail account, null for a phone sign-in. */
    public String getEmail() {
        return email;
    }

    /** +62... number of a phone sign-in, null for an e-mail account. */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** Deletes the account and signs it out. */
    public Task<Void> delete() {
        return FirebaseAuth.getInstance().delete(this);
    }
}
