/*
 * Holds one account's uid, phone, password, token and account name as a Serializable value that is
 * set once in the constructor and then only read through getters.
 */
package com.ralvinex.bean;

import java.io.Serializable;

public class AccountBean implements Serializable {
    /**
     * Fixed so a serialized copy still loads after recompiling; changing it makes older copies
     * fail to load.
     */
    private static final long serialVersionUID = 1L;
    private String uid;
    private String phone;
    private String password;
    private String token;
    private String account;

    public AccountBean(String uid, String phone, String password, String token, String account) {
        this.uid = uid;
        this.phone = phone;
        this.password = password;
        this.token = token;
        this.account = account;
    }

    public String getUid() {
        return uid;
    }

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }
}
