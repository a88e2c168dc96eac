/*
 * Robolectric tests that drive the account screens end to end: sign-in by SMS code, registration,
 * empty-server errors, the form without location, the resend countdown, logout and PIN change.
 * Helpers from AppTestBase wait for the next started activity or for a dialog, and log in the seed
 * agent. verifikasiFor and submitCode chain LoginActivity into VerifikasiActivity, and smsCode
 * reads the code the stub logged.
 */
package com.dev.mywallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.mywallet.sessionmanagement.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone sign-in and registration, logout and PIN change, against the replacement server. */
public class AccountFlowsTest extends AppTestBase {

    /**
     * A fresh SessionManager each time, so assertions read the stored preferences rather than a
     * cached object.
     */
    private SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** LoginActivity: types the number, presses login, returns VerifikasiActivity built from its intent. */
    private VerifikasiActivity verifikasiFor(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        login.findViewById(R.id.btn_login).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(VerifikasiActivity.class.getName(), next.getComponent().getClassName());
        // The verification screen is built from the exact intent the login screen started, so its
        // extras, such as the phone number, are carried over.
        VerifikasiActivity verif = Robolectric.buildActivity(VerifikasiActivity.class, next).setup().get();
        // Runs work posted to the main looper, so the code request has gone out before the test
        // reads the log.
        shadowOf(Looper.getMainLooper()).idle();
        return verif;
    }

