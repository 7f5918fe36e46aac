/*
 * Shows one order's details, fetched from the display API by the order id in the launching intent
 * and refetched on every resume. The fetch task's result picks one of three panes: content, empty
 * or error. For content, setDisplay fills the rows and sets the pay and cancel buttons from the
 * pay status and valid state. setDisplay also derives the category and price fields, which the pay
 * button reads to open either payment or a product page for buying again. Cancel sends the order
 * id to a close endpoint and refetches on success. Back and the header's left button reopen order
 * management unless from is 111, then finish.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.MainActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.hc.OrderPaymentActivity;
import com.pelmetro.homecloud.activity.hc.ProductDetailActivity;
import com.pelmetro.homecloud.activity.hc.TxytProductDetailActivity;
import com.pelmetro.homecloud.entity.BuyProductDetailsEntity;
import com.pelmetro.homecloud.entity.NewCancelEntity;
import com.pelmetro.homecloud.entity.OrderDetailsEntity;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/********************************************************************************
 * description:订单详情
 ********************************************************************************/

public class OrderDetailsActivity extends MainActivity {
    private TextView tv_order_number;//订单编号
    private TextView tv_order_state;//订单状态
    private ImageView iv_order_icon;//图标
    private TextView tv_order_title;//标题
    private TextView tv_order_num;//数量
    private TextView tv_order_edition;//版本
    private TextView tv_order_loupan;//楼盘
    private TextView tv_order_time;//订单时间
    private TextView tv_order_pay;//应付金额
    private TextView tv_order_month_title;
    private TextView tv_order_month;//购买月数
    private TextView tv_order_state2;//订单状态
    private LinearLayout ll_order_payment;//实付金额/取消时间
    private TextView tv_order_payment_title;//标题：实付金额/取消时间
    private TextView tv_order_payment;//实付金额/取消时间
    private LinearLayout ll_order_pay_method;//支付方式
    private TextView tv_order_pay_method;//支付方式
    private TextView tv_order_pay_time;//支付时间
    private LinearLayout ll_order_content;
    private LinearLayout ll_order_bottom;
    private LinearLayout ll_none;//展示无内容 网络不通
    private ImageView iv_none;
    private TextView tv_none;
    private Button button_pay;
    private Button button_cancel;
    private TextView tv_order_detail;
    private TextView tv_order_details;

    /**
     * Progress dialog shared by the fetch task and onDestroy. It is set back to null after each
     * dismissal, so the next fetch's onPreExecute creates a fresh one instead of reusing a
     * dismissed dialog.
     */
    private Dialog dialog;

    /**
     * Read from the intent extra "orderid" and sent as the "orderID" query value. It is null when
     * the extra is absent, since getStringExtra returns null for a missing key.
     */
    private String orderid = "";//订单id
    /**
     * Intent extra "from", defaulting to 0. The back handlers compare it with 111 to decide
     * whether order management is reopened.
     */
    private int from;//类型

    /**
     * Set by setDisplay from the product id and read by the later display rules and by the pay
     * button's listener. It is a field, so it keeps its value across refreshes unless setDisplay
     * assigns a new one.
     */
    private String category = "";//产品类型

