/*
 * Shows the user's cash and coin balances, a three-column grid of withdrawal denominations and a
 * list of timed lucky-draw cash entries, and submits withdrawal requests. requestCashData fetches
 * the denominations from the server, rebuilds withdrawItems and luckyCashInfos and refreshes both
 * adapters. It runs on resume, on account changes, when the page becomes visible and from the
 * reload button. Tapping a grid cell sets selectedIndex, and the withdraw button passes the
 * selected item to startWithdraw, sometimes after an extract dialog. startWithdraw first makes
 * sure there is a WeChat open id, using an authorization request and a retry in onResume, then
 * posts the withdrawal while the submitting flag blocks duplicates. A one-second CountDownTimer
 * counts down the timed lucky entries and removes them when they expire.
 */
package com.lannevel.box.home.personal;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannevel.box.activity.SettingActivity;
import com.lannevel.box.base.baseadapter.BaseViewHolder;
import com.lannevel.box.customview.GridDividerItemDecoration;
import com.lannevel.box.customview.NoNetWitheFrameLayout;
import com.lannevel.box.entry.MyCashInfo;
import com.lannevel.box.fragment.BaseFragment;
import com.lannevel.box.home.personal.adapter.MyCashInfoAdapter;
import com.lannevel.box.home.redtask.CashOutRecordActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.video.kd.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.lannevel.box.account.AccountUtils;
import com.lannevel.box.account.LoginDialogHelper;
import com.lannevel.box.boxtracker.MultiProcessBoxTracker;
import com.lannevel.box.dialog.DialogHelper;
import com.lannevel.box.home.message.MessageEvent;
import com.lannevel.box.utils.ActivityManagerUtils;
import com.lannevel.box.utils.ShowToastUtils;
import com.lannevel.box.utils.WxUtils;
import com.lannevel.box.utils.AbTestConfig;
import com.lannevel.box.utils.AppConfig;
import com.lannevel.box.utils.ClickFilter;
import com.lannevel.box.utils.PageTrackerHelper;
import com.lannevel.box.utils.StatsParamsBuilder;
import com.melneza.baseutils.LogOut;
import com.melneza.baseutils.NetworkUtils;
import com.melneza.baseutils.StringUtil;

import okhttp3.Call;
import org.greenrobot.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as an account listener in onCreate and removed in onDestroy, so accountStateChange
 * refreshes data only during that span. onClick serves the withdraw, back, reload, record and
 * setting views wired in initViews.
 */
public class PersonalTabFragment extends BaseFragment implements AccountUtils.AccountListener, View.OnClickListener {
    public static final String TAG = PersonalTabFragment.class.getSimpleName();
    private View rootView;
    private TextView moneyTotal;
    private TextView coinIncomeTotal;
    private TextView coinExchangeValue;
    private TextView coinExchangeBtn;
    private TextView settingButton;
    private TextView recordButton;
    private ImageView smallHand;
    /**
     * Set when the user taps a denomination cell and cleared on every successful refresh. bind
     * uses it to decide whether an already withdrawn selected cell gets the highlight.
     */
    private boolean withdrawClicked;
    /**
     * True while the small-hand animation near the withdraw button runs. While it is set, bind
     * hides the per-cell hand guide so the two never show together. Each successful refresh clears
     * it.
     */
    private boolean animPlaying;
    private AnimatorSet animSet;
    private AnimatorSet tipAnimSet;
    /**
     * Set on onResume and never cleared here, so a visibility change that arrives before the first
     * resume sends no request.
     */
    private boolean resumed;

    /**
     * Holder for one withdrawal denomination as the server sends it. parse fills it, and the click
     * handler, startWithdraw, showExtractDialog and the grid holder read it.
     */
    public static class WithdrawItem {
        public double getDenomination() {
            return denomination;
        }

        public double denomination;
        public String rejectDesc;
        public String desc;
        public String status;
        public String title;
        public String withdrawTips;
        public boolean isExtract = false;
        public boolean showExtractResult = false;
        public String extractMoney = "";
        public String extractDesc = "";
        public String type;
        public String excludeChannel;
        public ArrayList<String> mutableFields = new ArrayList<>();
        public ArrayList<String> needFields = new ArrayList<>();
        public String discriminatePlan;
        public String clause;
        public String clauseUrl;
        public boolean enterName;
        public int withdrawn;

        /**
         * Fills this instance from one element of extract_cashs and returns it, or returns null if
         * anything throws. Only denomination is read with getDouble, so an element without a
         * numeric denomination gives null and requestCashData drops it. Other keys fall back to
         * empty strings, false or 0, and withdraw_tips falls back to a fixed notice text. The two
         * list fields are appended to, so calling parse twice on one instance would duplicate
         * their entries.
         */
        public WithdrawItem parse(JSONObject json) {
            try {
                denomination = json.getDouble("denomination");
                rejectDesc = json.optString("reject_desc");
                desc = json.optString("desc");
                json.optString("tips");
                status = json.optString("status");
                title = json.optString("title");
                withdrawTips = json.optString("withdraw_tips", "温馨提示：按国家相关规定，您的提现收入将被征收 20%的个人所得税。");
                type = json.optString("type");
                excludeChannel = json.optString("exclude_channel");
                json.optString("cash_back_desc");
                json.optString("cash_back_desc_2");
                isExtract = json.optBoolean("is_extract");
                showExtractResult = json.optBoolean("show_extract_result");
                extractMoney = json.optString("extract_money");
                extractDesc = json.optString("extract_desc");
                json.optBoolean("is_verfiy_id", false);
                clause = json.optString("clause");
                clauseUrl = json.optString("clause_url");
                json.optString("desc_title");
                discriminatePlan = json.optString("discriminate_plan");
                enterName = json.optBoolean("enter_name", false);
                withdrawn = json.optInt("withdrawn", 0);
                // Each array element is stored through toString, so numbers or nested objects are
                // kept in their string form.
                JSONArray series = json.optJSONArray("mutable_fields");
                if (series != null) {
                    for (int i = 0; i < series.length(); i++) {
                        mutableFields.add(series.get(i).toString());
                    }
                }
                JSONArray seriesNeed = json.optJSONArray("need_fields");
                if (seriesNeed != null) {
                    for (int i = 0; i < seriesNeed.length(); i++) {
                        needFields.add(seriesNeed.get(i).toString());
                    }
                }

            } catch (Exception e) {
                return null;
            }
            return this;
        }
    }

