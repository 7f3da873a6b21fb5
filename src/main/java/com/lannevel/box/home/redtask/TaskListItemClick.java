package com.lannevel.box.home.redtask;

import android.content.Context;
import android.content.Intent;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.model.AdRequestParams;

import com.melneza.baseutils.LogOut;
import com.lannevel.box.account.AccountUtils;
import com.lannevel.box.account.LoginDialogHelper;
import com.lannevel.box.ad.AdManager;
import com.lannevel.box.ad.SimpleRewardListener;
import com.lannevel.box.home.message.MessageEvent;
import com.lannevel.box.home.redtask.entity.TaskEntity;
import com.lannevel.box.utils.ActivityManagerUtils;
import com.lannevel.box.x5Webview.X5WebViewActivity;

import org.greenrobot.eventbus.EventBus;

public class TaskListItemClick {
    public static void clickItem(TaskEntity taskEntity,Context mContext,int position){
        LogOut.debug("task","clickItem position="+position);
        if(taskEntity.getTodo_type()!=null) {
            LogOut.debug("task","taskEntity.getTodo_type()="+taskEntity.getTodo_type());
            switch (taskEntity.getTodo_type()) {
                case "reward_video":
                    gotoRewardVideo();
                    break;
                case "new_enter_gift":
                    // The login dialog shows only when isTravel is true; otherwise this type has
                    // no action.
                    if (AccountUtils.isTravel) {
                        LoginDialogHelper.showLoginGuideDialog(mContext);
                    }
                    break;
                case "tab_task":
                    gotoHomeTabByKey(taskEntity.getTodo());
                    break;
                case "url_web":
                    gotoX5WebView(taskEntity,mContext);
                    break;
            }
        }



    }
    private static  void gotoRewardVideo(){
        // Builds the ad request from the account id, the task slot id and the foreground activity.
        // The reward is credited only when onComplete fires.
        AdRequestParams adRequestParams = new AdRequestParams();
        adRequestParams.setYid(AccountUtils.instance().getYID());
        adRequestParams.setIsPlugin("0");
        adRequestParams.setSlotId(AdManager.getTaskADSlotIDByAppId());
        adRequestParams.setActivity(ActivityManagerUtils.getInstance().getCurrentActivity());
        AdTool.getAdTool().getAdManager().getRewardWrapper().needPermissions(false)
                .showRewardAd(adRequestParams, new SimpleRewardListener() {
            @Override
            public void onComplete() {
                super.onComplete();
                AccountUtils.instance().addAdReward("task_ad");
            }

        });
    }
    private static void gotoX5WebView(TaskEntity taskEntity,final Context mContext){
        if(AccountUtils.isTravel){
            LoginDialogHelper.showLoginGuideDialog(mContext);
        }else{
            String url=taskEntity.getTodo();
            X5WebViewActivity.startWebViewActivity(mContext, url, new X5WebViewActivity.StartPreCall() {
                @Override
                public void callIntent(Intent intent) {
                    X5WebViewActivity.setFrom(intent,"redpacket_task",null);
                    intent.putExtra("from","p_task");
                    intent.putExtra("title",taskEntity.getTitle());
                }
            });
        }
    }
    private static void gotoHomeTabByKey(String todo){
        EventBus.getDefault().post(new MessageEvent(MessageEvent.CHANGE_TAB_CODE,todo));
    }
}
