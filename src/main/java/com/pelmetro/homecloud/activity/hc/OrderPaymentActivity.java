/*
 * Runs the checkout screen for one order. The order code, price and category come from the
 * launching Intent, and on creation two background requests fetch the order's close time and the
 * user's F-coin balance. The balance reply splits the price into an F-coin deduction and an amount
 * still due, and sets payMethod; the user can also change payMethod with the F-coin, credit and
 * third-party tabs. The confirm button then starts one of four payment tasks, chosen from
 * payMethod and category, and its background colour doubles as its enabled state, with grey
 * meaning taps are ignored. The progress dialog field mDialog is shared by the balance and payment
 * tasks, and every successful payment path ends in dosuccess, which opens the success screen and
 * closes this one.
 */
package com.pelmetro.homecloud.activity.hc;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.BaseWebActivity;
import com.pelmetro.homecloud.activity.OrderManagementActivity;
import com.pelmetro.homecloud.entity.BuyResult;
import com.pelmetro.homecloud.entity.DirectPaymentEntity;
import com.pelmetro.homecloud.entity.FangcoinCollectInfos;
import com.pelmetro.homecloud.entity.GetFangCoinInfo;
import com.pelmetro.homecloud.entity.OrderDetailsEntity;
import com.pelmetro.homecloud.entity.ShouXinEntity;
import com.pelmetro.homecloud.entity.ShouXinPayEntity;
import com.pelmetro.homecloud.entity.ThirdPartyPaymentEntity;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.pay.PayResult;
import com.pelmetro.homecloud.pay.WXPay;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单支付
 * 
 */

public class OrderPaymentActivity extends BaseActivity {

    private TextView buy, SurplusFBPrice, productPrice, redDeductible, fangbiAccount, shouxinAccount, sanfangAccount,
            accountFb, accountFbCount, protocol;
    private LinearLayout accountFbLayout, bugFbLayout, alipayLayout, wxpayLayout, payMethodLayout, payMethodLayout1,
            ll_start_time;
    /**
     * Shows the amount still due after the F-coin deduction, always with two decimals.
     */
    private TextView dusAmount;

    private ImageView alipayImage, wxpayImage;
    private TextView surePay;

    /**
     * Order total from the Intent extra "price". It stays 0 when the extra is absent, and the
     * balance task then treats the order as fully covered.
     */
    private double price = 0;
    /**
     * Progress dialog shared by the balance and payment tasks. Each task's onPreExecute replaces
     * it, so a later dismiss closes the most recently shown one, and payHandler dismisses
     * whichever one is current when the Alipay result arrives.
     */
    private Dialog mDialog;

    /**
     * Parsed F-coin balance, set by each successful balance reply and set to 0 when the reply
     * lists no entries.
     */
    private double fangcoinTotal;
    /**
     * Both values are recomputed on every successful balance reply and always add up to price,
     * e.g. 30 deducted plus 70 due for a price of 100.
     */
    private double runoDueAmount, fbdusAmount;// 付款金额，F币抵扣金额

    /**
     * Chooses the third-party channel. True sends "alipay" and routes the trade parameters to
     * secureAliPay; false sends "wxpay" and hands them to WXPay.
     */
    private boolean isAliPay = true;

    /**
     * Price formatted with two decimals, e.g. 12.5 becomes "12.50".
     */
    private String priceD;

    private TextView tv_hint;

    private RefreshReceiver refreshReceiver;
    private CloseSelfCastReceiver closeSelfCastReceiver;
    private String category;
    /**
     * Order code sent as the order id in every request, under the keys customerOrderRuno,
     * orderRuno, ordercode and orderID.
     */
    private String tradecode;
    /**
     * Frozen quantity of the first balance entry. It stays null until a balance reply with at
     * least one entry arrives, and DirectPayADTask sends it as appendFrezonAmount, which Gson
     * omits by default while it is null.
     */
    private String frozenQuantity;
    private TextView tv_time;