    /**
     * Each successful refresh replaces this list rather than clearing it. The adapter reads the
     * field at bind time, so every replacement must be followed by notifyDataSetChanged.
     */
    public ArrayList<WithdrawItem> withdrawItems = new ArrayList<>();
    private RecyclerView withdrawRecycler;
    public WorkerAdapter withdrawAdapter;
    private List<MyCashInfo> luckyCashInfos = new ArrayList<>();
    private RecyclerView cashInfoRecycler;
    private MyCashInfoAdapter cashInfoAdapter;
    private CountDownTimer countDownTimer;
    /**
     * Index into withdrawItems of the highlighted denomination, read by the withdraw button.
     * requestCashData resets it to 0 when the new list is too short for it.
     */
    public int selectedIndex = 0;
    /**
     * Blocks a second withdrawal request while one is in flight. It is set just before the POST
     * and cleared on each callback path of that request.
     */
    public AtomicBoolean submitting = new AtomicBoolean(false);

    private TextView cashNum;
    public NoNetWitheFrameLayout netFrameLayout;
    private LinearLayout inviteLayout;
    private View withdrawTipsLayout;
    private TextView withdrawTips2;
    public TextView withdrawTips3;
    public View reloadBtn;
    private View withdrawBtn;
    private TextView totalCash;
    private TextView currentCash;
    private TextView inviteCashNum;
    /**
     * The last dialog from showWithdrawResult, dismissed before a new one is built so result
     * dialogs never stack.
     */
    private Dialog resultDialog = null;
    /**
     * Set after a WeChat authorization request is attempted. onResume then retries pendingWithdraw
     * once and clears the flag.
     */
    private boolean resumeWithdraw = false;
    /**
     * showExtractDialog assigns this and nothing here resets it to null on dismiss, so the extract
     * dialog appears at most once per fragment instance.
     */
    public Dialog extractDialog;
    private Call extractCall;
    /**
     * Set whenever the withdrawal endpoint answers with a code other than 1 or -9999. Nothing in
     * this class clears it.
     */
    public boolean pendingCashError;
    /**
     * The item most recently passed to startWithdraw from the withdraw button. It is kept so the
     * same request can be repeated after returning from WeChat authorization.
     */
    private WithdrawItem pendingWithdraw;

