/*
 * Drives the e-mail account screens through Robolectric. Each test builds an activity, fills its
 * fields with type and clicks its button. It then checks which activity is started next, the
 * dialog or toast shown, the Firebase current user or the saved session. firebaseAccount leaves an
 * e-mail user created but signed out, so a later loginByEmail has to sign in itself. signUp and
 * loginByEmail only click and return the activity. The waiting for a server-dependent result is
 * left to each test, through the base class's wait helpers.
 */
package com.dev.mywallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dev.mywallet.sessionmanagement.SessionManager;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E-mail sign-up, referral code, e-mail login and password reset, against the replacement server. */
public class EmailAccountFlowsTest extends AppTestBase {

    /**
     * The cast assumes the view is an EditText; any other view throws ClassCastException, and an
     * id missing from the layout gives a NullPointerException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A Firebase e-mail account made as SignupActivity makes it, then signed out as after a logout. */
    private static void firebaseAccount(String email, String password) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        // Signing out right after creating leaves getCurrentUser null, so a following login cannot
        // pass just because a user is already present.
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Builds a fresh LoginNewActivity each call and types into userPhoneorEmail, so the same
     * helper also serves the phone-number login in phoneLoginWithServerDownShowsError.
     */
    private static LoginNewActivity loginByEmail(String email, String password) {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        type(login, R.id.userPhoneorEmail, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /**
     * Name and both password fields are fixed, with "rahasia1" typed twice so they match; only
     * e-mail and phone vary between calls, and refcode is left untouched.
     */
    private static SignupActivity signUp(String email, String phone) {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.nama, "Rina");
        type(signup, R.id.phone, phone);
        type(signup, R.id.email, email);
        type(signup, R.id.password, "rahasia1");
        type(signup, R.id.rePassword, "rahasia1");
        signup.findViewById(R.id.sign_up_button).performClick();
        return signup;
    }

    @Test
    public void signUpCreatesAccountAndOpensLogin() {
        SignupActivity signup = signUp("rina@example.com", "081355556666");
        // Success is two things: LoginNewActivity is the next screen, and the new Firebase user is
        // still the current one with the typed e-mail.
        assertEquals(LoginNewActivity.class.getName(), waitForNext(signup).getComponent().getClassName());
        assertEquals("rina@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    /** The server refuses the number already in use; the same e-mail can then sign up with another. */
    @Test
    public void signUpRefusedByServerCanBeRetried() {
        signUp("dewi@example.com", "081234567890");
        // The condition is any toast at all, not a particular text, so the test does not depend on
        // the refusal's wording.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // With no current user left after the refusal, the second attempt below with the same
        // e-mail goes through Firebase again instead of finding it signed in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        SignupActivity again = signUp("dewi@example.com", "081355557777");
        assertEquals(LoginNewActivity.class.getName(), waitForNext(again).getComponent().getClassName());
    }

    @Test
    public void installReferrerFillsReferralCode() {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // The broadcast goes out after the screen is set up; idling the main looper delivers it
        // before the field is read.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "AG0001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AG0001", ((EditText) signup.findViewById(R.id.refcode)).getText().toString());
    }

    /** The referrer arrives at install, before the sign-up screen is ever opened. */
    @Test
    public void installReferrerBeforeSignupFillsReferralCode() {
        // Here the broadcast is handled before SignupActivity exists, so the assertion only holds
        // if the referrer is kept until the screen is created and reads it.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "AG0001"));
        shadowOf(Looper.getMainLooper()).idle();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        assertEquals("AG0001", ((EditText) signup.findViewById(R.id.refcode)).getText().toString());
    }

    @Test
    public void emailLoginOfSeedAgentOpensMain() {
        firebaseAccount("budi@example.com", "rahasia");
        LoginNewActivity login = loginByEmail("budi@example.com", "rahasia");
        assertEquals(MainActivity.class.getName(), waitForNext(login).getComponent().getClassName());
        // Besides opening MainActivity, the login has to store a session whose kode_agen is
        // AG0001.
        assertEquals("AG0001", new SessionManager(RuntimeEnvironment.getApplication()).getUserLogin().getKode_agen());
    }

    @Test
    public void emailLoginWithWrongPasswordShowsError() {
        firebaseAccount("budi@example.com", "rahasia");
        LoginNewActivity login = loginByEmail("budi@example.com", "salah99");
        // This text is FirebaseAuth's own message for a wrong password, shown in a dialog; the
        // next assertion checks that no screen was started.
        assertEquals("The password is invalid or the user does not have a password.", waitForDialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void phoneLoginWithServerDownShowsError() {
        // With the app pointed at DEAD_SERVER the request fails; besides the error dialog, the
        // first dialog ever shown, the progress dialog, must no longer be showing.
        pointAppAt(DEAD_SERVER);
        LoginNewActivity login = loginByEmail("081234567890", "rahasia");
        assertEquals("Gagal terhubung ke server", waitForDialogMessage());
        assertFalse(((ProgressDialog) ShadowDialog.getShownDialogs().get(0)).isShowing());
    }

    /** The e-mail path sets no login type; RegisterActivity must still start. */
    @Test
    public void emailUnknownToServerOpensRegister() {
        firebaseAccount("tamu@example.com", "rahasia2");
        LoginNewActivity login = loginByEmail("tamu@example.com", "rahasia2");
        Intent toRegister = waitForNext(login);
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

        // Building RegisterActivity from the intent login produced gives it exactly those extras;
        // it must set its title and must not finish itself.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        assertEquals("Registrasi Agen", reg.getSupportActionBar().getTitle().toString());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void passwordResetForKnownAccount() {
        firebaseAccount("budi@example.com", "rahasia");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.email, "budi@example.com");
        reset.findViewById(R.id.btn_reset_password).performClick();
        assertEquals("Kami telah mengirim instruksi untuk mereset kata sandi Anda, Silahkan cek email!",
                waitForDialogMessage());
        assertFalse(reset.isFinishing());
        // The activity stays open while the success dialog is up; only the dialog's close button,
        // after the looper is idled, finishes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reset.isFinishing());
    }

    @Test
    public void passwordResetForUnknownEmailShowsError() {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.email, "siapa@example.com");
        reset.findViewById(R.id.btn_reset_password).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The failure is reported as a toast, not a dialog, and the screen stays open so the user
        // can retry.
        assertEquals("Failed to send reset email!", ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
    }
}