    private static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuthStub");
        // The second space-separated word of the latest message under that tag, so a resend would
        // overwrite it with the newer code.
        return logs.get(logs.size() - 1).msg.split(" ")[1];
    }

    private static void submitCode(VerifikasiActivity verif, String code) {
        ((EditText) verif.findViewById(R.id.input_Kode)).setText(code);
        verif.findViewById(R.id.submit).performClick();
    }

    @Test
    public void phoneLoginOfSeedAgentOpensMain() {
        VerifikasiActivity verif = verifikasiFor("081234567890");
        submitCode(verif, smsCode());
        assertEquals(MainActivity.class.getName(), waitForNext(verif).getComponent().getClassName());
        // This number belongs to the seed agent, whose code is AG0001.
        assertEquals("AG0001", session().getUserLogin().getKode_agen());
    }

    @Test
    public void phoneLoginOfNewNumberRegistersAgent() {
        // An unknown number is routed to RegisterActivity instead of MainActivity.
        VerifikasiActivity verif = verifikasiFor("081311112222");
        submitCode(verif, smsCode());
        Intent toRegister = waitForNext(verif);
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        ((EditText) reg.findViewById(R.id.nama)).setText("Sari");
        ((EditText) reg.findViewById(R.id.alamat)).setText("Jl. Asia Afrika 2");
        ((EditText) reg.findViewById(R.id.pin)).setText("4321");
        reg.findViewById(R.id.btn_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(MainActivity.class.getName(), waitForNext(reg).getComponent().getClassName());
        // A newly issued code has the form AG followed by four digits and must not reuse the seed
        // agent's code.
        assertTrue(session().getUserLogin().getKode_agen().matches("AG\\d{4}"));
        assertFalse("AG0001".equals(session().getUserLogin().getKode_agen()));
        assertEquals("081311112222", session().getUserLogin().getPhone());
    }

    /** An empty answer from the server is an error, not a crash: registration and the first data update. */
    @Test
    public void emptyServerAnswerShowsConnectionError() throws Exception {
        VerifikasiActivity verif = verifikasiFor("081311113333");
        submitCode(verif, smsCode());
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, waitForNext(verif)).setup().get();
        // Switched only after the verification step, so only the registration submit meets the
        // empty answer.
        pointAppAt(emptyAnswerServer());
        ((EditText) reg.findViewById(R.id.nama)).setText("Sari");
        ((EditText) reg.findViewById(R.id.alamat)).setText("Jl. Asia Afrika 2");
        ((EditText) reg.findViewById(R.id.pin)).setText("4321");
        reg.findViewById(R.id.btn_submit).performClick();
        confirm();
        assertEquals("Gagal terhubung ke server", waitForDialogMessage());

        loginSeedAgent();
        UpdateDataActivity update = Robolectric.buildActivity(UpdateDataActivity.class).setup().get();
        ((EditText) update.findViewById(R.id.alamat)).setText("Jl. Braga 1");
        ((EditText) update.findViewById(R.id.pin)).setText("1234");
        update.findViewById(R.id.btn_submit).performClick();
        // Forgets the registration dialog, so the message read next can only come from the update
        // screen.
        ShadowDialog.reset();
        assertEquals("Gagal terhubung ke server", waitForDialogMessage());
        // An error leaves the update screen open for another try.
        assertFalse(update.isFinishing());
    }

    /** Without a location the form is still checked; a result without data (a dialog cancelled) is taken. */
    @Test
    public void registrationFormWithoutLocation() {
        RegistrasiNextActivity form = Robolectric.buildActivity(RegistrasiNextActivity.class).setup().get();
        shadowOf(form).getNextStartedActivity(); // the location permission request
        // Submitting the empty form shows the phone-number error and starts no activity.
        form.findViewById(R.id.sign_up_button).performClick();
        assertEquals("Masukkan No Hp.!", waitForDialogMessage());
        assertNull(shadowOf(form).getNextStartedActivity());

        // Request code 1000 with RESULT_CANCELED and null data must be accepted without a crash.
        form.onActivityResult(1000, Activity.RESULT_CANCELED, null);
        ((EditText) form.findViewById(R.id.phone)).setText("081311114444");
        ((EditText) form.findViewById(R.id.nama)).setText("Sari");
        form.findViewById(R.id.sign_up_button).performClick();
        assertEquals(RegistrasiActivity.class.getName(), waitForNext(form).getComponent().getClassName());
        // A valid form moves on to RegistrasiActivity and closes itself.
        assertTrue(form.isFinishing());
    }

    @Test
    public void wrongSmsCodeShowsInvalidCode() {
        VerifikasiActivity verif = verifikasiFor("081234567890");
        // Adds one and wraps within six digits, so it always differs from the real code: "123456"
        // becomes "123457", and "999999" becomes "000000".
        String wrong = String.format("%06d", (Integer.parseInt(smsCode()) + 1) % 1000000);
        submitCode(verif, wrong);
        // The error shows up asynchronously, so the test polls for a showing AlertDialog before
        // reading its text.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof AlertDialog && d.isShowing();
            }
        });
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Invalid code.", message.getText().toString());
        assertNull(shadowOf(verif).getNextStartedActivity());
    }

    /** The resend link works again after its countdown ends, not only once. */
    @Test
    public void resendLinkIsEnabledAgainAfterCountdown() {
        VerifikasiActivity verif = verifikasiFor("081234567890");
        TextView kirimUlang = (TextView) verif.findViewById(R.id.kirimUlang);
        assertFalse(kirimUlang.isEnabled());
        // 61 seconds covers the countdown. Until it ends, the link stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(kirimUlang.isEnabled());

        // A second cycle checks that the countdown restarts and re-enables the link each time.
        kirimUlang.performClick();
        assertFalse(kirimUlang.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(kirimUlang.isEnabled());
        // The label is restored once the countdown ends.
        assertEquals("Kirim Ulang", kirimUlang.getText().toString());
    }

    @Test
    public void logoutFromDrawerClearsSessionAndOpensLogin() {
        loginSeedAgent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains every intent the home screen started, so the next one read is the login intent
        // from logout.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the home screen started
        }
        MenuItem logout = ((NavigationView) main.findViewById(R.id.main_drawer)).getMenu()
                .findItem(R.id.navigation_logout);
        main.onNavigationItemSelected(logout);

        // Read from the application, which is where this test expects the login intent to be
        // recorded.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP is required so the login screen replaces the existing stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(session().isLoggedIn());
        assertNull(session().getUserLogin().getKode_agen());
        assertTrue(main.isFinishing());
    }

    /** Settings → "Ubah PIN Transaksi" opens UpdatePinActivity, as the settings list does. */
    private UpdatePinActivity pinScreenFromSettings() {
        loginSeedAgent();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) setting.getFragmentManager().findFragmentById(R.id.setting_content)
                .getView().findViewById(android.R.id.list);
        // Position 0 of the preference list is the "Ubah PIN Transaksi" entry.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(UpdatePinActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(UpdatePinActivity.class, next).setup().get();
    }

    private static void changePin(UpdatePinActivity pin, String oldPin, String newPin) {
        ((EditText) pin.findViewById(R.id.passLama)).setText(oldPin);
        ((EditText) pin.findViewById(R.id.pass1)).setText(newPin);
        ((EditText) pin.findViewById(R.id.pass2)).setText(newPin);
        pin.findViewById(R.id.btn_reset_password).performClick();
    }

    @Test
    public void changePinWithRightOldPin() {
        final UpdatePinActivity pin = pinScreenFromSettings();
        // 1234 is the seed agent's PIN, as the other tests also use it.
        changePin(pin, "1234", "5678");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pin.isFinishing();
            }
        });
        // Success closes the screen without any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePinWithWrongOldPinShowsError() {
        final UpdatePinActivity pin = pinScreenFromSettings();
        changePin(pin, "0000", "5678");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("PIN lama salah", ShadowToast.getTextOfLatestToast());
        // A wrong old PIN keeps the screen open.
        assertFalse(pin.isFinishing());
    }
}
