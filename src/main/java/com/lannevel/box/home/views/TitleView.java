/*
 * Shows the account's cash and coin balances in a title bar, with a button that switches the home
 * screen's page when the host is a HomeActivity. The constructor inflates the layout and wires the
 * views, then calls updateCoin once; callers can call updateCoin again to refresh from
 * AccountInfoUtil. updateCoin also starts or pauses a looping scale pulse on the button, depending
 * on the account's button flag. Detaching the view cancels that pulse.
 */
package com.lannevel.box.home.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melneza.baseutils.LogOut;
import com.lannevel.box.R;
import com.lannevel.box.home.HomeActivity;
import com.lannevel.box.home.util.AccountInfoUtil;

import java.text.DecimalFormat;
import java.util.Objects;

public class TitleView extends RelativeLayout {

    private Context context;

    private String money = "0";

    private String coin = "0";

    private Button imgBtn;

    /**
     * updateCoin compares this to AccountInfoUtil's getBtn_img value, and the button pulses only
     * when they are equal.
     */
    private String btnStatus = "1";

    public  Dialog dialog;

    /**
     * Built once in initTitle, started or paused by each updateCoin call, and cancelled in
     * onDetachedFromWindow.
     */
    private AnimatorSet animatorSetsuofang;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // initTitle must run first, because updateCoin reads the text views and the button that it
        // looks up.
        initTitle();
        updateCoin();
    }

    public TextView cash_tv_et;

    public TextView coin_tv_et;

    private HomeActivity activity;

    private void initTitle() {
        LayoutInflater.from(getContext()).inflate(R.layout.title_view, this);
        cash_tv_et = findViewById(R.id.cash_tv_et);
        coin_tv_et = findViewById(R.id.coin_tv_et);
        imgBtn = findViewById(R.id.to_get_money);

        // When the context is not a HomeActivity, activity stays null and button clicks do
        // nothing.
        if(getContext() instanceof HomeActivity){
            activity = (HomeActivity) getContext();
        }

        imgBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //去赚钱
                if(activity != null){
                    activity.setCurrentItem();
                }

            }
        });



        animatorSetsuofang= new AnimatorSet();
        // Each cycle scales from 1.0 up to 1.15 and back to 1.0. The repeat count is set on each
        // child animator, while the 500 ms duration and the interpolator set on the AnimatorSet
        // apply to both.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imgBtn,"scaleX" ,1.0f, 1.15f, 1.0f);
        ObjectAnimator scaleY =ObjectAnimator.ofFloat(imgBtn,"scaleY" ,1.0f, 1.15f, 1.0f);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        animatorSetsuofang.setDuration(500);
        animatorSetsuofang.setInterpolator(new DecelerateInterpolator());
        animatorSetsuofang.play(scaleX).with(scaleY);
    }

    public void updateCoin() {
        LogOut.debug("cyh", "updateCoin ");
        // Balances above 10000 go through diamondToString, so 25000 becomes "2.50万元". A balance of
        // exactly 10000 or less is shown as it is.
        if (AccountInfoUtil.instance().getCash() > 10000) {
            money = (diamondToString((float)AccountInfoUtil.instance().getCash()) + "元");
        }else{
            money = (AccountInfoUtil.instance().getCash() +"元");
        }

        if (AccountInfoUtil.instance().getCoin_balance() > 10000 ) {
            coin = (diamondToString(AccountInfoUtil.instance().getCoin_balance()));
        }else{
            coin = String.valueOf(AccountInfoUtil.instance().getCoin_balance());
        }

        if(!Objects.equals(coin,coin_tv_et.getText())){
            coin_tv_et.setText("金 币 " + coin);
        }
        if(!Objects.equals(money,cash_tv_et.getText())){
            cash_tv_et.setText("现 金 " + money);
        }

        LogOut.debug("TitleViewTag","money_tv.getText() "+cash_tv_et.getText() + " coin_tv_et.getText() " + coin_tv_et.getText());

        LogOut.debug("TitleViewTag","AccountInfoUtil.instance().getBtn_img() "+AccountInfoUtil.instance().getBtn_img());
        // A matching flag starts the pulse and sets the highlighted background. Any other value
        // pauses the pulse and sets the normal background.
        if(Objects.equals(btnStatus,AccountInfoUtil.instance().getBtn_img())){
            if(animatorSetsuofang != null){
                animatorSetsuofang.start();
                imgBtn.setBackgroundResource(R.drawable.btn_shape);
            }
        }else{
            if(animatorSetsuofang != null){
                animatorSetsuofang.pause();
            }
            imgBtn.setBackgroundResource(R.drawable.btn_shape_normal);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // the pulse repeats without end, so it stops with the screen that shows it
        if (animatorSetsuofang != null) {
            animatorSetsuofang.cancel();
        }
    }

    /**
     * Divides by 10000 and formats to two decimals with the "万" suffix, so 25000 becomes 2.5,
     * which is formatted as "2.50万".
     */
    public static String diamondToString(float diamond_balance){
        float temp = diamond_balance/10000;
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(temp)+"万" ;
    }

}