    /**
     * Set by initData, by the three tabs and by every successful balance reply (1 when the balance
     * covers the price, 3 when it does not), so the latest of these wins. The confirm branch of
     * onClick and refreshFB read it.
     */
    private int payMethod = 1;// 1 F币  2 授信  3 第三方

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layout_activity_checkstand_person, true);
        setTitle("订单支付");
        initView();
        initData();
        registerListener();
        // Both requests start only after initView and initData, because they send tradecode. Their
        // replies may come back in either order.
        new GetOrderDetailsAsy().execute();
        new GetAccountBalanceTask().execute();
    }

    /**
     * Maps the five known categories to page names; a null, empty or unknown category falls back
     * to the base class.
     */
    @Override
    public String getPageName() {

        if (!StringUtils.isNullOrEmpty(category)) {
            if (category.equals("ytzc")) {
                return "ytzx_zf^qt_jiajuapp";
            } else if (category.equals("jcb")) {
                return "jc_zf^qt_jiajuapp";
            } else if (category.equals("ad")) {
                return "gg_zf^qt_jiajuap";
            } else if (category.equals("txy")) {
                return "qk_zf^qt_jiajuapp";
            }else if (category.equals("ytjc")) {
                return "ytjc_zf^qt_jiajuapp";
            }
        }
        return super.getPageName();
    }

    /**
     * Must run after initView, since it writes to the views found there, and before the tasks
     * started in onCreate, which read tradecode and price.
     */
    private void initData() {
        tradecode = getIntent().getStringExtra("tradecode");
        price = getIntent().getDoubleExtra("price", 0);

        DecimalFormat df = new DecimalFormat("0.00");
        priceD = df.format(price);
        category = getIntent().getStringExtra("category");
        productPrice.setText(priceD);
        // The "ad" category starts on credit (2) and hides the third-party tab. Any other category
        // hides the method selector and the start-time row and shows the Alipay row. In both cases
        // a balance reply with code "1" later sets payMethod to 1 or 3.
        if ("ad".equals(category)) {
            payMethod = 2;

            sanfangAccount.setVisibility(View.GONE);
        } else {
            payMethodLayout.setVisibility(View.GONE);
            ll_start_time.setVisibility(View.GONE);
            alipayLayout.setVisibility(View.VISIBLE);
            payMethod = 1;
        }
        // 记录最后点击的是哪个子标签
        fangbiAccount.setTag(true);
        shouxinAccount.setTag(false);
        sanfangAccount.setTag(false);
        // Alipay is preselected, matching isAliPay being true.
        alipayImage.setBackgroundResource(R.drawable.fb_recharge_selected);
        wxpayImage.setBackgroundResource(R.drawable.fb_recharge_unselected);
        alipayImage.setTag(true);
        isAliPay = true;
        wxpayImage.setTag(false);
    }

    private void initView() {

        tv_time = (TextView) findViewById(R.id.tv_time);
        SurplusFBPrice = (TextView) findViewById(R.id.activity_checkstand_person_unred_count);
        productPrice = (TextView) findViewById(R.id.activity_checkstand_person_product_price);
        redDeductible = (TextView) findViewById(R.id.activity_checkstand_person_red_deductible);

        fangbiAccount = (TextView) findViewById(R.id.activity_checkstand_person_fangbi_pay);
        shouxinAccount = (TextView) findViewById(R.id.activity_checkstand_person_shouxin_pay);
        sanfangAccount = (TextView) findViewById(R.id.activity_checkstand_person_sanfang_pay);

        accountFb = (TextView) findViewById(R.id.activity_checkstand_person_person_account_name);
        accountFbCount = (TextView) findViewById(R.id.activity_checkstand_person_person_account_fb);

        accountFbLayout = (LinearLayout) findViewById(R.id.activity_checkstand_person_account_fb_layout);
        bugFbLayout = (LinearLayout) findViewById(R.id.activity_checkstand_person_fangbi_buy_layout);

        alipayLayout = (LinearLayout) findViewById(R.id.activity_checkstand_person_person_alipay_layout);
        wxpayLayout = (LinearLayout) findViewById(R.id.activity_checkstand_person_person_wxpay_layout);

        alipayImage = (ImageView) findViewById(R.id.activity_checkstand_person_person_alipay_image);
        wxpayImage = (ImageView) findViewById(R.id.activity_checkstand_person_person_wxpay_image);

        payMethodLayout = (LinearLayout) findViewById(R.id.activity_checkstand_person_account_layout);
        payMethodLayout1 = (LinearLayout) findViewById(R.id.activity_checkstand_person_fb_layout1);
        ll_start_time = (LinearLayout) findViewById(R.id.ll_start_time);

        buy = (TextView) findViewById(R.id.activity_checkstand_buy);

        dusAmount = (TextView) findViewById(R.id.activity_checkstand_person_due_amount);

        surePay = (TextView) findViewById(R.id.activity_checkstand_person_sure);
        protocol = (TextView) findViewById(R.id.activity_checkstand_protocol);
        // LinkMovementMethod is needed for the ClickableSpan in the agreement text to receive
        // taps.
        protocol.setMovementMethod(LinkMovementMethod.getInstance());
        protocol.setText(getClickableSpan());

        tv_hint = (TextView) findViewById(R.id.tv_hint);
        // Reads the project name from the logged-in user's info, so mApp must hold user info
        // before this screen starts.
        tv_time.setText(mApp.getUserInfo().ProjName);

    }

    /**
     * Only the three tabs, the two channel rows and the confirm button use this activity as their
     * listener; onClick tells them apart by view id.
     */
    private void registerListener() {
        shouxinAccount.setOnClickListener(this);
        sanfangAccount.setOnClickListener(this);
        surePay.setOnClickListener(this);
        fangbiAccount.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wxpayLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // F-coin tab: hides the credit, buy and channel rows and fetches the balance again. That
        // reply recomputes the split and may switch payMethod to 3 when the balance falls short.
        case R.id.activity_checkstand_person_fangbi_pay:
            accountFbLayout.setVisibility(View.GONE);

            bugFbLayout.setVisibility(View.GONE);
            buy.setVisibility(View.GONE);
            alipayLayout.setVisibility(View.GONE);
            wxpayLayout.setVisibility(View.GONE);

            fangbiAccount.setBackgroundResource(R.drawable.fb_recharge_selected_background);
            fangbiAccount.setTextColor(Color.parseColor("#228ce2"));
            fangbiAccount.setTag(true);
            shouxinAccount.setBackgroundResource(R.drawable.fb_recharge_unselected_background);
            shouxinAccount.setTextColor(Color.parseColor("#757575"));
            shouxinAccount.setTag(false);
            sanfangAccount.setBackgroundResource(R.drawable.fb_recharge_unselected_background);
            sanfangAccount.setTextColor(Color.parseColor("#757575"));
            sanfangAccount.setTag(false);
            payMethod = 1;

            new GetAccountBalanceTask().execute();
            break;
        // Credit tab: relabels the balance row for credit and fetches the credit balance. That
        // reply enables the confirm button, or greys it when the credit does not cover the price.
        case R.id.activity_checkstand_person_shouxin_pay:// 授信
            accountFbLayout.setVisibility(View.VISIBLE);

            bugFbLayout.setVisibility(View.GONE);
            buy.setVisibility(View.GONE);
            accountFb.setText("当前授信余额");

            alipayLayout.setVisibility(View.GONE);
            wxpayLayout.setVisibility(View.GONE);

            fangbiAccount.setBackgroundResource(R.drawable.fb_recharge_unselected_background);
            fangbiAccount.setTextColor(Color.parseColor("#757575"));
            fangbiAccount.setTag(false);
            shouxinAccount.setBackgroundResource(R.drawable.fb_recharge_selected_background);
            shouxinAccount.setTextColor(Color.parseColor("#228ce2"));
            shouxinAccount.setTag(true);
            sanfangAccount.setBackgroundResource(R.drawable.fb_recharge_unselected_background);
            sanfangAccount.setTextColor(Color.parseColor("#757575"));
            sanfangAccount.setTag(false);
            payMethod = 2;

            new GetShouXinInfoAsy().execute();
            break;
        // Third-party tab: shows the Alipay row, leaves the wxpay row's visibility as it was, and
        // re-enables the confirm button directly without making a request.
        case R.id.activity_checkstand_person_sanfang_pay:// 第三方
            accountFbLayout.setVisibility(View.GONE);

            bugFbLayout.setVisibility(View.GONE);
            buy.setVisibility(View.GONE);

            alipayLayout.setVisibility(View.VISIBLE);

            fangbiAccount.setBackgroundResource(R.drawable.fb_recharge_unselected_background);
            fangbiAccount.setTextColor(Color.parseColor("#757575"));
            fangbiAccount.setTag(false);
            shouxinAccount.setBackgroundResource(R.drawable.fb_recharge_unselected_background);
            shouxinAccount.setTextColor(Color.parseColor("#757575"));
            shouxinAccount.setTag(false);
            sanfangAccount.setBackgroundResource(R.drawable.fb_recharge_selected_background);
            sanfangAccount.setTextColor(Color.parseColor("#228ce2"));
            sanfangAccount.setTag(true);
            surePay.setBackgroundColor(Color.parseColor("#2F91F9"));
            payMethod = 3;

            break;
        // The channel rows only swap the selection marks and isAliPay; nothing is sent until
        // confirm is tapped.
        case R.id.activity_checkstand_person_person_alipay_layout:
            alipayImage.setBackgroundResource(R.drawable.fb_recharge_selected);
            alipayImage.setTag(true);
            isAliPay = true;
            wxpayImage.setBackgroundResource(R.drawable.fb_recharge_unselected);
            wxpayImage.setTag(false);
            break;
        case R.id.activity_checkstand_person_person_wxpay_layout:
            alipayImage.setBackgroundResource(R.drawable.fb_recharge_unselected);
            alipayImage.setTag(false);
            isAliPay = false;
            wxpayImage.setBackgroundResource(R.drawable.fb_recharge_selected);
            wxpayImage.setTag(true);
            break;
        case R.id.activity_checkstand_person_sure:
            // Grey #DDDDDD means disabled; it is set wherever a reply failed or funds fall short.
            // The cast needs the background to be a ColorDrawable, which each setBackgroundColor
            // call here provides.
            ColorDrawable colorDrawable = (ColorDrawable) surePay.getBackground();
            if(colorDrawable.getColor() != Color.parseColor("#DDDDDD")) {
                // Dispatch: payMethod 1 pays from the balance (DirectPayADTask for "ad",
                // DirectPayTask otherwise), 2 pays by credit, and 3 starts third-party payment.
                if (payMethod == 1)// 否则按照第一种方式去支付
                {
                    if ("ad".equals(category)) {
                        new DirectPayADTask().execute();
                    } else {
                        new DirectPayTask().execute();
                    }

                } else if (payMethod == 2) {// 授信
                    // Credit payment reuses DirectPayADTask, which sends payWay "5" when payMethod
                    // is 2.
                    new DirectPayADTask().execute();
                } else if (payMethod == 3) {// 第三方
                    new ThirdPatyPayTask().execute();
                }
            }
            break;
        }
    }

    /**
     * Called after failed or cancelled payments and by RefreshReceiver. Only the credit case makes
     * a request, so with payMethod 1 or 3 it does nothing and the F-coin figures on screen stay as
     * they were.
     */
    private void refreshFB() {// 如果用授信/F币 充值失败 更新金额

        if (payMethod == 2) {
            new GetShouXinInfoAsy().execute();
        }
    }

    /**
     * Passes flag 0, the category and the order code to PaySuccessActivity, then finishes so that
     * Back cannot return to a paid order. It is reached from payHandler on status 9000, from the
     * direct and credit pay tasks, and from CloseSelfCastReceiver.
     */
    public void dosuccess() {
        Intent TOMainIntent = new Intent(mContext, PaySuccessActivity.class);
        TOMainIntent.putExtra("flag", 0);
        TOMainIntent.putExtra("category", category);
        TOMainIntent.putExtra("tradecode", tradecode);
        startActivity(TOMainIntent);

        finish();

    }

    /**
     * Message code that payHandler treats as an Alipay result; other codes are ignored.
     */
    private static final int ALI_PAY_FLAG = 10001;

    /**
     * The handler is built with the no-argument constructor while the activity is constructed, so
     * it is bound to the main thread's looper and handleMessage can update views. secureAliPay's
     * worker thread posts its result here.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ALI_PAY_FLAG: {
                PayResult payResult = new PayResult((String) msg.obj);
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                payResult.getResult();

                // On the Alipay path the dialog from ThirdPatyPayTask is still showing; it is
                // closed here whatever the status.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Utils.toast(OrderPaymentActivity.this, "订单支付成功");
                    dosuccess();

                } else if (TextUtils.equals(resultStatus, "4000")) {
                    refreshFB();
                    Utils.toast(OrderPaymentActivity.this, "订单支付失败");
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    refreshFB();
                    Utils.toast(OrderPaymentActivity.this, "用户中途取消");
                } else if (TextUtils.equals(resultStatus, "6002")) {
                    refreshFB();
                    Utils.toast(OrderPaymentActivity.this, "网络连接出错");
                } else {
                    refreshFB();
                    Utils.toast(OrderPaymentActivity.this, "支付结果未知，请查询商户订单列表中订单的支付状态");

                }
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * 使用支付宝支付
     * 
     * @param orderInfo
     */
    private void secureAliPay(final String orderInfo) {

        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The raw
        // result string comes back through payHandler under ALI_PAY_FLAG. orderInfo is the
        // trade_param string from ThirdPatyPayTask, passed on unchanged.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(OrderPaymentActivity.this);
                // 调用支付接口，获取支付结果
                String result = payTask.pay(orderInfo, true);

                Message msg = new Message();
                msg.what = ALI_PAY_FLAG;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 获取微信支付信息
     * 
     * @param wxOrderInfo
     * @return
     */
    private BuyResult getWXPayInfo(String wxOrderInfo) {

        // Parses an "&"-separated list of key=value pairs into a BuyResult. For example,
        // "appid=a1&prepayid=p2" sets appid to "a1" and prepayid to "p2" and leaves the other
        // fields at their defaults. A null input throws on split, and ThirdPatyPayTask's catch
        // turns that into the "数据异常" toast.
        BuyResult bs = new BuyResult();

        String[] pars = wxOrderInfo.split("&");
        int posi;

        for (String p : pars) {
            // posi points just past the first '=', so a value keeps any later '=' characters. A
            // pair with no '=' gives posi 0, and the whole pair is taken as the value.
            posi = p.indexOf("=") + 1;
            // Keys are matched with contains on the whole pair, value included, so one pair whose
            // text holds several key names fills each of those fields.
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
     * 获取个人用户F币余额
     * 
     * @return
     */
    private String getPersonFangCoin(List<FangcoinCollectInfos> fangcoinCollectInfos) {
        // Picks the available quantity from the balance entries. For customerType "1" it uses
        // entries charged by the user; for any other type it uses the entry whose customerId
        // matches the user's. A later match overwrites an earlier one, and with no match the
        // result stays "0.00".
        String fangCoinCount = "0.00";
        if ("1".equals(mApp.getUserInfo().customerType)) {
            for (FangcoinCollectInfos fangCoin : fangcoinCollectInfos) {
                if (fangCoin.isChargeBySelf && !StringUtils.isNullOrEmpty(fangCoin.availableQuantity)) {
                    fangCoinCount = fangCoin.availableQuantity;
                }
            }
        } else {
            for (FangcoinCollectInfos fangCoin : fangcoinCollectInfos) {
                if (!StringUtils.isNullOrEmpty(fangCoin.availableQuantity)
                        && mApp.getUserInfo().customerId.equals(fangCoin.customerId)) {
                    fangCoinCount = fangCoin.availableQuantity;
                }
            }
        }

        // "#0.00" keeps at least one integer digit and two decimals, e.g. "1234.5" becomes
        // "1234.50" and ".5" becomes "0.50". The chosen string must parse as a double.
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(Double.valueOf(fangCoinCount));
    }

    /**
     * Builds the 17-character agreement text. Indices 0 to 5 are plain text, and the underline and
     * colour spans cover indices 6 to 15: the opening bracket and the agreement name. The click
     * span ends at 17, so the closing bracket at index 16 can be tapped but is not underlined.
     */
    private SpannableString getClickableSpan() {
        String protocol = "已阅读并同意《示例网技术服务协议》";
        SpannableString spannableString = new SpannableString(protocol);
        // 下划线
        UnderlineSpan underLineSpan = new UnderlineSpan();
        spannableString.setSpan(underLineSpan, 6, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // 点击事件
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
              //点击跳转
                Intent intent = new Intent(mContext, BaseWebActivity.class);
                intent.putExtra("title", "示例网技术服务协议");
                // The base host comes from the "solvivo.server" system property, with a fixed
                // default, and the agreement page path is appended to it.
                intent.putExtra("url", System.getProperty("solvivo.server", "http://static.example") + "/agentcloud/agreement/Product_service_open_platform1.html");
                startActivity(intent);

            }
        }, 6, 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // 前景色
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#228ce2")), 6, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Fetches the F-coin balance, then on the UI thread splits the price between F-coin and the
     * amount due, sets payMethod, and enables or greys the confirm button. It is started from
     * onCreate and from the F-coin tab.
     */
    class GetAccountBalanceTask extends AsyncTask<Void, Void, GetFangCoinInfo> {
        String fangCoins;
        String json;

        @Override
        protected void onPreExecute() {
            mDialog = Utils.showProcessDialog(mContext, "正在加载...");
            super.onPreExecute();
        }

        @Override
        protected GetFangCoinInfo doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("test", "0");

            Map<String, String> header = new HashMap<String, String>();
            header.put("sfut", mApp.getUserInfo().getSfutCookie());
            header.put("sfyt", mApp.getUserInfo().sfyt);

            GetFangCoinInfo info = null;
            // Any exception is printed and becomes a null result, which onPostExecute reports as a
            // network error and answers by greying the button.
            try {
                info = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "/fangcoin/getfangcoininfo", true, map, header, json,
                        GetFangCoinInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        }

        @Override
        protected void onPostExecute(GetFangCoinInfo result) {
            super.onPostExecute(result);
            if (mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
            if (result != null) {
                // Any reply enables the button first; the branches below grey it again where
                // payment cannot go ahead.
                surePay.setBackgroundColor(Color.parseColor("#2F91F9"));
                getAllErrorGone();
                if ("1".equals(result.code)) {

                    if (result.data != null && result.data.fangcoinCollectInfos != null
                            && result.data.fangcoinCollectInfos.size() > 0
                            && result.data.fangcoinCollectInfos.get(0) != null) {
                        // frozenQuantity is always taken from the first entry, whichever entry
                        // supplied the balance.
                        fangCoins = getPersonFangCoin(result.data.fangcoinCollectInfos);
                        fangcoinTotal = Double.valueOf(fangCoins);
                        frozenQuantity = result.data.fangcoinCollectInfos.get(0).frozenQuantity;
                    } else {
                        fangcoinTotal = 0;
                    }

                    // 自己的F币不少于订单价格
                    if (fangcoinTotal >= price || price == 0 || price == 0) {
                        runoDueAmount = 0;
                        fbdusAmount = price;

                        redDeductible.setText("-" + String.format("%.2f", price));

                        payMethodLayout1.setVisibility(View.GONE);

                        alipayLayout.setVisibility(View.GONE);

                        dusAmount.setText(String.format("%.2f", runoDueAmount));
                        payMethod = 1;
                        // For "ad" orders the balance row shows the whole balance without digit
                        // grouping, e.g. 12345.5 appears as "12345.5".
                        if ("ad".equals(category)) {
                            accountFbLayout.setVisibility(View.VISIBLE);
                            accountFb.setText("当前余额");
                            NumberFormat nf = NumberFormat.getInstance();
                            nf.setGroupingUsed(false);
                            accountFbCount.setText("" + nf.format(fangcoinTotal));
                        }

                    } else {

                        // Shortfall, e.g. price 100 and balance 30: 30 is deducted in F-coin and
                        // 70 is due. A negative balance counts as nothing, so the full price is
                        // due. In both cases payMethod becomes 3, so confirm goes to third-party
                        // payment.
                        if (fangcoinTotal < 0) {
                            runoDueAmount = price;
                            fbdusAmount = 0;
                        } else {
                            fbdusAmount = fangcoinTotal;

                            runoDueAmount = price - fangcoinTotal;

                        }

                        payMethodLayout1.setVisibility(View.VISIBLE);

                        SurplusFBPrice.setText(String.format("%.2f", runoDueAmount));
                        redDeductible.setText("-" + String.format("%.2f", fbdusAmount));
                        dusAmount.setText(String.format("%.2f", runoDueAmount));

                        payMethod = 3;

                        // For "ad" orders a shortfall greys the confirm button and shows the
                        // top-up hint and buy link instead of allowing third-party payment.
                        if ("ad".equals(category)) {
                            bugFbLayout.setVisibility(View.VISIBLE);
                            tv_hint.setText("您的余额不足,请立刻");
                            buy.setVisibility(View.VISIBLE);
                            surePay.setBackgroundColor(Color.parseColor("#DDDDDD"));
                        }

                    }
                } else {
                    // A code other than "1" greys the button and shows the server's message.
                    surePay.setBackgroundColor(Color.parseColor("#DDDDDD"));
                    Utils.toast(mContext, result.message);
                }
            } else {
                surePay.setBackgroundColor(Color.parseColor("#DDDDDD"));
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
        }

    }
    /**
     * Broadcast hook that runs refreshFB, which has an effect only while credit is selected.
     */
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshFB();
        }
    }

    /**
     * Broadcast hook that treats the broadcast as a completed payment and goes straight to
     * dosuccess.
     */
    public class CloseSelfCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            dosuccess();
        }
    }
    /**
     * Settles the order through a third-party channel. The server returns trade parameters, which
     * go to the Alipay SDK or to WXPay depending on isAliPay.
     */
    private class ThirdPatyPayTask extends AsyncTask<Void, Void, ThirdPartyPaymentEntity> {
        String json;
        String trade_paramStr = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = Utils.showProcessDialog(mContext, "正在处理中...");
            // Dismissing the dialog, e.g. with Back, cancels the task. Once a task is cancelled,
            // AsyncTask skips onPostExecute, so no payment is launched.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel(true);
                }
            });

        }

        @Override
        protected ThirdPartyPaymentEntity doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("test", "0");

            // The order code, channel, paying customer id and platform are sent as a JSON string
            // built with Gson.
            Map<String, String> pairs = new HashMap<String, String>();
            pairs.put("customerOrderRuno", tradecode);
            if (!isAliPay) {
                pairs.put("payChannel", "wxpay");
            } else {
                pairs.put("payChannel", "alipay");
            }
            pairs.put("fbFromCustomerId", mApp.getUserInfo().customerId);
            pairs.put("platform", "APP");

            json = new Gson().toJson(pairs);
            Map<String, String> header = new HashMap<String, String>();
            header.put("sfut", mApp.getUserInfo().getSfutCookie());
            header.put("sfyt", mApp.getUserInfo().sfyt);
            ThirdPartyPaymentEntity entity = null;
            try {

                entity = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "api/v1/settleOrderAndThirdPay", true, map, header,
                        json, ThirdPartyPaymentEntity.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }

        @Override
        protected void onPostExecute(ThirdPartyPaymentEntity result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if ("1".equals(result.code)) {
                        if (result.data != null && result.data.results != null && result.data.results.item != null) {
                            // trade_paramStr stays null when any level of data is missing.
                            trade_paramStr = result.data.results.item.trade_param;
                        }
                        // On the Alipay path the dialog stays up until payHandler receives the
                        // result. On the WXPay path it closes as soon as the parameters are handed
                        // over, and no result comes back through this task.
                        if (isAliPay) {
                            secureAliPay(trade_paramStr);
                        } else {

                            WXPay wxpay = new WXPay(OrderPaymentActivity.this, getWXPayInfo(trade_paramStr));
                            wxpay.toPayByWX();
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                        }

                    } else {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        Utils.toast(mContext, result.message);
                        refreshFB();
                    }
                } catch (Exception e) {
                    // Exceptions while parsing or starting the payment, including a null
                    // trade_paramStr on the WXPay path, close the dialog and show a generic data
                    // error.
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    Utils.toast(mContext, "数据异常");
                }
            } else {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Utils.toast(mContext, "订单提交失败，请重新支付");
                refreshFB();

            }
        }
    }

    /**
     * Pays the order from credit through settleOrderAndFCreditPay, sending the order code, the
     * paying customer and the platform. Code "1" leads to dosuccess; anything else shows the
     * server message and refreshes the credit balance. The headers start from Apn.getHeads() and
     * then add the two session values.
     */
    class ShouXinPayAsy extends AsyncTask<String, Void, ShouXinPayEntity> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = Utils.showProcessDialog(mContext, "正在处理中...");
            // As in the other payment tasks, dismissing the dialog cancels the request's handling.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected ShouXinPayEntity doInBackground(String... strings) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("test", "0");
            HashMap<String, String> pairs = new HashMap<String, String>();
            pairs.put("customerOrderRuno", tradecode);
            pairs.put("fbFromCustomerId", mApp.getUserInfo().customerId);
            pairs.put("platform", "APP");
            json = new Gson().toJson(pairs);
            Map<String, String> header = Apn.getHeads();
            header.put("sfut", mApp.getUserInfo().getSfutCookie());
            header.put("sfyt", mApp.getUserInfo().sfyt);
            ShouXinPayEntity entity = null;
            try {
                entity = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "api/v1/settleOrderAndFCreditPay", true, map, header,
                        json, ShouXinPayEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }

        @Override
        protected void onPostExecute(ShouXinPayEntity result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if ("1".equals(result.getCode())) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        dosuccess();
                    } else {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        Utils.toast(mContext, result.getMessage());
                        refreshFB();
                    }
                } catch (Exception e) {
                    Utils.toast(mContext, "数据异常");
                }
            } else {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Utils.toast(mContext, "订单提交失败，请重新支付！");
                refreshFB();
            }
        }
    }
    /**
     * Loads the credit balance for this order and decides whether credit can pay the full price.
     * It uses its own mProcessDialog rather than mDialog, so it neither closes the payment dialogs
     * nor is closed by them.
     */
    class GetShouXinInfoAsy extends AsyncTask<String, Void, ShouXinEntity> {
        private Dialog mProcessDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProcessDialog == null) {
                mProcessDialog = Utils.showProcessDialog(mContext, "正在加载...");
            }
        }

        @Override
        protected ShouXinEntity doInBackground(String... strings) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ordercode", tradecode);
            Map<String, String> header = Apn.getHeads();
            header.put("sfut", mApp.getUserInfo().getSfutCookie());
            header.put("sfyt", mApp.getUserInfo().getSfyt());

            ShouXinEntity entity = null;
            try {
                entity = HttpApi.HttpGet("/credits/detail", map, header, ShouXinEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }

        @Override
        protected void onPostExecute(ShouXinEntity result) {
            super.onPostExecute(result);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }

            if (result != null) {

                if ("1".equals(result.code)) {
                    if (result.data != null) {
                        surePay.setBackgroundColor(Color.parseColor("#2F91F9"));
                        // The amount string is shown exactly as sent and is then parsed, so it
                        // must be numeric.
                        accountFbCount.setText(result.data.availableamount);
                        Double balance = Double.valueOf(result.data.availableamount);
                        // For example, price 500 with credit 300 greys the button and shows the
                        // "credit not enough" hint, and zero credit greys it even for a zero
                        // price. The check uses the full price, not the part left after F-coin.
                        if (price > balance || balance.doubleValue() == 0) {
                            bugFbLayout.setVisibility(View.VISIBLE);
                            tv_hint.setText("授信不足，请选择其他支付方式");
                            buy.setVisibility(View.GONE);
                            surePay.setBackgroundColor(Color.parseColor("#DDDDDD"));
                        }
                    } else {
                        Utils.toast(mContext, result.message);
                        surePay.setBackgroundColor(Color.parseColor("#DDDDDD"));
                    }
                } else {
                    Utils.toast(mContext, result.message);
                    surePay.setBackgroundColor(Color.parseColor("#DDDDDD"));
                }
            } else {
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
                surePay.setBackgroundColor(Color.parseColor("#DDDDDD"));
            }
        }
    }

    /**
     * Freezes the order amount through freezeOrder. It is used for credit payment and for "ad"
     * orders paid from the balance; success leads to dosuccess, and failure shows the server
     * message and calls refreshFB.
     */
    private class DirectPayADTask extends AsyncTask<Void, Void, DirectPaymentEntity> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = Utils.showProcessDialog(mContext, "正在处理中...");
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected DirectPaymentEntity doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("test", "0");
            // Values are Objects, so Gson writes the customer id and isChoosePayWay as JSON
            // numbers. The customer id goes through Long.valueOf and must consist of digits.
            Map<String, Object> pairs = new HashMap<String, Object>();
            pairs.put("appendFrezonAmount", frozenQuantity);
            pairs.put("fbFromCustomerId", Long.valueOf(mApp.getUserInfo().customerId));
            pairs.put("isChoosePayWay", 1);
            pairs.put("lastBatchRunno ", "");
            pairs.put("orderRuno", tradecode);

            // payWay is "5" for credit and "1" for every other payMethod.
            if (payMethod == 2) {// 授信
                pairs.put("payWay", "5");
            } else {
                pairs.put("payWay", "1");
            }
            pairs.put("reason", "广告支付");
            json = new Gson().toJson(pairs);
            Map<String, String> header = new HashMap<String, String>();
            header.put("sfut", mApp.getUserInfo().getSfutCookie());
            header.put("sfyt", mApp.getUserInfo().sfyt);
            DirectPaymentEntity entity = null;
            try {
                entity = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "api/v1/freezeOrder", true, map, header, json,
                        DirectPaymentEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }

        @Override
        protected void onPostExecute(DirectPaymentEntity result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if ("1".equals(result.getCode())) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }

                        dosuccess();

                    } else {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        Utils.toast(mContext, result.getMessage());
                        refreshFB();
                    }
                } catch (Exception e) {
                    Utils.toast(mContext, "数据异常");
                }
            } else {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Utils.toast(mContext, "订单提交失败，请重新支付！");
                refreshFB();
            }

        }
    }

    /**
     * Pays a non-"ad" order from the F-coin balance through settleOrderAndVirtualPay with channel
     * "balance"; the reply is handled as in DirectPayADTask.
     */
    private class DirectPayTask extends AsyncTask<Void, Void, DirectPaymentEntity> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = Utils.showProcessDialog(mContext, "正在处理中...");
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected DirectPaymentEntity doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("test", "0");
            Map<String, String> pairs = new HashMap<String, String>();
            pairs.put("customerOrderRuno", tradecode);

            pairs.put("payChannel", "balance");

            pairs.put("fbFromCustomerId", mApp.getUserInfo().customerId);
            pairs.put("platform", "APP");

            json = new Gson().toJson(pairs);
            Map<String, String> header = new HashMap<String, String>();
            header.put("sfut", mApp.getUserInfo().getSfutCookie());
            header.put("sfyt", mApp.getUserInfo().sfyt);
            DirectPaymentEntity entity = null;
            try {
                entity = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "api/v1/settleOrderAndVirtualPay", true, map, header,
                        json, DirectPaymentEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }

        @Override
        protected void onPostExecute(DirectPaymentEntity result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if ("1".equals(result.getCode())) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }

                        dosuccess();
                    } else {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        Utils.toast(mContext, result.getMessage());
                        refreshFB();
                    }
                } catch (Exception e) {
                    Utils.toast(mContext, "数据异常");
                }
            } else {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Utils.toast(mContext, "订单提交失败，请重新支付！");
                refreshFB();
            }
        }
    }

    /**
     * The header's back button goes through the same confirmation as handleBack.
     */
    @Override
    protected void handleHeaderEventlift() {

        handleBack();
    }

    /**
     * When the order close time is known, asks before leaving. "放弃" opens the order list, sets
     * result code 100 for the caller and finishes; "继续支付" only closes the dialog. With no close
     * time, e.g. before the order details reply arrives or after it failed, the screen just
     * finishes.
     */
    private void handleBack() {


        if(!StringUtils.isNullOrEmpty(day)) {
            // The close time is inserted into the message exactly as the server sent it.
            new AlertDialog.Builder(mContext).setTitle("提示").setMessage("订单超过" + day + "后，订单将被取消，请尽快完成支付。").setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(mContext, OrderManagementActivity.class);
                    startActivity(intent);
                    setResult(100);
                    finish();
                }
            }).setNegativeButton("继续支付",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            finish();
        }
    }

    /**
     * Close time filled by GetOrderDetailsAsy; it stays empty until a successful reply and is the
     * only thing handleBack checks.
     */
    String day = "";
    /**
     * Fetches the order by tradecode without a dialog and keeps only its close time. A failed
     * request, a code other than "1" or missing order info leaves day unchanged.
     */
    private class GetOrderDetailsAsy extends AsyncTask<String, Void, OrderDetailsEntity> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected OrderDetailsEntity doInBackground(String... strings) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("orderID", tradecode);
            Map<String, String> header = Apn.getHeads();
            header.put("sfyt", mApp.getUserInfo().getSfyt());
            header.put("sfut", mApp.getUserInfo().getSfutCookie());

            OrderDetailsEntity entity = null;
            try {
                entity = HttpApi.HttpGet("api/display/single", map, header, OrderDetailsEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;

        }

        @Override
        protected void onPostExecute(OrderDetailsEntity result) {
            super.onPostExecute(result);
            if (result != null && "1".equals(result.getCode())) {
                if (result.getData() != null) {
                    if (result.getData() != null && result.getData().getOrderInfoVO() != null) {
                        day = result.getData().getOrderInfoVO().getCloseTime();
                    }
                }
            }



        }
    }
}
