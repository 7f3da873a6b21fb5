/*
 * The WeChat SDK starts this activity with its result. onCreate hands the intent to the API, which
 * calls back onReq or onResp, and then the activity finishes without showing anything. The static
 * from is state shared across the app: a caller sets it before asking for authorization, and
 * onResp clears it.
 */
package com.video.kd.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lannevel.box.account.AccountUtils;
import com.lannevel.box.utils.WxUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's callback. An authorization answer logs the user in when "from" is login_weChat (a guest's login binds
 * the guest), and otherwise binds WeChat to the account.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new WxUtils(this).getApi().handleIntent(getIntent(), this);
        // finish comes right after handleIntent, so this activity never stays on screen.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // "from" names this answer's request only: the next authorization binds unless its caller sets it again
        String asked = from;
        from = "";
        // A cancelled or denied authorization, or any other response type, ends here without
        // feedback, after from has already been cleared.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            return;
        }
        String code = ((SendAuth.Resp) resp).code;
        if ("login_weChat".equals(asked)) {
            if (AccountUtils.isTravel) {
                AccountUtils.instance().loginWithWechatByTourists(code, this);
            } else {
                AccountUtils.instance().loginWithWeChat(code, this);
            }
        } else {
            // Any other from, including the empty default, binds the WeChat account, passing "0"
            // and no callback.
            AccountUtils.instance().bindWechat(code, "0", null);
        }
    }
}
