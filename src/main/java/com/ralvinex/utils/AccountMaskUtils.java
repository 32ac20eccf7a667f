package com.ralvinex.utils;

public class AccountMaskUtils {

    /**
     * Stars the middle of an account and keeps its length: 3 leading and 4 trailing characters stay
     * from 8 characters up (a phone number reads 138****5678), one at each end below that.
     */
    public static String maskAccount(String account) {
        if (account == null || account.length() < 3) {
            return account;
        }
        int head = account.length() >= 8 ? 3 : 1;
        int tail = account.length() >= 8 ? 4 : 1;
        StringBuilder masked = new StringBuilder(account.substring(0, head));
        for (int i = head; i < account.length() - tail; i++) {
            masked.append('*');
        }
        return masked.append(account.substring(account.length() - tail)).toString();
    }
}
