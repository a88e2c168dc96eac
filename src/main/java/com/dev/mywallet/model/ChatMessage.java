/*
 * Immutable holder for one chat line: the sender's username, the message text and its timestamp
 * string.
 */
package com.dev.mywallet.model;

/**
 * A row of table_chat. createdAt is "yyyy-MM-dd HH:mm:ss".
 */
public class ChatMessage {
    private String username;
    private String message;
    private String createdAt;

    public ChatMessage(String username, String message, String createdAt) {
        this.username = username;
        this.message = message;
        this.createdAt = createdAt;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
