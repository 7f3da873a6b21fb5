/*
 * Turns Retrofit's raw-body callback into two abstract results: OnSucceed with the body text, or
 * OnFailed with a code and message. onResponse reads the body once and fails on a missing body or
 * on an empty body with a failing status. For bodies carrying the LSEC marker, it rebuilds the
 * text by XOR before passing it on. Transport errors arrive through onFailure with code -2, while
 * body and read errors use -1.
 */
package com.lannevel.adx.sdk.base.helper;

import android.text.TextUtils;

import com.lannevel.adx.sdk.base.utils.L;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


public abstract class HttpCallback implements Callback<ResponseBody> {

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        L.e("HttpCallback =====response===>" + response.code());
        try {
            ResponseBody body = response.body();
            if (body == null) {
                OnFailed(-1, "请求失败，请稍后再试code=-1");
                return;
            }

            // string() consumes the body, so it is read only here and the text is reused below.
            String result_data = body.string();
            // Only an empty body combined with a failing status is rejected. An error status with
            // a body still reaches OnSucceed, and a successful empty body arrives there as an
            // empty string.
            if (TextUtils.isEmpty(result_data) && !response.isSuccessful()) {
                OnFailed(-1, "请求失败，请稍后再试code=-2");
                return;
            }
            if (!TextUtils.isEmpty(result_data)) {
                // "LSEC"前缀的数据：第8、9位为异或密钥，末尾32位不参与解码
                if (result_data.startsWith("LSEC") && result_data.length() > 10 + 32) {
                    char c1 = result_data.charAt(8);
                    char c2 = result_data.charAt(9);
                    StringBuilder sb = new StringBuilder();
                    // Example: a 50-character payload keeps indices 10 to 17, XORing 10, 12, 14
                    // and 16 with c1 and 11, 13, 15 and 17 with c2. Characters 4 to 7 are never
                    // read.
                    for (int i = 10; i < result_data.length() - 32; i++) {
                        char c = result_data.charAt(i);
                        if ((i - 10) % 2 == 0) {
                            sb.append((char) (c ^ c1));
                        } else {
                            sb.append((char) (c ^ c2));
                        }
                    }
                    OnSucceed(sb.toString());
                    return;
                }
            }
            OnSucceed(result_data);
        } catch (Exception e) {
            e.printStackTrace();
            L.e("错误信息=>" + e.getMessage());
            // OnSucceed runs inside this try, so an exception thrown by it also ends here. A
            // subclass can therefore see OnFailed after its OnSucceed has already started.
            OnFailed(-1, "请求失败，请稍后再试code=-1");
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        t.printStackTrace();
        // getMessage can return null, and that null is passed through as the message.
        OnFailed(-2, t.getMessage());
    }

    /**
     * 回调请求成功接口
     *
     * @param result 结果
     */
    public abstract void OnSucceed(String result);

    /**
     * 回调请求失败接口
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    public abstract void OnFailed(int code, String msg);
}
