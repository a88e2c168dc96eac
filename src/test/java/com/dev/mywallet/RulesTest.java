package com.dev.mywallet;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on: the operator by number prefix, and which links stay in the app. */
public class RulesTest extends AppTestBase {

    /** TrxPulsaActivity: four digits pick the operator from prefix.txt, whose products the server lists. */
    @Test
    public void prefixPicksTheOperator() {
        loginSeedAgent();
        final TrxPulsaActivity trx = Robolectric.buildActivity(TrxPulsaActivity.class).setup().get();
        ImageView img = (ImageView) trx.findViewById(R.id.imgOperator);
        waitForGrid(trx, "H");

        ((EditText) trx.findViewById(R.id.msisdn)).setText("0812");
        assertEquals(View.VISIBLE, img.getVisibility());
        assertEquals(R.drawable.telkomsel_thumb, shadowOf(img.getDrawable()).getCreatedFromResId());
        waitForGrid(trx, "T");

        ((EditText) trx.findViewById(R.id.msisdn)).setText("0800");
        assertEquals(View.INVISIBLE, img.getVisibility());
    }

    /** Waits until the product grid lists codes of the operator whose codes start with that letter. */
    private static void waitForGrid(final TrxPulsaActivity trx, final String kode) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) trx.findViewById(R.id.Menu);
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 0
                        && String.valueOf(grid.getAdapter().getItem(0)).startsWith(kode);
            }
        });
    }

    /** A link on the server's own pages opens the app; another host's opens in the web screen. */
    @Test
    public void sameDomainLinksStayInTheApp() {
        loginSeedAgent();
        ViewWebActivity web = Robolectric.buildActivity(ViewWebActivity.class).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.webView);

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.baseUrl() + "/request/listprodukpln/AG0001");
        Intent same = shadowOf(web).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), same.getComponent().getClassName());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.com/promo");
        Intent other = shadowOf(web).getNextStartedActivity();
        assertEquals(ViewWebActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("http://example.com/promo", other.getStringExtra("postUrl"));
    }
}
