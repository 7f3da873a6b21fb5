/*
 * Has no setters, and getData returns null when no data object was set, so callers check it before
 * reading cash, coin balance or status.
 */
package com.lannevel.box.entry;

/**
 * The user's account from the platform: {data: {cash, coin_balance, status}}.
 */
public class AccountInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private double cash;
        private long coin_balance;
        private String status;

        public double getCash() {
            return cash;
        }

        public long getCoin_balance() {
            return coin_balance;
        }

        public String getStatus() {
            return status;
        }
    }
}
