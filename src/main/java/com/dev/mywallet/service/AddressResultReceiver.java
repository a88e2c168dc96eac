/*
 * Receives a result bundle, reads the address string stored under a fixed key, and saves it in the
 * app's shared preferences under "location" through SessionManager. The Handler passed to the
 * constructor decides which thread runs onReceiveResult.
 */
package com.dev.mywallet.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.dev.mywallet.sessionmanagement.SessionManager;

public class AddressResultReceiver extends ResultReceiver {
    protected String mAddressOutput;
    SessionManager manager;
    Context _context;

    public AddressResultReceiver(Handler handler, Context context) {
        super(handler);
        this._context = context;
        manager = new SessionManager(_context);
    }


    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Display the address string
        // or an error message sent from the intent service.
        mAddressOutput = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");
        displayAddressOutput(mAddressOutput);
        System.out.println("mAddressOutput::"+mAddressOutput);
    }
    private void displayAddressOutput(String address) {
        // Writes through the context given at construction, so each new result overwrites the
        // previous address under the same key.
        manager.setPreferences(_context,"location",address);
    }

}
