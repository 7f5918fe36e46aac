/*
 * Lets a user configure and buy a product package: they pick a version, category, city and month
 * count, see the discounted price, then place an order and move on to payment. initData reads the
 * version data passed in the Intent, fills the price fields through setVersionData, and starts
 * parallel loads of cities and categories; the category load selects the first category and then
 * queries the open time. buyResonStr gates buying: the buy button sends a request only while it is
 * null, and it becomes null only when GetOpenTimeAsy receives an open time. A buy runs
 * GetCheckAsy, whose returned id feeds GetPopupBuyAsy, which builds the order and opens
 * OrderPaymentActivity. Month count, prices and start date are read back from the text views, so
 * those views hold the current state.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.CompanyAuthActivity;
import com.pelmetro.homecloud.activity.PersonalAuthActivity;
import com.pelmetro.homecloud.entity.BuyProductDetailsEntity;
import com.pelmetro.homecloud.entity.BuyProductDetailsJsonEntity;
import com.pelmetro.homecloud.entity.CreateProductOderEntity;
import com.pelmetro.homecloud.entity.JcbBuyProductCityInfo;
import com.pelmetro.homecloud.entity.JcbSelectTypeDataInfo;
import com.pelmetro.homecloud.entity.JcbSelectTypeEntity;
import com.pelmetro.homecloud.entity.OrderOpenTimeInfo;
import com.pelmetro.homecloud.entity.ProductOderBean;
import com.pelmetro.homecloud.entity.ProductTXYTBugBtnInfo;
import com.pelmetro.homecloud.entity.ProductVersionInfo;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.DoubleUtil;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.AlertDialog;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JcbProductBugActivity extends BaseActivity {
    private ImageView layout_popup_buy_product_icon;
    private TextView layout_popup_buy_product_price, layout_popup_buy_product_price_dis;
    private TextView tv_productName;
    private LinearLayout ll_reduce, ll_add;
    private ImageView iv_reduce, iv_add;
    private RelativeLayout rl_product_detail_type, rl_product_detail_city;
    private TextView tv_product_detail_type, tv_product_detail_city;
    private TextView tv_time;
    private Button layout_popup_buy_product_buy;
    private TextView tv_num;

    private GridView gv_version;
    private VersionAdapter versionAdapter;
    /**
     * Index into subversionList. It comes from the launching Intent and is replaced by grid
     * clicks. setVersionData reads version fields only while the index is below the list size.
     */
    private int selectedVersionPosition = 0;

    /**
     * One dialog shared by several tasks. A task's onPreExecute creates a new dialog only when
     * none is showing, and dismissing that dialog cancels the task that created it.
     */
    private Dialog mProcessDialog;

    /**
     * Scratch copy of tv_num's value while a plus or minus click is handled.
     */
    int months = 0;
    /**
     * Number of package periods, taken as the month count divided by the package length with
     * integer division. For example, 7 months with a 3-month package gives 2. It is sent as
     * priceTimes in the order.
     */
    int clickMonthNum = 1;
    /**
     * Undiscounted total, equal to the package price times clickMonthNum. setPrice applies the
     * discount to it.
     */
    double priceS = 0;

    /**
     * Filled in place by GetSelectTypeAsy and passed to the category picker. selectTypePosition
     * indexes the entry the picker returned.
     */
    private List<JcbSelectTypeDataInfo> typeList=new ArrayList<>();
    private int selectTypePosition=0;

    /**
     * Starts as the user's BCity, or a fixed default when that is empty, and is replaced by the
     * city picker's result. The open-time request and the order read this field.
     */
    private String selectCity="";
    private String typeName="";

    /**
     * Replaced in initData by the Intent extra "dataInfo", which may be null; setVersionData then
     * skips all version parsing.
     */
    private ProductVersionInfo.DataBean dataInfo=new ProductVersionInfo.DataBean();
    private ProductVersionInfo.DataBean.ProductInfoBean productInfo=new ProductVersionInfo.DataBean.ProductInfoBean();
    private List<ProductVersionInfo.DataBean.VersionListBeanX> versionList=new ArrayList<>();
    private List<ProductVersionInfo.DataBean.VersionListBeanX.VersionListBean> subversionList=new ArrayList<>();
    private List<JcbBuyProductCityInfo.DataBean> cityLists = new ArrayList<>();

    /**
     * Defaults used when the product or package leaves a value empty. Every month and price string
     * here is later parsed as a number, so each must stay numeric text. buyResonStr starts
     * non-null so buying stays blocked until an open time arrives, and typeid stays null until
     * categories load.
     */
    private String month_avrStr="1",month_defStr="1",month_startStr="1",
            month_spaceStr="1",month_endStr="12",
            realPriceStr="0",saleStr="0",
            productNameStr="天下优推",
            versionId=null,versionName=null,buyResonStr="暂无开通时间",typeid=null;

    /**
     * This and the following order beans are all recreated at the start of every GetPopupBuyAsy
     * run.
     */
    private CreateProductOderEntity createOderInfo;
    private CreateProductOderEntity.BatchInfoVOBean batchInfoVOBean;
    private CreateProductOderEntity.OrderInfoVOBean orderInfoVOBean;
    private CreateProductOderEntity.OrderExtInfoVOBean orderExtInfoVOBean;
    private BuyProductDetailsJsonEntity extraParamJsonEntity;
    private BuyProductDetailsEntity buyJsonEntity;
    private BuyProductDetailsEntity.ProductExtraParamBean productExtraParam;
    private BuyProductDetailsEntity.ProductExtraParamBean.PackagedetailBean packagedetailBean;
    private CreateProductOderEntity.OrderDetailVOListBean

    orderDetailVOListBean;
    private RelativeLayout rl_select_txy;

    /**
     * False on the first setVersionData call, so the grid adapter is built once. A grid click sets
     * it true so later calls keep the existing adapter and only reread the selected version.
     */
    private boolean isChange=false;
    /**
     * Reused list that is cleared before each order, so it holds exactly one detail entry when
     * sent.
     */
    private List<com.pelmetro.homecloud.entity.CreateProductOderEntity.OrderDetailVOListBean> orderDetailVOList= new
            ArrayList<>();
    /**
     * Package id of the selected version. GetPopupBuyAsy parses it with Integer.parseInt, so a
     * null value makes the order task throw, catch, and report a network error.
     */
    private String packageid=null;
    /**
     * Id returned by a successful GetCheckAsy and copied into the order's batch info. It stays "0"
     * until a check succeeds.
     */
    private String bizUniqueID="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_product_detail_jcb_bug);
        setTitle("");
        // Views must be bound before initData, which writes to them. Listeners are attached last,
        // once the data fields hold their defaults.
        initView();
        initData();
        registerListener();
    }

    private void initView() {
        layout_popup_buy_product_icon = (ImageView) findViewById(R.id.layout_popup_buy_product_icon);
        layout_popup_buy_product_price = (TextView) findViewById(R.id.layout_popup_buy_product_price);
        layout_popup_buy_product_price_dis = (TextView) findViewById(R.id.layout_popup_buy_product_price_dis);
        tv_productName = (TextView) findViewById(R.id.tv_productName);
        ll_reduce = (LinearLayout) findViewById(R.id.ll_reduce);
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        iv_reduce = (ImageView) findViewById(R.id.iv_reduce);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        rl_product_detail_type = (RelativeLayout) findViewById(R.id.rl_product_detail_type);
        rl_product_detail_city = (RelativeLayout) findViewById(R.id.rl_product_detail_city);
        tv_product_detail_type = (TextView) findViewById(R.id.tv_product_detail_type);
        tv_product_detail_city = (TextView) findViewById(R.id.tv_product_detail_city);
        tv_time = (TextView) findViewById(R.id.tv_time);
        layout_popup_buy_product_buy = (Button) findViewById(R.id.layout_popup_buy_product_buy);
        tv_num = (TextView) findViewById(R.id.tv_num);
        gv_version = (GridView) findViewById(R.id.gv_version);
        // The version grid uses two columns. setHeight sizes the grid by dividing the item count
        // by 2, so the computed height matches the number of rows actually drawn.
        gv_version.setNumColumns(2);
        rl_select_txy=(RelativeLayout)findViewById(R.id.rl_select_txy);
    }

    private void initData() {
        // Falls back to a fixed city name when the user has no BCity.
        if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity))
            selectCity=mApp.getUserInfo().BCity;
        else
            selectCity="北京";
        tv_product_detail_city.setText(selectCity);

        layout_popup_buy_product_icon.setBackgroundResource(R.drawable.home_product_jcb);
        // A missing extra leaves position 0, the first version.
        selectedVersionPosition = getIntent().getIntExtra("selectedVersionPosition", 0);
        dataInfo= (ProductVersionInfo.DataBean) getIntent().getSerializableExtra("dataInfo");

        // Runs synchronously so prices are shown before any network result arrives.
        setVersionData();

        // executeOnExecutor lets the city and category loads run in parallel instead of queuing on
        // execute()'s serial executor, so their completion order is not fixed.
        new GetSelectCityAsy().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetSelectTypeAsy().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Derives the displayed version, month settings and price from dataInfo. Only the sub-list of
     * the first versionList entry is used. Empty product fields fall back to defaults, and an end
     * of 30 replaces the field default of 12 when productInfo exists. The method ends by resetting
     * tv_num to the default month count and recomputing the price, so a version change resets the
     * month count.
     */
    private void setVersionData(){
        if (dataInfo!=null){
            productInfo= dataInfo.productInfo;
            if (productInfo!=null){
                productNameStr=productInfo.productshowname;
                if (StringUtils.isNullOrEmpty(productInfo.def))
                    month_defStr="1";
                else
                    month_defStr=productInfo.def;

                if (StringUtils.isNullOrEmpty(productInfo.start))
                    month_startStr="1";
                else
                    month_startStr=productInfo.start;

                if (StringUtils.isNullOrEmpty(productInfo.space))
                    month_spaceStr="1";
                else
                    month_spaceStr=productInfo.space;

                if (StringUtils.isNullOrEmpty(productInfo.end))
                    month_endStr="30";
                else
                    month_endStr=productInfo.end;
            }

            if (dataInfo.versionList!=null&&dataInfo.versionList.size()>0) {
                versionList = dataInfo.versionList;
                if (versionList.get(0) != null && versionList.get(0).versionList != null
                        && versionList.get(0).versionList.size() > 0) {
                    subversionList = versionList.get(0).versionList;
                    // When the index is out of range, versionId, versionName and the package
                    // values keep their previous contents, which may still be null on the first
                    // call.
                    if (subversionList.size() > selectedVersionPosition) {

                        if (!isChange) {
                            // With a single version the selector row is hidden and no adapter is
                            // created, so the grid never receives clicks.
                            if (subversionList.size() == 1) {
                                rl_select_txy.setVisibility(View.GONE);
                            } else {
                                rl_select_txy.setVisibility(View.VISIBLE);
                                versionAdapter = new VersionAdapter(subversionList);
                                versionAdapter.setSelectedItem(selectedVersionPosition);
                                // setHeight reads versionAdapter, so the adapter must be created
                                // before it is called.
                                setHeight();
                                gv_version.setAdapter(versionAdapter);
                            }
                        }

                        // These values are sent as productid in the open-time and check requests
                        // and as productVersion in the order.
                        versionId = subversionList.get(selectedVersionPosition).versionId;
                        versionName = subversionList.get(selectedVersionPosition).versionName;
                        // Without packageInfo, packageid and the price and discount strings keep
                        // their previous values.
                        if (subversionList.get(selectedVersionPosition).packageInfo != null) {
                            packageid = subversionList.get(selectedVersionPosition).packageInfo.id;
                            if (StringUtils.isNullOrEmpty(subversionList.get(selectedVersionPosition).packageInfo
                                    .months))
                                month_avrStr = "1";
                            else
                                month_avrStr = subversionList.get(selectedVersionPosition).packageInfo.months;

                            // Only the first discount entry is used. saleStr is "1" (full price)
                            // if the list is empty, and the check further down turns an
                            // empty value into "0".
                            if (subversionList.get(selectedVersionPosition)
                                    .packageInfo.discountList != null && subversionList.get(selectedVersionPosition)
                                    .packageInfo.discountList.size() > 0)
                                saleStr = subversionList.get(selectedVersionPosition).packageInfo.discountList.get(0)
                                        .discount;
                            else
                                saleStr = "1";

                            if (StringUtils.isNullOrEmpty(subversionList.get(selectedVersionPosition).packageInfo.price))
                                realPriceStr = "0";
                            else
                                realPriceStr = subversionList.get(selectedVersionPosition).packageInfo.price;

                            if (StringUtils.isNullOrEmpty(saleStr))
                                saleStr = "0";
                        }

                    }
                }
            }

        }

        // Shows the selected version's name, which may be null when no version was read.
        tv_productName.setText(versionName);

        tv_num.setText(month_defStr);

        // Example: a default of "6" with a 3-month package gives clickMonthNum 2, and a price of
        // "100" gives priceS 200.0. A month_avrStr of "0" would throw ArithmeticException here,
        // outside the try below.
        clickMonthNum= Integer.parseInt(tv_num.getText().toString())/ Integer.parseInt(month_avrStr);
        priceS= Double.parseDouble(realPriceStr)*clickMonthNum;
        // Only setPrice is guarded. If saleStr is not numeric, Double.valueOf throws and the plain
        // undiscounted price is shown with no strikethrough line.
        try{
            setPrice(priceS);
        }catch (Exception e){
            layout_popup_buy_product_price.setText(priceS+"");
        }
    }

    /**
     * Shows price struck through as the original and price times saleStr as the payable amount.
     * For example, 200.0 with a saleStr of "0.8" shows "200.0" struck and "160.0". The order tasks
     * parse both texts back as doubles: the struck one as countAmount, the other as realityAmount
     * and payment price.
     */
    private void setPrice(double price){
        double disprice=DoubleUtil.mul(price,Double.valueOf(saleStr));
        // Concatenating a double gives text like "200.0", which Double.parseDouble accepts later.
        String text = ""+price;
        SpannableString spannable = new SpannableString(text);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        spannable.setSpan(strikethroughSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        layout_popup_buy_product_price_dis.setText(spannable);
        layout_popup_buy_product_price.setText(disprice+"");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two picker screens are told apart by resultCode, since both are started with request
        // code 100. Any other result code changes nothing.
        switch (resultCode) {
            case 1:
                selectTypePosition=data.getIntExtra("selectTypePosition",0);
                typeName=typeList.get(selectTypePosition).productnameString;
                tv_product_detail_type.setText(typeName);
                typeid=typeList.get(selectTypePosition).productcategoryid;
                // The open time depends on category, city and version, so it is queried again
                // after each change.
                new GetOpenTimeAsy().execute();
                break;
            case 2:
                selectCity=data.getStringExtra("selectCity");
                tv_product_detail_city.setText(selectCity);
                new GetOpenTimeAsy().execute();
                break;
        }
    }

    private void registerListener() {
        layout_popup_buy_product_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests are made only for BStatus 3. Otherwise customerType 1 or 2 leads to the
                // matching verification prompt, and any other value does nothing.
                if (mApp.getUserInfo().BStatus == 3) {
                    // A non-empty buyResonStr means no open time is set yet or the last open-time
                    // query blocked buying. Its reason is shown again and no request is made.
                    if (StringUtils.isNullOrEmpty(buyResonStr))
                        new GetCheckAsy().execute();
                    else
                        Utils.toast(mContext, buyResonStr);

                } else if (mApp.getUserInfo().customerType == 1) {
                    final AlertDialog dialog = new AlertDialog(JcbProductBugActivity.this);
                    dialog.builder().setTitle("提示").setMsg("您需要进行个人认证才能体验完整功能，购买产品。").setPositiveButton
                            ("去认证", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isReturnBuy is passed to the verification screen together with the
                            // start Intent.
                            startActivity(new Intent(JcbProductBugActivity.this, PersonalAuthActivity.class).putExtra
                                    ("isReturnBuy", true));
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (mApp.getUserInfo().customerType == 2) {
                    final AlertDialog dialog = new AlertDialog(JcbProductBugActivity.this);
                    dialog.builder().setTitle("提示").setMsg("您需要进行企业认证才能体验完整功能，购买产品。").setPositiveButton
                            ("去认证", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The company screen also receives the current user info as tempInfo.
                            startActivity(new Intent(JcbProductBugActivity.this, CompanyAuthActivity.class).putExtra
                                            ("tempInfo", mApp.getUserInfo())
                                    .putExtra("isReturnBuy", true));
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
            }
        });

        rl_product_detail_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(JcbProductBugActivity.this,JcbSelectTypeActivity.class);
                // The Intent is built before the emptiness check, but it is started only when
                // categories exist.
                intent.putExtra("typeList", (Serializable) typeList);
                if (typeList == null || typeList.size() <= 0)
                    Utils.toast(mContext, "暂无可选品类");
                else
                    startActivityForResult(intent, 100);
            }
        });

        rl_product_detail_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same cityLists object that GetSelectCityAsy fills in place is handed to the
                // picker.
                Intent intent= new Intent(JcbProductBugActivity.this,JcbSelectCityActivity.class);
                intent.putExtra("cityList", (Serializable) cityLists);
                if (cityLists == null || cityLists.size() <= 0)
                    Utils.toast(mContext, "暂无可选城市");
                else
                    startActivityForResult(intent, 100);
            }
        });

        ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tv_num's text is the stored month count, so it is read back here rather than
                // kept in a field.
                months = Integer.parseInt(tv_num.getText().toString());
                // Months go up by month_spaceStr until they reach month_endStr. A step that would
                // pass the end is not taken.
                if (months + Integer.parseInt(month_spaceStr) <= Integer.valueOf(month_endStr)) {
                    months += Integer.parseInt(month_spaceStr);
                    tv_num.setText(months + "");

                    // Tells mHandler which icon state to show: 2 when one more step would pass the
                    // end, otherwise 3. Example: with a step of 1 and an end of 12, going from 11
                    // to 12 sends 2, because 13 exceeds 12.
                    Message msg = new Message();
                    if (months + Integer.parseInt(month_spaceStr) > Integer.valueOf(month_endStr)) {
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                    }

                    // Same price derivation as in setVersionData, so the discounted text stays in
                    // step with the month count.
                    clickMonthNum = Integer.parseInt(tv_num.getText().toString()) / Integer.parseInt(month_avrStr);
                    priceS = Double.parseDouble(realPriceStr) * clickMonthNum;
                    setPrice(priceS);
                }
            }
        });

        ll_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                months = Integer.parseInt(tv_num.getText().toString());
                // Stepping down happens only while the count is above month_startStr. Afterwards
                // message 1 is sent when the count is at or below the start, otherwise 3.
                if (months > Integer.parseInt(month_startStr)) {
                    months -= Integer.parseInt(month_spaceStr);
                    tv_num.setText(months + "");
                    Message msg = new Message();
                    if (months <= Integer.parseInt(month_startStr)) {
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                    }
                    clickMonthNum = Integer.parseInt(tv_num.getText().toString()) / Integer.parseInt(month_avrStr);
                    priceS = Double.parseDouble(realPriceStr) * clickMonthNum;
                    setPrice(priceS);
                }
            }
        });

        gv_version.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marking the adapter's selection and notifying it redraws the highlight on the
                // clicked item.
                versionAdapter.setSelectedItem(position);
                versionAdapter.notifyDataSetChanged();
                selectedVersionPosition=position;
                // The icons are reset because setVersionData puts tv_num back to the default month
                // count.
                iv_reduce.setBackgroundResource(R.drawable.product_bug_unreduce);
                iv_add.setBackgroundResource(R.drawable.product_bug_add);
                // Set before setVersionData so the existing adapter is kept and not rebuilt.
                isChange=true;
                setVersionData();
                // The version id is part of the open-time request, so it must be queried again.
                new GetOpenTimeAsy().execute();
            }
        });
    }

    /**
     * Sets the grid height to the sum of the measured item heights, one item for every started
     * row of 2. For example, 5 items give count 3, and each of the 3 items adds (3-1)*10 of
     * spacing. This is needed so the grid does not keep a fixed or collapsed height.
     */
    public void setHeight() {
        int totalHeight = 0;
        int count = 0;
        if (versionAdapter.getCount() % 2 == 0) {
            count = versionAdapter.getCount() / 2;
        } else {
            count = versionAdapter.getCount() / 2 + 1;
        }
        for (int i = 0; i < count; i++) {
            // A null convertView makes getView inflate a new item. measure(0, 0) passes an
            // UNSPECIFIED spec for both dimensions, so the item reports its natural height.
            View itemView = versionAdapter.getView(i, null, gv_version);
            // 统计所有子项的总高度
            itemView.measure(0, 0);
            if (count > 0) {
                totalHeight += itemView.getMeasuredHeight() + (count - 1) * 10;
            }

        }
        ViewGroup.LayoutParams params = gv_version.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = totalHeight;
        gv_version.setLayoutParams(params);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * The default Handler constructor binds to the looper of the creating thread. The field
     * initializer runs while the activity is constructed on the main thread, so messages are
     * handled there. What codes 1, 2 and 3 mean is set by the plus and minus listeners.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    iv_reduce.setBackgroundResource(R.drawable.product_bug_unreduce);
                    iv_add.setBackgroundResource(R.drawable.product_bug_add);
                    break;
                case 2:
                    iv_add.setBackgroundResource(R.drawable.product_bug_unadd);
                    iv_reduce.setBackgroundResource(R.drawable.product_bug_reduce);
                    break;
                case 3:
                    iv_add.setBackgroundResource(R.drawable.product_bug_add);
                    iv_reduce.setBackgroundResource(R.drawable.product_bug_reduce);
                    break;
            }
        }
    };

    /**
     * Adapter for the version grid. The item at selectedItem is highlighted, starting with the
     * launch selection until a click changes it.
     */
    public class VersionAdapter extends BaseAdapter {
        List<ProductVersionInfo.DataBean.
                VersionListBeanX.VersionListBean> dataSource;
        //布局填充器
        LayoutInflater mInflater;
        /**
         * Starts at 0, the same default selectedVersionPosition uses.
         */
        int selectedItem=0;

        public VersionAdapter(List<ProductVersionInfo.DataBean.
                VersionListBeanX.VersionListBean> dataSource) {
            this.dataSource = dataSource;
            mInflater = LayoutInflater.from(JcbProductBugActivity.this);
        }

        public void setSelectedItem(int pos){
            selectedItem=pos;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are reused when available. Background and text color are set on every call, so
            // a recycled view never keeps another item's highlight.
            if (convertView == null) {
                convertView=mInflater.inflate(R.layout.item_product_select_version, null);
            }
            TextView version=(TextView)convertView.findViewById(R.id.item_version);
            version.setText(dataSource.get(position).versionName);
            if (position== selectedItem){
                convertView.setBackgroundResource(R.drawable.fb_recharge_selected_background);
                version.setTextColor(Color.parseColor("#228ce3"));
            }else{
                convertView.setBackgroundResource(R.drawable.fb_recharge_unselected_background);
                version.setTextColor(Color.parseColor("#394043"));
            }
            return convertView;
        }
    }

    /**
     * First step of a purchase. It sends the chosen months, city, category, version and start
     * date. A result of "1" stores data as bizUniqueID and starts the order task; any other result
     * shows the server message.
     */
    class GetCheckAsy extends AsyncTask<Void, Void, ProductTXYTBugBtnInfo> {
        String json;
        String moneyNum = "";
        String mothNum = "";
        String beginDate = "";
        /**
         * Shadows the activity's selectCity and is read from the city TextView instead.
         */
        String selectCity="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Values are captured only when no dialog is showing. If another task's dialog is up,
            // they stay empty, Integer.valueOf on the empty month count throws in doInBackground,
            // and the task reports the network error toast.
            if (mProcessDialog == null || !mProcessDialog.isShowing()) {
                mProcessDialog = Utils.showProcessDialog(JcbProductBugActivity.this, "请求数据...");
                mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // onPostExecute dismisses this dialog after finishing, which also calls
                        // cancel on an already finished task. A user dismissal during the request
                        // cancels it, and AsyncTask then skips onPostExecute.
                        GetCheckAsy.this.cancel(true);
                    }
                });
                moneyNum = layout_popup_buy_product_price.getText().toString();
                mothNum = tv_num.getText().toString();
                selectCity = tv_product_detail_city.getText().toString();
                // The value after the first space of tv_time is taken as the start date. The text
                // is set as "开通时间为 " + opentime, so this index relies on that single separating
                // space. The buy click starts this task only after GetOpenTimeAsy has set that
                // text.
                beginDate = tv_time.getText().toString().split(" ")[1];
            }
        }

        @Override
        protected ProductTXYTBugBtnInfo doInBackground(Void... params) {
            ProductTXYTBugBtnInfo info = null;
            try {
                Map<String, String> maps = new HashMap<>();
                maps.put("test","0");
                Map<String, Object> pairs = new HashMap<>();
                pairs.put("allestatecount", 0);
                pairs.put("allmonthcount", mothNum);
                pairs.put("allportcount", 0);
                // customerId and typeid are parsed as integers. A null or non-numeric value
                // throws, is caught below, and yields a null result.
                pairs.put("bid", Integer.valueOf(mApp.getUserInfo().customerId));
                pairs.put("cityname", selectCity);
                pairs.put("productcategoryid", Integer.valueOf(typeid));
                pairs.put("productid", versionId);
                pairs.put("producttype", 2);
                pairs.put("starttime", beginDate);
                // The end date comes from StringUtils.endtimeForMonth, given the start date and
                // the month count.
                pairs.put("endtime", StringUtils.endtimeForMonth(beginDate, Integer.valueOf(mothNum)));

                // The pairs map goes out as a Gson JSON body, passed to HttpApi.HttpGet together
                // with the "test" query map and the headers.
                json = new Gson().toJson(pairs);
                Map<String, String> header = Apn.getHeads();
                if (mApp.getUserInfo() != null) {
                    // Session values from the user info are sent as sfut and sfyt headers.
                    header.put("sfut", mApp.getUserInfo().getSfutCookie());
                    header.put("sfyt", mApp.getUserInfo().getSfyt());
                }
                info = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
                        "refresh/homecloudbooth/addboothorder", true ,maps, header, json, ProductTXYTBugBtnInfo
                                .class);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        }

        @Override
        protected void onPostExecute(ProductTXYTBugBtnInfo result) {
            super.onPostExecute(result);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
            if (result!=null) {
                if ("1".equals(result.result)) {
                    // The returned id is needed by GetPopupBuyAsy, which reads the field when it
                    // builds the order.
                    bizUniqueID=result.data;
                    new GetPopupBuyAsy().execute();
                } else {
                    Utils.toast(mContext, result.message);
                }
            } else {
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
            }
        }
    }

    /**
     * Second step of a purchase. It builds the full order from the current screen state, sends it,
     * and on code "1" opens the payment screen with the order number.
     */
    class GetPopupBuyAsy extends AsyncTask<Void, Void, ProductOderBean> {
        String json;
        String moneyTotal = "";
        String moneyNum = "";
        String mothNum = "";
        String beginDate = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProcessDialog == null || !mProcessDialog.isShowing()) {
                mProcessDialog = Utils.showProcessDialog(JcbProductBugActivity.this, "请求数据...");
                mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GetPopupBuyAsy.this.cancel(true);
                    }
                });
                // moneyTotal is the struck-through original price text and moneyNum the discounted
                // text, both written by setPrice.
                moneyTotal = layout_popup_buy_product_price_dis.getText().toString();
                moneyNum = layout_popup_buy_product_price.getText().toString();
                mothNum = tv_num.getText().toString();
                beginDate = tv_time.getText().toString().split(" ")[1];
            }
        }

        @Override
        protected ProductOderBean doInBackground(Void... params) {
            ProductOderBean info = null;
            try {
                // Every bean is recreated, so no value from an earlier attempt is carried into
                // this order.
                extraParamJsonEntity = new BuyProductDetailsJsonEntity();
                buyJsonEntity = new BuyProductDetailsEntity();
                productExtraParam = new BuyProductDetailsEntity.ProductExtraParamBean();
                packagedetailBean = new BuyProductDetailsEntity.ProductExtraParamBean.PackagedetailBean();
                createOderInfo = new CreateProductOderEntity();
                batchInfoVOBean = new CreateProductOderEntity.BatchInfoVOBean();
                orderInfoVOBean = new CreateProductOderEntity.OrderInfoVOBean();
                orderExtInfoVOBean = new CreateProductOderEntity.OrderExtInfoVOBean();
                orderDetailVOListBean = new CreateProductOderEntity.OrderDetailVOListBean();

                batchInfoVOBean.bizUniqueID=bizUniqueID;
                batchInfoVOBean.createBID= Long.valueOf(mApp.getUserInfo().customerId);
                batchInfoVOBean.cityName=selectCity;
                batchInfoVOBean.dataSource=2;

                // countAmount is the original total and realityAmount the discounted total. Both
                // come from the price TextViews, not from priceS.
                orderInfoVOBean.countAmount = Double.parseDouble(moneyTotal);
                orderInfoVOBean.customerID = Long.parseLong(mApp.getUserInfo().customerId);
                // identityTypeVosId "4" maps to customerType 0 and any other value to 3.
                if("4".equals(mApp.getUserInfo().identityTypeVosId)) {
                    orderInfoVOBean.customerType = 0;
                } else {
                    orderInfoVOBean.customerType = 3;
                }
                orderInfoVOBean.freeState = 0;
                orderInfoVOBean.groupName = "JJ";
                orderInfoVOBean.moneyCheckState = 1;
                orderInfoVOBean.newCode =  "";
                // A null packageid makes parseInt throw. The exception is caught and the task
                // reports the network error toast.
                orderInfoVOBean.packageID = Integer.parseInt(packageid);
                orderInfoVOBean.priceTimes = clickMonthNum;
                orderInfoVOBean.productID = 53;
                orderInfoVOBean.productName =productNameStr ;
                orderInfoVOBean.productType = versionName;
                orderInfoVOBean.productVersion =   versionId;
                orderInfoVOBean.projectName = "";
                orderInfoVOBean.realityAmount = Double.valueOf(moneyNum);
                orderInfoVOBean.serviceDateStart = beginDate;
                orderInfoVOBean.serviceDateEnd = StringUtils.endtimeForMonth(beginDate, Integer.valueOf(mothNum));
                orderInfoVOBean.source = 1;
                // UtilsLog.isTest decides the testState string: "0" when set, otherwise "1".
                if (UtilsLog.isTest)
                    orderInfoVOBean.testState = 0 + "";
                else
                    orderInfoVOBean.testState = 1 + "";

                orderExtInfoVOBean.biz_id = "";
                orderExtInfoVOBean.buyMounth = Integer.valueOf(mothNum);
                orderExtInfoVOBean.clueNum="";
                orderExtInfoVOBean.confirmUrlBeforePay = "";
                orderExtInfoVOBean.contactTelephone = "";
                orderExtInfoVOBean.giftTimes = 0;
                orderExtInfoVOBean.historyCode = "";
                orderExtInfoVOBean.jumpUrlOrderDetail = "";
                orderExtInfoVOBean.launchCity = "";
                orderExtInfoVOBean.limitCloseTime = 2;
                orderExtInfoVOBean.minDiscount = 0;
                orderExtInfoVOBean.platform = "android";
                extraParamJsonEntity.pid="53";
                extraParamJsonEntity.count="";
                // fastjson serializes this nested object into a string field, so the order body
                // carries it as an escaped JSON string.
                orderExtInfoVOBean.producTextraparam = JSON.toJSONString(extraParamJsonEntity);
                orderExtInfoVOBean.productCode = "JJ";
                orderExtInfoVOBean.subTitle = versionName;
                orderExtInfoVOBean.subscription = versionName;
                orderExtInfoVOBean.title = productNameStr;
                orderExtInfoVOBean.trade_type = "";
                orderExtInfoVOBean.yiFangID = 0;
                orderExtInfoVOBean.yiFangName = "";

                orderDetailVOListBean.clueNum="";
                packagedetailBean.productName="";
                packagedetailBean.version=versionName;
                packagedetailBean.duration=mothNum;
                packagedetailBean.durationUnit="个月";
                // The specification text is the city name directly followed by the category name.
                packagedetailBean.specifications=selectCity+typeName;
                packagedetailBean.specificationsUnit="";
                packagedetailBean.openTime=beginDate;
                packagedetailBean.more="";

                productExtraParam.packagedetail=packagedetailBean;
                buyJsonEntity.productExtraParam=productExtraParam;
                // jdata is another nested JSON string holding the package detail built above.
                orderDetailVOListBean.jdata=JSON.toJSONString(buyJsonEntity);
                orderDetailVOListBean.mainOrSub=1;
                orderDetailVOListBean.serviceDateStart = beginDate;
                orderDetailVOListBean.serviceDateEnd = StringUtils.endtimeForMonth(beginDate, Integer.valueOf(mothNum));
                orderDetailVOListBean.subOrderID ="";
                orderDetailVOListBean.userBid=Long.parseLong(mApp.getUserInfo().customerId);

                // Cleared first because the list is a field reused across attempts.
                orderDetailVOList.clear();
                orderDetailVOList.add(orderDetailVOListBean);

                createOderInfo.batchInfoVO=batchInfoVOBean;
                createOderInfo.orderInfoVO=orderInfoVOBean;
                createOderInfo.orderExtInfoVO=orderExtInfoVOBean;
                createOderInfo.orderDetailVOList=orderDetailVOList;

                Map<String, String> maps = new HashMap<>();
                maps.put("test","0");
                // Gson serializes the whole order, including the nested strings, as the request
                // body.
                json = new Gson().toJson(createOderInfo);
                Map<String, String> header = Apn.getHeads();
                header.put("sfut", mApp.getUserInfo().getSfutCookie());
                header.put("sfyt", mApp.getUserInfo().getSfyt());
                info = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
                        "api/create/single", true ,maps, header, json, ProductOderBean.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        }

        @Override
        protected void onPostExecute(ProductOderBean result) {
            super.onPostExecute(result);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
            if (result!=null) {
                if ("1".equals(result.code)) {
                    Intent intent=new Intent(JcbProductBugActivity.this,OrderPaymentActivity.class);
                    intent.putExtra("category","ytjc");
                    // The payment screen gets the discounted amount as read from the price
                    // TextView when the result arrives.
                    intent.putExtra("price", Double.parseDouble
                            (layout_popup_buy_product_price.getText().toString()));
                    // The order number is added only when the response has a data object.
                    if (result!=null&&result.data!=null)
                        intent.putExtra("tradecode",result.data.orderNumber);
                    startActivity(intent);
                } else {
                    Utils.toast(mContext, result.message);
                }
            } else {
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
            }
        }
    }

    /**
     * Queries whether and when the current category, city and version can start, and sets
     * buyResonStr and the buy button state. It shows no progress dialog.
     */
    class GetOpenTimeAsy extends AsyncTask<Void, Void, OrderOpenTimeInfo> {
        String json;

        @Override
        protected OrderOpenTimeInfo doInBackground(Void... voids) {
            try {
                Map<String, String> maps = new HashMap<>();
                maps.put("test","0");
                Map<String, Object> pairs = new HashMap<>();
                pairs.put("api_key", "");
                // When typeid is still null this throws; the exception is caught, null is
                // returned, and onPostExecute blocks buying.
                pairs.put("productcategoryid", Integer.valueOf(typeid));
                pairs.put("bid", Integer.valueOf(mApp.getUserInfo().customerId));
                // producttype is 2 when identityTypeVosId is "8", otherwise 1.
                if ("8".equals(mApp.getUserInfo().identityTypeVosId))
                    pairs.put("producttype", 2);
                else
                    pairs.put("producttype", 1);
                pairs.put("cityname", selectCity);
                pairs.put("productid", versionId);
                pairs.put("signature", "");
                // The timestamp is the current time in milliseconds, sent as text. api_key and
                // signature are sent empty.
                pairs.put("timestamp", System.currentTimeMillis() + "");

                json = new Gson().toJson(pairs);
                Map<String, String> header = Apn.getHeads();
                if (mApp.getUserInfo() != null) {
                    header.put("sfut", mApp.getUserInfo().getSfutCookie());
                    header.put("sfyt", mApp.getUserInfo().getSfyt());
                }

                return HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
                        "refresh/homecloudbooth/getboothopentime", true ,maps, header, json, OrderOpenTimeInfo
                                .class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(OrderOpenTimeInfo result) {
            super.onPostExecute(result);
            // Buying is enabled only when the result is "1", data exists, iscanbuy is not "0" and
            // opentime is non-empty. Every other outcome stores a reason, hides tv_time, greys the
            // button and shows the reason.
            if (result!=null) {
                if ("1".equals(result.result)) {
                    if (result.data!=null) {
                        if ("0".equals(result.data.iscanbuy)) {
                            buyResonStr=result.data.reason;
                            tv_time.setVisibility(View.GONE);
                            // Only the color changes; the click listener still runs and decides by
                            // buyResonStr.
                            layout_popup_buy_product_buy.setBackgroundColor(Color.parseColor("#bdc3c4"));
                            Utils.toast(mContext, buyResonStr);
                        } else {
                            if (!StringUtils.isNullOrEmpty(result.data.opentime)) {
                                // Clearing the reason is what lets the buy click start
                                // GetCheckAsy.
                                buyResonStr=null;
                                tv_time.setVisibility(View.VISIBLE);
                                layout_popup_buy_product_buy.setBackgroundColor(Color.parseColor("#2F91F9"));
                                tv_time.setText("开通时间为 " + result.data.opentime);
                            } else {
                                // The server's reason is preferred, with the fixed fallback text
                                // when it is empty.
                                if (!StringUtils.isNullOrEmpty(result.data.reason))
                                    buyResonStr=result.data.reason;
                                else
                                    buyResonStr="暂无开通时间";
                                tv_time.setVisibility(View.GONE);
                                layout_popup_buy_product_buy.setBackgroundColor(Color.parseColor("#bdc3c4"));
                                Utils.toast(mContext, buyResonStr);
                            }
                        }
                    } else {
                        buyResonStr="暂无开通时间";
                        tv_time.setVisibility(View.GONE);
                        layout_popup_buy_product_buy.setBackgroundColor(Color.parseColor("#bdc3c4"));
                        Utils.toast(mContext, buyResonStr);
                    }
                } else {
                    buyResonStr="暂无开通时间";
                    tv_time.setVisibility(View.GONE);
                    layout_popup_buy_product_buy.setBackgroundColor(Color.parseColor("#bdc3c4"));
                    Utils.toast(mContext, buyResonStr);
                }
            } else {
                buyResonStr="暂无开通时间";
                tv_time.setVisibility(View.GONE);
                layout_popup_buy_product_buy.setBackgroundColor(Color.parseColor("#bdc3c4"));
                Utils.toast(mContext, buyResonStr);
            }
        }
    }

    /**
     * Loads the cities for product id "54" and replaces cityLists in place. A failed or empty
     * response leaves the previous list untouched.
     */
    class GetSelectCityAsy extends AsyncTask<Void, Void, JcbBuyProductCityInfo> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProcessDialog == null || !mProcessDialog.isShowing()) {
                mProcessDialog = Utils.showProcessDialog(JcbProductBugActivity.this, "请求数据...");
                mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GetSelectCityAsy.this.cancel(true);
                    }
                });
            }
        }

        @Override
        protected JcbBuyProductCityInfo doInBackground(Void... params) {
            JcbBuyProductCityInfo info = null;
            try {
                Map<String, String> maps = new HashMap<>();
                maps.put("productId", "54");
                Map<String, String> header = Apn.getHeads();
                // Session values from the user info are added as sfut and sfyt headers.
                header.put("sfut", mApp.getUserInfo().getSfutCookie());
                header.put("sfyt", mApp.getUserInfo().getSfyt());
                info = HttpApi.HttpGet("productcenter/getCitiesByProductId", maps, header,
                        JcbBuyProductCityInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        }

        @Override
        protected void onPostExecute(JcbBuyProductCityInfo result) {
            super.onPostExecute(result);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
            // Code "1" with a non-empty list is required before the list is replaced.
            if (result!=null&&result.code.equals("1") && result.data != null && result.data.size() > 0) {
                cityLists.clear();
                cityLists.addAll(result.data);
            }
        }
    }

    /**
     * Loads the selectable categories. It defaults the selection to the first one and then queries
     * the open time, which needs typeid.
     */
    class GetSelectTypeAsy extends AsyncTask<Void, Void, JcbSelectTypeEntity> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JcbSelectTypeEntity doInBackground(Void... params) {
            JcbSelectTypeEntity entity = null;
            try {
                Map<String, String> maps = new HashMap<>();
                maps.put("test","0");
                Map<String, String> header = Apn.getHeads();
                header.put("sfut", mApp.getUserInfo().getSfutCookie());
                header.put("sfyt", mApp.getUserInfo().getSfyt());
                entity = HttpApi.HttpGet("refresh/homecloudbooth/getjccategory", maps, header,
                        JcbSelectTypeEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }

        @Override
        protected void onPostExecute(JcbSelectTypeEntity result) {
            super.onPostExecute(result);
            // result.result is dereferenced without a null check. An empty or missing data list is
            // skipped.
            if (result != null&&result.result.equals("1") && result.data != null && result.data.size() > 0) {
                // clear and addAll keep the same list object that the category picker receives.
                typeList.clear();
                typeList.addAll(result.data);
                // The first category becomes the default selection, so typeid is set before the
                // open-time query below.
                typeName=typeList.get(0).productnameString;
                typeid=typeList.get(0).productcategoryid;
                tv_product_detail_type.setText(typeName);

                // Uses the thread pool so this query does not wait behind other tasks queued on
                // execute()'s serial executor.
                new GetOpenTimeAsy().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
