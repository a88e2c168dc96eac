/*
 * Holds the server's endpoint addresses as constants built from one root. URL_SERVER is the root,
 * BASE_URL adds "/request", and each endpoint appends its own path to one of those two. At request
 * time, url() lets a stored setting replace the scheme, host, port and "/appservicepayment" part.
 * The constants themselves never change.
 */
package com.dev.mywallet.untils;

import android.preference.PreferenceManager;

import com.dev.mywallet.MyApplication;

public class EndPoints {

    public static final String serverPrefixName = "wallet";

    /**
     * url() matches the "/appservicepayment" segment of this root, so changing that segment would
     * stop the replacement from happening.
     */
    public static final String URL_SERVER = "https://203.0.113.10:82/appservicepayment";

    /**
     * The request endpoints below build on this. The transaksi, pages and api paths build on
     * URL_SERVER directly.
     */
    public static final String BASE_URL = URL_SERVER+"/request";

    public static final String URL_REGISTER = BASE_URL + "/registrasi";
    public static final String URL_REGISTERDL = BASE_URL + "/registrasidownline";

    public static final String URL_TRANSAKSI = URL_SERVER + "/transaksi/pulsanokode";
    public static final String URL_TRANSAKSIPLN = URL_SERVER + "/transaksi/plntoken";
    public static final String URL_PAYMENTPPOB = URL_SERVER + "/transaksi/paymentprodukPPOB";

    public static final String URL_PRODUK = BASE_URL+"/getproduk";
    public static final String URL_PAKETDATA = BASE_URL+"/getprodukdata";
    public static final String URL_PRODUK_WALLET = BASE_URL+"/getprodukwallet";
    public static final String URL_PRODUK_GOPAY= BASE_URL+"/getprodukgopay";
    public static final String URL_PRODUK_PR = BASE_URL+"/getprodukprovider";
    public static final String URL_PRODUK_OP= BASE_URL+"/getprodukoperator";
    public static final String URL_PRODUK_ETOLL= BASE_URL+"/getproduktoll";
    public static final String URL_PRODUK_GAME= BASE_URL+"/getprodukgame";
    public static final String URL_PRODUK_VOUCHERGAME= BASE_URL+"/getprodukvouchergame";
    public static final String URL_PRODUK_TAPCASH= BASE_URL+"/getproduktapcash";
    public static final String URL_GETDOWNLINE = BASE_URL+"/getdownline";
    public static final String URL_DOWNLINE = BASE_URL+"/viewdownline";
    public static final String URL_REK = BASE_URL+"/getrekening";
    public static final String LINK_IMG = BASE_URL+"/getimageshow";
    public static final String TR_PRODUK_PULSA = BASE_URL+"/getProdukPulsa";
    public static final String CHAT_ROOM_MESSAGE = BASE_URL + "/komplain";
    public static final String URL_PRODUK_PASCA = BASE_URL+"/getProdukJenis/2";
    public static final String URL_ABOUT = URL_SERVER+"/pages/statik.html";
    public static final String URL_ERROR = URL_SERVER+"/pages/notconnect.html";

    public static final String URL_STATUS = BASE_URL+"/updatestatus";
    public static final String URL_GETHARGA = BASE_URL+"/hargaprodukagen";
    public static final String URL_MARKUP = BASE_URL+"/markup";
    public static final String URL_GETHARGAAPPS = BASE_URL+"/hargaprodukapps";
    public static final String URL_PROSESDEPOSIT = BASE_URL+"/prosesdeposit";
    public static final String URL_KONFIRMASIDEPOSIT = BASE_URL+"/konfirmasideposit";
    public static final String URL_TRANSFERDEP = BASE_URL+"/transferdeposit";
    public static final String URL_TRANSFERTARIK = BASE_URL+"/transfertarikdeposit";
    public static final String URL_GETHARGAPULSA = BASE_URL+"/hargaprodukpulsa";
    public static final String URL_GETTRANSAKSI = BASE_URL+"/gettransaksi";
    public static final String URL_HISTORYDEPOSIT = BASE_URL+"/historydeposit";
    public static final String URL_TUKAR = BASE_URL+"/tukarbonus";
    public static final String URL_LISTPRODUK = BASE_URL+"/listproduk";

    // every server address goes through the setting prefUrl (Settings); unset, the address stays
    public static String url(String address) {
        // Reads "prefUrl" from the app's default shared preferences through the application
        // instance, with an empty string as the fallback.
        String server = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).getString("prefUrl", "");
        // When the setting is empty, the address is returned unchanged. Otherwise replaceFirst
        // swaps the leading scheme, host and port plus "/appservicepayment" for the setting. For
        // example, with prefUrl set to S, URL_PRODUK becomes S + "/request/getproduk". An address
        // without that prefix is also returned unchanged. The setting is used as a regex
        // replacement string, so a "$" or backslash in it is interpreted by replaceFirst rather
        // than copied as written.
        return server.isEmpty() ? address : address.replaceFirst("^https?://[^/]+/appservicepayment", server);
    }
}
