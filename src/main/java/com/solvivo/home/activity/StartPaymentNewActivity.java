/*
 * Lets a user start a collection for one order. onCreate reads the order ids from the Intent. It
 * fills two lists: receive types from a local table, and payment methods from the charge items the
 * user has permission for. It then fetches pay info from the server, which sets the amounts, the
 * remark and which payment methods are selected or locked. Both lists are shared by reference with
 * their adapters, so flag changes show up after notifyDataSetChanged. payInfoResult is set by the
 * asynchronous fetch, and the start button reads it before validating the form and posting a
 * NormalPay request; a reported success closes the screen.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.jc.entity.PayInfoResult;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.EncodeUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Button taps reach onClick below because bindListeners registers this activity as the start
 * button's click listener.
 */
public class StartPaymentNewActivity extends BaseActivity {
    @ViewInject(id = R.id.et_total_money)
    private EditText etTotalMoney;
    @ViewInject(id = R.id.et_this_receive_money)
    private EditText etThisReceiveMoney;
    @ViewInject(id = R.id.et_remark)
    private EditText etRemark;

    @ViewInject(id = R.id.bt_start_pay)
    private Button btStartPay;

    @ViewInject(id = R.id.lv_payment_type)
    private ListView lvPaymentType;

    @ViewInject(id = R.id.gv_payment_receive_type)
    private GridView gvPaymentReceiveType;

    @ViewInject(id = R.id.tv_remark_length)
    private TextView tvRemarkLength;
    /**
     * Declared and injected, but nothing in this class reads it.
     */
    @ViewInject(id = R.id.ll_send_fail)
    private LinearLayout llSendFail;
    /**
     * Hidden in loadPaymentTypes when the user has no permitted charge items.
     */
    @ViewInject(id = R.id.ll_pament_type)
    private LinearLayout llPamentType;

    /**
     * The adapters receive these same list instances. Changing an entry's selected or editable
     * flag and then notifying the adapter is how both lists are redrawn.
     */
    private List<ReceiveType> receiveTypes = new ArrayList<ReceiveType>();
    private List<PaymentType> paymentTypes = new ArrayList<PaymentType>();

    private ReceiveTypeAdapter receiveTypeAdapter;
    private PaymentTypeAdapter paymentTypeAdapter;

    // 订单信息
    private String orderId;
    /**
     * Read from the "zxbid" extra and sent only with the PayInfo query, as ZXBId.
     */
    private String zxbId;
    /**
     * Created on the first submit and reused afterwards. Both network callbacks of NormalPay
     * dismiss it.
     */
    private Dialog loadingDialog;// 自定义加载对话框

    private final String chargeType0 = "0";
    private final String chargeType1 = "1";
    private final String chargeType2 = "2";
    private final String chargeType3 = "3";

    private final String receiveType0 = "0";
    private final String receiveType1 = "1";
    private final String receiveType2 = "2";
    private final String receiveType3 = "3";

