package com.lannevel.adx.sdk.base.helper;

import android.text.TextUtils;

import com.lannevel.adx.sdk.base.utils.L;

import kd.aws;
import kd.bbg;
import kd.bbi;
import kd.bbv;

public abstract class HttpCallback implements bbi<aws> {

    @Override
    public void onResponse(bbg<aws> call, bbv<aws> response) {
        L.e("HttpCallback =====response===>" + response.ʻ());
        try {
            aws body = response.ʾ();
            if (body == null) {
                OnFailed(-1, "请求失败，请稍后再试code=-1");
                return;
            }

            String result_data = body.ˆ();
            if (TextUtils.isEmpty(result_data) && !response.ʽ()) {
                OnFailed(-1, "请求失败，请稍后再试code=-2");
                return;
            }
            if (!TextUtils.isEmpty(result_data)) {
                // "LSEC"前缀的数据：第8、9位为异或密钥，末尾32位不参与解码
                if (result_data.startsWith("LSEC") && result_data.length() > 10 + 32) {
                    char c1 = result_data.charAt(8);
                    char c2 = result_data.charAt(9);
                    StringBuilder sb = new StringBuilder();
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
            OnFailed(-1, "请求失败，请稍后再试code=-1");
        }
    }

    @Override
    public void onFailure(bbg<aws> call, Throwable t) {
        t.printStackTrace();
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
