/*
 * The result of one draw video request: a list of filled AdModels, or an error code and message.
 */
package com.lannevel.union.sdk.base.listener;

import com.lannevel.union.sdk.base.model.AdModel;

import java.util.List;

/**
 * The draw video ads that a request filled, or its failure.
 */
public interface OnDrawAdListener {
    void onFill(List<AdModel> ads);

    void onError(int code, String message);
}
