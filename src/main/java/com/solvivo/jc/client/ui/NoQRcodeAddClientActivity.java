/*
 * Lets the user enter a customer by hand: a name, a mobile number and an optional region picked
 * from a popup. On creation it asks the presenter for the region list, which reports back through
 * the CityListCallback methods; the loaded tree is kept and handed to the picker. Text watchers on
 * the three fields enable the confirm button only while the form is complete, and the confirm
 * click validates again before sending an AddCustomer request. The back key and the header back
 * button leave at once when name and phone are empty and otherwise ask first.
 */
package com.solvivo.jc.client.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvivo.home.R;
import com.solvivo.jc.activity.BaseActivity;
import com.solvivo.jc.activity.ChoiceDialog;
import com.solvivo.jc.client.ProvinceInfo;
import com.solvivo.jc.client.callback.CityListCallback;
import com.solvivo.jc.client.presenter.CityPresenter;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.RequestBuilder;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.CityPickerPopup;
import com.solvivo.jc.widget.CustomDialog;

import java.util.HashMap;

/**
 * 手动添加页面
 */
public class NoQRcodeAddClientActivity extends BaseActivity implements ChoiceDialog.OnChoiceListener, CityListCallback, CityPickerPopup.OnCitySelectedListener {
    private LinearLayout llFrame;

    private EditText etName;
    private EditText etPhone;
    private EditText etCity;
    private RelativeLayout rlSelectCity;

    private Button btnConfirm;

    private CityPresenter cityPresenter;

        private CityPickerPopup cityPicker;
        private RequestBuilder requestBuilder;
        private Dialog loadingDialog;
        private ProvinceInfo provinceInfo;
    /**
     * These are refilled from the inputs on each confirm click, just before validation.
     */
    private String name,phone;

    /**
     * The region IDs start empty and are set only by onCitySelected; empty IDs are left out of the
     * submit request, so a customer can be sent without them.
     */
    private String provinceId = "";
    private String cityId = "";
    private String districtId = "";

