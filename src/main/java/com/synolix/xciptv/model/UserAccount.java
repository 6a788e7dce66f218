/*
 * Immutable holder for one stored account row as StreamDatabase.getAccount builds it: the id,
 * server URL, username and password are set once in the constructor and only read afterwards.
 */
package com.synolix.xciptv.model;

public class UserAccount {

    private final int id;
    private final String serverUrl, username, password;

    public UserAccount(int id, String serverUrl, String username, String password) {
        this.id = id;
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
    }

    public int getId() {
        return id;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