    @Override
    public void accountStateChange() {
        // Any account change refreshes the denominations. requestCashData itself returns at once
        // when no user is logged in.
        requestCashData("");
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.action_withdraw: {
                MultiProcessBoxTracker.onEvent("cash_out_click", new HashMap<String, String>());
                // The list is empty before the first successful refresh, and also after a refresh
                // whose response lacked the denomination array. In that case the button only sends
                // the click event.
                if (null == withdrawItems || withdrawItems.size() == 0) {
                    return;
                }

                if (!AccountUtils.instance().isUserLogin()) {
                    LoginDialogHelper.showLoginGuideDialog(getContext());
                    return;
                }

                // A session flagged as needing a new login gets the same login prompt as a
                // logged-out user.
                if (AccountUtils.needRelogin) {
                    LoginDialogHelper.showLoginGuideDialog(getContext());
                    return;
                }

                // requestCashData keeps selectedIndex inside the list, so this read is in range
                // whenever the list is non-empty.
                WithdrawItem item = withdrawItems.get(selectedIndex);
                String denominationType = "";
                LogOut.debug("binding dialog", AccountUtils.instance().isBound() + " " + AccountUtils.instance().getUserWxOpenId() + "  " + AccountUtils.instance().getBindState());
                // Only items with status "open" can be withdrawn. Any other status shows the
                // server's reject text, or a default text if that is empty, and tracks
                // denomination type "1".
                if ("open".equals(item.status)) {
                    // The denomination type sent to tracking records which branch ran. "2" is a
                    // new user without a bound account, "3" an amount below the extract cash upper
                    // limit, and "4" anything else. With a limit of 5 and a bound user, 0.3 gives
                    // "3" and 10 gives "4". Only branches "2" and "3" can stop at the extract
                    // dialog.
                    if (AccountUtils.instance().isNewUser() && !AccountUtils.instance().isBound()) {
                        // When the extract dialog is shown, no withdrawal starts and no
                        // click-result event is sent. The dialog triggers a refresh instead.
                        if (showExtractDialog(item)) {
                            return;
                        }
                        // Stored before the call so onResume can repeat the same item if
                        // startWithdraw first has to go through WeChat authorization.
                        pendingWithdraw = item;
                        startWithdraw(mActivity, "personal", item.getDenomination(), item.type, item.withdrawTips, item.excludeChannel, item.clause, item.clauseUrl, item.enterName, item.mutableFields, item.needFields);
                        denominationType = "2";
                    } else if (item.getDenomination() < AccountUtils.instance().getExtract_cash_upper_limit()) {
                        if (showExtractDialog(item)) {
                            return;
                        }
                        pendingWithdraw = item;
                        startWithdraw(mActivity, "personal", item.getDenomination(), item.type, item.withdrawTips, item.excludeChannel, item.clause, item.clauseUrl, item.enterName, item.mutableFields, item.needFields);
                        denominationType = "3";
                    } else {
                        pendingWithdraw = item;
                        startWithdraw(mActivity, "personal", item.getDenomination(), item.type, item.withdrawTips, item.excludeChannel, item.clause, item.clauseUrl, item.enterName, item.mutableFields, item.needFields);
                        denominationType = "4";
                    }
                    // The amount reaches StatsParamsBuilder as text, so 0.3 becomes "0.3",
                    // together with the branch code.
                    HashMap<String, String> denominationParams = StatsParamsBuilder.build(null, null, null, "" + item.getDenomination(), denominationType);
                    denominationParams.put("withdraw_type", item.type);
                    MultiProcessBoxTracker.onEvent("u_click_withdraw_btn", denominationParams);
                } else {
                    Toast.makeText(mActivity, TextUtils.isEmpty(item.rejectDesc) ? "余额不足" : item.rejectDesc, Toast.LENGTH_LONG).show();
                    denominationType = "1";
                    HashMap<String, String> denominationParams = StatsParamsBuilder.build(null, null, null, "" + item.getDenomination(), denominationType);
                    MultiProcessBoxTracker.onEvent("u_click_withdraw_btn", denominationParams);
                    return;
                }

                break;
            }
            case R.id.back: {
                mActivity.onBackPressed();
                break;
            }
            case R.id.reload_btn: {
                requestCashData("");
                break;
            }
            case R.id.tv_record: {
                if (!AccountUtils.instance().isUserLogin()) {
                    LoginDialogHelper.showLoginGuideDialog(getContext());
                    return;
                }

                Intent intent = new Intent(mActivity, CashOutRecordActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.tv_setting: {
                // Returns early when ClickFilter reports a fast repeated click, so one burst of
                // taps opens at most one settings screen.
                if (ClickFilter.isFastClick()) {
                    return;
                }
                // The settings screen is started from the activity ActivityManagerUtils reports as
                // current, not from this fragment's host.
                Intent setting = new Intent(ActivityManagerUtils.getInstance().getCurrentActivity(), SettingActivity.class);
                ActivityManagerUtils.getInstance().getCurrentActivity().startActivity(setting);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeAccountListener in onDestroy, so account callbacks reach this fragment
        // from creation until destruction.
        AccountUtils.instance().addAccountListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run after rootView is assigned, because every lookup in it goes through
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_my, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountUtils.instance().removeAccountListener(this);
        // Cancels the lucky-draw timer, which would otherwise keep ticking and changing the
        // adapter after the fragment is gone.
        stopCountDown();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Every resume refreshes the denominations, including the resume that follows a WeChat
        // authorization.
        requestCashData("");
        // Continue the pending withdrawal after returning from WeChat authorization
        if (resumeWithdraw) {
            if (pendingWithdraw != null) {
                startWithdraw(mActivity, "personal", pendingWithdraw.getDenomination(), pendingWithdraw.type, pendingWithdraw.withdrawTips, pendingWithdraw.excludeChannel, pendingWithdraw.clause, pendingWithdraw.clauseUrl, pendingWithdraw.enterName, pendingWithdraw.mutableFields, pendingWithdraw.needFields);
            }
            // Cleared even when pendingWithdraw is null, so each authorization attempt leads to at
            // most one retry.
            resumeWithdraw = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The resumed check skips the request when the hint arrives before the first onResume,
        // which sends its own request.
        if (isVisibleToUser && resumed) {
            requestCashData("");
        }
        if (isVisibleToUser) {
            MultiProcessBoxTracker.onEvent("cash_out_page_explosure", new HashMap<String, String>());
        }
    }

    @Override
    public void updateAccountInfo() {
        // Account updates can arrive when the host activity is gone or closing. The views are left
        // untouched in that case.
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }

        // Balances are shown in their default string form, and then the denomination list is
        // fetched again.
        moneyTotal.setText(AccountUtils.instance().getCash_balance() + "");
        coinIncomeTotal.setText(AccountUtils.instance().getGold_coin_balance() + "");
        requestCashData("");
    }

    @Override
    public void trackPageShow() {
        PageTrackerHelper.with(this).init();
    }

    /**
     * Switches the cash header between two forms. With positive invite cash it shows the invite
     * row and the total line and labels the header as ordinary income; otherwise it hides the
     * total line and labels the header as the total amount. initViews calls it only after
     * totalCash is looked up, which this method dereferences.
     */
    public void updateInviteCash() {
        currentCash = rootView.findViewById(R.id.current_cash);
        if (AccountUtils.instance().getInviteCash() > 0) {
            // inviteLayout and inviteCashNum are looked up only on this branch, so they stay null
            // while invite cash is zero or less.
            inviteLayout = rootView.findViewById(R.id.layout_invite);
            inviteLayout.setVisibility(View.VISIBLE);
            inviteCashNum = rootView.findViewById(R.id.invite_cash_num);
            totalCash.setVisibility(View.VISIBLE);
            inviteCashNum.setText(AccountUtils.instance().getInviteCash() + "");
            currentCash.setText("普通收入(元) ");
        } else {
            totalCash.setVisibility(View.GONE);
            currentCash.setText("总金额(元) ");
        }
    }

    /**
     * True when any entry has lucky type 1 or 3, the two types the countdown decrements.
     * requestCashData uses the result to start or stop the timer, and an empty list gives false.
     */
    private boolean hasLuckyCashInfo(List<MyCashInfo> list) {
        for (MyCashInfo myCashInfo : list) {
            if (myCashInfo.getLucky_type() == 1 || myCashInfo.getLucky_type() == 3) {
                return true;
            }
        }
        return false;
    }

    private void initViews() {
        // Runs first, so with no network the content layout is already hidden before the rest is
        // bound.
        initNetworkView();
        settingButton = rootView.findViewById(R.id.tv_setting);
        recordButton = rootView.findViewById(R.id.tv_record);
        smallHand = rootView.findViewById(R.id.iv_small_hand);
        recordButton.setOnClickListener(this);
        coinIncomeTotal = rootView.findViewById(R.id.tv_coin_income_total);
        moneyTotal = rootView.findViewById(R.id.tv_money_total);
        coinExchangeValue = rootView.findViewById(R.id.tv_coin_exchange_value);
        coinExchangeBtn = rootView.findViewById(R.id.tv_coin_exchange_money_btn);
        coinExchangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountUtils.instance().isUserLogin()) {
                    LoginDialogHelper.showLoginGuideDialog(getContext());
                    return;
                }
                DialogHelper.toExtractCoin(mActivity);
            }
        });

