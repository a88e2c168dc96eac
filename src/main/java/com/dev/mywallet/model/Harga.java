/*
 * Immutable holder for one price row. All values are kept as strings exactly as they were given,
 * with no numeric parsing.
 */
package com.dev.mywallet.model;

/**
 * A row of table_harga: the agent's own selling price of a product. name is the product kode.
 */
public class Harga {
    private String id;
    private String name;
    private String provider;
    private String nominal;
    private String harga;

    /**
     * Leaves id null, for a row that has no stored id yet.
     */
    public Harga(String name, String provider, String nominal, String harga) {
        this.name = name;
        this.provider = provider;
        this.nominal = nominal;
        this.harga = harga;
    }

    /**
     * Used when the row id is known. It delegates to the four-argument constructor, then sets id.
     */
    public Harga(String id, String name, String provider, String nominal, String harga) {
        this(name, provider, nominal, harga);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProvider() {
        return provider;
    }

    public String getNominal() {
        return nominal;
    }

    public String getHarga() {
        return harga;
    }
}
