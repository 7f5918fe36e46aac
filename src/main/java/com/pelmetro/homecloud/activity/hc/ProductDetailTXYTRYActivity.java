/*
 * Shows a product's versions and lets a verified user apply for a free trial of its trial version
 * through a bottom popup. onCreate starts two requests: one stores the server time in beginDate,
 * the other loads the versions. The load keeps the version whose name contains the trial marker in
 * productVersionTry and lists the others in versionsListNew for lv_version. The trial button
 * checks verification, then isApplyTryTask asks whether an application already exists, and if not
 * showPopupWindow opens; its button runs GetHouseAdviserPayAppTask to submit the order. beginDate,
 * productVersionTry, tryVersion and messagePopHint are the state these tasks and the popup share,
 * so the popup only works once the version load has finished.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.CompanyAuthActivity;
import com.pelmetro.homecloud.activity.PersonalAuthActivity;
import com.pelmetro.homecloud.entity.ApplyTryEntiy;
import com.pelmetro.homecloud.entity.CanBuyProductEntity;
import com.pelmetro.homecloud.entity.ProductCofigTXYTDataInfo;
import com.pelmetro.homecloud.entity.ProductCofigTXYTInfo;
import com.pelmetro.homecloud.entity.QueryResult;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.CloundCity;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.AlertDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDetailTXYTRYActivity extends BaseActivity {
    private Button btn_try,btn_buy;
    private  TextView tv_productNameIndex;
    private LinearLayout ll_buy;
    private GridView releaseGrid;
    private TermAdapter termAdapter;
    private PopupWindow window;
    private View popupView;
    private DisplayMetrics metrics;
    /**
     * Never reassigned in this class, so both amount fields of the trial order are sent as "0".
     */
    long priceS = 0;
    private Button buyButton;
    private TextView price,month,tv_num,tv_money_line,tv_productName,tv_txytry_days;
    private ImageView icon,iv_close,iv_add,iv_reduce;
    private LinearLayout ll_txy_buy_months,ll_reduce,ll_add;
    private LinearLayout outside;
    /**
     * Set only when the version request answers with code "0"; while non-empty it stops the popup
     * from opening and is shown as a toast instead.
     */
    private String messagePopHint;
    private LinearLayout rl_root;
    private ScrollView sc_body;
    private ListView lv_version;
    private VersionAdapter versionAdapter;
    /**
     * Service start date, filled from the server time by GetDateTimeAsy; it can still be null when
     * isApplyTryTask runs, while GetHouseAdviserPayAppTask fills it from the local date if it is
     * empty.
     */
    private String beginDate;
    private int selectedPopVersionPosition=0;//选中版本的位置
    /**
     * Stays null until the version list loads and contains a trial entry; showPopupWindow refuses
     * to open while it is null.
     */
    private ProductCofigTXYTDataInfo productVersionTry;//试用版本；
    /**
     * versionsList holds the full server list; versionsListNew holds only the non-trial versions,
     * used by both the page list and the popup grid.
     */
    private List<ProductCofigTXYTDataInfo> versionsListNew, versionsList;
    /**
     * Written only as a side effect of TermAdapter.getView drawing a highlighted cell, so it is
     * set only after the popup grid has rendered; it is sent as producttype.
     */
    private String tryVersion;//试用版本号；

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_product_txqk_info);
        setTitle("天下潜客");
        // One PopupWindow is reused for every showing; its size, content and listeners are applied
        // in showPopupWindow.
        window = new PopupWindow(this);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        initView();
      // The two requests run at the same time and may finish in either order, which is why later
      // tasks must cope with beginDate still being null.
      new GetDateTimeAsy().execute();
        // Creating the list after execute is still in time because onPostExecute runs on the UI
        // thread only after onCreate returns, before it calls clear() on this list.
        versionsList = new ArrayList<>();
        new GetConfigDetailsAsy().execute();
    }

    private void initView() {
        tv_productNameIndex= (TextView) findViewById(R.id.tv_productNameIndex);
        ll_buy= (LinearLayout) findViewById(R.id.ll_buy);
        sc_body= (ScrollView) findViewById(R.id.sc_body);
        lv_version= (ListView) findViewById(R.id.lv_version);
        rl_root= (LinearLayout) findViewById(R.id.rl_root);
        btn_try=(Button)findViewById(R.id.btn_try);
        btn_buy=(Button)findViewById(R.id.btn_buy);
        //弹窗内部的控件
        popupView = LayoutInflater.from(this).inflate(R.layout.layout_popup_buy_product, null);
        icon = (ImageView) popupView.findViewById(R.id.layout_popup_buy_product_icon);
        ll_txy_buy_months=(LinearLayout) popupView.findViewById(R.id.ll_txy_buy_months) ;
        ll_reduce=(LinearLayout) popupView.findViewById(R.id.ll_reduce) ;
        ll_add=(LinearLayout) popupView.findViewById(R.id.ll_add) ;
        iv_reduce=(ImageView) popupView.findViewById(R.id.iv_reduce) ;
        iv_add=(ImageView) popupView.findViewById(R.id.iv_add);
        tv_txytry_days=(TextView)popupView.findViewById(R.id.tv_txytry_days) ;
        iv_close= (ImageView) popupView.findViewById(R.id.iv_close);
        price = (TextView) popupView.findViewById(R.id.layout_popup_buy_product_price);
        releaseGrid =  (GridView)popupView.findViewById(R.id.layout_popup_buy_product_release_gridview);
        month = (TextView) popupView.findViewById(R.id.layout_popup_buy_product_months);
        tv_num = (TextView) popupView.findViewById(R.id.tv_num);
        tv_money_line = (TextView) popupView.findViewById(R.id.tv_money_line);
        tv_productName = (TextView) popupView.findViewById(R.id.tv_productName);
        buyButton = (Button)popupView.findViewById(R.id.layout_popup_buy_product_buy);
        outside = (LinearLayout)popupView.findViewById(R.id.layout_popup_buy_product_outside);
        btn_try.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
        tv_money_line.setVisibility(View.GONE);
        // Logged-in users whose roleType is not "1" lose the purchase row; when there is no user
        // info the row stays visible.
        if (mApp.getUserInfo() != null && !"1".equals(mApp.getUserInfo().roleType)) {
            ll_buy.setVisibility(View.GONE);
        }
    }

    //试用 跳转实名验证
    private void handleJump() {
        // The message stays empty when customerType is neither 1 nor 2, and then the confirm
        // button only dismisses the dialog.
        String content = "";
        if (mApp.getUserInfo().customerType==1) {
            content = "你需要进行个人认证才能体验完整功能，购买产品。";
        } else if(mApp.getUserInfo().customerType==2){
            content = "你需要进行企业认证才能体验完整功能，购买产品。";
        }
        final AlertDialog dialog = new AlertDialog( mContext);
        dialog.builder().setTitle("提示").setMsg(content).setPositiveButton("去认证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // customerType is read again at click time; both auth screens get isReturnBuy set
                // to true, and the company screen also gets the current user info as tempInfo.
                if (mApp.getUserInfo().customerType==1) {
                    startActivity(new Intent(mContext, PersonalAuthActivity.class).putExtra("isReturnBuy",true));
                } else if(mApp.getUserInfo().customerType==2){
                    startActivity(new Intent(mContext, CompanyAuthActivity.class)
                            .putExtra("tempInfo",mApp.getUserInfo()).putExtra("isReturnBuy",true));
                }
                 dialog.dismiss();
            }
        }).setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The buttons are handled only when CloundCity.isVistorAndJump returns false.
        if(!CloundCity.isVistorAndJump(this)){
            switch (v.getId()) {
                case R.id.btn_try://试用
                    // Only BStatus 3 counts as verified; any other value shows the verification
                    // prompt instead of checking for an existing application.
                    if(mApp.getUserInfo().BStatus!=3){//未通过认证时提示去认证
                        handleJump();
                    }else{
                        new isApplyTryTask().execute();//申请试用
                    }
                    break;
                case R.id.btn_buy:
                    Intent intent =new Intent(mContext,ProductDetailActivity.class);
                    intent.putExtra("category","txy");
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * 申请试用弹窗
     */
    private void showPopupWindow() {
        // The server message is checked first, so a code "0" version response blocks the popup
        // even if a trial version was loaded.
        if(!StringUtils.isNullOrEmpty(messagePopHint)){
            Utils.toast(mContext,messagePopHint);
            return;
        }else if(productVersionTry==null){
            Utils.toast(mContext,"获取套餐出错");
            return;
        }
        if (versionsListNew!=null&&versionsListNew.size()>0 ) {
            // The title joins the first non-trial version's product name with the trial version
            // name, e.g. product "P" and trial version "T" give "PT".
            tv_productName.setText(versionsListNew.get(0).productname+productVersionTry.productVersion);
        }
        // For a trial, the days label replaces the month selector and the price is fixed at "0".
        tv_txytry_days.setVisibility(View.VISIBLE);
        ll_txy_buy_months.setVisibility(View.GONE);
        buyButton.setText("申请试用");
        icon.setBackgroundResource(R.drawable.home_product_txy);
        price.setText("0");
        //gridView
        termAdapter = new TermAdapter(versionsListNew);
        releaseGrid.setAdapter(termAdapter);
        //点击外部消失
        outside.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               window.dismiss();
            }
        });
        // The order task starts before the popup closes; the task shows its own progress dialog
        // while it runs.
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               new GetHouseAdviserPayAppTask().execute();
               window.dismiss();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                window.dismiss();
            }
        });
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        // The #80 alpha byte makes the backdrop about half transparent over the page.
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80F8F8F8")));
        window.setContentView(popupView);
        window.setAnimationStyle(R.style.popupAnimationstyle);
        // Focusable and outside-touchable let a touch outside the content dismiss the popup; the
        // outside layout and close icon also dismiss it by click.
        window.setOutsideTouchable(true);
        // Anchored to the root layout at the bottom with no offset, so with MATCH_PARENT size it
        // covers the whole screen.
        window.showAtLocation(rl_root, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 获取当前时间
     */
    private class GetDateTimeAsy extends AsyncTask<String, String, QueryResult> {
        @Override
        protected QueryResult doInBackground(String... arg0) {
            QueryResult entity=null;
            try {
                //请求参数
                Map<String, String> params = new HashMap<String, String>();
                params.put("test", "0");
                //请求路径
                String url = "/System/GetDateTime";
                // On any exception the stack trace is printed and null is returned, which leaves
                // beginDate unset.
                entity = HttpApi.getQueryResultByPullXml(url, params, "sdd", QueryResult.class);
                return entity;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }
        @Override
        protected void onPostExecute(QueryResult entity) {
            super.onPostExecute(entity);
            if (entity != null) {
                // Only result "100" is accepted; the server time comes in the message field and is
                // converted by StringUtils.getStringDate.
                if ("100".equals(entity.result)) {
                    String serverTime = entity.message;
                    beginDate= StringUtils.getStringDate(serverTime);
                }
            }
        }
    }
    /**
     * 查询是否已申请试用
     */
    class isApplyTryTask extends AsyncTask<Void, Void,ApplyTryEntiy> {
        String json;
        private Dialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = Utils.showProcessDialog(mContext, "正在加载...");
        }

        @Override
        protected ApplyTryEntiy doInBackground(Void... arg0) {
            ApplyTryEntiy entity = null;
            try {
                HashMap<String,String> pairs = new HashMap<String,String>();
                Map<String, String> params = new HashMap<String, String>();
                params.put("test", "0");
                pairs.put("GroupName", "JJ");
                pairs.put("ServiceDate", beginDate);
                pairs.put("ServiceType","4");
                pairs.put("PayType","1");
                pairs.put("ProjectID",mApp.getUserInfo().customerId);
                Gson gson = new Gson();
                // pairs is serialized with Gson into the JSON string passed to HttpApi.HttpGet
                // along with the query params and headers; it is also logged.
                json = gson.toJson(pairs);
                UtilsLog.e("msg",""+json);
                String url = "/Order/JudgeIsOpenAdver";
                Map<String, String> headMap = null;
                headMap = Apn.getHeads();
                entity = (ApplyTryEntiy) HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,url, true, params, headMap, json, ApplyTryEntiy.class);
            } catch (Exception e) {
                // An exception is only logged and the task returns null, which onPostExecute
                // treats as a network error.
                UtilsLog.e("msg",e.getMessage());
            }
            return entity;
        }
        @Override
        protected void onPostExecute(ApplyTryEntiy result) {
            super.onPostExecute(result);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (result != null) {
                if (result.Result==1) {
                    // Only a Result of 1 with a Count above zero stops the flow; Count is a string
                    // parsed as a long.
                    if(Long.valueOf(result.Data.Count)>0){
                        Utils.toast(mContext,"申请试用已提交，请耐心等待销售审核");
                        return;
                    }
                }
            } else {
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
            }
            // Reached for every other outcome: Result not 1, a zero Count, or a null result after
            // the network toast.
            showPopupWindow();
        }
    }

    /**
     * 提交试用订单
     */
    class GetHouseAdviserPayAppTask extends AsyncTask<Void, Void, CanBuyProductEntity> {

        String json;
        private Dialog mDialog;

        @Override
        protected void onPreExecute() {
            mDialog = Utils.showProcessDialog(mContext, "正在加载...");
            // Runs on the UI thread before doInBackground, so the worker always sees a filled
            // beginDate, falling back to StringUtils.getStringDate1() when the server time never
            // arrived.
            if(StringUtils.isNullOrEmpty(beginDate)){
                beginDate= StringUtils.getStringDate1();
            }
            super.onPreExecute();
        }

        @Override
        protected CanBuyProductEntity doInBackground(Void... arg0) {
            CanBuyProductEntity entity = null;
            try {
                HashMap<String,String> pairs = new HashMap<String,String>();
                Map<String, String> params = new HashMap<String, String>();
                params.put("test", "0");
                pairs.put("transactionAmount", priceS+"");//交易金额 元
                pairs.put("dueAmount", priceS+"");//应付金额 元
                pairs.put("title", "购买天下潜客");//商品名
                pairs.put("subtitle", "购买天下潜客");//商品副标题
                pairs.put("subscription", "购买天下潜客");//商品描述
                pairs.put("cityname",mApp.getUserInfo().BCity);//城市
                pairs.put("groupname", "JJ");
                pairs.put("servicedatestart", beginDate);
                // The end date is derived from the start date by StringUtils.endtimeForWeek.
                pairs.put("servicedateend",  StringUtils.endtimeForWeek(beginDate) );
                pairs.put("trade_type", "90014");//销售类型
                pairs.put("biz_id", "747420180123100001");
                pairs.put("productid","51");
                pairs.put("productextraparam", "");
                pairs.put("isrecordreceipt", "1");
                pairs.put("contractnametype", "41");
                pairs.put("productcode", "JJ");
                pairs.put("buymounth","1");
                pairs.put("purchaseProductQuantity", "1");
                // Version fields are added only when a trial version was loaded, which
                // showPopupWindow already requires before its button can start this task.
                if(productVersionTry!=null){
                    pairs.put("productVersionId", productVersionTry.productVersionId);//版本ID
                    pairs.put("productPrice",productVersionTry.realprice);
                    pairs.put("producttype", tryVersion);
                }
                Gson gson = new Gson();
                json = gson.toJson(pairs);
                String url = "/order/addOrderJJYun";
                Map<String, String> headMap = null;
                headMap = Apn.getHeads();
                // Session headers are added to the common headers from Apn.getHeads, as
                // GetConfigDetailsAsy does for logged-in users.
                headMap.put("sfut",mApp.getUserInfo().getSfutCookie());
                headMap.put("sfyt", mApp.getUserInfo().getSfyt());
                entity = (CanBuyProductEntity) HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,url, true, params, headMap, json, CanBuyProductEntity.class);
            } catch (Exception e) {
                UtilsLog.e("msg",e.getMessage());
            }
            return entity;
        }

        @Override
        protected void onPostExecute(CanBuyProductEntity result) {
            super.onPostExecute(result);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (result != null) {
                // Code "1" means success and finish() closes this screen; any other code shows the
                // server's message.
                if ("1".equals(result.code)) {
                    Utils.toast(mContext, "申请试用成功");
                    finish();
                }else {
                    Utils.toast(mContext, result.message);
                }
            } else {
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
            }
        }
    }

    /**
     * 可购买套餐的详情
     */
    public class TermAdapter extends BaseAdapter {
        List<ProductCofigTXYTDataInfo> dataSource ;

        LayoutInflater mInflater;

        public TermAdapter(List<ProductCofigTXYTDataInfo> dataSource){
            this.dataSource = dataSource;
            mInflater=LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // dataSource must not be null, since size() is called without a check.
            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            return dataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled views are safe to reuse because both branches below set the background and
            // text colour, so no stale highlight survives.
            if(convertView==null){
                convertView=mInflater.inflate(R.layout.item_product_select_version, null);
            }
            TextView version= (TextView) convertView.findViewById(R.id.item_version);
            version.setText(dataSource.get(position).productVersion);
            if(StringUtils.isNullOrEmpty(dataSource.get(position).productVersion)||productVersionTry==null||StringUtils.isNullOrEmpty(productVersionTry.productVersion)||!productVersionTry.productVersion.contains(dataSource.get(position).productVersion)){
                convertView.setBackgroundResource(R.drawable.fb_recharge_unselected_background);
                version.setTextColor(Color.parseColor("#BDC3C4"));
            }else {
                convertView.setBackgroundResource(R.drawable.fb_recharge_selected_background);
                version.setTextColor(Color.parseColor("#008AFF"));
                tryVersion=dataSource.get(position).productVersion;
            }
            return convertView;
        }
    }

    /**
     * 可购买套餐的详情 链表adapter
     */
    public class VersionAdapter extends BaseAdapter {
        List<ProductCofigTXYTDataInfo> dataSource ;

        LayoutInflater mInflater;

        public VersionAdapter(List<ProductCofigTXYTDataInfo> dataSource){
            this.dataSource = dataSource;
            mInflater=LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            return dataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                convertView=mInflater.inflate(R.layout.item_product_txy, null);
            }
            TextView version= (TextView) convertView.findViewById(R.id.tv_version_name);
            TextView price= (TextView) convertView.findViewById(R.id.tv_version_price);
            version.setText(dataSource.get(position).productVersion);
            price.setText(dataSource.get(position).realprice);
            return convertView;
        }
    }

    /**
     * 可购买套餐
     */
    class GetConfigDetailsAsy extends AsyncTask<String, Void, ProductCofigTXYTInfo> {
        private Dialog mProcessDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProcessDialog == null) {
                mProcessDialog = Utils.showProcessDialog(mContext, "正在加载...");
            }
        }

        @Override
        protected ProductCofigTXYTInfo doInBackground(String... strings) {
            Map<String, String> httpParams = new HashMap<String, String>();
            httpParams.put("productId", "51");
            httpParams.put("city", CloundCity.getCity());
            Map<String, String> heads = Apn.getHeads();
            String url ;
            // Logged-in users query the plain path with session headers; without user info the
            // "back" path is used and no session headers are sent.
            if (mApp.getUserInfo() != null) {
                url = "product/findByProductAndCity";
                heads.put("sfut", mApp.getUserInfo().getSfutCookie());
                heads.put("sfyt", mApp.getUserInfo().getSfyt());
                UtilsLog.e("msg","newcode=="+mApp.getUserInfo().NewCode+";projname=="+mApp.getUserInfo().ProjName);
            }else{
                url = "product/back/findByProductAndCity";
            }
            return (ProductCofigTXYTInfo) HttpApi.HttpGet(url, httpParams, heads, ProductCofigTXYTInfo.class);
        }

        @Override
        protected void onPostExecute(ProductCofigTXYTInfo result) {
            super.onPostExecute(result);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
            if (result != null) {
                if ("1".equals(result.code)) {
                    // The old list is cleared and then replaced by result.data, which may be null
                    // or empty and is checked next.
                    versionsList.clear();
                    versionsList = result.data;
                    if(versionsList!=null&&versionsList.size()>0){
                     //试用版本单独保存，其余版本放入列表
                    versionsListNew= new ArrayList<>();
                        for (int i = 0; i <versionsList.size() ; i++) {
                            // A version whose name contains the trial marker goes to
                            // productVersionTry, a later match replacing an earlier one; every
                            // other version goes to versionsListNew.
                            if(!versionsList.get(i).productVersion.contains("试用")){
                                versionsListNew.add(versionsList.get(i));
                            }else {
                                productVersionTry=versionsList.get(i);//试用版本
                            }
                        }
                        versionAdapter = new VersionAdapter(versionsListNew);
                        lv_version.setAdapter(versionAdapter);
                        // Scrolls back to the top once the list content has changed.
                        sc_body.scrollTo(0,0);
                        // The header uses the first entry of the full list, which may be the trial
                        // entry.
                        tv_productNameIndex.setText(versionsList.get(0).productname);
                    }else{
                        Utils.toast(mContext,"获取套餐出错");
                        return;
                    }
                }else{
                    // Only code "0" is stored to block the popup later; every code other than "1"
                    // is shown as a toast.
                    if("0".equals(result.code)){
                        messagePopHint=result.message;
                    }
                    Utils.toast(mContext,result.message);
                }
            } else {
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
            }
        }
    }
}
