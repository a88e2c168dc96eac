/*
 * Turns a Location into a human-readable address on IntentService's worker thread. The caller puts
 * a Location and a ResultReceiver into the intent under the keys defined here. Exactly one result
 * comes back: SUCCESS_RESULT with the address text, or FAILURE_RESULT with an Indonesian error
 * message. The one exception is a missing receiver, which leaves nobody to answer. Each outcome
 * goes through deliverResultToReceiver, so every result carries its text under RESULT_DATA_KEY.
 */
package com.dev.mywallet.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes the Location extra and sends the address (its lines joined by newlines), or an
 * error message, to the ResultReceiver extra under RESULT_DATA_KEY (read by AddressResultReceiver).
 */
public class FetchAddressIntentService extends IntentService {

    private static final String TAG = "FetchAddressIS";

    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
    private static final String PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress";
    /**
     * The sender and this service must use these same constants as extra keys, or the lookups
     * below return null.
     */
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";

    public FetchAddressIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can hand in a null intent, and there is nothing to do with one.
        if (intent == null) {
            return;
        }
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
        // Without a receiver no result can be delivered, so the request is dropped silently.
        if (receiver == null) {
            return;
        }
        Location location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
        if (location == null) {
            deliverResultToReceiver(receiver, FAILURE_RESULT, "Lokasi tidak tersedia");
            return;
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        try {
            // Blocking network or disk lookup, which is allowed here because onHandleIntent runs
            // off the main thread. Only one result is requested, and only the first is used.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            deliverResultToReceiver(receiver, FAILURE_RESULT, "Layanan geocoder tidak tersedia");
            return;
        } catch (IllegalArgumentException e) {
            deliverResultToReceiver(receiver, FAILURE_RESULT, "Koordinat tidak valid");
            return;
        }

        // The geocoder can return null or an empty list when nothing matches, and both are
        // reported as not found.
        if (addresses == null || addresses.isEmpty()) {
            deliverResultToReceiver(receiver, FAILURE_RESULT, "Alamat tidak ditemukan");
            return;
        }

        Address address = addresses.get(0);
        ArrayList<String> addressFragments = new ArrayList<>();
        // getMaxAddressLineIndex is the last valid index, so the bound is inclusive. A value of 1
        // gives two lines, "line0\nline1". A value of -1 means no lines and yields an empty string
        // that is still sent as success.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            addressFragments.add(address.getAddressLine(i));
        }
        deliverResultToReceiver(receiver, SUCCESS_RESULT, TextUtils.join("\n", addressFragments));
    }

    private void deliverResultToReceiver(ResultReceiver receiver, int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_DATA_KEY, message);
        receiver.send(resultCode, bundle);
    }
}