    private Dialog tempDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.addkehu);
        setTitle("手动添加");
        setLeft1("返回");
        isShouldHideInput(true);
        initViews();
        bindListeners();
        // The header back button follows the same rule as the back key: leave at once if nothing
        // was typed, otherwise confirm through the give-up dialog.
        baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInputEmpty()) {
                    NoQRcodeAddClientActivity.this.finish();
                } else {
                    showGiveUpDialog();
                }
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Rapid repeat clicks are dropped before any branch runs, which also keeps confirm
            // from sending duplicate submit requests.
            if (ToastUtils2.isFastClick())
                return;

            switch (v.getId()) {

                case R.id.et_name:
                    Analytics.EventTracker.trackEvent(LogUtils.module + "-" + LogUtils.page + "-" + "添加客户", "点击","输入业主姓名");
                    break;
                case R.id.et_phone:
                    Analytics.EventTracker.trackEvent(LogUtils.module + "-" + LogUtils.page + "-" + "添加客户", "点击","输入业主电话");
                    break;
                case R.id.tv_city:
                case R.id.rl_SelectCity:
                    // The picker gets both the loaded tree and the current city text; provinceInfo
                    // stays null until onCityLoaded has run.
                    cityPicker.setData(provinceInfo,etCity.getText().toString());
                    cityPicker.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.btn_confirm:
                    Analytics.EventTracker.trackEvent(LogUtils.module + "-" + LogUtils.page + "-" + "添加客户", "点击","确定");
                    phone = etPhone.getText().toString();
                    name = etName.getText().toString();
                    // Checks run in order and stop at the first failure, so an empty name is
                    // reported before any phone problem; the city text is not checked here, only
                    // by the watchers that gate the button.
                    if(StringUtils.isEmpty(name)){
                        ToastUtils2.showToast(mContext,"请输入业主姓名");
                    }else if(StringUtils.isEmpty(phone)){
                        ToastUtils2.showToast(mContext,"请输入业主手机号");
                    }else if(!StringUtils.isMobileNumber(phone)){
                        ToastUtils2.showToast(mContext,"您输入的手机号不符合规范！");
                    }else {
                        HashMap<String,String> parameter = new HashMap<>();
                        // Values are trimmed when sent, while the checks above ran on the
                        // untrimmed text.
                        parameter.put("Mobile", etPhone.getText().toString().trim());
                        parameter.put("YzName", etName.getText().toString().trim());
                        if(!StringUtils.isEmpty(provinceId))
                        parameter.put("ProvinceID", provinceId);
                        if(!StringUtils.isEmpty(cityId))
                        parameter.put("CityID", cityId);
                        if(!StringUtils.isEmpty(districtId))
                        parameter.put("DistrictID", districtId);
                        // Progress and results come back through onSubmitStart, onSubmitSuccess
                        // and onSubmitFailed.
                        cityPresenter.submitCustomer(requestBuilder.build("v4.8", true, "AddCustomer", parameter, true));
                    }
                    break;
                default:
                    break;
            }
        }
    };



    private void bindListeners() {
        etName.setOnClickListener(clickListener);
        etPhone.setOnClickListener(clickListener);
        etCity.setOnClickListener(clickListener);
        btnConfirm.setOnClickListener(clickListener);
        rlSelectCity.setOnClickListener(clickListener);
        
        // Each of the three watchers evaluates the same condition, using its own field's new text
        // plus the other two fields: the name is non-empty, the phone is non-empty and passes
        // isMobileNumber, and the city text is non-empty. For example, with name and city filled,
        // every edit to the phone re-runs isMobileNumber on the whole text and enables the button
        // only when it passes.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (!StringUtils.isEmpty(s.toString()) && !StringUtils.isEmpty(etPhone.getText().toString()) && StringUtils.isMobileNumber(etPhone.getText().toString()) && !StringUtils.isEmpty(etCity.getText().toString())) {
                    setConfirmEnabled(true);
                } else {
                    setConfirmEnabled(false);
                }
            }
        });
                 
        etPhone.addTextChangedListener(new TextWatcher()

        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (!StringUtils.isEmpty(etName.getText().toString()) && !StringUtils.isEmpty(s.toString()) && StringUtils.isMobileNumber(s.toString()) && !StringUtils.isEmpty(etCity.getText().toString()) ) {
                    setConfirmEnabled(true);
                } else {
                    setConfirmEnabled(false);
                }
            }
        });

        etCity.addTextChangedListener(new TextWatcher()

        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (!StringUtils.isEmpty(etName.getText().toString()) && !StringUtils.isEmpty(etPhone.getText().toString()) && StringUtils.isMobileNumber(etPhone.getText().toString()) && !StringUtils.isEmpty(s.toString())) {
                    setConfirmEnabled(true);
                } else {
                    setConfirmEnabled(false);
                }
            }
        });

    }

    /**
     * 弹出返回提示框
     */
    private void showGiveUpDialog() {
        // The positive button dismisses the dialog and finishes the activity; the negative one
        // only dismisses it, leaving the input intact.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否放弃本次添加")
                .setPositiveButton("是",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                NoQRcodeAddClientActivity.this.finish();
                            }
                        })
                .setNegativeButton("否",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        customBuilder.create().show();
    }

    private void initViews() {
        // The picker, loading dialog and presenter are created before the city list request is
        // sent at the end of this method, so a callback that uses cityPicker finds it set.
        requestBuilder = RequestBuilder.getInstance();
        cityPicker = new CityPickerPopup(this, this);
        loadingDialog = ToastUtils2.createLoadingDialog(this, "提交中...");
        cityPresenter = new CityPresenter(this);
        llFrame = (LinearLayout) findViewById(R.id.ll_frame);
        etName = (EditText) findViewById(R.id.et_name);
        // The name is capped at 24 characters; the phone is capped at 11 by a length filter below.
        StringUtils.setMaxLength(etName,24);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});//11位闭阻
        etCity = (EditText) findViewById(R.id.tv_city);
        rlSelectCity = (RelativeLayout) findViewById(R.id.rl_SelectCity);

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        cityPresenter.loadCityList(requestBuilder.build("v4.8",true,"GetCityNameList",null,true));
    }


    /**
     * Clickable and enabled are toggled together, and the background swaps between the active and
     * gray drawables so the look matches the state.
     */
    private void setConfirmEnabled(boolean isclick)

    {
        if (isclick) {
            btnConfirm.setClickable(true);
            btnConfirm.setEnabled(true);
            btnConfirm.setBackgroundResource(R.drawable.btn_select_status_next);
        } else {
            btnConfirm.setClickable(false);
            btnConfirm.setEnabled(false);
            btnConfirm.setBackgroundResource(R.drawable.shape_bg_gray);
        }
    }

    /**
     * Back is consumed by returning true, so the default finish is skipped and the decision to
     * leave or ask is made here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isInputEmpty()) {
                    finish();
                } else {
                    showGiveUpDialog();
                }
                return true;
        }
        // Keys other than back are handed to the superclass for default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only name and phone count here; if both are empty, back still leaves without the dialog even
     * when a region has been picked.
     */
    private boolean isInputEmpty() {
        return StringUtils.isEmpty(etName.getText().toString()) && StringUtils.isEmpty(etPhone.getText().toString());
    }

    //实现onChoice方法
    @Override
    public void onChoice(int choice) {
        // Only choice 1 finishes the activity; any other value does nothing.
        switch (choice) {
            case 1:
                finish();
                break;

        }
    }

    @Override
    public void onCityLoadStart() {
        loadStart();
    }

    @Override
    public void onCityLoaded(ProvinceInfo info) {
        LogUtils.d("str","str"+info.toString());
        loadSuccess();
        // The tree is stored so later picker openings can pass it again together with the current
        // city text.
        provinceInfo = info;
        cityPicker.setData(info);
    }

    @Override
    public void onCityLoadFailed(String failureStr) {
        // The failure text is not shown; the base failure view gets a retry handler that sends the
        // same GetCityNameList request again.
        loadFailure(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityPresenter.loadCityList(requestBuilder.build("v4.8",true,"GetCityNameList",null,true));
            }
        });
    }

    @Override
    public void onSubmitStart() {
        // The loading dialog stays up until onSubmitSuccess or onSubmitFailed dismisses it.
        loadingDialog.show();
    }

    @Override
    public void onSubmitSuccess(RequestResult info) {
        loadingDialog.dismiss();
        ToastUtils2.showToast(mContext,"添加成功");
        finish();
    }

    @Override
    public void onSubmitFailed(String failureStr) {
        loadingDialog.dismiss();
        ToastUtils2.showToast(mContext,failureStr);
    }

    @Override
    public void onCitySelected(String name,String id1,String id2,String id3)
    {
        // Setting the text fires the city watcher, so choosing a region can enable confirm when
        // name and phone are already valid. The three IDs are stored in province, city, district
        // order for the submit request.
        etCity.setText(name);
        LogUtils.d("str","id="+id1+"--->"+id2+"--->"+id3);
        provinceId = id1;
        cityId = id2;
        districtId = id3;
    }

}
