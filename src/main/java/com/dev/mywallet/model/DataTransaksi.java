package com.dev.mywallet.model;

/**
 * A transaction row of TrxArrayAdapter: destination number and status.
 */
public class DataTransaksi {
    private String tujuan;
    private String status;

    public String getTujuan() {
        return tujuan;
    }

    public String getStatus() {
        return status;
    }
}
