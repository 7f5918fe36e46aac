/*
 * Shows the signed-in user's profile page: name, avatar, verification status, a coin balance and
 * an assigned service contact, each with a tap action. onCreate binds the views and registers the
 * activity as their click listener. Each onResume reloads user fields through initData and, when
 * logged in, starts three AsyncTasks in parallel on the thread-pool executor, so their results may
 * arrive in any order. The tasks fill the shared fields data, mineData, amount, tel and name,
 * which onClick later reads to choose dialogs and to build the extras for the next screen.
 */
package com.pelmetro.homecloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.BindPhoneActivity;
import com.pelmetro.homecloud.activity.hc.MineFangWalletMiddleActivity;
import com.pelmetro.homecloud.entity.MineAccortAmountEntity;
import com.pelmetro.homecloud.entity.MineInfoEntity;
import com.pelmetro.homecloud.entity.MyAccortEntity;
import com.pelmetro.homecloud.entity.SalerTelephoneEntity;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.popupwindow.SuggestionPopWindow;
import com.pelmetro.homecloud.utils.CloundCity;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.RemoteImageView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives every click through onClick, because registerListener passes this activity as the
 * listener for each row, the avatar and the name.
 */
public class MineActivity extends BaseActivity {


    /**
     * Customer detail from MyAllAsycnTask; stays null until that request succeeds, and onClick
     * uses it both as the profile extra and as the first source of the bound phone.
     */
    MineInfoEntity data;
    RemoteImageView iv_photo;
    TextView tv_company;
    TextView tv_money;
    TextView tv_mine_money;
    TextView tv_count;
    /**
     * Last non-zero balance shown; setPasswordShow writes it back when the balance is unmasked.
     */
    String amount = "0";
    private TextView tv_service;
    private TextView tv_yue;
    RelativeLayout mRl_suggestion;//反馈建议
    String sfut;
    String sfyt;
    /**
     * Compared as the string "" + type, so a null value becomes "null" and takes the same path as
     * any value other than 1.
     */
    Long type;
    String url;
    LinearLayout rl_proof;
    RelativeLayout rl_proof_private;
    RelativeLayout rl_mycustomer;
    RelativeLayout rl_setting, mRl_balance;
    /**
     * Service phone and display name; set only by GetCustomerUserInfoInterfaceTask and read by the
     * customer-service dialog in onClick.
     */
    String tel;
    String name;
    RelativeLayout rl_order_manager;
    private RelativeLayout rl_balance, rl_point;
    RelativeLayout rl_mycustomer_private;
    RelativeLayout rl_order_manager_private;
    private TextView tv_service_private;
    ImageView iv_mine_validate;
    ImageView iv_validate_right;
    /**
     * 房天有右侧显示的正在审核中或者已认证等信息
     */
    TextView tv_confirm_private;
    private boolean isConfirmPassWordShow = false;
    /**
     * First coin record from the balance request; its createtime is copied into data before the
     * profile screen opens.
     */
    private MineAccortAmountEntity mineData;
    String keyword = "";
    String roleType = "";
    /**
     * Created on first use and then reused for later taps.
     */
    private SuggestionPopWindow sp;
    private AlertDialog mdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_kfy);
        // Must run before registerListener, which dereferences each bound view.
        initView();
        registerListener();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // With no user, these fields keep whatever values they already held, including values from
        // an earlier session.
        if (mApp.getUserInfo() != null) {
            sfut = mApp.getUserInfo().getSfutCookie();
            sfyt = mApp.getUserInfo().getSfyt();
            type = mApp.getUserInfo().customerType;
            keyword = mApp.getUserInfo().customerId;
            roleType = mApp.getUserInfo().roleType;
        }

        //房天下判断
        if ("1".equals("" + type)) {
            rl_mycustomer.setVisibility(View.GONE);
            rl_order_manager.setVisibility(View.GONE);
            rl_order_manager_private.setVisibility(View.GONE);
            rl_mycustomer_private.setVisibility(View.GONE);
        } else {
            rl_mycustomer.setVisibility(View.GONE);
            rl_order_manager.setVisibility(View.GONE);
            rl_order_manager_private.setVisibility(View.GONE);
            rl_mycustomer_private.setVisibility(View.GONE);
        }

        // Only roleType "1" keeps the order-management rows as they are; any other value hides
        // both of them.
        if ("1".equals(roleType)) {
        } else {
            rl_order_manager.setVisibility(View.GONE);
            rl_order_manager_private.setVisibility(View.GONE);
        }
        tv_yue.setText("余额");
        // Logged-out state: the name view becomes a login prompt, and the right-hand status shows
        // a hint in place of a verification state.
        if (null == mApp.getUserInfo()) {
            tv_company.setText("点击登录/注册");
            tv_confirm_private.setText("登录后可体验更多功能");
            iv_validate_right.setVisibility(View.GONE);
        }
    }

    /**
     * 注册监听器
     */
    private void registerListener() {
        // Every id registered here must have a case in onClick, and the view must already exist in
        // the layout, or the call fails.
        rl_proof.setOnClickListener(this);
        rl_mycustomer.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        rl_balance.setOnClickListener(this);
        rl_point.setOnClickListener(this);
        iv_photo.setOnClickListener(this);

        rl_order_manager.setOnClickListener(this);
        rl_mycustomer.setOnClickListener(this);

        rl_order_manager_private.setOnClickListener(this);
        rl_mycustomer_private.setOnClickListener(this);

        tv_company.setOnClickListener(this);
        mRl_suggestion.setOnClickListener(this);
        mRl_balance.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // When isVistorAndJump returns true the click is dropped entirely, so visitors reach none
        // of the cases below.
        if (!(CloundCity.isVistorAndJump(MineActivity.this))) {
            Intent intent = new Intent();
            // The base handler runs before the switch for each accepted click.
            super.onClick(view);
            switch (view.getId()) {
                case R.id.tv_company:
                case R.id.iv_photo:
                    // Does nothing until the customer detail has loaded, since the profile screen
                    // needs it as its "info" extra.
                    if (null != data){
                        if (null != mineData){
                            data.createtime = mineData.createtime;
                        }
                        intent.setClass(this, MineInfoActivity.class);
                        intent.putExtra("info", data);
                        startActivity(intent);
                    }
                    break;
                case R.id.rl_proof:
                    // Checks the phone from the loaded detail first and falls back to the login
                    // record; an empty number opens the bind-phone prompt in place of
                    // verification.
                    if (StringUtils.isNullOrEmpty(data != null ? data.passportMobile : mApp.getUserInfo().PassportPhone)) {
                        showDialog();
                    } else {
                        // With type null or anything other than 1, company verification opens, and
                        // BStatus 3 passes "from"="mine" in place of the user record. With type 1,
                        // BStatus 3 opens the confirmed-info screen and any other status opens
                        // personal verification.
                        if (!"1".equals("" + type)) {
                            if (mApp.getUserInfo().BStatus == 3) {
                                startActivity(new Intent(this, CompanyAuthActivity.class).putExtra("from", "mine"));
                            } else {
                                startActivity(new Intent(this, CompanyAuthActivity.class).putExtra("tempInfo", mApp.getUserInfo()));
                            }
                        } else {
                            if (mApp.getUserInfo().BStatus == 3) {
                                intent.setClass(this, ConfirmInfoActivity.class);
                                startActivity(intent);
                            } else {
                                // 个人认证跳转
                                startActivity(new Intent(this, PersonalAuthActivity.class));
                            }
                        }
                    }
                    break;
                case R.id.rl_mycustomer_private:
                case R.id.rl_mycustomer:
                    // Both values come from the saler task; before that task finishes, the dialog
                    // shows the "cannot get phone" message.
                    if (!StringUtils.isNullOrEmpty(tel) && !StringUtils.isNullOrEmpty(name)) {
                        final String telStr;
                        // A number with a dash, such as the fallback, gets a hotline label; any
                        // other number is shown bare.
                        if (tel.contains("-")) {
                            telStr = "服务热线：" + tel;
                        } else {
                            telStr = "" + tel;
                        }
                        // Uses the app's own AlertDialog view class, not the support-library
                        // dialog used by showDialog.
                        final com.pelmetro.homecloud.view.AlertDialog alertDialog = new com.pelmetro.homecloud.view.AlertDialog(MineActivity.this);
                        alertDialog.builder().setTitle("" + name).setMsg(telStr)
                                .setNegativeButton("取消", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                }).setPositiveButton("呼叫", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // ACTION_DIAL opens the dialer with the number, which needs no
                                // call-phone permission.
                                Uri uri = Uri.parse("tel:" + tel);
                                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                intent.setAction(Intent.ACTION_DIAL);
                                startActivity(intent);

                            }
                        });
                        alertDialog.show();
                    } else {
                        // Offers only a cancel button, so the user cannot start a call from this
                        // dialog.
                        final com.pelmetro.homecloud.view.AlertDialog alertDialog = new com.pelmetro.homecloud.view.AlertDialog(MineActivity.this);
                        alertDialog.builder().setTitle("无法获取到电话")
                                .setNegativeButton("取消", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });

                        alertDialog.show();
                    }
                    break;
                case R.id.rl_setting:
                    intent.setClass(this, SettingActivity.class);
                    startActivity(intent);
                    break;
                // The balance row bound as mRl_balance reaches this case; rl_balance and rl_point
                // are registered too but fall through to default.
                case R.id.rl_balance_new:
                    intent.setClass(this, MineFangWalletMiddleActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_order_manager:
                case R.id.rl_order_manager_private:
                    intent.setClass(this, OrderManagementActivity.class);
                    // Tells the order screen it was opened from this page.
                    intent.putExtra("isMine", true);
                    startActivity(intent);
                    break;

                case R.id.rl_suggestion:
                    // Lazy creation keeps one popup across taps.
                    if (sp == null) {
                        sp = new SuggestionPopWindow(this);
                    }
                    sp.show();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 设置密码是否可见
     */
    private void setPasswordShow(boolean isFlag, TextView et, ImageView im) {
        // True shows the balance in both views; false masks only tv_money. The mask string
        // "******" is the value the balance task checks before writing.
        if (isFlag) {
            im.setImageResource(R.drawable.openimg);
            tv_money.setText(amount);
            tv_mine_money.setText(amount);
        } else {
            im.setImageResource(R.drawable.closeimg);
            tv_money.setText("******");
        }
        // Requests a redraw of the passed view from any thread.
        et.postInvalidate();
    }

    /**
     * Every view id used here must exist in activity_mine_kfy, or the cast or a later call fails
     * on null.
     */
    private void initView() {
        iv_photo = (RemoteImageView) findViewById(R.id.iv_photo);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_mine_money = (TextView) findViewById(R.id.tv_mine_money);

        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_service = (TextView) findViewById(R.id.tv_service);

        tv_yue = (TextView) findViewById(R.id.tv_yue);
        /**
         * 认证
         */
        rl_proof = (LinearLayout) findViewById(R.id.rl_proof);
        rl_order_manager = (RelativeLayout) findViewById(R.id.rl_order_manager);
        rl_mycustomer = (RelativeLayout) findViewById(R.id.rl_mycustomer);
        rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
        rl_balance = (RelativeLayout) findViewById(R.id.rl_balance);
        rl_point = (RelativeLayout) findViewById(R.id.rl_point);
        mRl_balance = (RelativeLayout) findViewById(R.id.rl_balance_new);
        iv_mine_validate = (ImageView) findViewById(R.id.iv_mine_validate);
        iv_validate_right = (ImageView) findViewById(R.id.iv_validate_right);
        rl_mycustomer_private = (RelativeLayout) findViewById(R.id.rl_mycustomer_private);
        rl_order_manager_private = (RelativeLayout) findViewById(R.id.rl_order_manager_private);
        mRl_suggestion = (RelativeLayout) findViewById(R.id.rl_suggestion);

        tv_service_private = (TextView) findViewById(R.id.tv_service_private);
        /**
         * 房天下右侧信息
         */
        tv_confirm_private = (TextView) findViewById(R.id.tv_confirm_private);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Built on mContext; the positive button closes the dialog before starting the phone-binding
     * screen.
     */
    private void showDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle("绑定手机号")
                .setMessage("您还未绑定手机号，请绑定手机号")
                .setPositiveButton("绑定手机号",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(
                                        MineActivity.this,
                                        BindPhoneActivity.class);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                            }
                        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so that a login, logout or profile change on another screen shows
        // up when the user returns.
        initData();
        // Each task reads mApp.getUserInfo() on a background thread, so they start only when a
        // user exists.
        if (null != mApp.getUserInfo()) {
            new GetShowWordsInterfaceTask()
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new MyAllAsycnTask()
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetCustomerUserInfoInterfaceTask()
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * 沉浸式样式
         */
        setBarStatus(false, 0xff0875E7);
    }


    /**
     * Fetches the coin summary and writes it to both balance views, never over a masked balance.
     */
    class GetShowWordsInterfaceTask extends
            AsyncTask<Void, Void, MyAccortEntity> {
        @Override
        protected MyAccortEntity doInBackground(Void... params) {
            Map<String, String> map = new HashMap<>();
            // The same sfyt value is sent as a query parameter and again as a header.
            map.put("sfyt", mApp.getUserInfo().getSfyt());
            // Starts from the shared Apn headers and adds the two session tokens.
            Map<String, String> head = Apn.getHeads();
            head.put("sfut", mApp.getUserInfo().getSfutCookie());
            head.put("sfyt", mApp.getUserInfo().getSfyt());
            MyAccortEntity entity;
            // Any network or parsing exception becomes a null result, which onPostExecute treats
            // as a zero balance.
            try {
                entity = HttpApi
                        .HttpGet("fangcoin/getfangcoininfo", map, head,
                                MyAccortEntity.class);

            } catch (Exception e) {
                e.printStackTrace();
                entity = null;
            }
            return entity;
        }

        @Override
        protected void onPostExecute(MyAccortEntity entity) {
            super.onPostExecute(entity);
            // Missing response, data or records show "0" unless the balance is masked. For
            // example, an empty list leaves "******" as it is but turns "12" into "0".
            if (entity == null || entity.data == null || entity.data.fangcoinCollectInfos == null || entity.data.fangcoinCollectInfos.size() <= 0) {
                if (!"******".equals(tv_money.getText().toString())) {
                    tv_money.setText("0");
                    tv_mine_money.setText("0");
                }
                return;
            }

            // Stored before the quantity check so that createtime is still there for the profile
            // screen when the quantity is empty.
            mineData = entity.data.fangcoinCollectInfos.get(0);
            
            if (StringUtils.isNullOrEmpty(entity.data.fangcoinCollectInfos.get(0).totalQuantity)) {
                if (!"******".equals(tv_money.getText().toString())) {
                    tv_money.setText("0");
                    tv_mine_money.setText("0");
                }
                return;
            }

            String totalAmount = entity.data.fangcoinCollectInfos.get(0).totalQuantity;
            // While masked, the new total is dropped and amount keeps its previous value.
            if ("******".equals(tv_money.getText().toString())) {
                return;
            }

            // Both "0" and "0.00" are shown as "0"; other values, for example "15.50", pass
            // through unchanged.
            if ("0".equals(totalAmount) || "0.00".equals(totalAmount)) {
                tv_money.setText("0");
                tv_mine_money.setText("0");
                return;
            }

            amount = totalAmount;
            tv_money.setText(amount);
            tv_mine_money.setText(amount);
        }
    }

    /**
     * Loads the customer detail that sets the display name, avatar and verification status.
     */
    class MyAllAsycnTask extends AsyncTask<String, String, MyAccortEntity> {

        @Override
        protected MyAccortEntity doInBackground(String... params) {

            Map<String, String> map = new HashMap<>();
            map.put("test", "0");
            Map<String, String> head = Apn.getHeads();
            // Tokens are added only for a logged-in user, though onResume already starts the task
            // only in that case.
            if (null != mApp.getUserInfo()) {
                head.put("sfut", mApp.getUserInfo().getSfutCookie());
                head.put("sfyt", mApp.getUserInfo().getSfyt());
            }
            MyAccortEntity entity;
            try {
                entity = HttpApi.HttpGet(
                        "customer/customerDetail", map, head,
                        MyAccortEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
                entity = null;
            }
            return entity;

        }

        @Override
        protected void onPostExecute(MyAccortEntity manageaccountEntity) {
            super.onPostExecute(manageaccountEntity);
            // A null result, after a network failure, leaves the current views unchanged; a code
            // other than "1" shows the server message as a toast.
            if (manageaccountEntity != null) {
                if ("1".equals(manageaccountEntity.code)) {
                    data = manageaccountEntity.data;
                    // The server name appears only when authStatus is "3"; otherwise the passport
                    // user name is shown, or "--" with no user.
                    if (!StringUtils.isNullOrEmpty(data.name) && "3".equals(data.authStatus)) {
                        tv_company.setText(data.name);
                    } else if (SolviVoApplication.getSelf().getUserInfo() != null) {
                        tv_company.setText(SolviVoApplication.getSelf().getUserInfo().getPassportUserName());
                    } else {
                        tv_company.setText("--");
                    }
                    // Avatar order: the profile URL, then the passport avatar, then the bundled
                    // default image, which is also the placeholder while loading.
                    if (!StringUtils.isNullOrEmpty(data.profileUrl)) {
                        String url = data.profileUrl;
                        iv_photo.setImage(url, R.drawable.welcome_icon_person, true);

                    } else {
                        if (mApp.getUserInfo() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo().PassportAvartar)) {
                            String url = mApp.getUserInfo().PassportAvartar;
                            iv_photo.setImage(url, R.drawable.welcome_icon_person, true);

                        } else {
                            iv_photo.setImageResource(R.drawable.welcome_icon_person);
                        }

                    }
                    // String.valueOf turns null into "null", so it is the second test that screens
                    // out a null or empty status.
                    if (!StringUtils.isNullOrEmpty(String.valueOf(data.authStatus)) && !StringUtils.isNullOrEmpty(data.authStatus)) {
                        String text = data.authStatus;
                        // "3" shows verified and hides the arrow, "1" shows pending, and "0" or
                        // "2" show unverified. Any other value hides the label.
                        if ("3".equals(text)) {
                            tv_confirm_private.setText("已认证");
                            iv_mine_validate.setImageResource(R.drawable.icon_mine_validated);
                            iv_validate_right.setVisibility(View.GONE);
                        } else if ("2".equals(text)) {
                            tv_confirm_private.setText("未认证");
                        } else if ("1".equals(text)) {
                            tv_confirm_private.setText("审核中");
                        } else if ("0".equals(text)) {
                            tv_confirm_private.setText("未认证");
                        } else {
                            tv_confirm_private.setVisibility(View.GONE);
                        }

                    } else {
                        tv_confirm_private.setVisibility(View.GONE);
                    }

                } else {
                    Utils.toast(mContext, manageaccountEntity.message);
                }

            }
        }

    }

    /**
     * Gets the customer's assigned service contact and stores its phone and name for the contact
     * dialog.
     */
    class GetCustomerUserInfoInterfaceTask extends
            AsyncTask<Void, Void, SalerTelephoneEntity> {
        String json;
        String str;

        @Override
        protected SalerTelephoneEntity doInBackground(Void... params) {

            // The verify code is the MD5 of "bids=", then the customer id, then the current date
            // string from getStringDate2, then the fixed suffix, so it changes with that date.
            str = StringUtils.getMD5Str("bids="
                    + mApp.getUserInfo().customerId
                    + StringUtils.getStringDate2()
                    + "YOUR_VERIFY_SALT");
            HashMap<String, String> map = new HashMap<String, String>();

            map.put("test", "0");
            Map<String, String> values = new HashMap<>();
            // The same customer id goes into the JSON body beside its verify code.
            values.put("bids",
                    mApp.getUserInfo().customerId);
            values.put("verifyCode", str);
            json = new Gson().toJson(values);
            // A fresh map holds only the two tokens here, not the shared Apn headers the other
            // tasks use.
            Map<String, String> head = new HashMap<>();
            head.put("sfut", mApp.getUserInfo().getSfutCookie());
            head.put("sfyt", mApp.getUserInfo().sfyt);

            SalerTelephoneEntity entity;
            try {
                // This overload takes an explicit host, path, flag, query map, headers and JSON
                // body.
                entity = HttpApi
                        .HttpGet(UtilsLog
                                        .HTTP_HOST_XF, "User/GetAgentSalers",
                                true, map, head, json,
                                SalerTelephoneEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
                entity = null;
            }
            return entity;

        }

        @Override
        protected void onPostExecute(SalerTelephoneEntity customerUserInfoEntity) {
            super.onPostExecute(customerUserInfoEntity);
            // Every failure path, whether a null result, Success not 1, no salers or an empty
            // mobile, sets the same fallback number and label and shows the number.
            if (customerUserInfoEntity != null) {
                if (customerUserInfoEntity.Success == 1) {
                    if (customerUserInfoEntity.getSalers().size() >= 1) {
                        SalerTelephoneEntity.Data saler = customerUserInfoEntity.getSalers().get(0);
                        tel = saler.Mobile;
                        name = saler.SalerServiceName;
                        // A saler without a mobile number counts as a failure, so the fallback
                        // replaces both tel and name.
                        if (StringUtils.isNullOrEmpty(tel)) {
                            tel = "400-000-0000";
                            name = "客服电话";
                            tv_service.setText(tel);
                            tv_service_private.setText(tel);
                        } else {
                            // When the name contains the fixed phrase, the views show the number
                            // and not the name; any other name, or an empty one, is shown as the
                            // name.
                            if (!StringUtils.isNullOrEmpty(name) && name.contains("房天下专属客户经理")) {
                                tv_service.setText(tel);
                                tv_service_private.setText(tel);
                            } else {
                                tv_service.setText(name);
                                tv_service_private.setText(name);
                            }
                        }
                    } else {
                        // An empty saler list uses the same fallback as a failed request.
                        tel = "400-000-0000";
                        name = "客服电话";
                        tv_service.setText(tel);
                        tv_service_private.setText(tel);
                    }
                } else {
                    tel = "400-000-0000";
                    name = "客服电话";
                    tv_service.setText(tel);
                    tv_service_private.setText(tel);
                }
            } else {
                tel = "400-000-0000";
                name = "客服电话";
                tv_service.setText(tel);
                tv_service_private.setText(tel);
            }
        }
    }
}
