/*
 * Checks the deposit screens reached from the home screen. The top-up screen must hand the chosen
 * bank, the amount and the agent code to WebPostActivity as post data, refuse amounts below the
 * minimum and report an unreachable server. The deposit history must list the seed deposit as its
 * only row.
 */
package com.dev.mywallet;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deposit top-up (home button → bank and amount → payment page) and the deposit history card. */
public class DepositHistoryTest extends AppTestBase {

    private Activity openHome() {
        loginSeedAgent();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Pops the next intent started from the given screen, checks its target and sets that screen
     * up with the same intent so its extras arrive.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private DepositTopupActivity openTopup() {
        Activity main = openHome();
        main.findViewById(R.id.btn_topupsaldo).performClick();
        return follow(main, DepositTopupActivity.class);
    }

    @Test
    public void topupHandsBankAndAmountToThePaymentPage() {
        DepositTopupActivity topup = openTopup();
        topup.findViewById(R.id.bankBCA).performClick();
        ((EditText) topup.findViewById(R.id.editText)).setText("100000");
        topup.findViewById(R.id.btn_next).performClick();

        Intent web = shadowOf(topup).getNextStartedActivity();
        assertEquals(WebPostActivity.class.getName(), web.getComponent().getClassName());
        // The page must post to the stub server's prosesdeposit path, carrying the seed agent's
        // code AG0001 as username.
        assertEquals(server.baseUrl() + "/request/prosesdeposit", web.getStringExtra("postUrl"));
        String postData = web.getStringExtra("postData");
        assertTrue(postData, postData.contains("username=AG0001"));
        assertTrue(postData, postData.contains("nominal=100000"));
        assertTrue(postData, postData.contains("rekening=BCA"));
        // The top-up screen must close itself once it has handed off to the payment page.
        assertTrue(topup.isFinishing());
    }

    /** A bank list that cannot be loaded is reported. */
    @Test
    public void failedBankLoadIsReported() {
        pointAppAt(DEAD_SERVER);
        openTopup();
        assertEquals("Gagal terhubung ke server", waitForDialogMessage());
    }

    @Test
    public void topupRefusesLessThanTheMinimum() {
        DepositTopupActivity topup = openTopup();
        topup.findViewById(R.id.bankBRI).performClick();
        ((EditText) topup.findViewById(R.id.editText)).setText("20000");
        topup.findViewById(R.id.btn_next).performClick();
        assertEquals("Minimal Nominal Transfer Rp 50.000", waitForDialogMessage());
        // 20000 is below the 50000 minimum, so no screen with a component may be started.
        assertEquals(null, nextActivity(topup));
    }

    @Test
    public void depositHistoryListsTheStartDeposit() {
        Activity main = openHome();
        main.findViewById(R.id.datadeposit).performClick();
        DataDepositActivity history = follow(main, DataDepositActivity.class);

        final RecyclerView rv = (RecyclerView) history.findViewById(R.id.rvDeposit);
        // Rows appear only after the history loads, so each poll lays the list out again at 720 by
        // 1280 pixels. That is the configured 360dp by 640dp screen at the xhdpi factor of 2.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 720, 1280);
                return rv.getChildCount() > 0;
            }
        });
        // Exactly one entry is expected: the start deposit of 150000.
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.getChildAt(0);
        assertEquals("Saldo awal", ((TextView) row.findViewById(R.id.tvKet)).getText().toString());
        assertEquals("150000", ((TextView) row.findViewById(R.id.tvNominal)).getText().toString());
    }
}
