/*
 * Tests MainActivity and the screens its cards and drawer items open, against a WalletServer
 * restarted before every test. Most tests log the seed agent in and build MainActivity, then click
 * a view or a drawer item. They take the intent it started with started and build the target
 * activity from that intent, to check what it shows or which URL it loads. The chat tests either
 * send messages through KomplainActivity or fill the local DBHandler first, then read the
 * RecyclerView rows. The location test installs a Geocoder shadow and copies System.out into a
 * buffer so it can wait for the getlokasi request to be printed.
 */
package com.dev.mywallet;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.mywallet.helper.DBHandler;
import com.dev.mywallet.model.ChatMessage;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.stubserver.WalletServer;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: balances, its cards and drawer entries that open other screens, the location report. */
public class HomeMenuTest extends AppTestBase {

    /** Each test starts from the seed state (deposit 150000, bonus 2500, no complaints). */
    @Before
    public void freshServer() {
        // Replaces the base class's server with a new one, so state left by an earlier test (a
        // redeemed bonus, sent complaints) cannot leak in; the app is then re-pointed so it talks
        // to the new instance, not the stopped one.
        server.stop();
        server = WalletServer.start(0);
        pointAppAtServer();
    }

    private MainActivity openMain() {
        // The login comes first because MainActivity reads the session while it is being set up.
        loginSeedAgent();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The shadow hands out started intents one per call in start order, so repeated calls on the
     * same activity return successive screens; a null means nothing more was started.
     */
    private static Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity started");
        return next;
    }

