/*
 * Plain mutable holder for two strings, tanggal and penambahan, with no parsing or checks. The
 * fields are package-private, so code in the same package can also set them directly.
 */
package com.dev.mywallet.model;

public class DataDeposit {
    String tanggal;
    String penambahan;

    public DataDeposit(String tanggal, String penambahan){
        this.tanggal = tanggal;
        this.penambahan = penambahan;
    }

    public String getTanggal() {
        return tanggal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public String getPenambahan() {
        return penambahan;
    }

    public void setPenambahan(String penambahan) {
        this.penambahan = penambahan;
    }
}
