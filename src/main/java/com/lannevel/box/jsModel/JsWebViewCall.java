/*
 * Implemented by the page's host screen; the bridge calls it to toggle the title image and to
 * start or stop account updates.
 */
package com.lannevel.box.jsModel;

/**
 * What the page's bridge asks of the screen that shows the page.
 */
public interface JsWebViewCall {
    void setTitleImageVisible(boolean visible);

    void registerUserInfoListener();

    void unRegisterUserInfoListener();
}