    /**
     * performIdentifierAction runs the item's handler as a tap would, without opening the drawer;
     * the 0 means no flags.
     */
    private static void drawer(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.main_drawer)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** Opens the home screen and returns its balance lines once getAccount has filled them. */
    private String balances() {
        // A new MainActivity on each call makes the second call in
        // bonusIsRedeemedFromTheHomeScreen read balances fetched after the redemption.
        final MainActivity main = openMain();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Before getAccount answers, txtSaldo does not yet start with "SALDO", so this
                // prefix marks that the three lines are filled.
                return text(main, R.id.txtSaldo).startsWith("SALDO");
            }
        });
        // Non-breaking spaces (U+00A0) are removed so the expected strings can be written with
        // ordinary characters however the amounts were formatted.
        return (text(main, R.id.txtSaldo) + " | " + text(main, R.id.txtBonus) + " | " + text(main, R.id.txtPoin)).replace("\u00a0", "");
    }

    @Test
    public void homeShowsTheAgentsBalances() {
        // The seed state gives deposit 150000 shown as Rp150.000, bonus 2500 as Rp2.500, and 10
        // points.
        assertEquals("SALDO : Rp150.000 | Bonus : Rp2.500 | Poin : 10", balances());
    }

    /** The bonus amount opens TukarBonusActivity; redeeming all of it moves it to the deposit. */
    @Test
    public void bonusIsRedeemedFromTheHomeScreen() {
        MainActivity main = openMain();
        main.findViewById(R.id.txtBonus).performClick();
        Intent intent = started(main);
        assertEquals(TukarBonusActivity.class.getName(), intent.getComponent().getClassName());
        TukarBonusActivity bonus = Robolectric.buildActivity(TukarBonusActivity.class, intent).setup().get();
        ((EditText) bonus.findViewById(R.id.pin)).setText("1234");
        bonus.findViewById(R.id.btn_submit).performClick();
        confirm();
        assertEquals(ResponPulsaActivity.class.getName(), waitForNext(bonus).getComponent().getClassName());

        // Redeeming the whole bonus: 150000 + 2500 = 152500 in the deposit, bonus 0, points
        // unchanged at 10.
        assertEquals("SALDO : Rp152.500 | Bonus : Rp0 | Poin : 10", balances());
    }

    /**
     * Card Chatcard → KomplainActivity lists the conversation: the user's own messages in
     * chat_item_self (gravity right), the server's answers in chat_item_other. The agent signed in by e-mail.
     */
    @Test
    public void chatListsMessagesAndAnswers() {
        // Makes a Firebase e-mail user current before the home screen opens, so the chat runs with
        // an agent signed in by e-mail.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("budi@example.com", "rahasia");
        MainActivity main = openMain();
        main.findViewById(R.id.Chatcard).performClick();
        Intent intent = started(main);
        assertEquals(KomplainActivity.class.getName(), intent.getComponent().getClassName());
        KomplainActivity komplain = Robolectric.buildActivity(KomplainActivity.class, intent).setup().get();

        // An empty message is refused with a dialog before anything is sent; the dialog is
        // dismissed so it does not stay on top during the sends.
        komplain.findViewById(R.id.btn_submit).performClick();
        assertEquals("Pesan tidak boleh kosong", waitForDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // The last argument is the row count expected after the exchange: each send adds the
        // message and its answer, giving 2 and then 4.
        send(komplain, "Pulsa belum masuk", 2);
        send(komplain, "Sudah dicek?", 4);
        RecyclerView chat = rows(komplain, R.id.recycler_view, 4);
        String[] expected = {"Pulsa belum masuk", "Pesan diterima (no. 1), kami segera menghubungi Anda",
                "Sudah dicek?", "Pesan diterima (no. 2), kami segera menghubungi Anda"};
        for (int i = 0; i < 4; i++) {
            LinearLayout row = (LinearLayout) chat.getChildAt(i);
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.message)).getText().toString());
            // Even rows are the user's (right), odd rows the server's answers (left); the mask
            // drops vertical gravity bits before comparing.
            assertEquals(i % 2 == 0 ? Gravity.RIGHT : Gravity.LEFT, row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }
        String stamp = ((TextView) chat.getChildAt(0).findViewById(R.id.timestamp)).getText().toString();
        // The stamp starts with the sender's phone and a 24-hour HH:mm time; the text after it is
        // matched loosely.
        assertTrue(stamp, stamp.matches("081234567890, \\d\\d:\\d\\d .+"));
    }

    /** The 101st message, an answer, is drawn on the left; a message from a year ago keeps its date. */
    @Test
    public void chatKeepsSideAndDateOfOlderMessages() throws Exception {
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        // The date is a year back from today with a fixed 10:15:00, in the yyyy-MM-dd HH:mm:ss
        // form the chat table stores.
        String tanggal = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yearAgo.getTime()) + " 10:15:00";
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        // Positions 0 to 99 hold the agent's own messages, so the Customer Service answer added
        // next is at position 100, the 101st.
        for (int i = 0; i < 100; i++) db.addChat(new ChatMessage("081234567890", "Pesan " + i, tanggal));
        db.addChat(new ChatMessage("Customer Service", "Pesan diterima", tanggal));
        loginSeedAgent();
        KomplainActivity komplain = Robolectric.buildActivity(KomplainActivity.class).setup().get();

        RecyclerView chat = (RecyclerView) komplain.findViewById(R.id.recycler_view);
        // Creating and binding a holder for position 100 directly checks that row without it
        // having to be laid out on screen.
        RecyclerView.ViewHolder row = chat.getAdapter().createViewHolder(chat, chat.getAdapter().getItemViewType(100));
        chat.getAdapter().bindViewHolder(row, 100);
        assertEquals(Gravity.LEFT, ((LinearLayout) row.itemView).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // The expected stamp is the stored time reformatted as "dd LLL, hh:mm a" in the default
        // locale, so 10:15:00 shows as 10:15 AM with day and month but no year.
        assertEquals("Customer Service, " + new SimpleDateFormat("dd LLL, hh:mm a").format(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tanggal)), text(row.itemView, R.id.timestamp));
    }

    /**
     * Types, submits and confirms, then waits until the adapter holds exactly listed items, so
     * each call ends only after the reply has been added.
     */
    private static void send(KomplainActivity komplain, String message, final int listed) {
        ((EditText) komplain.findViewById(R.id.txtPesan)).setText(message);
        komplain.findViewById(R.id.btn_submit).performClick();
        confirm();
        final RecyclerView chat = (RecyclerView) komplain.findViewById(R.id.recycler_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chat.getAdapter().getItemCount() == listed;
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
        // The view passed is built by the adapter for position 1, and 1 is also given as id; the
        // click opens the item's page.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent web = started(produk);
        // The URL is the running server's base plus the seed agent's code AG0001.
        assertEquals(server.baseUrl() + "/request/listprodukdata/AG0001", web.getStringExtra("postUrl"));
        // ViewWebActivity must load the postUrl extra unchanged.
        assertEquals(web.getStringExtra("postUrl"), loadedUrl(web));
    }

    @Test
    public void drawerOpensAboutAndAccount() {
        MainActivity main = openMain();
        // The about item opens a page on the server itself, not an external site.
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
        // The coordinates are set by hand; the shadow geocoder below answers with one address for
        // them.
        location.setLongitude(107.6191);

        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The tee keeps output reaching the console while also collecting it in log; autoflush
        // makes each println visible to the wait below.
        System.setOut(new PrintStream(new TeeStream(out, log), true));
        try {
            main.onLocationChanged(location);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return log.toString().contains("/request/getlokasi");
                }
            });
        } finally {
            // Restored in finally, so a failed wait does not leave System.out redirected for the
            // tests that follow.
            System.setOut(out);
        }
        // The session keeps the coordinates as "latitude,longitude" text, here "-6.9175,107.6191".
        assertEquals("-6.9175,107.6191", new SessionManager(RuntimeEnvironment.getApplication()).getKoordinat());
    }

    /**
     * Builds ViewWebActivity from the given intent and returns the last URL its WebView was asked
     * to load.
     */
    private static String loadedUrl(Intent webIntent) {
        ViewWebActivity web = Robolectric.buildActivity(ViewWebActivity.class, webIntent).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** The device's geocoder, which knows one street for any point. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Whatever the coordinates or maxResults, it returns a single Address with one address
         * line and the coordinates copied from the call.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Jl. Asia Afrika, Bandung");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    /**
     * Every byte or chunk is written to a first, then b; the synchronized methods keep one
     * caller's write to both streams from interleaving with another's.
     */
    private static class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a, b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public synchronized void write(int c) throws java.io.IOException {
            // If a throws, b does not receive the byte.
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