        TextView title = rootView.findViewById(R.id.title);
        title.setText(getString(R.string.cash_get_title));
        rootView.findViewById(R.id.back).setOnClickListener(this);
        withdrawBtn = rootView.findViewById(R.id.action_withdraw);
        withdrawBtn.setOnClickListener(this);

        cashNum = rootView.findViewById(R.id.cash_num);
        totalCash = rootView.findViewById(R.id.total_cash);
        TextView contactServer = rootView.findViewById(R.id.tv_connect_kefu);
        withdrawTipsLayout = rootView.findViewById(R.id.withdraw_tips);
        withdrawTips2 = rootView.findViewById(R.id.withdraw_tips_2);
        withdrawTips3 = rootView.findViewById(R.id.withdraw_tips_3);
        View content = rootView.findViewById(R.id.main_content);
        reloadBtn = rootView.findViewById(R.id.reload_btn);
        reloadBtn.setOnClickListener(this);
        updateInviteCash();
        withdrawRecycler = rootView.findViewById(R.id.recyclerview);
        cashInfoRecycler = rootView.findViewById(R.id.rv_cash_info_list);

        cashInfoRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        cashInfoRecycler.setFocusable(false);
        cashInfoRecycler.setNestedScrollingEnabled(false);
        // The cast throws if the recycler uses a different item animator or none, and the catch
        // then keeps the default behaviour. Turning off change animations stops the countdown's
        // notifyItemChanged, sent every second, from cross-fading the rows.
        try {
            ((DefaultItemAnimator) cashInfoRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Exception ignore) {
        }
        // The adapter gets the same list object that requestCashData clears and refills and the
        // countdown edits, so those edits show after a notify call.
        cashInfoAdapter = new MyCashInfoAdapter(mActivity, luckyCashInfos);
        cashInfoRecycler.setAdapter(cashInfoAdapter);

        int spaceVER = getResources().getDimensionPixelOffset(R.dimen.withdraw_list_item_space);
        // Denominations are laid out three per row, with a transparent divider of
        // withdraw_list_item_space pixels between cells.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 3);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setSmoothScrollbarEnabled(true);
        withdrawRecycler.setHasFixedSize(true);
        withdrawRecycler.setLayoutManager(layoutManager);
        GridDividerItemDecoration dividerItemDecoration = new GridDividerItemDecoration(spaceVER, getResources().getColor(R.color.transparent));
        withdrawRecycler.addItemDecoration(dividerItemDecoration);
        // The adapter reads withdrawItems through the fragment at bind time, so replacing the list
        // does not need a new adapter.
        withdrawAdapter = new PersonalTabFragment.WorkerAdapter();
        withdrawRecycler.setAdapter(withdrawAdapter);

        cashNum.setText(AccountUtils.instance().getCash_balance() + "");
        totalCash.setText("总金额(元) " + AccountUtils.instance().getCash_balance() + "元");
        // Fills the change_income format with the coin rate and the fixed value "1".
        coinExchangeValue.setText(String.format(getResources().getString(R.string.change_income), AccountUtils.instance().gold_coin_rate + "", "1"));
        moneyTotal.setText(AccountUtils.instance().getCash_balance() + "");
        coinIncomeTotal.setText(AccountUtils.instance().getGold_coin_balance() + "");
        settingButton.setOnClickListener(this);
    }

