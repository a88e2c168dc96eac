/*
 * Immutable holder for one stored inbox message.
 */
package com.dev.mywallet.model;

/**
 * A row of table_message: a received push message (nama = its title).
 */
public class MessageInbox {
    private String id;
    private String nama;
    private String message;
    private String tanggal;

    /**
     * id may be null: PushReceiver builds the message with a null id before DBHandler stores it.
     */
    public MessageInbox(String id, String nama, String message, String tanggal) {
        this.id = id;
        this.nama = nama;
        this.message = message;
        this.tanggal = tanggal;
    }

    public String getId() {
        return id;
    }

    public String getNama() {
        return nama;
    }

    public String getMessage() {
        return message;
    }

    public String getTanggal() {
        return tanggal;
    }
}