    /**
     * Parsed from the order's amount in setDisplay and passed to the payment screen as the "price"
     * extra.
     */
    private double price;//实付金额
    /**
     * Written by onPostExecute just before setDisplay runs, and appended as the last part of the
     * package detail text. That order matters, because setDisplay reads it.
     */
    private String serviceStartTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_order_details, true);

        // Both run once per creation and the fetch waits for onResume, so the views are bound
        // before any result can arrive.
        initData();
        initView();
    }

    private void initData() {
        orderid = getIntent().getStringExtra("orderid");
        from = getIntent().getIntExtra("from", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on each resume means returning from the payment or product pages shows the
        // order's current status.
        getInformation();
    }

    private void initView() {
        setTitle("订单详情");

        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        tv_order_state = (TextView) findViewById(R.id.tv_order_state);
        iv_order_icon = (ImageView) findViewById(R.id.iv_order_icon);
        tv_order_title = (TextView) findViewById(R.id.tv_order_title);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_order_edition = (TextView) findViewById(R.id.tv_order_edition);
        tv_order_loupan = (TextView) findViewById(R.id.tv_order_loupan);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_order_pay = (TextView) findViewById(R.id.tv_order_pay);
        tv_order_month_title = (TextView) findViewById(R.id.tv_order_month_title);
        tv_order_month = (TextView) findViewById(R.id.tv_order_month);
        tv_order_state2 = (TextView) findViewById(R.id.tv_order_state2);
        ll_order_payment = (LinearLayout) findViewById(R.id.ll_order_payment);
        tv_order_payment_title = (TextView) findViewById(R.id.tv_order_payment_title);
        tv_order_payment = (TextView) findViewById(R.id.tv_order_payment);
        ll_order_pay_method = (LinearLayout) findViewById(R.id.ll_order_pay_method);
        tv_order_pay_method = (TextView) findViewById(R.id.tv_order_pay_method);
        tv_order_pay_time = (TextView) findViewById(R.id.tv_order_pay_time);
        ll_order_content = (LinearLayout) findViewById(R.id.ll_order_content);
        ll_order_bottom = (LinearLayout) findViewById(R.id.ll_order_bottom);
        ll_none = (LinearLayout) findViewById(R.id.ll_none);
        iv_none = (ImageView) findViewById(R.id.iv_none);
        tv_none = (TextView) findViewById(R.id.tv_none);
        button_pay = (Button) findViewById(R.id.button_pay);
        button_cancel = (Button) findViewById(R.id.button_cancel);
        tv_order_detail = (TextView) findViewById(R.id.tv_order_detail);
        tv_order_details = (TextView) findViewById(R.id.tv_order_details);
        // The layout holds a button this screen never uses, so it is hidden.
        findViewById(R.id.orderDetail_btn_xz).setVisibility(View.GONE);//H的修改状态, 此页不用
    }

    /**
     * Holds the latest fetch so a new request can cancel one still running.
     */
    private GetOrderDetailsAsy detailsAsy;

    private void getInformation() {
        // Cancelling the older task keeps a late response from overwriting a newer one. A task
        // cancelled this way gets onCancelled instead of onPostExecute, so it never touches the
        // views.
        if (detailsAsy != null && !detailsAsy.isCancelled()) {
            detailsAsy.cancel(true);
        }
        detailsAsy = new GetOrderDetailsAsy();
        detailsAsy.execute();
    }

    private class GetOrderDetailsAsy extends AsyncTask<String, Void, OrderDetailsEntity> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If a dialog is already present it is kept, which avoids stacking a second dialog.
            if (dialog == null) {
                dialog = Utils.showProcessDialog(OrderDetailsActivity.this, "正在获取数据，请稍后...");
            }
        }

        @Override
        protected OrderDetailsEntity doInBackground(String... strings) {
            OrderDetailsEntity entity = null;
            HashMap<String, String> maps = new HashMap<>();
            // The order id is the only query parameter. A null id is put in as-is.
            maps.put("orderID", orderid);

            Map<String, String> headers = Apn.getHeads();
            // The user's two auth values from the app's user info go in as the "sfyt" and "sfut"
            // headers.
            headers.put("sfyt", mApp.getUserInfo().getSfyt());
            headers.put("sfut", mApp.getUserInfo().getSfutCookie());
            try {
                entity = HttpApi.HttpGet("/api/display/single", maps, headers, OrderDetailsEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }

        @Override
        protected void onPostExecute(OrderDetailsEntity result) {
            super.onPostExecute(result);
            // Dismiss and clear first, so the dialog goes away on every outcome, including errors.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // All three panes are hidden first, so each branch below only has to show the one it
            // needs.
            ll_order_content.setVisibility(View.GONE);
            ll_order_bottom.setVisibility(View.GONE);
            ll_none.setVisibility(View.GONE);
            if (result != null) {
                // Code "1" is success. Any other code shows the API error view, and null data
                // or order info shows the empty view.
                if ("1".equals(result.getCode())) {
                    if (result.getData() != null && result.getData().getOrderInfoVO() != null) {
                        ll_order_content.setVisibility(View.VISIBLE);
                        ll_order_bottom.setVisibility(View.VISIBLE);
                        if (result.getData().getOrderInfoVO() != null) {
                            // An empty start date is stored as "" rather than null, so the detail
                            // text does not print "null".
                            if (!StringUtils.isNullOrEmpty(result.getData().getOrderInfoVO().getServiceDateStart())) {
                                serviceStartTime = result.getData().getOrderInfoVO().getServiceDateStart();
                            } else {
                                serviceStartTime = "";
                            }

                        }
                        // The extended info may be null. setDisplay checks it wherever it reads
                        // it.
                        setDisplay(result.getData().getOrderInfoVO(), result.getData().getOrderExtInfoVO(), result.getData());
                    } else {
                        ll_none.setVisibility(View.VISIBLE);
                        iv_none.setImageResource(R.drawable.data_null);
                        tv_none.setText("暂无详情");
                    }
                } else {
                    ll_none.setVisibility(View.VISIBLE);
                    iv_none.setImageResource(R.drawable.net_error);
                    tv_none.setText("接口出错");
                }
            } else {
                ll_none.setVisibility(View.VISIBLE);
                iv_none.setImageResource(R.drawable.net_error);
                tv_none.setText("暂无网络");
            }
        }
    }

    /**
     * 展示数据
     */
    private void setDisplay(final OrderDetailsEntity.DataBean.OrderInfoVOBean data, final OrderDetailsEntity.DataBean.OrderExtInfoVOBean orderExtInfoVO, final OrderDetailsEntity.DataBean resultData) {
        // Package info parsed from the JSON string in the extended info. It stays null when that
        // string is absent or fails to parse, and every later use checks it and its nested fields
        // for null.
        BuyProductDetailsEntity buyProductDetailsEntity = null;
        try {
            // orderExtInfoVO is dereferenced here without a null check. A null value throws
            // NullPointerException inside the try and is caught; the later uses check for null.
            if (orderExtInfoVO.getJdata() != null) {
                String jdate = orderExtInfoVO.getJdata();
                if (jdate != null) {
                    buyProductDetailsEntity = new Gson().fromJson(jdate, BuyProductDetailsEntity.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // First pass sets the top status label, its color, the payment and pay-method rows, and
        // the buttons. Within each pay status, validState "1" means a live order, and any other
        // value, null included, is shown as cancelled. An empty or unknown pay status leaves these
        // views as they were.
        if (!StringUtils.isNullOrEmpty(data.getPayStatus())) {
            //'支付状态 10等待支付 20支付中 30支付成功'
            switch (data.getPayStatus()) {
                case "10":
                    if ("1".equals(data.getValidState())) {
                        tv_order_state.setText("等待支付");
                        tv_order_state.setTextColor(Color.parseColor("#FD3254"));
                        ll_order_payment.setVisibility(View.GONE);
                        ll_order_pay_method.setVisibility(View.GONE);

                        button_cancel.setVisibility(View.VISIBLE);
                        button_cancel.setText("取消订单");
                        button_pay.setVisibility(View.VISIBLE);
                        button_pay.setText("付款");
                    } else {
                        tv_order_state.setText("已取消");
                        tv_order_state.setTextColor(Color.parseColor("#FD3254"));
                        ll_order_payment.setVisibility(View.VISIBLE);
                        tv_order_payment_title.setText("取消时间");
                        ll_order_pay_method.setVisibility(View.GONE);

                        // INVISIBLE rather than GONE keeps the cancel button's space, so the pay
                        // button stays in place.
                        button_cancel.setVisibility(View.INVISIBLE);
                        button_pay.setVisibility(View.VISIBLE);
                        button_pay.setText("再次购买");
                    }
                    break;
                // Status 20 gets exactly the same treatment as status 10: a live order can still
                // be paid or cancelled.
                case "20":
                    if ("1".equals(data.getValidState())) {
                        tv_order_state.setText("等待支付");
                        tv_order_state.setTextColor(Color.parseColor("#FD3254"));
                        ll_order_payment.setVisibility(View.GONE);
                        ll_order_pay_method.setVisibility(View.GONE);

                        button_cancel.setVisibility(View.VISIBLE);
                        button_cancel.setText("取消订单");
                        button_pay.setVisibility(View.VISIBLE);
                        button_pay.setText("付款");
                    } else {
                        tv_order_state.setText("已取消");
                        tv_order_state.setTextColor(Color.parseColor("#FD3254"));
                        ll_order_payment.setVisibility(View.VISIBLE);
                        tv_order_payment_title.setText("取消时间");
                        ll_order_pay_method.setVisibility(View.GONE);

                        button_cancel.setVisibility(View.INVISIBLE);
                        button_pay.setVisibility(View.VISIBLE);
                        button_pay.setText("再次购买");
                    }
                    break;
                case "30":
                    // A paid live order turns the label blue and shows the amount row under the
                    // title 实付金额, plus the pay-method row. Only buying again is offered.
                    if ("1".equals(data.getValidState())) {//已支付成功
                        tv_order_state.setText("支付成功");
                        tv_order_state.setTextColor(Color.parseColor("#2F91F9"));
                        ll_order_payment.setVisibility(View.VISIBLE);
                        tv_order_payment_title.setText("实付金额");
                        ll_order_pay_method.setVisibility(View.VISIBLE);

                        button_cancel.setVisibility(View.INVISIBLE);
                        button_pay.setVisibility(View.VISIBLE);
                        button_pay.setText("再次购买");
                    } else {
                        tv_order_state.setText("已取消");
                        tv_order_state.setTextColor(Color.parseColor("#FD3254"));
                        ll_order_payment.setVisibility(View.VISIBLE);
                        tv_order_payment_title.setText("取消时间");
                        ll_order_pay_method.setVisibility(View.GONE);

                        button_cancel.setVisibility(View.INVISIBLE);
                        button_pay.setVisibility(View.VISIBLE);
                        button_pay.setText("再次购买");
                    }
                    break;
            }
        }
        // Runs after the switch so it wins. validState "2" forces the cancelled layout whatever
        // the pay status is, including an empty or unknown one that the switch skipped.
        if (!StringUtils.isNullOrEmpty(data.getValidState())) {
            if ("2".equals(data.getValidState())) {
                tv_order_state.setText("已取消");
                tv_order_state.setTextColor(Color.parseColor("#FD3254"));
                ll_order_payment.setVisibility(View.VISIBLE);
                tv_order_payment_title.setText("取消时间");
                ll_order_pay_method.setVisibility(View.GONE);

                button_cancel.setVisibility(View.INVISIBLE);
                button_pay.setVisibility(View.VISIBLE);
                button_pay.setText("再次购买");
            }
        }


        if (!StringUtils.isNullOrEmpty(data.getOrderID())) {
            tv_order_number.setText(data.getOrderID());
        } else {
            tv_order_number.setText("");
        }

        // The product id picks the icon, the title and the category string that the rest of the
        // display and the pay button depend on. The bottom buttons are shown here and hidden again
        // for unknown or missing ids.
        if (!StringUtils.isNullOrEmpty(data.getProductID())) {
            ll_order_bottom.setVisibility(View.VISIBLE);
            switch (data.getProductID()) {
                case "51"://天下潜客
                    iv_order_icon.setImageResource(R.drawable.item_txqk);
                    category = "txy";
                    tv_order_title.setText("天下潜客-家居");
                    break;
                case "52"://天下优推-装修
                    iv_order_icon.setImageResource(R.drawable.item_txyt);
                    category = "ytzx";
                    tv_order_title.setText("天下优推-装修");
                    break;
                case "53"://天下优推-建材
                    iv_order_icon.setImageResource(R.drawable.item_txyt);
                    category = "ytjc";
                    tv_order_title.setText("天下优推-建材");
                    break;
                case "54"://建材帮
                    iv_order_icon.setImageResource(R.drawable.item_jcb);
                    category = "jcb";
                    tv_order_title.setText("建材帮");
                    break;
                case "55"://家居广告
                    iv_order_icon.setImageResource(R.drawable.item_ad);
                    category = "ad";
                    tv_order_title.setText("家居广告");
                    break;
                case "59":
                    iv_order_icon.setImageResource(R.drawable.item_zxb);
                    // For product 59 the title and category depend on the user's identity type.
                    // For any identity value other than "4" or "7", category keeps its previous
                    // value and the title is not set.
                    if ("4".equals(mApp.getUserInfo().identityTypeVosId)) {
                        category = "zxb_p";
                        tv_order_title.setText("装修帮");
                    } else if ("7".equals(mApp.getUserInfo().identityTypeVosId)) {
                        category = "zxb_c";
                        tv_order_title.setText("装修帮");
                    }
                    break;
                // Any other id gets the default icon, hidden buttons and category "ds". No branch
                // of the pay button's listener matches "ds".
                default:
                    ll_order_bottom.setVisibility(View.GONE);
                    iv_order_icon.setImageResource(R.mipmap.icon);
                    category = "ds";
                    break;
            }
        } else {
            ll_order_bottom.setVisibility(View.GONE);
            iv_order_icon.setImageResource(R.mipmap.icon);
            category = "";
        }

        // The "txy" category uses a trial layout. It has shorter status labels, hides the count,
        // and shows a days row in place of months.
        if ("txy".equals(category)) {
            // For this category, product version "204" hides the pay and cancel buttons.
            if ("204".equals(data.getProductVersion())) {
                ll_order_bottom.setVisibility(View.GONE);
            }
            //'支付状态 10等待支付 20支付中 30支付成功'
            if (!StringUtils.isNullOrEmpty(data.getPayStatus())) {
                switch (data.getPayStatus()) {
                    case "10":
                        if ("1".equals(data.getValidState())) {
                            tv_order_state2.setText("待支付");
                        } else if ("2".equals(data.getValidState())) {
                            tv_order_state2.setText("已取消");
                        }
                        break;
                    case "20":
                        if ("1".equals(data.getValidState())) {
                            tv_order_state2.setText("待支付");
                        } else if ("2".equals(data.getValidState())) {
                            tv_order_state2.setText("已取消");
                        }
                        break;
                    case "30":
                        if ("1".equals(data.getValidState())) {
                            tv_order_state2.setText("已支付");
                        } else if ("2".equals(data.getValidState())) {
                            tv_order_state2.setText("已取消");
                        }
                        break;
                }
            } else {
                tv_order_state2.setText("");
            }
            tv_order_num.setVisibility(View.GONE);
            tv_order_month_title.setText("试用天数");
            // The day count includes both ends. If the end date is two days after the start, this
            // shows 3天, and if either date is missing it shows 1天.
            int computingDays = computingDays(data.getServiceDateStart(), data.getServiceDateEnd());
            tv_order_month.setText(computingDays + "天");
            // Here category is "txy", so the detail text takes the form version ; duration+unit ;
            // start date, without the specifications part.
            if (buyProductDetailsEntity != null && (buyProductDetailsEntity.productExtraParam != null && buyProductDetailsEntity.productExtraParam.packagedetail != null)) {
                BuyProductDetailsEntity.ProductExtraParamBean.PackagedetailBean packagedetail = buyProductDetailsEntity.productExtraParam.packagedetail;
                switch (category){
                    case "jcb":
                        tv_order_details.setText(packagedetail.version + " ; " + packagedetail.duration + packagedetail.durationUnit + " ; " + packagedetail.specifications + packagedetail.specificationsUnit + " ; " + serviceStartTime);
                        break;
                    case "ytjc":
                        tv_order_details.setText(packagedetail.version + " ; " + packagedetail.duration + packagedetail.durationUnit + " ; " + packagedetail.specifications + packagedetail.specificationsUnit + " ; " + serviceStartTime);
                        break;
                    case "ytzx":
                        tv_order_details.setText(packagedetail.version + " ; " + packagedetail.duration + packagedetail.durationUnit + " ; " + packagedetail.specifications + packagedetail.specificationsUnit + " ; " + serviceStartTime);
                        break;
                    case "txy":
                        tv_order_details.setText(packagedetail.version + " ; " + packagedetail.duration + packagedetail.durationUnit + " ; " + serviceStartTime);
                        break;
                }
                if ("59".equals(data.getProductID())) {
                    tv_order_details.setText(packagedetail.version + " ; " + packagedetail.duration + packagedetail.durationUnit + " ; " + packagedetail.specifications + packagedetail.specificationsUnit + ";" + serviceStartTime);
                }
            } else {
                tv_order_details.setText("");
            }
        } else {
            // Other categories show the full status wording and a bought-months row taken from the
            // extended info.
            if (!StringUtils.isNullOrEmpty(data.getPayStatus())) {
                switch (data.getPayStatus()) {
                    case "10":
                        if ("1".equals(data.getValidState())) {
                            tv_order_state2.setText("等待支付");
                        } else if ("2".equals(data.getValidState())) {
                            tv_order_state2.setText("已取消");
                        }
                        break;
                    case "20":
                        if ("1".equals(data.getValidState())) {
                            tv_order_state2.setText("等待支付");
                        } else if ("2".equals(data.getValidState())) {
                            tv_order_state2.setText("已取消");
                        }
                        break;
                    case "30":
                        if ("1".equals(data.getValidState())) {
                            tv_order_state2.setText("支付成功");
                        } else if ("2".equals(data.getValidState())) {
                            tv_order_state2.setText("已取消");
                        }
                        break;
                }
            } else {
                tv_order_state2.setText("");
            }
            tv_order_num.setVisibility(View.VISIBLE);
            tv_order_month_title.setText("购买月数");
            if ("txy".equals(category)) {
                tv_order_month.setText(orderExtInfoVO != null ? orderExtInfoVO.getBuyMounth() : "");
            } else {
                tv_order_month.setText(orderExtInfoVO != null ? orderExtInfoVO.getBuyMounth() : "");
            }
            // jcb, ytjc and ytzx show version ; duration+unit ; specifications+unit ; start date.
            // Product 59 then overwrites this with the same fields, joining the start date with
            // ";" without spaces. Categories ad, ds and "" match no case, so the detail text keeps
            // whatever it held.
            if (buyProductDetailsEntity != null && (buyProductDetailsEntity.productExtraParam != null && buyProductDetailsEntity.productExtraParam.packagedetail != null)) {
                BuyProductDetailsEntity.ProductExtraParamBean.PackagedetailBean packagedetail = buyProductDetailsEntity.productExtraParam.packagedetail;
                switch (category){
                    case "jcb":
                        tv_order_details.setText(packagedetail.version + " ; " + packagedetail.duration + packagedetail.durationUnit + " ; " + packagedetail.specifications + packagedetail.specificationsUnit + " ; " + serviceStartTime);
                        break;
                    case "ytjc":
                        tv_order_details.setText(packagedetail.version + " ; " + packagedetail.duration + packagedetail.durationUnit + " ; " + packagedetail.specifications + packagedetail.specificationsUnit + " ; " + serviceStartTime);
                        break;
                    case "ytzx":
                        tv_order_details.setText(packagedetail.version + " ; " + packagedetail.duration + packagedetail.durationUnit + " ; " + packagedetail.specifications + packagedetail.specificationsUnit + " ; " + serviceStartTime);
                        break;
                    case "txy":
                        tv_order_details.setText(packagedetail.version + " ; " + packagedetail.duration + packagedetail.durationUnit + " ; " + serviceStartTime);
                        break;
                }
                if ("59".equals(data.getProductID())) {
                    tv_order_details.setText(packagedetail.version + " ; " + packagedetail.duration + packagedetail.durationUnit + " ; " + packagedetail.specifications + packagedetail.specificationsUnit + ";" + serviceStartTime);
                }
            } else {
                tv_order_details.setText("");
            }
        }
        // The edition row shows the package version, but it is blank for products 54 and 59, when
        // the version is empty, or when no package info was parsed.
        if (buyProductDetailsEntity != null && (buyProductDetailsEntity.productExtraParam != null && buyProductDetailsEntity.productExtraParam.packagedetail != null)) {
            if (!StringUtils.isNullOrEmpty(buyProductDetailsEntity.productExtraParam.packagedetail.version)) {
                if("59".equals(data.getProductID()) || "54".equals(data.getProductID())){
                    tv_order_edition.setText("");
                }else{
                    tv_order_edition.setText(buyProductDetailsEntity.productExtraParam.packagedetail.version);
                }
            } else {
                tv_order_edition.setText("");
            }
        } else {
            tv_order_edition.setText("");
        }
        if (!StringUtils.isNullOrEmpty(data.getAddTime())) {
            tv_order_time.setText(data.getAddTime());
        } else {
            tv_order_time.setText("");
        }
        // The amount due gets the 元 suffix, so an amount of 120 shows as 120元.
        if (!StringUtils.isNullOrEmpty(data.getRealityAmount())) {
            tv_order_pay.setText(data.getRealityAmount() + "元");
        } else {
            tv_order_pay.setText("");
        }
        // The count row shows the bought months with an "x" prefix, so 6 becomes x6. It is blank
        // when there is no extended info or no value.
        if ("txy".equals(category)) {
            if (orderExtInfoVO != null && !StringUtils.isNullOrEmpty(orderExtInfoVO.getBuyMounth())) {
                tv_order_num.setText("x" + orderExtInfoVO.getBuyMounth());
            } else {
                tv_order_num.setText("");
            }
        } else {
            if (orderExtInfoVO != null && !StringUtils.isNullOrEmpty(orderExtInfoVO.getBuyMounth())) {
                tv_order_num.setText("x" + orderExtInfoVO.getBuyMounth());
            } else {
                tv_order_num.setText("");
            }
        }
        // The shared payment row holds the cancel time when validState is "2", otherwise the
        // actual amount with 元. Its title was chosen in the status switch above.
        if ("2".equals(data.getValidState())) {
            if (!StringUtils.isNullOrEmpty(data.getCancelTime())) {
                tv_order_payment.setText(data.getCancelTime());
            } else {
                tv_order_payment.setText("");
            }
        } else {
            if (!StringUtils.isNullOrEmpty(data.getRealityAmount())) {
                tv_order_payment.setText(data.getRealityAmount() + "元");
            } else {
                tv_order_payment.setText("");
            }
        }
        // The amount string becomes the price passed to payment: "199.50" gives 199.5, and empty
        // gives 0. A non-numeric amount makes Double.parseDouble throw NumberFormatException,
        // which nothing in setDisplay catches.
        if ("ad".equals(category) || "txy".equals(category)) {
            if (!StringUtils.isNullOrEmpty(data.getRealityAmount())) {
                price = Double.parseDouble(data.getRealityAmount());
            } else {
                price = 0;
            }

        } else {
            if (!StringUtils.isNullOrEmpty(data.getRealityAmount())) {
                price = Double.parseDouble(data.getRealityAmount());
            } else {
                price = 0;
            }

        }
        // The pay-method text comes from the extended info and is blank when that info is missing.
        if (orderExtInfoVO != null && !StringUtils.isNullOrEmpty(orderExtInfoVO.getPayInfoStrForUser())) {
            tv_order_pay_method.setText(orderExtInfoVO.getPayInfoStrForUser());
        } else {
            tv_order_pay_method.setText("");
        }
        if (!StringUtils.isNullOrEmpty(data.getPayTime())) {
            tv_order_pay_time.setText(data.getPayTime());
        } else {
            tv_order_pay_time.setText("");
        }
        // A new listener replaces the old one on each refresh, so it always sees the latest order
        // data and the category and price fields.
        button_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Only live orders with status 10 or 20 go to payment. All others reopen the
                // product page for buying again ("ad" and "txy" both that of ProductDetailActivity,
                // by category). Categories "ds" and "" set no target class, so the intent has no
                // component.
                if (!StringUtils.isNullOrEmpty(data.getPayStatus()) && ("10".equals(data.getPayStatus()) || "20".equals(data.getPayStatus())) && "1".equals(data.getValidState())) {
                    intent.setClass(OrderDetailsActivity.this, OrderPaymentActivity.class);
                    intent.putExtra("tradecode", data.getOrderID());
                    intent.putExtra("price", price);
                    // The months extra is a calendar-month difference from computingTime, sent as
                    // a string. Missing dates give "0".
                    int computingTime = computingTime(data.getServiceDateStart(), data.getServiceDateEnd());
                    intent.putExtra("months", computingTime + "");
                    intent.putExtra("category", category);
                    intent.putExtra("producttype", data.getProductType());
                } else {
                    if ("txy".equals(category) || "ad".equals(category)) {
                        intent.setClass(OrderDetailsActivity.this, ProductDetailActivity.class);
                        intent.putExtra("category", category);
                    } else if ("ytjc".equals(category)) {
                        intent.setClass(OrderDetailsActivity.this, TxytProductDetailActivity.class);
                        intent.putExtra("flag", 0);
                    } else if ("ytzx".equals(category)) {
                        intent.setClass(OrderDetailsActivity.this, TxytProductDetailActivity.class);
                        intent.putExtra("flag", 1);
                    } else if ("jcb".equals(category)) {
                        intent.setClass(OrderDetailsActivity.this, TxytProductDetailActivity.class);
                        intent.putExtra("flag", 2);
                    } else if ("zxb_p".equals(category)) {
                        intent.setClass(OrderDetailsActivity.this, TxytProductDetailActivity.class);
                        intent.putExtra("flag", 3);
                    } else if ("zxb_c".equals(category)) {
                        intent.setClass(OrderDetailsActivity.this, TxytProductDetailActivity.class);
                        intent.putExtra("flag", 4);
                    }
                }
                startActivityForAnima(intent);
            }
        });

        // Cancel acts at once with the displayed order id: there is no confirmation step and no
        // progress dialog.
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CancelOrderAsy(data.getOrderID()).execute();
            }
        });
    }

    /**
     * 订单取消
     */
    private class CancelOrderAsy extends AsyncTask<String, Void, NewCancelEntity> {
        /**
         * The order id is captured when the task is built, so it is not read from fields on the
         * background thread.
         */
        private String oid;

        public CancelOrderAsy(String orderID) {
            oid = orderID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected NewCancelEntity doInBackground(String... strings) {
            NewCancelEntity entity = null;
            HashMap<String, String> maps = new HashMap<>();
            // The query map carries only test=0. The order id travels separately in a JSON body of
            // the form {"orderID": id}.
            maps.put("test", "0");

            HashMap<String, String> pairs = new HashMap<>();
            pairs.put("orderID", oid);
            String json = new Gson().toJson(pairs);
            Map<String, String> headers = Apn.getHeads();
            // The same two auth headers as the fetch task, added in the other order.
            headers.put("sfut", mApp.getUserInfo().getSfutCookie());
            headers.put("sfyt", mApp.getUserInfo().getSfyt());

            try {
                // This call goes to the host named by UtilsLog.HTTP_HOST_XF rather than the
                // default host used by the fetch. Any exception leaves entity null, which shows
                // the failure toast.
                entity = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "/api/edit/closePaidOrder", true, maps, headers, json, NewCancelEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }

        @Override
        protected void onPostExecute(NewCancelEntity result) {
            super.onPostExecute(result);
            // On code "1" the page refetches, so the status rows and buttons switch to the
            // cancelled layout from server data.
            if (result != null && "1".equals(result.getCode())) {
                Utils.toast(mContext, "取消成功");
                getInformation();
            } else {
                Utils.toast(mContext, "取消失败");
            }
        }
    }

    /**
     * 计算相差月数
     */
    private int computingTime(String startTime, String endTime) {
        // Returns 0 when either date is empty. It also returns 0 when parsing fails, because
        // number stays at its initial value.
        int number = 0;
        if (StringUtils.isNullOrEmpty(startTime) || StringUtils.isNullOrEmpty(endTime)) {
            return 0;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // The names are swapped: cal1 ends up holding the end date and cal2 the start
                // date, so the difference is end minus start.
                Date s_start = sdf.parse(endTime);
                Date s_end = sdf.parse(startTime);
                Calendar cal1 = new GregorianCalendar();
                Calendar cal2 = new GregorianCalendar();
                cal1.setTime(s_start);
                cal2.setTime(s_end);
                // Only year and month count; days are ignored. A start in January of one year and
                // an end in March of the next gives (1)*12 + 2 - 0 = 14, and the 31st of one month
                // to the 1st of the next still gives 1.
                number = (cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR)) * 12 + cal1.get(Calendar.MONTH) - cal2.get(Calendar.MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return number;
    }

    //两个日期之间相差的月数（按30天一月）
    private int computingTXYTime(String startTime, String endTime) {
        // Empty input returns 0. A date that fails to parse leaves its float at 0 before the
        // subtraction.
        int number = 0;
        float start = 0;
        float end = 0;
        if (StringUtils.isNullOrEmpty(startTime) || StringUtils.isNullOrEmpty(endTime)) {
            return 0;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                start = sdf.parse(startTime).getTime();
                end = sdf.parse(endTime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The millisecond difference is divided down to 30-day months and rounded. For
            // example, 45 days gives 1.5, which rounds to 2. The float keeps timestamps only to
            // about two minutes, and rounding to whole months absorbs that.
            number = Math.round((end - start) / 30 / 24 / 60 / 60 / 1000);
        }
        return number;
    }

    /**
     * 天数（含首尾两天）
     */
    private int computingDays(String startTime, String endTime) {
        // If either date is empty, number stays 0 and the method still returns 1.
        int number = 0;
        float start = 0;
        float end = 0;
        if (!StringUtils.isNullOrEmpty(startTime) && !StringUtils.isNullOrEmpty(endTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                start = sdf.parse(startTime).getTime();
                end = sdf.parse(endTime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The difference is rounded to whole days before adding 1 for the inclusive count. An
            // end nine days after the start gives 9 + 1 = 10. The float's precision of a few
            // minutes is absorbed by the rounding.
            number = Math.round((end - start) / 24 / 60 / 60 / 1000);
        }
        return number + 1;
    }


    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-dd" and returns "" for empty input. If parsing
     * fails, d keeps its initial new Date(), so the current date is returned.
     */
    private String getDateTime(String info) {
        if (StringUtils.isNullOrEmpty(info)) {
            return "";
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Date d = new Date();
            try {
                d = formatter.parse(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return f.format(d);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the progress dialog from outliving the activity's window when the
        // screen closes during a fetch.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void handleHeaderEventlift() {
        super.handleHeaderEventlift();
        // Unless from is 111, order management is reopened before this screen finishes. Otherwise
        // the screen just finishes.
        if (from != 111) {
            Intent intent = new Intent(mContext, OrderManagementActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // setFlags replaces rather than adds, so this intent ends up with only
            // FLAG_ACTIVITY_CLEAR_TOP set.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same back behavior as the header's left button, including the flags, of which only
            // FLAG_ACTIVITY_CLEAR_TOP stays set.
            if (from != 111) {
                Intent intent = new Intent(mContext, OrderManagementActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
            // Returning true consumes the back key, so the default back handling in super does not
            // also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