    /**
     * Shows the item's desc in the tips area and hides the area when desc is empty. A null item
     * leaves the area unchanged.
     */
    public void updateCashTips(WithdrawItem item) {
        if (item != null) {
            if (!TextUtils.isEmpty(item.desc)) {
                withdrawTipsLayout.setVisibility(View.VISIBLE);
                withdrawTips2.setText(item.desc);
            } else {
                withdrawTipsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * isExtract is sent as is_extract: the empty string for normal refreshes and "1" after the
     * extract dialog is shown. If no user is logged in, nothing is sent and the UI does not
     * change.
     */
    public void requestCashData(final String isExtract) {
        if (!AccountUtils.instance().isUserLogin()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("yid", AccountUtils.instance().getYID());
        params.put("is_extract", isExtract);
        RetrofitHttpManager.post("https://api.example/user/behaviors/extract_cash_denomination_new").params(params).execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                // On error only the reload button appears; the previous list and selection stay on
                // screen.
                LogOut.debug(TAG, "refreshData onError e=" + e.getMessage());
                reloadBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String result) {
                reloadBtn.setVisibility(View.GONE);
                // A fresh list ends any tap state and the small-hand animation, so the hand guides
                // start over from the next bind.
                withdrawClicked = false;
                animPlaying = false;
                if (smallHand != null)
                    smallHand.setVisibility(View.INVISIBLE);
                LogOut.debug(TAG, "refreshData onSuccess result=" + result);
                // The list is replaced before parsing. If parsing fails partway, it stays empty or
                // partial, the adapter shows what there is and the reload button appears.
                withdrawItems = new ArrayList<>();
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // data and extract_cashs are required. If either is missing, the outer catch
                    // shows the reload button and the grid shows the now-empty list.
                    JSONObject dataJson = resultJson.getJSONObject("data");
                    JSONArray items = dataJson.getJSONArray("extract_cashs");
                    String tips2 = dataJson.optString("check_code_desc");
                    String tips3 = dataJson.optString("notice");
                    // The lucky-draw list has its own try, so a missing or malformed
                    // lucky_draw_list skips only that section and the denominations are still
                    // parsed. The old lucky entries are kept in that case, because clear runs only
                    // after Gson succeeds.
                    try {
                        JSONArray luckyDrawList = dataJson.getJSONArray("lucky_draw_list");
                        Type type = new TypeToken<List<MyCashInfo>>() {
                        }.getType();
                        List<MyCashInfo> list = new Gson().fromJson(luckyDrawList.toString(), type);
                        luckyCashInfos.clear();
                        luckyCashInfos.addAll(list);
                        // Sends one exposure event per entry, chosen by lucky type 1, 2 or 3.
                        // Other types send nothing.
                        for (MyCashInfo item : luckyCashInfos) {
                            switch (item.getLucky_type()) {
                                case 1:
                                    MultiProcessBoxTracker.onEvent("e_my_turnplate_cash_explosure", new HashMap<String, String>());
                                    break;
                                case 2:
                                    MultiProcessBoxTracker.onEvent("e_my_turnplate_extract_explosure", new HashMap<String, String>());
                                    break;
                                case 3:
                                    MultiProcessBoxTracker.onEvent("e_my_turnplate_extract_immediately_explosure", new HashMap<String, String>());
                                    break;
                            }
                        }
                        cashInfoAdapter.notifyDataSetChanged();
                        // The timer runs only while at least one timed entry exists. Starting it
                        // again replaces any running timer, so the tick schedule restarts.
                        if (hasLuckyCashInfo(luckyCashInfos)) {
                            startCountDown();
                        } else {
                            stopCountDown();
                        }
                    } catch (Exception ignore) {
                    }
                    // A missing notice key gives empty text here.
                    withdrawTips3.setText(tips3);
                    int length = items.length();
                    // If an element is not a JSON object, getJSONObject throws and the outer catch
                    // keeps the items added so far. Elements for which parse returns null are
                    // skipped, so positions in withdrawItems can differ from positions in the
                    // server array.
                    for (int i = 0; i < length; i++) {
                        JSONObject item = items.getJSONObject(i);
                        WithdrawItem withdrawItem = new WithdrawItem().parse(item);
                        if (null != withdrawItem) {
                            withdrawItems.add(withdrawItem);
                        }
                    }

                    // A shorter list moves the selection back to its first denomination.
                    if (selectedIndex >= withdrawItems.size()) {
                        selectedIndex = 0;
                    }
                } catch (Exception e) {
                    reloadBtn.setVisibility(View.VISIBLE);
                }
                // Runs after both success and a parse failure, so the grid always matches
                // withdrawItems as it now stands.
                withdrawAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns true only when it shows the dialog. That needs an item that is not yet extracted,
     * that asks for an extract result, and no dialog created before. A true result tells onClick
     * to stop without withdrawing. After showing the dialog it fetches the data again with
     * is_extract set to "1".
     */
    public boolean showExtractDialog(WithdrawItem withdrawItem) {
        if (withdrawItem.isExtract || !withdrawItem.showExtractResult || extractDialog != null) {
            return false;
        } else {
            extractDialog = new Dialog(mActivity, R.style.BaseDialog);
            extractDialog.setContentView(R.layout.withdraw_extract_dialog);
            TextView okBtn = extractDialog.findViewById(R.id.ok_btn);
            TextView extractMoneyView = extractDialog.findViewById(R.id.extract_money);
            TextView extractDescView = extractDialog.findViewById(R.id.extract_desc);
            TextView titleTV = extractDialog.findViewById(R.id.title);
            // Empty server texts leave the layout's own text in place.
            if (!TextUtils.isEmpty(withdrawItem.extractMoney)) {
                extractMoneyView.setText(withdrawItem.extractMoney);
            }
            if (!TextUtils.isEmpty(withdrawItem.extractDesc)) {
                extractDescView.setText(withdrawItem.extractDesc);
            }
            // A missing or "0" discriminate plan gives the first title and button text and keeps
            // the description visible. Any other value gives the second pair and hides the
            // description.
            if (StringUtil.isEmpty(withdrawItem.discriminatePlan) || withdrawItem.discriminatePlan.equals("0")) {
                titleTV.setText("恭喜您抽中");
                okBtn.setText("去提现页面提现");
                extractDescView.setVisibility(View.VISIBLE);
            } else {
                titleTV.setText("恭喜,您获得了");
                okBtn.setText("确定");
                extractDescView.setVisibility(View.GONE);
            }
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; extractDialog keeps its reference.
                    extractDialog.dismiss();
                }
            });

            extractDialog.show();
            requestCashData("1");
            return true;
        }
    }


    /**
     * Shows the withdrawal result dialog with a success or fail icon. An empty message or sub text
     * falls back to fixed default texts. A non-empty imgUrl selects showWithdrawTipsDialogForWX,
     * which also receives the image url. Dismissing a success dialog posts MessageEvent(8) on the
     * default EventBus, and any exception while building or showing the dialog is swallowed.
     */
    public void showWithdrawResult(String message, boolean success, final String imgUrl, String subContext) {
        try {
            if (resultDialog != null) {
                resultDialog.dismiss();
            }

            if (TextUtils.isEmpty(message)) {
                message = "提现失败";
            }
            if (TextUtils.isEmpty(subContext)) {
                subContext = "可在[提现记录]查看到账情况";
            }
            int drawableId = success ? R.drawable.success : R.drawable.fail;
            final String title = message;
            final String subTitle = subContext;
            final boolean isSuccess = success;
            // Success gets its own fixed button text; failure uses the ok string resource.
            String buttonText = success ? "继续领红包" : getString(R.string.ok);

            if (TextUtils.isEmpty(imgUrl)) {
                resultDialog = DialogHelper.showWithdrawTipsDialog(mActivity, subTitle, buttonText, title,
                        drawableId, success, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (isSuccess) {
                                    EventBus.getDefault().post(new MessageEvent(8));
                                }
                            }
                        });
                resultDialog.show();
            } else {
                resultDialog = DialogHelper.showWithdrawTipsDialogForWX(mActivity, subTitle, buttonText, title,
                        drawableId, imgUrl, success, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (isSuccess) {
                                    EventBus.getDefault().post(new MessageEvent(8));
                                }
                            }
                        });
                resultDialog.show();
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Sends one tracking event with the given values under fixed withdraw_ keys. app goes to
     * withdraw_type and type to withdraw_cash_type. Exceptions are printed and ignored, so a
     * tracking failure does not interrupt the withdrawal flow that calls it.
     */
    public void trackWithdrawResult(String eventName, String app, String amount, String error, String errorCode, boolean result, String from, String type) {
        try {
            HashMap<String, String> params = StatsParamsBuilder.build(null, null, null, null, null);
            params.put("withdraw_money", amount);
            params.put("withdraw_error", error);
            params.put("withdraw_type", app);
            params.put("withdraw_success", result + "");
            params.put("withdraw_from", from);
            params.put("withdraw_code", errorCode);
            params.put("withdraw_cash_type", type);
            MultiProcessBoxTracker.onEvent(eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any previous timer first, so at most one timer ticks. Integer.MAX_VALUE milliseconds
     * is about 24.8 days, so in practice the timer ends only through stopCountDown. It ticks once
     * per second.
     */
    private void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long l) {
                if (luckyCashInfos == null) {
                    return;
                }
                boolean flag = false;
                // An iterator is used so expired entries can be removed during the loop.
                Iterator<MyCashInfo> iterator = luckyCashInfos.iterator();
                while (iterator.hasNext()) {
                    MyCashInfo item = iterator.next();
                    // The index is read before any removal in this step, so it is the entry's
                    // current adapter position for the remove or change notification.
                    int index = luckyCashInfos.indexOf(item);
                    // An entry with remain_time 2 becomes 1 on the next tick and is kept. On the
                    // tick after that, 0 is computed and the entry is removed. Entries of other
                    // lucky types are skipped and never count as live.
                    int remainTime = item.getRemain_time() - 1;
                    if (item.getLucky_type() != 1 && item.getLucky_type() != 3) {
                        continue;
                    }
                    if (remainTime <= 0) {
                        iterator.remove();
                        cashInfoAdapter.notifyItemRemoved(index);
                        cashInfoAdapter.removeAnimator(index);
                        // When a type-1 entry expires, the adapter's dialog is also closed if one
                        // is set, and the adapter's reference to it is cleared.
                        if (item.getLucky_type() == 1 && cashInfoAdapter.getDialog() != null) {
                            cashInfoAdapter.getDialog().dismiss();
                            cashInfoAdapter.setDialog(null);
                        }
                    } else {
                        item.setRemain_time(remainTime);
                        cashInfoAdapter.notifyItemChanged(index);
                        flag = true;
                    }
                }
                // When no timed entry is left after a tick, the timer stops itself.
                // requestCashData starts it again once new timed entries arrive.
                if (!flag) {
                    stopCountDown();
                }
            }

            @Override
            public void onFinish() {
            }
        };
        countDownTimer.start();
    }

