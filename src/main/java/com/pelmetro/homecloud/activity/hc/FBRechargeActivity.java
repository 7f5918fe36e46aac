/*
 * Runs the screen for recharging the user's coin balance and paying for it with Alipay or WeChat
 * Pay. onCreate registers a receiver that closes the screen on a "close" broadcast and starts a
 * balance lookup. A successful lookup shows the balance and calls initView, which wires the amount
 * choices (two presets or a custom field) and the payment-method choice. Each choice writes the
 * amount into needPay's text and marks itself with a Boolean view tag. The charge button checks
 * that amount and starts PayAsycTask, which requests an order and hands its trade parameters to
 * either secureAliPay or WXPay.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.BaseWebActivity;
import com.pelmetro.homecloud.entity.BuyResult;
import com.pelmetro.homecloud.entity.FBRechargeEntity;
import com.pelmetro.homecloud.entity.FangcoinCollectInfos;
import com.pelmetro.homecloud.entity.GetFangCoinInfo;
import com.pelmetro.homecloud.entity.RechargeJsonEntity;
import com.pelmetro.homecloud.entity.SalerItemEntity;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.pay.PayResult;
import com.pelmetro.homecloud.pay.WXPay;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FBRechargeActivity extends BaseActivity {
    private TextView account, myFB, rechargeCountFirst, rechargeCountSecond, recommender, notice, needPay;
    private EditText rechargeCount;
    private LinearLayout alipayLayout, weichatpayLayout, errorLayout;
    private ImageView alipaySelect, weichatSelect;
    private Button chargeButton;
    /**
     * Both AsyncTasks assign their progress dialog here, so at most one dialog is tracked at a
     * time; onDestroy dismisses and clears it.
     */
    private Dialog mDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that was never registered throws.
     */
    private CloseSelfCastReceiver closeSelfCastReceiver;
    /**
     * Nothing in this class assigns it, so PayAsycTask reads a recommender name only if it has
     * been set elsewhere.
     */
    private SalerItemEntity selectedSaler;
    /**
     * Marks messages that carry the Alipay result string from the payment thread to payHandler.
     */
    private static final int ALI_PAY_FLAG = 10001;
    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main Looper and handleMessage can show toasts and call finish.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALI_PAY_FLAG: {
                    // PayResult wraps the raw string that PayTask.pay returned; only its status
                    // code is used to choose the branch below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getApplicationContext(), "充值成功", Toast.LENGTH_LONG).show();
                        // Closes the recharge screen only on success; every other status keeps the
                        // screen open so the user can retry.
                        finish();
                    } else {
                        // The status codes 6001 and 4000 each get their own message, 6002 gets
                        // none, and any other code gets a message about an unknown result.
                        if (TextUtils.equals(resultStatus, "6001")) {
                            Utils.toast(FBRechargeActivity.this, "用户中途取消");
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            Utils.toast(FBRechargeActivity.this, "充值失败");
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            // 6002 不提示
                        } else {
                            Utils.toast(FBRechargeActivity.this, "结果未知，请查询商户订单列表中订单的支付状态");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * Registers the close receiver before the first lookup starts, so a "close" broadcast finishes
     * the screen even while the balance is still loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layout_activity_fb_recharge);
        setTitle("充值");
        errorLayout = (LinearLayout) findViewById(R.id.activity_fb_recharge_error);
        // Tapping the error layout reruns the balance lookup; see the activity_fb_recharge_error
        // case in onClick.
        errorLayout.setOnClickListener(this);
        closeSelfCastReceiver = new CloseSelfCastReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("close");
        registerReceiver(closeSelfCastReceiver, myIntentFilter);
        // The other views are looked up only after this lookup returns a non-null result, so
        // clicks other than retry do nothing until then.
        new GetAccountBalanceTask().execute();
    }

    /**
     * 查询余额接口
     */
    class GetAccountBalanceTask extends AsyncTask<Void, Void, GetFangCoinInfo> {
        /**
         * Never assigned, so HttpGet always receives null for this argument.
         */
        String json;

        /**
         * Stores its dialog in the shared mDialog field, so onPostExecute and onDestroy can
         * dismiss it.
         */
        @Override
        protected void onPreExecute() {
            mDialog = Utils.showProcessDialog(FBRechargeActivity.this, "正在加载...");
            super.onPreExecute();
        }

        @Override
        protected GetFangCoinInfo doInBackground(Void... params) {
            // Stays null if HttpGet throws; onPostExecute treats null as a network failure.
            GetFangCoinInfo fangCoinInfos = null;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("test", "0");
            Map<String, String> header = new HashMap<String, String>();
            // Both login values come from the current user info, so a user must be logged in
            // before this screen opens.
            header.put("sfut", mApp.getUserInfo().getSfutCookie());
            header.put("sfyt", mApp.getUserInfo().sfyt);
            try {
                fangCoinInfos = (GetFangCoinInfo) HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "/fangcoin/getfangcoininfo",
                        true, map, header, json, GetFangCoinInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fangCoinInfos;
        }

        @Override
        protected void onPostExecute(GetFangCoinInfo result) {
            super.onPostExecute(result);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // initView runs on every non-null response, even one with a failure code, so the form
            // appears whenever the server answered at all.
            if (result != null) {
                initView();
                errorLayout.setVisibility(View.GONE);
                // Three outcomes: a code other than "1" shows "--", code "1" with at least one
                // non-null first entry shows the computed balance, and code "1" with no entries
                // shows "0.00".
                if (!"1".equals(result.code)) { // 请求失败，余额显示为--
                    myFB.setText("--");
                } else { // 请求成功，计算余额
                    if (result.data != null && result.data.fangcoinCollectInfos != null
                            && result.data.fangcoinCollectInfos.size() > 0
                            && result.data.fangcoinCollectInfos.get(0) != null) {
                        // getPersonFangCoin always returns a formatted string, so in practice this
                        // check always passes.
                        String fangCoins = getPersonFangCoin(result.data.fangcoinCollectInfos);
                        if (!StringUtils.isNullOrEmpty(fangCoins)) {
                            myFB.setText(fangCoins);
                        }
                    } else { // 返回成功且没有账户信息显示为0.00
                        myFB.setText("0.00");
                    }
                }
            } else {
                // Shows the retry layout; the form views are not set up on this path.
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
        }
    }

    /**
     * Looks up the form views and resets the selection: first preset and Alipay are selected, and
     * the amount is 1500. The Boolean tags on the preset views, the custom field and the two
     * payment icons record which option is selected. PayAsycTask reads alipaySelect's tag to
     * choose the payment type.
     */
    private void initView() {
        account = (TextView) findViewById(R.id.activity_fb_recharge_account);
        myFB = (TextView) findViewById(R.id.activity_fb_recharge_my_fb);
        rechargeCountFirst = (TextView) findViewById(R.id.activity_fb_recharge_count_first);
        rechargeCountSecond = (TextView) findViewById(R.id.activity_fb_recharge_count_second);
        rechargeCount = (EditText) findViewById(R.id.activity_fb_recharge_count);
        recommender = (TextView) findViewById(R.id.activity_fb_recharge_recommender);
        alipayLayout = (LinearLayout) findViewById(R.id.activity_fb_recharge_alipay_layout);
        alipaySelect = (ImageView) findViewById(R.id.activity_fb_recharge_alipay);
        weichatpayLayout = (LinearLayout) findViewById(R.id.activity_fb_recharge_weichatpay_layout);
        weichatSelect = (ImageView) findViewById(R.id.activity_fb_recharge_weichatpay);
        notice = (TextView) findViewById(R.id.activity_fb_recharge_notice);
        needPay = (TextView) findViewById(R.id.activity_fb_recharge_need_pay);
        chargeButton = (Button) findViewById(R.id.activity_fb_recharge_charge);
        alipaySelect.setBackgroundResource(R.drawable.fb_recharge_selected);
        weichatSelect.setBackgroundResource(R.drawable.fb_recharge_unselected);
        rechargeCountFirst.setTag(true);
        needPay.setText("1500");
        rechargeCountSecond.setTag(false);
        rechargeCount.setTag(false);
        alipaySelect.setTag(true);
        weichatSelect.setTag(false);
        rechargeCountFirst.setOnClickListener(this);
        rechargeCountSecond.setOnClickListener(this);
        rechargeCount.setOnClickListener(this);
        recommender.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        weichatpayLayout.setOnClickListener(this);
        chargeButton.setOnClickListener(this);
        // Focusing the custom field selects it like a click does and copies its text, or "0" when
        // it is empty, into needPay. Losing focus, for example through clearFocus when a preset is
        // clicked, hides the soft keyboard.
        rechargeCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    rechargeCount.setBackgroundResource(R.drawable.fb_recharge_selected_background);
                    rechargeCount.setTextColor(Color.parseColor("#228ce2"));
                    rechargeCount.setTag(true);
                    rechargeCountFirst.setBackgroundResource(R.drawable.fb_recharge_unselected_background);
                    rechargeCountFirst.setTextColor(Color.parseColor("#757575"));
                    rechargeCountFirst.setTag(false);
                    rechargeCountSecond.setBackgroundResource(R.drawable.fb_recharge_unselected_background);
                    rechargeCountSecond.setTextColor(Color.parseColor("#757575"));
                    rechargeCountSecond.setTag(false);
                    if (StringUtils.isNullOrEmpty(rechargeCount.getText().toString())) {
                        needPay.setText("0");
                    } else {
                        needPay.setText(rechargeCount.getText().toString());
                    }
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rechargeCount.getWindowToken(), 0);
                }
            }
        });
        // LinkMovementMethod is required for the ClickableSpan inside the notice to receive taps.
        notice.setText(getClickableSpan());
        notice.setMovementMethod(LinkMovementMethod.getInstance());
        // Shows the logged-in user's name as the account being recharged.
        account.setText(mApp.getUserInfo().PassportUserName);
        rechargeCount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies every edit into needPay, so the amount the charge button checks always
                // matches the custom field once it is being edited.
                needPay.setText(s);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // 去掉开头的0
                if (!StringUtils.isNullOrEmpty(str)) {
                    // Each pass removes one leading zero. Clearing and appending changes the
                    // Editable, so this watcher runs again: typing "007" becomes "07" and then
                    // "7". A lone "0" is kept and is later refused by the charge check.
                    if (str.startsWith("0") && str.length() > 1) {
                        str = str.substring(1);
                        s.clear();
                        s.append(str);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the switch then handles this screen's views
        // by id.
        super.onClick(v);
        switch (v.getId()) {
            // The two preset cases differ only in which preset is highlighted and in the amount
            // they write (1500 or 900). Both clear the custom field's tag and focus.
            case R.id.activity_fb_recharge_count_first:
                rechargeCountFirst.setBackgroundResource(R.drawable.fb_recharge_selected_background);
                rechargeCountFirst.setTextColor(Color.parseColor("#228ce2"));
                rechargeCountFirst.setTag(true);
                rechargeCountSecond.setBackgroundResource(R.drawable.fb_recharge_unselected_background);
                rechargeCountSecond.setTextColor(Color.parseColor("#757575"));
                rechargeCountSecond.setTag(false);
                rechargeCount.setBackgroundResource(R.drawable.fb_recharge_unselected_background);
                rechargeCount.setTextColor(Color.parseColor("#757575"));
                rechargeCount.setTag(false);
                // Dropping focus makes the focus listener hide the keyboard. It also keeps a later
                // refocus able to re-select the custom field.
                rechargeCount.clearFocus();
                needPay.setText("1500");
                break;
            case R.id.activity_fb_recharge_count_second:
                rechargeCountSecond.setBackgroundResource(R.drawable.fb_recharge_selected_background);
                rechargeCountSecond.setTextColor(Color.parseColor("#228ce2"));
                rechargeCountSecond.setTag(true);
                rechargeCountFirst.setBackgroundResource(R.drawable.fb_recharge_unselected_background);
                rechargeCountFirst.setTextColor(Color.parseColor("#757575"));
                rechargeCountFirst.setTag(false);
                rechargeCount.setBackgroundResource(R.drawable.fb_recharge_unselected_background);
                rechargeCount.setTextColor(Color.parseColor("#757575"));
                rechargeCount.setTag(false);
                rechargeCount.clearFocus();
                needPay.setText("900");
                break;
            // Only highlights the custom field; needPay is set by the focus listener and the text
            // watcher, not here.
            case R.id.activity_fb_recharge_count:
                rechargeCount.setBackgroundResource(R.drawable.fb_recharge_selected_background);
                rechargeCount.setTextColor(Color.parseColor("#228ce2"));
                rechargeCount.setTag(true);
                rechargeCountFirst.setBackgroundResource(R.drawable.fb_recharge_unselected_background);
                rechargeCountFirst.setTextColor(Color.parseColor("#757575"));
                rechargeCountFirst.setTag(false);
                rechargeCountSecond.setBackgroundResource(R.drawable.fb_recharge_unselected_background);
                rechargeCountSecond.setTextColor(Color.parseColor("#757575"));
                rechargeCountSecond.setTag(false);
                break;
            // Only the tags change the payment type used at checkout; the background images just
            // show the choice.
            case R.id.activity_fb_recharge_alipay_layout:
                alipaySelect.setBackgroundResource(R.drawable.fb_recharge_selected);
                alipaySelect.setTag(true);
                weichatSelect.setBackgroundResource(R.drawable.fb_recharge_unselected);
                weichatSelect.setTag(false);
                break;
            case R.id.activity_fb_recharge_weichatpay_layout:
                alipaySelect.setBackgroundResource(R.drawable.fb_recharge_unselected);
                alipaySelect.setTag(false);
                weichatSelect.setBackgroundResource(R.drawable.fb_recharge_selected);
                weichatSelect.setTag(true);
                break;
            // The amount always comes from needPay's text, whichever option set it.
            case R.id.activity_fb_recharge_charge:
                // The amount is refused when empty, exactly "0", or not a whole number within int
                // range.
                if (StringUtils.isNullOrEmpty(needPay.getText().toString())
                        || "0".equals(needPay.getText().toString())
                        || !isWholeNumber(needPay.getText().toString())) {
                    Utils.toast(this, "请输入正确的充值金额");
                } else {
                    // A fresh task is created on each tap, because an AsyncTask instance can be
                    // executed only once.
                    new PayAsycTask().execute();
                }
                break;
            // Retry after a failed balance lookup; the error layout is shown only when that lookup
            // returned null.
            case R.id.activity_fb_recharge_error:
                new GetAccountBalanceTask().execute();
                break;
            default:
                break;
        }
    }

    /**
     * 充值与购买协议
     */
    private SpannableString getClickableSpan() {
        // Builds the agreement notice. Indices 16 to 26 (end exclusive) cover the ten characters
        // naming the agreement, and the underline, tap handler and colour all use that same range.
        SpannableString spanableInfo = new SpannableString(
                "点击立即充值，即表示已阅读并同意云易居充值与购买协议，云易居不会以任何形式要求您输入银行账户、密码或手机验证码");
        // 设置下划线
        spanableInfo.setSpan(new UnderlineSpan(), 16, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Opens the agreement in BaseWebActivity, passing the page title and address as extras.
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent inten = new Intent(mContext, BaseWebActivity.class);
                inten.putExtra("title", "云易居充值与购买协议");
                // The server base comes from the "solvivo.server" system property and falls back
                // to a fixed default when the property is unset.
                inten.putExtra("url",
                        System.getProperty("solvivo.server", "http://static.example") + "/agreement/Product_service_open_platform1.html");
                startActivity(inten);
            }

        }, 16, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置点击事件
        // Uses the same blue as selected options elsewhere on this screen.
        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#228ce2")), 16, 26,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置颜色
        return spanableInfo;
    }

    /**
     * parseInt succeeds only for an optionally signed decimal integer that fits in an int. For
     * example, "1500" returns true, while "15.5" and "99999999999" return false.
     */
    private static boolean isWholeNumber(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Dismisses any dialog still showing so it is not left attached to a destroyed window, then
     * removes the receiver that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        unregisterReceiver(closeSelfCastReceiver);
    }

    // 生成订单
    private class PayAsycTask extends AsyncTask<Void, Void, FBRechargeEntity> {
        /**
         * Set only in onCancelled; it stops doInBackground before its request and makes
         * onPostExecute skip all UI work.
         */
        private boolean isCancel;
        private String payCount;
        private boolean payType;
        private String recomSaler;
        String json;

        @Override
        protected void onPreExecute() {
            // Skips the dialog when the activity is finishing, since showing one on a closing
            // window would fail.
            if (!isFinishing()) {
                mDialog = Utils.showProcessDialog(FBRechargeActivity.this, "订单获取中,请稍候...");
            }
            // Reads the amount and the payment choice on the main thread before the background
            // step, because views must not be touched off the UI thread.
            payCount = needPay.getText().toString();
            // The Boolean tag is true when Alipay is selected and false when WeChat Pay is.
            payType = (Boolean) alipaySelect.getTag();
            if (selectedSaler != null) {
                recomSaler = selectedSaler.ssousername;
            }

        }

        @Override
        protected FBRechargeEntity doInBackground(Void... params) {
            FBRechargeEntity result = null;
            if (isCancel) {
                return null;
            }
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("test", "0");
                RechargeJsonEntity jsonEntity = new RechargeJsonEntity();
                Gson gson = new Gson();

                // The charge check already ensured this parses as an int, so the recharge amount
                // goes out as a whole number of coins.
                jsonEntity.setCoincount(Integer.parseInt(payCount));
                jsonEntity.setCointype("1");
                jsonEntity.setTitle("充值");
                jsonEntity.setDescription("充值");
                // The payment-type string sent with the order must match the SDK that is later
                // called with the returned trade parameters.
                if (payType) { // 支付宝
                    jsonEntity.setPaytype("alipay");
                } else { // 微信
                    jsonEntity.setPaytype("wxpay");
                }
                jsonEntity.setTrade_type("90019");
                jsonEntity.setBiz_id("747420180123100001");
                jsonEntity.setCityname(mApp.getUserInfo().BCity);
                jsonEntity.setGroupname("JJ");
                jsonEntity.setSource("JJ");
                // The serialized order is sent as the json argument of HttpGet, alongside the
                // login values in the headers.
                json = gson.toJson(jsonEntity);
                Map<String, String> header = new HashMap<String, String>();
                header.put("sfut", mApp.getUserInfo().getSfutCookie());
                header.put("sfyt", mApp.getUserInfo().sfyt);
                // Any exception, including one from parseInt or the request, is logged, and null
                // is returned, which onPostExecute shows as a network error.
                result = (FBRechargeEntity) HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
                        "/order/addcoinorder", true, map, header, json,
                        FBRechargeEntity.class);
            } catch (Exception e) {
                UtilsLog.e(getClass().getSimpleName(), e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(FBRechargeEntity result) {
            // On success the flow is: code "1", then issuccess "T", then the trade parameter
            // string from the first result item. Any null along that chain is caught below and
            // shown as a data error.
            if (!isCancel) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (result != null) {
                    try {
                        if ("1".equals(result.getCode())) { // 获取到订单信息
                            if ("T".equals(result.getData().getIssuccess())) {
                                if (payType) { // 支付宝
                                    // 获取订单信息
                                    String orderInfo = result.getData().getResults().getItem().getTrade_param();
                                    // 支付宝支付
                                    secureAliPay(orderInfo);

                                } else {
                                    //微信支付
                                    String wxOrderInfo=result.getData().getResults().getItem().getTrade_param();
                                    // The WeChat trade string is split into its named fields by
                                    // getWXPayInfo before being handed to WXPay.
                                    WXPay wxpay = new WXPay(FBRechargeActivity.this, getWXPayInfo(wxOrderInfo));
                                    wxpay.toPayByWX();
                                }
                            } else {
                                Utils.toast(FBRechargeActivity.this, "获取订单失败！");
                            }
                        } else {
                            Utils.toast(FBRechargeActivity.this, result.getMessage());
                        }
                    } catch (Exception e) {
                        Utils.toast(FBRechargeActivity.this, "数据异常");
                    }
                } else {
                    Utils.toast(mContext, "网络连接异常，请稍后重试！");
                }
            }
        }

        /**
         * Dismisses the dialog and sets isCancel, so any work still pending for this task does
         * nothing.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            cancel(true);
            isCancel = true;
        }
    }

    /**
     * 调用支付宝支付
     *
     * @param orderIf
     */
    private void secureAliPay(final String orderIf) {
        // PayTask.pay blocks until the payment flow ends, so it runs on its own thread, and the
        // result goes back to the main thread through payHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(FBRechargeActivity.this);
                // The second argument is true, which lets the SDK show its own loading indicator
                // while it works.
                String result = alipay.pay(orderIf, true);
                Message msg = new Message();
                msg.what = ALI_PAY_FLAG;
                msg.obj = result;
                // Handled in payHandler's ALI_PAY_FLAG case.
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Parses a query-style "key=value&key=value" string into a BuyResult. For example,
     * "prepayid=wx1&sign=AB" sets prepayid to "wx1" and sign to "AB".
     */
    private BuyResult getWXPayInfo(String wxOrderInfo) {
        BuyResult bs = new BuyResult();
        String[] pars = wxOrderInfo.split("&");
        for (String p : pars) {
            // The value starts after the first '='. When a piece has no '=', indexOf returns -1,
            // posi becomes 0, and the whole piece is taken.
            int posi = p.indexOf("=") + 1;
            // Keys are matched by substring rather than equality, so a piece is copied into every
            // field whose key appears anywhere in it. These are separate ifs, not else-ifs, so
            // later keys do not stop earlier ones.
            if (p.contains("appid")) {
                bs.appid = p.substring(posi);
            }
            if (p.contains("partnerid")) {
                bs.partnerid = p.substring(posi);
            }
            if (p.contains("prepayid")) {
                bs.prepayid = p.substring(posi);
            }
            if (p.contains("package")) {
                bs.weixinpackage = p.substring(posi);
            }
            if (p.contains("noncestr")) {
                bs.noncestr = p.substring(posi);
            }
            if (p.contains("timestamp")) {
                bs.timestamp = p.substring(posi);
            }
            if (p.contains("sign")) {
                bs.sign = p.substring(posi);
            }
        }
        return bs;
    }

    /**
     * Receives broadcasts matching the "close" action filter set up in onCreate; any such
     * broadcast closes this screen.
     */
    public class CloseSelfCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * 获取个人账户余额
     *
     * @param fangcoinCollectInfos
     * @return
     */
    private String getPersonFangCoin(List<FangcoinCollectInfos> fangcoinCollectInfos) {
        // The default applies when no entry matches, so a user with no matching entry sees "0.00".
        String fangCoinCount = "0.00";

        // A customerType of "1" picks the entry flagged isChargeBySelf. Any other type picks the
        // entry whose customerId equals the user's own. In both loops the last matching entry with
        // a non-empty quantity wins.
        if ("1".equals(mApp.getUserInfo().customerType)) { // 一个ischargeByself的表示自身的
            for (FangcoinCollectInfos fangCoin : fangcoinCollectInfos) {
                if (fangCoin.isChargeBySelf && !StringUtils.isNullOrEmpty(fangCoin.totalQuantity)) {
                    fangCoinCount = fangCoin.totalQuantity;
                }
            }
        } else {
            // customerId on the user info is dereferenced for each entry, so it must be non-null
            // for users of any type other than "1".
            for (FangcoinCollectInfos fangCoin : fangcoinCollectInfos) {
                if (!StringUtils.isNullOrEmpty(fangCoin.totalQuantity)
                        && mApp.getUserInfo().customerId.equals(fangCoin.customerId)) { // 判断返回id是否为自己id
                    fangCoinCount = fangCoin.totalQuantity;
                }
            }
        }
        // totalQuantity must parse as a double, since Double.valueOf throws otherwise. The pattern
        // keeps at least one integer digit and exactly two decimals, so "12.5" shows as "12.50"
        // and ".3" as "0.30".
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(Double.valueOf(fangCoinCount));
    }
}
