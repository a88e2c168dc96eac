package com.dev.mywallet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.mywallet.sessionmanagement.SessionManager;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: balances, its cards and drawer entries that open other screens, the location report. */
public class HomeMenuTest extends AppTestBase {

    private MainActivity openMain() {
        loginSeedAgent();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity started");
        return next;
    }

    private static void drawer(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.main_drawer)).getMenu().performIdentifierAction(itemId, 0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheAgentsBalances() {
        final MainActivity main = openMain();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(main, R.id.txtSaldo).startsWith("SALDO");
            }
        });
        assertEquals("SALDO : Rp150.000", text(main, R.id.txtSaldo).replace("\u00a0", ""));
        assertEquals("Bonus : Rp2.500", text(main, R.id.txtBonus).replace("\u00a0", ""));
        assertEquals("Poin : 10", text(main, R.id.txtPoin));
    }

    /** Card Chatcard → KomplainActivity; a phone-login agent's complaint is accepted and the screen closes. */
    @Test
    public void complaintIsSentFromTheChatCard() {
        signInByPhone("+6281234567890");
        MainActivity main = openMain();
        main.findViewById(R.id.Chatcard).performClick();
        Intent intent = started(main);
        assertEquals(KomplainActivity.class.getName(), intent.getComponent().getClassName());
        final KomplainActivity komplain = Robolectric.buildActivity(KomplainActivity.class, intent).setup().get();

        komplain.findViewById(R.id.btn_submit).performClick();
        assertEquals("Pesan tidak boleh kosong", waitForDialogMessage());

        ((EditText) komplain.findViewById(R.id.txtPesan)).setText("Pulsa belum masuk");
        komplain.findViewById(R.id.btn_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return komplain.isFinishing();
            }
        });
    }

    /** List Harga → each item opens ViewWebActivity, which loads the agent's price list URL. */
    @Test
    public void priceListItemsLoadTheirPages() {
        MainActivity main = openMain();
        main.findViewById(R.id.plnCardId).performClick();
        Intent intent = started(main);
        assertEquals(ListProdukActivity.class.getName(), intent.getComponent().getClassName());
        ListProdukActivity produk = Robolectric.buildActivity(ListProdukActivity.class, intent).setup().get();

        ListView list = (ListView) produk.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent web = started(produk);
        assertEquals(server.baseUrl() + "/request/listprodukdata/AG0001", web.getStringExtra("postUrl"));
        assertEquals(web.getStringExtra("postUrl"), loadedUrl(web));
    }

    @Test
    public void drawerOpensAboutAndAccount() {
        MainActivity main = openMain();
        drawer(main, R.id.navigation_item_2);
        Intent about = started(main);
        assertEquals(server.baseUrl() + "/mspages/indexwallet.html", about.getStringExtra("postUrl"));
        assertEquals(about.getStringExtra("postUrl"), loadedUrl(about));

        drawer(main, R.id.my_account);
        assertEquals(UpdateDataActivity.class.getName(), started(main).getComponent().getClassName());
    }

    /** A location from the fused provider is geocoded, stored once in the session and reported to getlokasi. */
    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void firstLocationIsStoredAndReported() {
        MainActivity main = openMain();
        Location location = new Location("fused");
        location.setLatitude(-6.9175);
        location.setLongitude(107.6191);

        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(new TeeStream(out, log), true));
        try {
            main.onLocationChanged(location);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return log.toString().contains("/request/getlokasi");
                }
            });
        } finally {
            System.setOut(out);
        }
        assertEquals("-6.9175,107.6191", new SessionManager(RuntimeEnvironment.getApplication()).getKoordinat());
    }

    private static String loadedUrl(Intent webIntent) {
        ViewWebActivity web = Robolectric.buildActivity(ViewWebActivity.class, webIntent).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** Signs in through the Firebase stand-in as LoginActivity does: code sent by "SMS", then the credential. */
    private static void signInByPhone(String phone) {
        final String[] verificationId = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    public void onVerificationFailed(FirebaseException e) {
                        throw new AssertionError(e);
                    }

                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verificationId[0] = id;
                    }
                });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return verificationId[0] != null;
            }
        });
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuthStub");
        String code = logs.get(logs.size() - 1).msg.split(" ")[1];
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(verificationId[0], code));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FirebaseAuth.getInstance().getCurrentUser() != null;
            }
        });
    }

    /** The device's geocoder, which knows one street for any point. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Jl. Asia Afrika, Bandung");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    private static class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a, b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public synchronized void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public synchronized void write(byte[] buf, int off, int len) throws java.io.IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}