    /**
     * Stays null until a PayInfo response parses. While it is null, taps on the start button do
     * nothing. It is stored even when the server reports failure.
     */
    private PayInfoResult payInfoResult;
    private UserInfo userInfo;
    private String placeholder = "";
    private final String separator = ";";
    private boolean isSubmittable = true;
    private int submitCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.new_start_payment);
        setLeft1("返回");
        setTitle("发起收款");
        userInfo = mApp.getUserInfo();
        loadIntentExtras();
        bindListeners();
        loadPaymentTypes();
        loadPayInfo();
    }

    /**
     * A missing extra leaves its field null, and that null goes into the request parameters as it
     * is.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        zxbId = intent.getStringExtra("zxbid");
    }

    /**
     * 加载收款类型和支付方式
     */
    private void loadPaymentTypes() {
        // Receive types come from the local "paynote_paytype" table, one entry per ItemInfo row,
        // in table order.
        ToolsDatabaseManager db = new ToolsDatabaseManager(mContext, "paynote_paytype");
        List<ItemInfo> itemInfos = db.GetList();
        LogUtils.debug("tag", "收款的类型有" + itemInfos.size());
        for (int i = 0; i < itemInfos.size(); i++) {
            ItemInfo temp = itemInfos.get(i);
            LogUtils.debug("tag", "收款的类型有" + temp.name);
            ReceiveType recieveType = new ReceiveType();
            recieveType.id = temp.id;
            recieveType.name = temp.name;
            // Ids "0", "1" and "2" each get their own icon pair. Any other id falls through to the
            // last pair; for example, an id "7" gets the same icons as an id "3".
            if ("0".equals(recieveType.id)) {
                recieveType.unselectedIcon = R.drawable.design_cost_unselect;
                recieveType.selectedIcon = R.drawable.design_cost_select;
            } else if ("1".equals(recieveType.id)) {
                recieveType.unselectedIcon = R.drawable.decoration_cost_unselect;
                recieveType.selectedIcon = R.drawable.decoration_cost_select;
            } else if ("2".equals(recieveType.id)) {
                recieveType.unselectedIcon = R.drawable.main_material_unselect;
                recieveType.selectedIcon = R.drawable.main_material_select;
            } else {
                recieveType.unselectedIcon = R.drawable.weikun_un_select;
                recieveType.selectedIcon = R.drawable.weikuan_select;
            }
            receiveTypes.add(recieveType);
        }
        // The grid adapter holds receiveTypes itself, not a copy.
        receiveTypeAdapter = new ReceiveTypeAdapter(mContext, receiveTypes);
        gvPaymentReceiveType.setAdapter(receiveTypeAdapter);

        // 根据权限控制
        AuthDBManager authDBManager = new AuthDBManager(mContext);
        // Payment methods are limited to the charge items allowed for the CooperationPrice page.
        // An entry's Value becomes its id, which showPayInfo later compares with the server's
        // chargeType.
        List<AuthDBManager.ChargeItem> opList = authDBManager.getChargeList(AuthDBManager.PageAuth.CooperationPrice.value());

        if (opList != null && opList.size() > 0) {
            for (int i = 0; i < opList.size(); i++) {
                AuthDBManager.ChargeItem chargeItem = opList.get(i);
                PaymentType paymentType = new PaymentType();
                paymentType.id = chargeItem.Value;
                paymentType.name = chargeItem.Name;
                paymentType.selectedIcon = chargeItem.ImgID;
                paymentType.unselectedIcon = chargeItem.grayImgID;
                paymentTypes.add(paymentType);
            }
        } else {
            // With no permitted charge item, the form becomes read-only and the start button is
            // hidden, so no collection can be started from this screen.
            etTotalMoney.setEnabled(false);
            for (int i = 0; i < receiveTypes.size(); i++) {
                ReceiveType recieveType = receiveTypes.get(i);
                recieveType.editable = false;
            }
            etThisReceiveMoney.setEnabled(false);
            llPamentType.setVisibility(View.GONE);
            etRemark.setEnabled(false);
            btStartPay.setVisibility(View.GONE);
        }
        // The adapter is created even for an empty list, so showPayInfo can always call
        // notifyDataSetChanged on it.
        paymentTypeAdapter = new PaymentTypeAdapter(mContext, paymentTypes);
        lvPaymentType.setAdapter(paymentTypeAdapter);
        btStartPay.setSelected(true);
    }

    private void bindListeners() {
        btStartPay.setOnClickListener(this);
        // The counter is written twice per edit. onTextChanged writes the trimmed length, then
        // afterTextChanged overwrites it with the raw length. For example, typing "ab " ends with
        // "3/150" on screen.
        etRemark.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String trim = s.toString().trim();
                int length = trim.length();
                tvRemarkLength.setText(length + "/150");

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only warns once the text reaches 150 characters; it does not shorten the
                // text.
                if (s.toString().length() >= 150) {
                    ToastUtils.showToast(mContext, "最多只能输入150个字数");
                }
                tvRemarkLength.setText(s.length() + "/150");
            }
        });
        // While a finger is on the remark box, the parent is asked not to intercept touches, so
        // the box can scroll its own text. ACTION_UP hands control back. Returning false lets the
        // EditText handle the event normally.
        etRemark.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);

                        break;
                }
                return false;

            }

        });
    }

    /**
     * 展示订单信息，包含金额、备注和支付方式列表的状态
     *
     * @param result
     */
    private void showPayInfo(PayInfoResult result) {
        if (result != null) {
            // ///////////////金额///////////////////////
            String strTotalAmount = new DecimalFormat("#######0.00").format(result.payAmount);
            // handlePayInfoResult assigns payInfoResult before calling this method, so here
            // payInfoResult is the same object as result.
            if (StringUtils.isNullOrEmpty(result.des)) {
                // A payId of zero or less means this order has no collection started yet, so the
                // remark is still open for input. A missing or non-numeric payId keeps it closed.
                try {
                    etRemark.setEnabled(Integer.parseInt(payInfoResult.payId) <= 0);
                } catch (NumberFormatException e) {
                    etRemark.setEnabled(false);
                }
            } else {
                // A remark from the server is shown and then locked. Text over 150 characters
                // keeps only its first 150; a 200-character remark shows characters 0 to 149.
                if (result.des.toString().length() <= 150) {
                    etRemark.setText(result.des);
                } else {
                    etRemark.setText(result.des.subSequence(0, 150));
                }
                etRemark.setEnabled(false);

            }

            // Both amount boxes get the same server amount and are locked. As a result,
            // OrderAmount and PayAmount in the submit request are the same string.
            etThisReceiveMoney.setText(strTotalAmount);
            etTotalMoney.setText(strTotalAmount);
            etThisReceiveMoney.setEnabled(false);
            etTotalMoney.setEnabled(false);

            // *************************支付方式的选中和可编辑状态**********************************
            String chargeType = result.chargeType;
            String isEditChargeType = result.isEditChargeType;
            // With an empty chargeType, the payment flags keep their defaults: every entry
            // editable and none selected. isEditChargeType values other than "0", "1" and "2" also
            // leave the flags unchanged.
            if (!StringUtils.isNullOrEmpty(chargeType)) {
                // Mode "0": only the entry matching chargeType is selected, and every entry is
                // locked.
                if (isEditChargeType.equals("0")) {// 不可编辑状态
                    for (int i = 0; i < paymentTypes.size(); i++) {
                        if (paymentTypes.get(i).id.equals(chargeType)) {
                            paymentTypes.get(i).selected = true;
                            paymentTypes.get(i).editable = false;
                        } else {
                            paymentTypes.get(i).selected = false;
                            paymentTypes.get(i).editable = false;
                        }
                    }

                } else if (isEditChargeType.equals("1")) {
                    for (int i = 0; i < paymentTypes.size(); i++) {
                        if (paymentTypes.get(i).id.equals(chargeType)) {
                            paymentTypes.get(i).selected = true;
                            paymentTypes.get(i).editable = true;
                        } else {
                            paymentTypes.get(i).selected = false;
                            paymentTypes.get(i).editable = true;
                        }
                    }
                } else if (isEditChargeType.equals("2")) {
                    // Any other chargeType in mode "2" leaves every flag as it was.
                    if (chargeType.equals("0")) {
                        for (int i = 0; i < paymentTypes.size(); i++) {
                            if (paymentTypes.get(i).id.equals(chargeType)) {
                                paymentTypes.get(i).selected = true;
                                paymentTypes.get(i).editable = false;
                            } else {
                                paymentTypes.get(i).selected = false;
                                paymentTypes.get(i).editable = true;
                            }
                        }
                    } else if (chargeType.equals("1")) {
                        for (int i = 0; i < paymentTypes.size(); i++) {
                            if (paymentTypes.get(i).id.equals(chargeType)) {
                                paymentTypes.get(i).selected = true;
                                paymentTypes.get(i).editable = true;
                            } else if (paymentTypes.get(i).id.equals("0")) {
                                paymentTypes.get(i).selected = false;
                                paymentTypes.get(i).editable = false;
                            } else {
                                paymentTypes.get(i).selected = false;
                                paymentTypes.get(i).editable = true;
                            }
                        }
                    } else if (chargeType.equals("2")) {
                        for (int i = 0; i < paymentTypes.size(); i++) {
                            if (paymentTypes.get(i).id.equals(chargeType)) {
                                paymentTypes.get(i).selected = true;
                                paymentTypes.get(i).editable = true;
                            } else if (paymentTypes.get(i).id.equals("0")) {
                                paymentTypes.get(i).selected = false;
                                paymentTypes.get(i).editable = false;
                            } else {
                                paymentTypes.get(i).selected = false;
                                paymentTypes.get(i).editable = true;
                            }
                        }
                    } else if (chargeType.equals("3")) {
                        for (int i = 0; i < paymentTypes.size(); i++) {
                            if (paymentTypes.get(i).id.equals(chargeType)) {
                                paymentTypes.get(i).selected = true;
                                paymentTypes.get(i).editable = true;
                            } else if (paymentTypes.get(i).id.equals("0")) {
                                paymentTypes.get(i).selected = false;
                                paymentTypes.get(i).editable = false;
                            } else {
                                paymentTypes.get(i).selected = false;
                                paymentTypes.get(i).editable = true;
                            }
                        }
                    }
                }
            }
            // Redraws the rows from the flags just set. Touching only the list's objects would not
            // refresh the rows on screen.
            paymentTypeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Locks every input the way the no-permission branch of loadPaymentTypes does. It also marks
     * each payment entry as locked, so taps on the list are ignored, and redraws both adapters.
     */
    private void resetPaymentState() {
        etTotalMoney.setEnabled(false);
        for (int i = 0; i < receiveTypes.size(); i++) {
            ReceiveType recieveType = receiveTypes.get(i);
            recieveType.editable = false;
        }

        etThisReceiveMoney.setEnabled(false);

        for (int i = 0; i < paymentTypes.size(); i++) {
            PaymentType paymentType = paymentTypes.get(i);
            paymentType.editable = false;
        }
        paymentTypeAdapter.notifyDataSetChanged();
        receiveTypeAdapter.notifyDataSetChanged();

        etRemark.setEnabled(false);
        btStartPay.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_start_pay:
                if (payInfoResult != null) {
                    int payId;
                    try {
                        payId = Integer.parseInt(payInfoResult.payId);
                    } catch (NumberFormatException e) {
                        break;
                    }
                    if (payId <= 0) {

                        validateAndSubmit();
                    } else {
                        ToastUtils.showToast(mContext, "此订单已经发起过收款,不能再次操作");
                    }
                }
                break;
        }
    }

    /**
     * 发起收款验证
     */
    private void validateAndSubmit() {
        // 1. 订单总金额,不能为空或者0
        if (StringUtils.isNullOrEmpty(etTotalMoney.getText().toString())) {
            ToastUtils.showToast(mContext, "订单总金额不能为空");
            return;
        }
        // parseAmount turns unparsable text into 0, so text like "abc" is rejected with the
        // zero-amount toast rather than the empty one.
        double total_money = parseAmount(etTotalMoney.getText().toString());
        if (total_money <= 0) {
            ToastUtils.showToast(mContext, "订单总金额不能为0");
            return;
        }

        // 2. 收款类型(必填)
        boolean isSelectReceive = false;
        String receiveItemId = null;
        // Selection is not set by taps. ReceiveTypeAdapter marks the entry with id "1" as selected
        // whenever it draws that cell. This check passes only if such an entry exists and the grid
        // has drawn it. If several entries are selected, the last one wins.
        for (int i = 0; i < receiveTypes.size(); i++) {
            ReceiveType recieveType = receiveTypes.get(i);
            if (recieveType.selected) {
                isSelectReceive = true;
                receiveItemId = recieveType.id;
            }
        }
        if (!isSelectReceive) {
            ToastUtils.showToast(mContext, "请选择收款类型");
            return;
        }

        // 3. 本次收款金额(必填),
        if (StringUtils.isNullOrEmpty(etThisReceiveMoney.getText().toString())) {
            ToastUtils.showToast(mContext, "本次收款不能为空");
            return;
        }
        double this_receive_money = parseAmount(etThisReceiveMoney.getText().toString());
        if (this_receive_money <= 0) {
            ToastUtils.showToast(mContext, "本次收款不能为0");
            return;
        }
        // 4. 支付方式(必填),
        boolean isSelectPayment = false;
        String paymentItemId = null;
        for (int i = 0; i < paymentTypes.size(); i++) {
            PaymentType paymentType = paymentTypes.get(i);
            if (paymentType.selected) {
                isSelectPayment = true;
                paymentItemId = paymentType.id;
            }
        }
        if (!isSelectPayment) {
            ToastUtils.showToast(mContext, "请选择支付方式");
            return;
        }
        // submitNormalPay scans both lists again to build its parameters, using the same
        // last-selected-wins rule.
        submitNormalPay();

    }

    /**
     * 发起收款
     */
    private void submitNormalPay() {
        // Shows the same dialog again on later submits instead of creating a new one each time.
        if (loadingDialog == null) {
            loadingDialog = ToastUtils.showLoadingDialog(mContext, "正在提交数据...");
        } else {
            loadingDialog.show();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("OrderId", orderId);
        // PayID is added only after pay info has loaded; the onClick path already requires it.
        if (payInfoResult != null) {
            params.put("PayID", payInfoResult.payId);
        }

        // Falls back to an empty string if no payment entry is selected.
        String Chargetype = "";
        for (int i = 0; i < paymentTypes.size(); i++) {
            PaymentType paymentType = paymentTypes.get(i);
            if (paymentType.selected) {
                Chargetype = paymentType.id;
            }
        }
        params.put("Chargetype", Chargetype);

        String payType = "";
        for (int i = 0; i < receiveTypes.size(); i++) {
            ReceiveType recieveType = receiveTypes.get(i);
            if (recieveType.selected) {
                payType = recieveType.id;
            }
        }
        params.put("PayType", payType);
        // Only the remark is URL-encoded. The amounts are sent exactly as shown, such as
        // "1234.50".
        params.put("Des", EncodeUtils.urlEncode(etRemark.getText().toString()));

        params.put("OrderAmount", etTotalMoney.getText().toString());

        params.put("PayAmount", etThisReceiveMoney.getText().toString());
        LogUtils.debug("数据", StringUtils.mapToString(params));

        AfinalHttpApi api = AfinalHttpApi.getInstance();
        // The URL comes from the base class's buildRequestUrl for the NormalPay action, and is
        // sent as a POST through the shared AfinalHttpApi instance.
        api.post(buildRequestUrl("3.7.0", false, "NormalPay", params, true), new AjaxCallBack() {
            @Override
            public void onSuccess(Object o) {
                // The cast assumes the callback delivers the response body as a String.
                handleNormalPayResult((String) o);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The dialog is dismissed on failure here and on every success path in
                // handleNormalPayResult, so it never stays open after a reply.
                loadingDialog.dismiss();
                ToastUtils.showToast(mContext, "网络连接失败，请检查网络设置后重试");
            }

            public void handleNormalPayResult(String t) {
                super.onSuccess(t);
                LogUtils.debug("数据", "支付结果" + t);
                loadingDialog.dismiss();
                // 处理返回结果
                if (StringUtils.isNullOrEmpty(t)) {
                    ToastUtils.showToast(mContext, "网络连接失败，请检查网络设置后重试");
                } else {
                    // An issuccess of "1" shows a success toast and closes the screen. Any other
                    // value shows the server's errormessage. A body that cannot be parsed falls
                    // back to the network-error toast.
                    RequestResult result = JsonParser.parse(t, RequestResult.class);
                    if (result != null) {
                        if ("1".equals(result.issuccess)) {
                            ToastUtils.showToast(mContext, "发起成功");
                            finish();
                        } else {
                            ToastUtils.showToast(mContext, result.errormessage);
                        }
                    } else {
                        ToastUtils.showToast(mContext, "网络连接失败，请检查网络设置后重试");
                    }

                }
            }
        }, Boolean.valueOf(true));
    }

    // 查询收款信息
    private void loadPayInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("OrderId", orderId);
        params.put("ZXBId", zxbId);
        // Requires userInfo to be non-null; its ebs_type is sent as the Type parameter.
        params.put("Type", userInfo.ebs_type);
        // Unlike NormalPay, this is a GET through the base class's mHttpApi, with its own version
        // string and flag.
        mHttpApi.get(buildRequestUrl("4.4.0", true, "PayInfo", params, true), new AjaxCallBack() {
            @Override
            public void onSuccess(Object o) {
                handlePayInfoResult((String) o);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastUtils.showToast(mContext, "网络连接失败，请检查网络设置后重试");
            }

            public void handlePayInfoResult(String t) {
                super.onSuccess(t);
                // An empty response body does nothing at all, and no toast is shown.
                if (!StringUtils.isNullOrEmpty(t)) {
                    LogUtils.info("数据", "获取发起收款结果PayInfo：" + t.toString());
                    PayInfoResult result = JsonParser.parse(t, PayInfoResult.class);
                    if (result != null) {
                        // Stored before checking isSuccess, so the start button can still read
                        // payId after a failed query.
                        payInfoResult = result;
                        if (result.isSuccess.equals("1")) {
                            showPayInfo(result);
                        } else {
                            ToastUtils.showToast(mContext, result.errorMessage);
                        }
                    } else {
                        ToastUtils.showToast(mContext, "网络连接失败，请检查网络设置后重试");
                    }
                }
            }
        }, Boolean.valueOf(true));
    }


    /**
     * Returns 0 for null, empty or unparsable text, and any exception is swallowed. For example,
     * "12.5" gives 12.5, while "1,000" gives 0 because Double.parseDouble rejects the comma.
     */
    private double parseAmount(String str) {
        double i = 0;
        if (!StringUtils.isNullOrEmpty(str)) {
            try {
                i = Double.parseDouble(str);
            } catch (Exception e) {

            }
        }
        return i;
    }

    /**
     * Formats to two decimals, falling back to "0.00". For example, "12.5" gives "12.50" and "abc"
     * gives "0.00".
     */
    private String formatAmount(String str) {
        String i = "0.00";
        if (!StringUtils.isNullOrEmpty(str)) {
            try {
                Double temp = Double.parseDouble(str);
                DecimalFormat df = new DecimalFormat("0.00");
                i = df.format(temp);
            } catch (Exception e) {

            }
        }
        return i;
    }

    /**
     * Model for one cell of the receive-type grid. Its flags are changed in place by the activity
     * and read by ReceiveTypeAdapter when drawing.
     */
    private class ReceiveType implements Serializable {
        public String id;
        public String name;
        public int unselectedIcon;
        public int selectedIcon;
        public boolean editable = true;// 是否可编辑
        public boolean selected = false;// 默认状态false
    }

    /**
     * 收款类型adapter
     */
    private class ReceiveTypeAdapter extends BaseListAdapter2<ReceiveType> {

        public ReceiveTypeAdapter(Context context, List<ReceiveType> values) {
            super(context, values);
        }

        /**
         * Rows are inflated once and reused through the holder kept in the view's tag. Only the
         * contents change on each bind.
         */
        @Override
        protected View getItemView(View convertView, int position) {
            ReceiveTypeViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.start_payment_receive_type_item, null);
                holder = new ReceiveTypeViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_receive_type);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_receive_type);
                holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.ll_recieve_type_item_parent);
                convertView.setTag(holder);
            } else {
                holder = (ReceiveTypeViewHolder) convertView.getTag();
            }

            ReceiveType recieveType = mValues.get(position);
            // Drawing has a side effect: the entry with id "1" is marked selected and locked every
            // time its cell is bound. No other code in this class sets a receive entry's selected
            // flag.
            if (recieveType.id.equals("1")) {
                recieveType.selected = true;
                recieveType.editable = false;
            }
            boolean isSelect = recieveType.selected;
            int selectIcon = recieveType.selectedIcon;
            int unSelectIcon = recieveType.unselectedIcon;
            String name = recieveType.name;
            // Selected cells use the selected icon and blue text; the others use the plain icon
            // and grey text.
            if (isSelect) {
                holder.iconView.setBackgroundResource(selectIcon);
                holder.nameText.setTextColor(Color.parseColor("#208de2"));
            } else {
                holder.iconView.setBackgroundResource(unSelectIcon);
                holder.nameText.setTextColor(Color.parseColor("#999999"));
            }
            holder.nameText.setText(name);

            return convertView;
        }

        class ReceiveTypeViewHolder {
            TextView nameText;
            ImageView iconView;
            LinearLayout parentLayout;
        }
    }


    /**
     * Model for one row of the payment-method list. Its id is the charge item's Value, and both
     * icons come from the permission database.
     */
    private class PaymentType implements Serializable {
        public String id;
        public String name;
        public int unselectedIcon;
        public int selectedIcon;
        public boolean editable = true;// 是否可编辑
        public boolean selected = false;// 默认状态false
    }

    /**
     * Payment rows allow a single choice. Selection and locking come from taps, showPayInfo and
     * resetPaymentState.
     */
    class PaymentTypeAdapter extends BaseListAdapter2<PaymentType> {

        public PaymentTypeAdapter(Context context, List<PaymentType> values) {
            super(context, values);
        }

        @Override
        protected View getItemView(View convertView, int position) {
            PaymentTypeViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.start_payment_pay_type_item, null);
                holder = new PaymentTypeViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_payment_type);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_payment_icon);
                holder.selectView = (ImageView) convertView.findViewById(R.id.iv_payment_select);
                holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.ll_pay_type_item_parent);
                convertView.setTag(holder);
            } else {
                holder = (PaymentTypeViewHolder) convertView.getTag();
            }

            final PaymentType paymentType = mValues.get(position);

            // A new listener is attached on every bind, so it always acts on the row now shown. It
            // loops over paymentTypes, the same list as mValues, selecting the tapped position and
            // clearing all others. Taps on locked rows are ignored.
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paymentType.editable) {
                        for (int i = 0; i < paymentTypes.size(); i++) {
                            PaymentType paymentType = paymentTypes.get(i);
                            if (position == i) {
                                paymentType.selected = true;
                            } else {
                                paymentType.selected = false;
                            }
                        }
                        notifyDataSetChanged();
                    }
                }
            });

            boolean isSelect = paymentType.selected;
            String name = paymentType.name;
            // The separate indicator image shows selection for all rows, locked or not.
            if (isSelect == true) {
                holder.selectView.setBackgroundResource(R.drawable.blue_select);
            } else {
                holder.selectView.setBackgroundResource(R.drawable.blue_un_select);
            }
            // Locked rows show the colour icon only when selected and the grey icon otherwise.
            // Tappable rows always show the colour icon, so for them only the indicator marks
            // selection.
            if (!paymentType.editable) {
                if (paymentType.selected == true) {
                    holder.iconView.setImageResource(paymentType.selectedIcon);
                    holder.nameText.setTextColor(Color.parseColor("#313232"));
                } else {
                    holder.iconView.setImageResource(paymentType.unselectedIcon);
                    holder.nameText.setTextColor(Color.parseColor("#999999"));
                }
            } else {
                holder.iconView.setImageResource(paymentType.selectedIcon);
                holder.nameText.setTextColor(Color.parseColor("#313232"));
            }
            holder.nameText.setText(name);

            return convertView;
        }


        class PaymentTypeViewHolder {
            TextView nameText;
            ImageView iconView;
            ImageView selectView;
            LinearLayout parentLayout;
        }
    }

    /*
     * 限制整数位和小数位的长度
     */
    class DecimalInputWatcher implements TextWatcher {
        private String lastText;
        private int cursorPosition;
        /**
         * The limit's word for the toast is looked up at index length minus one, so both limits
         * must be between 1 and 10 to stay inside this array.
         */
        private String chineseNumerals[] = {"一", "两", "三", "四", "五", "六", "七", "八", "九", "十"};
        private EditText editText;
        private int integerLength;
        private int decimalLength;

        public DecimalInputWatcher(EditText editText, int integerLength, int decimalLength) {
            this.editText = editText;
            this.integerLength = integerLength;
            this.decimalLength = decimalLength;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Holds the text as it was before the current edit, which is what a rejected edit
            // reverts to.
            lastText = s.toString();

        }

        public void afterTextChanged(Editable s) {

            String result = editText.getText().toString();
            // Example with limits 6 and 2: "1234567.1" breaks the integer limit, and "12.345"
            // breaks the decimal limit. A lone "." splits into zero parts and is left alone. "12."
            // splits into one part, so its decimal check is skipped.
            if (result.contains(".")) {
                if (result.split("\\.").length == 0) {

                } else {
                    if (result.split("\\.")[0].length() > integerLength) {
                        // The cursor goes one place before its current position, or to 0, and is
                        // clamped to the restored text's length. Calling setText runs this watcher
                        // again on the restored text.
                        if (editText.getSelectionStart() == 0) {
                            cursorPosition = 0;
                        } else {
                            cursorPosition = editText.getSelectionStart() - 1;
                        }
                        editText.setText(lastText);
                        editText.setSelection(Math.min(cursorPosition, editText.length()));
                        ToastUtils.showToast(mContext, "整数最多只能输入" + chineseNumerals[integerLength - 1] + "位");
                    } else if (result.split("\\.").length > 1 && result.split("\\.")[1].length() > decimalLength) {
                        if (editText.getSelectionStart() == 0) {
                            cursorPosition = 0;
                        } else {
                            cursorPosition = editText.getSelectionStart() - 1;
                        }
                        editText.setText(lastText);
                        editText.setSelection(Math.min(cursorPosition, editText.length()));
                        ToastUtils.showToast(mContext, "小数最多只能输入" + chineseNumerals[decimalLength - 1] + "位");
                    }
                }
            } else {
                // Without a dot, the whole text counts as integer digits. For example, with a
                // limit of 6, typing a seventh digit reverts the box.
                if (result.length() > integerLength) {
                    if (editText.getSelectionStart() == 0) {
                        cursorPosition = 0;
                    } else {
                        cursorPosition = editText.getSelectionStart() - 1;
                    }
                    editText.setText(lastText);
                    editText.setSelection(Math.min(cursorPosition, editText.length()));
                    ToastUtils.showToast(mContext, "整数最多只能输入" + chineseNumerals[integerLength - 1] + "位");
                }
            }

        }

    }
}
