/*
 * Groups the SDK's dialog callback types in one place.
 */
package com.lannevel.adx.sdk.source.adx.ui;

/**
 * The SDK's dialog callbacks.
 */
public class DialogHelper {
    /**
     * Implemented by callers to react when the dialog's watch-video button is pressed.
     */
    public interface DialogWatchVideoClickListener {
        void onBtnClick();
    }
}
