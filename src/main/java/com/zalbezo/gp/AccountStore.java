/*
 * Keeps one static account string that setAccount replaces and clearAccount resets to null.
 */
package com.zalbezo.gp;

public class AccountStore {
    private static String account = null;

    public static void clearAccount() {
        account = null;
    }

    public static void setAccount(String account) {
        AccountStore.account = account;
    }
}
