/*
 * Builds a fresh map from five fixed keys, pairing each key with the argument in the same
 * position.
 */
package com.lannevel.box.utils;

import java.util.HashMap;

/**
 * The parameters of a statistics event; those given as null are left out.
 */
public class StatsParamsBuilder {
    public static HashMap<String, String> build(String from, String page, String position, String money, String type) {
        HashMap<String, String> params = new HashMap<>();
        String[] keys = {"from", "page", "position", "money", "type"};
        String[] values = {from, page, position, money, type};
        for (int i = 0; i < keys.length; i++) {
            // Nulls are skipped, so no key ever maps to null; empty strings are kept.
            if (values[i] != null) {
                params.put(keys[i], values[i]);
            }
        }
        return params;
    }
}
