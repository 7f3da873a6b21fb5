/*
 * Lazily created singleton that caches the user's coin balance, cash and a button image string,
 * refreshed by getAccountInfo. That call issues an asynchronous GET. On success it parses the JSON
 * body with Gson, copies three fields into the cache, and then sends a local broadcast so
 * listeners can re-read the getters. Errors are only logged, leaving the previous values in place.
 */
package com.lannevel.box.home.util;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.entry.AccountInfo;

public class AccountInfoUtil {
    private static AccountInfoUtil mInstance = null;
    /**
     * Empty array used only as the monitor for instance creation.
     */
    private static final byte[] lock = new byte[0];

    private long coin_balance = 0;
    private double cash = 0.0;
    private String btn_img="";

    public long getCoin_balance() {
        return coin_balance;
    }

    public void setCoin_balance(long coin_balance) {
        this.coin_balance = coin_balance;
    }

    public double getCash() {
        return cash;
    }

    public void setCash(double cash) {
        this.cash = cash;
    }

    public String getBtn_img() {
        return btn_img;
    }

    public void setBtn_img(String btn_img) {
        this.btn_img = btn_img;
    }

    /**
     * Checks for null once without the lock and again under it, so concurrent first callers create
     * a single instance.
     */
    public static AccountInfoUtil instance() {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new AccountInfoUtil();
                }
            }
        }
        return mInstance;
    }


    //获取个人账户信息
    public void getAccountInfo(){
        String appName="new_game_app";
        String url="http://game-extra-app.example/platform/get_user_info"+ "?app_name=" + appName;
        RetrofitHttpManager.get(url)
                .execute(new SimpleCallBack<String>() {
                    public void onError(ApiException e) {
                        Log.d("cyh", "onError ");
                    }

                    public void onSuccess(String s) {
                        Log.d("cyh", "OnSucceed " + s);
                        AccountInfo accountInfo=new Gson().fromJson(s,AccountInfo.class);
                        setCash(accountInfo.getData().getCash());
                        setCoin_balance(accountInfo.getData().getCoin_balance());
                        // btn_img is filled from the response's status field.
                        setBtn_img(accountInfo.getData().getStatus());
                        // The broadcast is sent after all three setters, so receivers see the
                        // updated values.
                        sendRefreshUserInfoStateBroadcast();
                    }
                });
    }
    private void sendRefreshUserInfoStateBroadcast(){
        Intent intent = new Intent();
        intent.setAction("action_refresh_user_info_state");
        LocalBroadcastManager.getInstance(BaseApplication.getHostContext()).sendBroadcast(intent);
    }
}
