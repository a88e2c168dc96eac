/*
 * Mutable holder for the logged-in agent. Every field stays null until its setter is called.
 */
package com.dev.mywallet.model;

/**
 * The logged-in agent, as SessionManager.getUserLogin() reads it from the session preferences.
 */
public class User {
    private String email;
    private String name;
    private String kode_agen;
    private String phone;

    /**
     * email has no getter, so it can be set but not read back from this class.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null after logout, as the logout test asserts.
     */
    public String getKode_agen() {
        return kode_agen;
    }

    public void setKode_agen(String kode_agen) {
        this.kode_agen = kode_agen;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
