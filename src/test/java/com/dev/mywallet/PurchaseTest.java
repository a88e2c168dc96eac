/*
 * Walks each purchase screen from its home card to the server's answer, against a fresh
 * WalletServer and the seed agent's login in every test. startFromHome clicks a card on a newly
 * built MainActivity, checks that the intent names the expected screen and builds that screen from
 * it. buyCredit and buyFromSpinner then fill in the form, submit and confirm. assertPurchased,
 * assertRefused or the dialog checks read the outcome. layout forces a measure and layout at
 * 720×1280 so RecyclerView and GridView create child views the tests can find and click.
 * FakeContacts answers the contact query for the picker checks with one number.
 */
package com.dev.mywallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.stubserver.WalletServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchases from the deposit: credit (aa_test), data, PLN token, e-wallets, e-toll, TapCash, game vouchers. */
public class PurchaseTest extends AppTestBase {

    /** Every test starts from the seed deposit (150000) of a fresh server, logged in as the seed agent. */
    @Before
    public void freshServerAndLogin() {
        server.stop();
        server = WalletServer.start(0);
        pointAppAtServer();
        // The login comes after pointAppAtServer, so it goes to the new server.
        loginSeedAgent();
    }

    @Test
    public void creditPurchaseLowersTheDeposit() {
        buyCredit(startFromHome(R.id.isiPulsa, aa_test.class), "081298765432", "10000", "1234");
        String respon = waitForDialogMessage();
        // The deposit falls from 150000 to 139500, so 10500 is charged for the 10000 nominal.
        assertTrue(respon, respon.contains("SUKSES") && respon.contains("Saldo Rp 139.500"));

        // the home screen's next getAccount shows the lowered deposit
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new MainActivity fetches the account again; the null check lets the wait retry while
        // the view is not found.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextView saldo = main.findViewById(R.id.txtSaldo);
                return saldo != null && saldo.getText().toString().contains("139.500");
            }
        });
    }

    @Test
    public void creditWithWrongPinIsRefused() {
        // 9999 is not the seed PIN 1234 used everywhere else, so the server answers "PIN salah" as
        // a toast.
        buyCredit(startFromHome(R.id.isiPulsa, aa_test.class), "081298765432", "10000", "9999");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "PIN salah".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void creditAboveTheDepositWarnsAndOffersTopUp() {
        // The first 100000 purchase fits the 150000 deposit; the second, from what is left, does
        // not.
        aa_test credit = buyCredit(startFromHome(R.id.isiPulsa, aa_test.class), "081298765432", "100000", "1234");
        assertTrue(waitForDialogMessage().contains("SUKSES"));
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();

        buyCredit(credit, "081298765432", "100000", "1234");
        // Only the warning has a positive_button, so this tells it apart from the first purchase's
        // success dialog, which was closed above.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d.isShowing() && d.findViewById(R.id.positive_button) != null;
            }
        });
        assertTrue(waitForDialogMessage().contains("Saldo tidak cukup"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // The positive button of the warning opens DepositTopupActivity from the credit screen.
        assertEquals(DepositTopupActivity.class, nextActivity(credit));
    }

    @Test
    public void dataPackage() {
        // Item 1 of the spinner is picked, as in the other spinner purchases.
        assertPurchased(buyFromSpinner(startFromHome(R.id.paketData, PaketDataActivity.class), "081298765432", 1));
    }

    @Test
    public void plnToken() {
        // the spinner's labels are nominals ("20.000"), which the server takes as the PLN product
        String respon = assertPurchased(buyFromSpinner(startFromHome(R.id.plnToken, TransaksiPlnActivity.class), "12345678901", 1));
        // The chosen item is the 20.000 product, and its answer must also carry a token.
        assertTrue(respon, respon.contains("Token PLN 20.000") && respon.contains("Token: "));
    }

    @Test
    public void goPay() {
        assertPurchased(buyFromSpinner(startFromHome(R.id.gopay, TransaksiGopay.class), "081298765432", 1));
    }

    @Test
    public void ovo() {
        String respon = assertPurchased(buyFromSpinner(startFromHome(R.id.cardOvo, TransaksiOvo.class), "081298765432", 1));
        assertTrue(respon, respon.contains("OVO 20.000"));
    }

    @Test
    public void eToll() {
        assertPurchased(buyFromSpinner(startFromHome(R.id.pascaBayar, TransaksiEtollActivity.class), "6032984012345678", 1));
    }

    /** TapCash posts the session's kode_agen (not its phone): it works although the phone is not the agent's. */
    @Test
    public void tapCashPostsTheAgentCode() {
        // Rewrites the session with the same kode_agen AG0001 but another phone number, before the
        // home screen is opened.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("Budi", "budi@example.com", "081299990000", "AG0001");
        assertPurchased(buyFromSpinner(startFromHome(R.id.cardTapCash, TapcashActivity.class), "7546990012345678", 1));
    }

    @Test
    public void gameVoucher() {
        assertPurchased(buyFromSpinner(startFromHome(R.id.ProdukGame, TransaksiGoActivity.class), "123456789", 1));
    }

    @Test
    public void ovoContactPickerFillsTheNumber() {
        assertContactPicked(startFromHome(R.id.cardOvo, TransaksiOvo.class));
    }

    @Test
    public void goPayContactPickerFillsTheNumber() {
        assertContactPicked(startFromHome(R.id.gopay, TransaksiGopay.class));
    }

    /** A product list that cannot load hides the progress bar and says so. */
    @Test
    public void productListFailureIsShown() {
        // The two arrays run in parallel: cards[i] opens screens[i].
        int[] cards = {R.id.cardTapCash, R.id.gopay, R.id.cardOvo, R.id.pascaBayar, R.id.ProdukGame};
        Class<?>[] screens = {TapcashActivity.class, TransaksiGopay.class, TransaksiOvo.class, TransaksiEtollActivity.class, TransaksiGoActivity.class};
        for (int i = 0; i < cards.length; i++) {
            // The server is reachable while the home screen sends the intent, then DEAD_SERVER is
            // set so only the screen's own product-list load fails.
            pointAppAtServer();
            Intent intent = intentFromHome(cards[i], screens[i]);
            pointAppAt(DEAD_SERVER);
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            // The screen name is the assertion message, so a failure shows which screen broke.
            assertEquals(screens[i].getName(), "Gagal terhubung ke server", waitForDialogMessage());
            assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
            // The error dialog is dismissed before the next screen is tried.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /** A number ending in a dot (nothing after it) is confirmed and sent, and the server refuses it. */
    @Test
    public void numberEndingInADotIsSentAndRefused() {
        buyCredit(startFromHome(R.id.isiPulsa, aa_test.class), "081298765432.", "10000", "1234");
        assertRefused("Nomor tujuan tidak valid");
        buyFromSpinner(startFromHome(R.id.paketData, PaketDataActivity.class), "081298765432.", 1);
        assertRefused("Nomor tujuan tidak valid");
        buyFromSpinner(startFromHome(R.id.plnToken, TransaksiPlnActivity.class), "12345678901.", 1);
        assertRefused("Nomor tujuan tidak valid");
        // The PLN screen with its switch on also takes a separate phone in noHp; the dotted meter
        // number is still refused.
        Activity pln = startFromHome(R.id.plnToken, TransaksiPlnActivity.class);
        ((Switch) pln.findViewById(R.id.simpleSwitch)).setChecked(true);
        ((EditText) pln.findViewById(R.id.noHp)).setText("081298765432");
        buyFromSpinner(pln, "12345678901.", 1);
        assertRefused("Nomor tujuan tidak valid");
    }

    /** An empty answer to the purchase is shown as a failure (credit and data). */
    @Test
    public void emptyPurchaseAnswerIsAFailure() throws Exception {
        // An empty answer to the purchase must give the same message as a failed connection.
        pointAppAt(emptyAnswerServer());
        buyCredit(startFromHome(R.id.isiPulsa, aa_test.class), "081298765432", "10000", "1234");
        assertEquals("Gagal terhubung ke server", waitForDialogMessage());
        buyFromSpinner(startFromHome(R.id.paketData, PaketDataActivity.class), "081298765432", 1);
        assertEquals("Gagal terhubung ke server", waitForDialogMessage());
    }

    /** A failed product list load of the data screen is shown. */
    @Test
    public void dataPackageListFailureIsShown() {
        pointAppAt(DEAD_SERVER);
        // The intent is built by hand with only the title extra, without going through the home
        // screen.
        Robolectric.buildActivity(PaketDataActivity.class, new Intent(RuntimeEnvironment.getApplication(), PaketDataActivity.class)
                .putExtra("title", "Paket Data")).setup();
        // Only a non-empty message is required, not its wording.
        assertTrue(waitForDialogMessage().length() > 0);
    }

    /** A picked contact loads its operator's data packages. */
    @Test
    public void dataPackageContactLoadsTheOperatorsProducts() {
        PaketDataActivity data = startFromHome(R.id.paketData, PaketDataActivity.class);
        final Spinner spinner = data.findViewById(R.id.spinner);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return spinner.getAdapter() != null && spinner.getAdapter().getCount() == 9; // every data package
            }
        });
        // The picked number 081234567890 replaces the typed one, and the list then reloads for
        // that operator.
        assertContactPicked(data);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return spinner.getAdapter().getCount() == 3; // Telkomsel's two
            }
        });
    }

    /** After the operator's products reload, a tapped item is highlighted (no stale reset, no crash). */
    @Test
    public void creditGridHighlightsTheTappedItemAfterAReload() {
        // Built directly, not from a home card, so no intent extras are given.
        TrxPulsaActivity trx = Robolectric.buildActivity(TrxPulsaActivity.class).setup().get();
        EditText msisdn = trx.findViewById(R.id.msisdn);
        GridView grid = trx.findViewById(R.id.Menu);
        tapGridItem(trx, grid, 3, 2); // THREE, loaded at start
        msisdn.setText("0812");
        tapGridItem(trx, grid, 5, 4); // TELKOMSEL
        msisdn.setText("0895");
        // After the reload for 0895 the grid again has three items; tapping item 0 must paint it
        // blue.
        assertEquals(Color.BLUE, tapGridItem(trx, grid, 3, 0).getCurrentTextColor());
    }

    // ---- steps ----

    /** Clicks the home card and starts the screen from the intent the card sends. */
    private <T extends Activity> T startFromHome(int cardId, Class<T> screen) {
        return Robolectric.buildActivity(screen, intentFromHome(cardId, screen)).setup().get();
    }

    private Intent intentFromHome(int cardId, Class<?> screen) {
        // Idling after setup lets the home screen's startup work finish before the card is
        // clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(cardId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The first started intent must be the card's screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        while (shadowOf(main).getNextStartedActivity() != null) ; // drop what the home screen started before (permission request)
        return intent;
    }

    /** Types the number, taps the nominal card once the operator's cards load, enters the PIN, submits and confirms. */
    private aa_test buyCredit(final aa_test screen, String number, final String nominal, String pin) {
        // typed digit by digit; the prefix (4 digits) loads the operator's nominal cards
        EditText msisdn = screen.findViewById(R.id.msisdn);
        final RecyclerView list = screen.findViewById(R.id.list);
        // For "081298765432" this types "0", "08", "081" and "0812"; the fourth step gives the
        // prefix that loads the nominal cards.
        for (int i = 1; i <= 4; i++) msisdn.setText(number.substring(0, i));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        // The remaining digits are typed one at a time as well, up to the full number.
        for (int i = 5; i <= number.length(); i++) msisdn.setText(number.substring(0, i));
        // A one-element array lets the anonymous Callable hand the found view back, since it can
        // only capture final locals.
        final View[] card = new View[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Layout runs on every poll so the RecyclerView creates child views for the loaded
                // cards.
                layout(screen);
                // The content text must equal the nominal exactly, e.g. "10000"; if several match,
                // the last one wins.
                for (int i = 0; i < list.getChildCount(); i++)
                    if (nominal.equals(((TextView) list.getChildAt(i).findViewById(R.id.content)).getText().toString()))
                        card[0] = list.getChildAt(i).findViewById(R.id.idcard);
                return card[0] != null;
            }
        });
        card[0].performClick();
        // Laid out again after the tap so the screen's response to the choice is in place before
        // the PIN is typed.
        layout(screen);
        ((EditText) screen.findViewById(R.id.pin)).setText(pin);
        screen.findViewById(R.id.btn_submit).performClick();
        confirm();
        return screen;
    }

    /** Picks the spinner's item as a user would, types number and PIN, submits and confirms. */
    private Activity buyFromSpinner(final Activity screen, String number, final int item) {
        // The wait needs more than item entries, so position item exists before it is selected.
        final Spinner spinner = screen.findViewById(R.id.spinner);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return spinner.getAdapter() != null && spinner.getAdapter().getCount() > item;
            }
        });
        // onUserInteraction is called before setSelection, as a real tap would be, so the
        // selection counts as the user's.
        screen.onUserInteraction();
        spinner.setSelection(item);
        layout(screen);
        ((EditText) screen.findViewById(R.id.msisdn)).setText(number);
        ((EditText) screen.findViewById(R.id.pin)).setText("1234");
        screen.findViewById(R.id.btn_submit).performClick();
        confirm();
        return screen;
    }

    /** Waits for ResponPulsaActivity with rc "01" and returns the respon it shows. */
    private String assertPurchased(final Activity screen) {
        Intent next = waitForNext(screen);
        assertEquals(ResponPulsaActivity.class.getName(), next.getComponent().getClassName());
        // The rc extra must be "01" and the shown text must contain "SUKSES".
        assertEquals("01", next.getStringExtra("rc"));
        ResponPulsaActivity respon = Robolectric.buildActivity(ResponPulsaActivity.class, next).setup().get();
        String text = ((TextView) respon.findViewById(R.id.textRespon)).getText().toString();
        assertTrue(text, text.contains("SUKSES"));
        return text;
    }

    private void assertContactPicked(Activity screen) {
        // Registers FakeContacts under the contacts authority, so the screen's query for the
        // picked contact reaches it.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        screen.findViewById(R.id.btn_contact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The contact URI is built for contact 1, but FakeContacts gives the same row for any URI.
        Uri contact = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1");
        // Sends RESULT_OK with the contact URI back to the screen, as a contact picker would.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        // The stored "+62 812-3456-7890" must arrive as "081234567890": +62 becomes 0 and spaces
        // and dashes are dropped.
        assertEquals("081234567890", ((EditText) screen.findViewById(R.id.msisdn)).getText().toString());
    }

    private static void assertRefused(final String error) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return error.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Clearing toasts stops a later assertRefused with the same text from matching this toast
        // instead of a new one.
        ShadowToast.reset();
    }

    /** Waits for the grid to show count items, taps the item at position and returns its view. */
    private static TextView tapGridItem(final Activity screen, final GridView grid, final int count, int position) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                layout(screen);
                // Requiring both adapter count and child count to equal count means the new items
                // are loaded and laid out, not an earlier list.
                return grid.getAdapter() != null && grid.getAdapter().getCount() == count && grid.getChildCount() == count;
            }
        });
        TextView item = (TextView) grid.getChildAt(position);
        // The position is also passed as the item id.
        grid.performItemClick(item, position, position);
        return item;
    }

    private static void layout(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        // Exact 720×1280 specs give the window a fixed size, so list and grid lay out children
        // without a real display.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        // Idled again so work posted during layout runs before the caller reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's contacts: one contact whose number is stored as the user typed it. */
    public static class FakeContacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Projection, selection and URI are ignored; every query gets one row whose NUMBER is "+62
         * 812-3456-7890".
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{"+62 812-3456-7890"});
            return c;
        }

        /**
         * No MIME type is reported, and the write methods below change nothing, returning null or
         * 0.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
