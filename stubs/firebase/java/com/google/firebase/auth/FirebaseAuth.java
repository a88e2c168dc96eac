// Stand-in for Firebase Auth's FirebaseAuth (Google's sign-in service is not rebuilt).
// Accounts and the signed-in user are kept on the device, in the app's SharedPreferences file
// "firebase_auth_stub"; the application Context is android.app.ActivityThread.currentApplication(),
// looked up on each use. Results come back as real play-services-tasks Tasks (Tasks.forResult /
// Tasks.forException), so listeners run on the main thread as with the real library.
// The mail system is the host: a password-reset mail is written to android.util.Log (tag
// "FirebaseAuthStub") and System.out. Only what this app uses.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;

public class FirebaseAuth {

    private static final String TAG = "FirebaseAuthStub";
    private static final String PREFS = "firebase_auth_stub";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final SecureRandom RANDOM = new SecureRandom();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        SharedPreferences prefs = prefs();
        String uid = prefs.getString("current.uid", null);
        if (uid == null) {
            return null;
        }
        return new FirebaseUser(uid, prefs.getString("current.email", null), prefs.getString("current.phone", null));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        SharedPreferences prefs = prefs();
        String key = "email." + email.toLowerCase(Locale.ROOT);
        String uid = prefs.getString(key + ".uid", null);
        if (uid == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (!prefs.getString(key + ".password", "").equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The password is invalid or the user does not have a password."));
        }
        return signIn(new FirebaseUser(uid, email, null));
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        SharedPreferences prefs = prefs();
        String key = "email." + email.toLowerCase(Locale.ROOT);
        if (prefs.contains(key + ".uid")) {
            // A taken email gives a plain FirebaseException here, where Firebase Auth gives
            // FirebaseAuthUserCollisionException.
            return Tasks.forException(new FirebaseException("The email address is already in use by another account."));
        }
        String uid = newUid();
        // This stub stores any password, even an empty one. Firebase Auth refuses passwords
        // shorter than six characters with FirebaseAuthWeakPasswordException.
        prefs.edit()
                .putString(key + ".uid", uid)
                .putString(key + ".password", password)
                .apply();
        return signIn(new FirebaseUser(uid, email, null));
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        // The credential is checked only against this stub's own records. Firebase Auth checks the
        // SMS code with its service.
        String phone = PhoneAuthProvider.phoneNumberFor(credential);
        if (phone == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        SharedPreferences prefs = prefs();
        String key = "phone." + phone + ".uid";
        String uid = prefs.getString(key, null);
        if (uid == null) {
            uid = newUid();
            prefs.edit().putString(key, uid).apply();
        }
        return signIn(new FirebaseUser(uid, null, phone));
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!prefs().contains("email." + email.toLowerCase(Locale.ROOT) + ".uid")) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        Log.i(TAG, "password reset mail for " + email);
        System.out.println(TAG + ": password reset mail for " + email);
        return Tasks.forResult(null);
    }

    public void signOut() {
        prefs().edit().remove("current.uid").remove("current.email").remove("current.phone").apply();
    }

    Task<Void> delete(FirebaseUser user) {
        SharedPreferences.Editor editor = prefs().edit();
        if (user.getEmail() != null) {
            String key = "email." + user.getEmail().toLowerCase(Locale.ROOT);
            editor.remove(key + ".uid").remove(key + ".password");
        }
        if (user.getPhoneNumber() != null) {
            editor.remove("phone." + user.getPhoneNumber() + ".uid");
        }
        editor.apply();
        signOut();
        return Tasks.forResult(null);
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        prefs().edit()
                .putString("current.uid", user.getUid())
                .putString("current.email", user.getEmail())
                .putString("current.phone", user.getPhoneNumber())
                .apply();
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private static String newUid() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return uid.toString();
    }

    private static SharedPreferences prefs() {
        Context context;
        try {
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("FirebaseAuth stand-in: no application", e);
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
