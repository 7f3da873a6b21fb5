/*
 * Declares the one call that receives a batch of tracked data as JSON.
 */
package com.lannevel.adx.sdk.tracker.report.core;

/**
 * Uploads one batch of tracked data, given as JSON.
 */
public interface Callback {
    void request(String json);
}
