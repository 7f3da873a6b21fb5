/*
 * The result of one native feed request: a list of filled AdModels, or an error code and message.
 */
package com.lannevel.union.sdk.base.listener;

import com.lannevel.union.sdk.base.model.AdModel;

import java.util.List;

/**
 * The native feed ads that a request filled, or its failure.
 */
public interface OnNativeAdListener {
    void onFill(List<AdModel> ads);

    void onError(int code, String message);
}