    /**
     * With no timer this does nothing. Otherwise it cancels the timer and drops the reference, so
     * startCountDown will create a new one.
     */
    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    /**
     * 初始化网络异常布局
     */
    public void initNetworkView() {
        // Network availability is checked only once, when the views are built. With no network,
        // the error layer and its back control are shown and the content is hidden. Refreshing
        // from the error layer restores the content and fetches again only if the network is back;
        // otherwise nothing changes. The back listener does nothing.
        netFrameLayout = rootView.findViewById(R.id.net_frame_layout);
        netFrameLayout.set404Visiable(false);
        netFrameLayout.setbackVisiable(false);
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            netFrameLayout.set404Visiable(true);
            rootView.findViewById(R.id.layout_content).setVisibility(View.GONE);
            netFrameLayout.setRefreshListener(new NoNetWitheFrameLayout.RefreshListener() {
                @Override
                public void onRefresh() {
                    if (NetworkUtils.isNetworkAvailable(mActivity)) {
                        netFrameLayout.set404Visiable(false);
                        rootView.findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
                        requestCashData("");
                    }
                }
            });
            netFrameLayout.setbackVisiable(true);
            netFrameLayout.setbackListener(new NoNetWitheFrameLayout.BackListener() {
                @Override
                public void onBack() {
                }
            });
        }
    }

    /**
     * Works in two stages. Without a stored WeChat open id it sends a WeChat authorization request
     * and returns, leaving onResume to call it again through resumeWithdraw. The request uses
     * scope snsapi_userinfo and a state made unique by the current time. With an open id it posts
     * the withdrawal unless one is already being submitted. A missing or unstartable WeChat client
     * is reported by a toast and a failed result event.
     */
    private void startWithdraw(Context context, final String from, final double amount, final String type, final String withdrawTips, String exclude, String clause, String clauseUrl, boolean enterName, ArrayList<String> mutableFields, final ArrayList<String> needFields) {
        String wechatOpdenId = AccountUtils.instance().getUserWxOpenId();
        if (TextUtils.isEmpty(wechatOpdenId)) {
            try {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "state" + System.currentTimeMillis();
                boolean sent = new WxUtils(mActivity).getApi().sendReq(req);
                // Set even when sendReq returns false, so the next onResume still retries the
                // stored item. If creating the request throws, the flag is not set.
                resumeWithdraw = true;
                if (!sent) {
                    Toast.makeText(mActivity, "启动微信失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    trackWithdrawResult("u_click_withdraw_result", "wx", amount + "", "启动微信失败，请稍后再试", "", false, from, type);
                }
            } catch (Exception e) {
                trackWithdrawResult("u_click_withdraw_result", "wx", amount + "", "请安装微信后再提现", "", false, from, type);
                Toast.makeText(mActivity, "请安装微信后再提现", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // The submitting check makes taps during a pending request do nothing.
        if (!TextUtils.isEmpty(amount + "") && !submitting.get()) {
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("type", type);
            params.put("yid", AccountUtils.instance().getYID());
            params.put("amount", amount + "");
            params.put("wechat_open_id", wechatOpdenId);
            // Fixed values for ticket type, real name and id card go with every request.
            params.put("ticket_type", "normal");
            params.put("real_name", "system");
            params.put("id_card", "");

            // Set before execute, so a tap during the call is rejected by the check above.
            submitting.set(true);
            extractCall = RetrofitHttpManager.post("https://api.example/user/behaviors/extract_cash_new").params(params).execute(new SimpleCallBack<String>() {
                @Override
                public void onError(ApiException httpException) {
                    LogOut.debug(TAG, "toWithDraw onError e=" + httpException.getMessage());
                    submitting.set(false);
                    // Transport errors appear in the result dialog as a failure, using the
                    // exception's message.
                    showWithdrawResult(httpException.getMessage(), false, "", "");
                    trackWithdrawResult("u_click_withdraw_result", "wx", amount + "", httpException.getMessage(), "", false, from, type);
                }

                @Override
                public void onSuccess(String result) {
                    LogOut.debug(TAG, "toWithDraw onSuccess result=" + result);
                    submitting.set(false);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jb = new JSONObject(result);
                            int code = jb.optInt("code");
                            String message = jb.optString("message");
                            JSONObject dataJb = jb.optJSONObject("data");
                            String subContext = "";
                            String imgUrl = "";
                            if (dataJb != null) {
                                subContext = dataJb.optString("sub_content", "");
                                imgUrl = dataJb.optString("content_img_url", "");
                            }
                            // Code 1 is success. Code -9999 also refreshes the user info and opens
                            // the result dialog, but with the fail icon; both codes are tracked
                            // with result true. Any other code only shows its message as a toast.
                            // Code -1069 sends no result event.
                            if (code == 1 || code == -9999) {
                                AccountUtils.instance().updateUserInfo();

                                // Only code 1 sends the cash_out_click_success event.
                                if (code == 1) {

                                    MultiProcessBoxTracker.onEvent("cash_out_click_success", new HashMap<String, String>());
                                }
                                showWithdrawResult(message, code == 1, imgUrl, subContext);
                                trackWithdrawResult("u_click_withdraw_result", "wx", amount + "", message, code + "", true, from, type);
                            } else {
                                switch (code) {
                                    case -1069:
                                        pendingCashError = true;
                                        ShowToastUtils.showToast(mActivity, message, Toast.LENGTH_SHORT);
                                        break;
                                    default:
                                        pendingCashError = true;
                                        ShowToastUtils.showToast(mActivity, message, Toast.LENGTH_SHORT);
                                        trackWithdrawResult("u_click_withdraw_result", "wx", amount + "", message, code + "", false, from, type);
                                        break;

                                }
                            }
                        } catch (JSONException e) {
                            // submitting is already false at this point. The parse failure is only
                            // tracked and no dialog is shown. An empty response body does nothing
                            // beyond clearing the flag.
                            submitting.set(false);
                            trackWithdrawResult("u_click_withdraw_result", "wx", amount + "", "json paser error", "", false, from, type);
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public String getPageName() {
        return "p_user";
    }


    /**
     * View holder for one denomination cell. It is an inner class because bind reads and writes
     * the fragment's selectedIndex, withdrawClicked, animPlaying and animators.
     */
    public class WithdrawHolderType extends BaseViewHolder<WithdrawItem> {
        View contentView;
        TextView showText;
        View selectBtn;
        ImageView tagImage;
        ImageView handImage;

        public WithdrawHolderType(View viewItem) {
            super(viewItem);
            try {
                // The ripple background is applied only from Lollipop on, and a failure to load it
                // is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    viewItem.setBackgroundResource(R.drawable.ripple_transprent);
                }
            } catch (Exception e) {

            }
            contentView = viewItem.findViewById(R.id.content_view);
            showText = viewItem.findViewById(R.id.show_text);
            selectBtn = viewItem.findViewById(R.id.select_btn);
            TextView cashBackDescText = viewItem.findViewById(R.id.cash_back_desc_text);
            tagImage = viewItem.findViewById(R.id.iv_tag);
            handImage = viewItem.findViewById(R.id.iv_small_hand);
        }

        @Override
        public void bind(final WithdrawItem item, final int position, final RecyclerView.Adapter adapter) {
            showText.setText(item.title);
            // The selected cell is highlighted when its item is not withdrawn, or when the user
            // has tapped a cell since the last refresh. A withdrawn selected cell is highlighted
            // only after a tap. The tips area follows the selected cell in both cases.
            if (selectedIndex == position) {
                if (withdrawClicked || item.withdrawn == 0) {
                    contentView.setSelected(true);
                    showText.setTextColor(Color.parseColor("#615BF8"));
                    selectBtn.setVisibility(View.VISIBLE);
                }

                updateCashTips(item);
            } else {
                contentView.setSelected(false);
                showText.setTextColor(Color.parseColor("#FFFFFF"));
                selectBtn.setVisibility(View.GONE);
            }

            // Tag rules: a new_user_cash cell shows the new-user tag, withdrawn == 1 replaces it
            // with the cashed tag, and any other cell has no tag.
            if ("new_user_cash".equals(item.type)) {
                tagImage.setVisibility(View.VISIBLE);
                tagImage.setImageResource(R.drawable.icon_tag_new_user);
            } else {
                tagImage.setVisibility(View.GONE);
            }
            if (1 == item.withdrawn) {
                tagImage.setVisibility(View.VISIBLE);
                tagImage.setImageResource(R.drawable.icon_tag_cashed);
            } else if (!"new_user_cash".equals(item.type)) {
                tagImage.setVisibility(View.GONE);
            }
            // The bobbing hand guide appears only on an unwithdrawn new-user cell, only when the
            // user's AB group is at least the hand-guide group, and only while the small hand by
            // the button is not playing.
            if (("new_user_cash".equals(item.type))
                    && item.withdrawn == 0
                    && AppConfig.abGroup >= AbTestConfig.getHandGuideGroup()
                    && !animPlaying) {
                handImage.setVisibility(View.VISIBLE);
                // A new endless animation is built only when none exists or the existing one
                // animates a different hand view, as happens when the item lands in another
                // holder. Otherwise the running one continues.
                if (animSet == null || handImage != ((ObjectAnimator) animSet.getChildAnimations().get(0)).getTarget()) {
                    // Each axis moves 15 pixels toward up-left and back over 300 ms, reversing
                    // forever, so the hand bobs diagonally.
                    ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(handImage, "translationX", 0, -15);
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(handImage, "translationY", 0, -15);

                    objectAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
                    objectAnimatorX.setInterpolator(new LinearInterpolator());
                    objectAnimatorX.setRepeatMode(ValueAnimator.REVERSE);
                    objectAnimatorX.setDuration(300);

                    objectAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
                    objectAnimatorY.setInterpolator(new LinearInterpolator());
                    objectAnimatorY.setRepeatMode(ValueAnimator.REVERSE);
                    objectAnimatorY.setDuration(300);

                    animSet = new AnimatorSet();
                    animSet.play(objectAnimatorX).with(objectAnimatorY);
                    animSet.start();
                }
            } else {
                handImage.setVisibility(View.GONE);
            }

            // The listener captures the position from this bind; a later notifyDataSetChanged
            // rebinds it with the current position.
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (withdrawItems.size() < 1) {
                        return;
                    }
                    // Set before the login check, so a tap while logged out still counts as a tap
                    // for highlighting.
                    withdrawClicked = true;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("money", withdrawItems.get(position).title);

                    MultiProcessBoxTracker.onEvent("cash_out_money_click", params);
                    if (!AccountUtils.instance().isUserLogin()) {
                        LoginDialogHelper.showLoginGuideDialog(getContext());
                        return;
                    }
                    // notifyDataSetChanged rebinds every cell, so the old selection loses its
                    // highlight and the new one gets it.
                    selectedIndex = position;
                    withdrawAdapter.notifyDataSetChanged();
                    // Tapping the new-user cell hides the in-cell hand and starts the small hand
                    // by the withdraw button. animPlaying keeps the in-cell hand hidden on rebinds
                    // until the next successful refresh.
                    if (("new_user_cash".equals(item.type))
                            && item.withdrawn == 0
                            && AppConfig.abGroup >= AbTestConfig.getHandGuideGroup()) {
                        handImage.setVisibility(View.INVISIBLE);
                        animPlaying = true;
                        smallHand.setVisibility(View.VISIBLE);

                        if (tipAnimSet == null || smallHand != ((ObjectAnimator) tipAnimSet.getChildAnimations().get(0)).getTarget()) {
                            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(smallHand, "translationX", 0, -15);
                            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(smallHand, "translationY", 0, -15);

                            objectAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
                            objectAnimatorX.setInterpolator(new LinearInterpolator());
                            objectAnimatorX.setRepeatMode(ValueAnimator.REVERSE);
                            objectAnimatorX.setDuration(300);

                            objectAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
                            objectAnimatorY.setInterpolator(new LinearInterpolator());
                            objectAnimatorY.setRepeatMode(ValueAnimator.REVERSE);
                            objectAnimatorY.setDuration(300);

                            tipAnimSet = new AnimatorSet();
                            tipAnimSet.play(objectAnimatorX).with(objectAnimatorY);
                            tipAnimSet.start();
                        }
                    }
                }

            });
        }

    }


    /**
     * Adapter over the fragment's withdrawItems; both the item count and binding read the field at
     * call time, so they follow each replacement.
     */
    public class WorkerAdapter extends RecyclerView.Adapter<WithdrawHolderType> {


        @Override
        public WithdrawHolderType onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell inflates withdraw_new_page_item without attaching it to the parent, as
            // RecyclerView requires.
            return new PersonalTabFragment.WithdrawHolderType(LayoutInflater.from(parent.getContext()).inflate(R.layout.withdraw_new_page_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final WithdrawHolderType holder, final int position) {
            final WithdrawItem item = withdrawItems.get(position);
            if (holder != null) {
                holder.bind(item, position, this);
            }
        }

        @Override
        public int getItemCount() {
            return withdrawItems.size();
        }
    }
}
