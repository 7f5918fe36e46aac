/*
 * Shows one order's customer profile: a name, a source line and a list of key/value product rows,
 * with buttons to chat, call or revisit. Each onResume cancels any running fetch and starts
 * GetCustomerDetailsAsy, which queries the order detail service with the intent's orderId and the
 * operator's passport ID. Its onPostExecute stores the reply in info, refills productInfoList (the
 * same list TypeAdapter holds) and picks one of three views: content, empty or failure. The click
 * handlers and RecordCallAsy read fields of info set by the last fetch.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.JCBDetailsInfo;
import com.pelmetro.homecloud.entity.zxb.QueryResult;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.CircleImageView;
import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 客户详情页
 */
public class JCBCustomerDetailsActivity extends BaseActivity implements
        View.OnClickListener {
    private LinearLayout bottom_ll, chat_ll, call_ll;
    /**
     * Order ID from the launching intent's "orderId" extra; sent to both services and passed on to
     * RevisitActivity.
     */
    private String orderid;
    private RelativeLayout title_name_rl;// 标题布局
    private TextView name_tv, from_tv, nodata_tv, revisit_tv; // 名字, 来源, 无数据提示, 回访
    private View diviver_vw;
    /**
     * Last non-null reply of GetCustomerDetailsAsy; replaced on each non-null fetch and read by
     * initData, onClick and RecordCallAsy.
     */
    private JCBDetailsInfo info;
    private CircleImageView photo_img;
    private ListView tlistview;
    /**
     * Shared with TypeAdapter by reference, so it is cleared and refilled in place rather than
     * reassigned; a new list object would leave the adapter showing the old rows.
     */
    private List<JCBDetailsInfo.ProductInfoList> productInfoList = new ArrayList<>();
    private HashMap map = new HashMap();
    private TypeAdapter typeAdapter;
    /**
     * The fetch in flight, kept so getDataTask can cancel it before starting another.
     */
    private GetCustomerDetailsAsy getCustomerDetailsAsy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_jcb_customer_details);
        setTitle("用户画像");
        init();
        onClicker();
    }

    /**
     * 初始化控件
     */
    private void init() {
        orderid = getIntent().getStringExtra("orderId");
        tlistview = (ListView) findViewById(R.id.jcb_customer_details_content_lv);
        // The adapter is built on the still empty list; rows appear once onPostExecute fills the
        // list and calls notifyDataSetChanged.
        typeAdapter = new TypeAdapter(productInfoList);
        tlistview.setAdapter(typeAdapter);
        photo_img = (CircleImageView) findViewById(R.id.jcb_customer_details_photo_img);
        name_tv = (TextView) findViewById(R.id.jcb_customer_details_name_tv);
        from_tv = (TextView) findViewById(R.id.jcb_customer_details_laiyuan_tv);
        title_name_rl = (RelativeLayout) findViewById(R.id.jcb_customer_details_title_name_rl);
        diviver_vw = findViewById(R.id.jcb_customer_details_driver_vw);
        bottom_ll = (LinearLayout) findViewById(R.id.jcb_customer_details_bottom_ll);
        nodata_tv = (TextView) findViewById(R.id.jcb_customer_details_nodata);
        chat_ll = (LinearLayout) findViewById(R.id.jcb_customer_details_bottom_chat_ll);
        call_ll = (LinearLayout) findViewById(R.id.jcb_customer_details_bottom_call_ll);
        revisit_tv = (TextView) findViewById(R.id.jcb_customer_details_bottom_revisit_tv);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (!StringUtils.isNullOrEmpty(info.solvivoName)) {
            name_tv.setText(info.solvivoName);
        } else {
            name_tv.setText("");
        }
        // Missing fields are shown as blank; concatenating a null productTypeName would otherwise
        // print "来源：null".
        if (!StringUtils.isNullOrEmpty(info.productTypeName)) {
            from_tv.setText("来源：" + info.productTypeName);
        } else {
            from_tv.setText("来源：");
        }
    }

    /**
     * 点击事件
     */
    private void onClicker() {
        chat_ll.setOnClickListener(this);
        call_ll.setOnClickListener(this);
        revisit_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.jcb_customer_details_bottom_chat_ll:// 聊天
                // Chat target ID is "l:" plus solvivoName, with trueName as the display name;
                // ChatActivity receives it under "chat" with "onLine" set to "1".
                TelviVel chat = Tools.getJumpChat("l:" + info.solvivoName, info.trueName);
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("chat", chat);
                intent.putExtra("onLine", "1");
                startActivity(intent);
                break;
            case R.id.jcb_customer_details_bottom_call_ll:// 拨打电话
                // The dialer is opened and the call is logged in the background at the same time;
                // the log request's reply is not used.
                IntentUtils.dialPhone(this, info.phone);
                new RecordCallAsy().execute();
                break;
            case R.id.jcb_customer_details_bottom_revisit_tv:// 回访
                Intent intent1 = new Intent(this, RevisitActivity.class);
                intent1.putExtra("orderId", orderid);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    /**
     * 加载数据失败
     */
    public void loadFailure() {
        // 加载失败，隐藏内容，显示失败图片
        title_name_rl.setVisibility(View.GONE);
        diviver_vw.setVisibility(View.GONE);
        tlistview.setVisibility(View.GONE);
        bottom_ll.setVisibility(View.GONE);
        nodata_tv.setVisibility(View.VISIBLE);
        nodata_tv.setText("点击屏幕重新加载");
        Drawable drawable = getResources().getDrawable(R.drawable.net_error);
        // setCompoundDrawables draws using the drawable's existing bounds, so they are set to its
        // minimum size first; without bounds the icon would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        nodata_tv.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * 加载数据成功
     */
    public void loadSuccess() {
        // Shows every content section and hides the placeholder, undoing loadFailure and
        // loadDataEmpty, which differ only in text and icon.
        title_name_rl.setVisibility(View.VISIBLE);
        diviver_vw.setVisibility(View.VISIBLE);
        tlistview.setVisibility(View.VISIBLE);
        bottom_ll.setVisibility(View.VISIBLE);
        nodata_tv.setVisibility(View.GONE);
    }

    /**
     * 数据为空
     */
    public void loadDataEmpty() {
        // 数据为空，隐藏内容，显示空数据图片
        title_name_rl.setVisibility(View.GONE);
        diviver_vw.setVisibility(View.GONE);
        tlistview.setVisibility(View.GONE);
        bottom_ll.setVisibility(View.GONE);
        nodata_tv.setVisibility(View.VISIBLE);
        nodata_tv.setText("暂无数据");
        Drawable drawable = getResources().getDrawable(R.drawable.data_null);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        nodata_tv.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * 获取客户详情信息
     */
    class GetCustomerDetailsAsy extends AsyncTask<String, Void, JCBDetailsInfo> {

        private Dialog mProcessDialog;
        /**
         * Set in onCancelled and checked in onPostExecute, so a task replaced by getDataTask
         * leaves the views alone.
         */
        private boolean isCancel = false;// 检查任务是否取消

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task instance shows its own dialog, cleared in either onPostExecute or
            // onCancelled.
            if (mProcessDialog == null) {
                mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍后...");
            }
        }

        @Override
        protected JCBDetailsInfo doInBackground(String... strings) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("orderId", orderid);
            map.put("OperSolvivoID", SolviVoApplication.getSelf().getUserInfo().PassportID);
            JCBDetailsInfo info = null;
            // Any request or parse exception is swallowed and yields null, which onPostExecute
            // handles as a network error.
            try {
                info = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "/order/getOrderDetail/", false, map, JCBDetailsInfo.class);
            } catch (Exception e) {
            }
            return info;
        }

        @Override
        protected void onPostExecute(JCBDetailsInfo result) {
            super.onPostExecute(result);
            // 检查对话框是否关闭
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }

            if (!isCancel) {
                // Switches to the content view first; later branches may override it with the
                // empty or failure view.
                if (result != null) {
                    loadSuccess();
                    info = result;
                    // 判断数据是否成功
                    if (!StringUtils.isNullOrEmpty(info.isSuccess)) {
                        // Status "1" is success: the list is replaced in place, e.g. a reply with
                        // 3 rows shows 3 rows, while a null or empty productInfoList leads to the
                        // empty view.
                        if (info.isSuccess.equals("1")) {
                            productInfoList.clear();
                            if (info.productInfoList != null) {
                                productInfoList.addAll(info.productInfoList);
                            }
                            if (productInfoList != null && productInfoList.size() > 0) {
                                typeAdapter.notifyDataSetChanged();
                            } else {
                                loadDataEmpty();
                            }
                        } else {
                            // On a status other than "1", the failure view and server message
                            // appear only if both name and source are empty; otherwise the content
                            // view stays, initData shows the returned name and source, and the
                            // earlier rows remain listed.
                            if (StringUtils.isNullOrEmpty(info.solvivoName) && StringUtils.isNullOrEmpty(info.productTypeName)) {
                                loadFailure();
                                Utils.toast(mContext, info.message);
                            }
                        }
                        // Only reached when isSuccess is present; a reply with an empty isSuccess
                        // switches to the error view.
                        initData();
                    } else {
                        loadFailure();
                    }
                } else {
                    // A null reply means the request threw or returned nothing; the toast appears
                    // before the failure view.
                    Utils.toast(mContext, "网络连接异常，请稍后重试！");
                    loadFailure();
                }
            }
        }

        @Override
        protected void onCancelled(JCBDetailsInfo detailInfo) {
            super.onCancelled(detailInfo);
            // Marks this task so its result is ignored, and closes its dialog.
            isCancel = true;
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
        }
    }

    /**
     * 记录拨打电话
     */
    class RecordCallAsy extends AsyncTask<String, Void, QueryResult> {

        @Override
        protected QueryResult doInBackground(String... params) {
            HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("messagename", "RecordCallDirectlyInfo");
            parameter.put("orderid", orderid);
            // Appending an empty string turns ordertype into text whatever its type; customername
            // falls back to solvivoName when trueName is empty.
            parameter.put("ordertype", info.ordertype + "");
            parameter.put("callednum", info.phone);
            parameter.put("customercityid", info.cityid);
            parameter.put("customercityname", info.cityname);
            parameter.put("customername", !StringUtils.isNullOrEmpty(info.trueName) ? info.trueName : info.solvivoName);
            parameter.put("operatorsoufunidoremail", mApp.getUserInfo().PassportID);
            parameter.put("operatorname", mApp.getUserInfo().PassportUserName);
            parameter.put("isxml", "0");

            QueryResult result = null;
            try {
                result = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "/CD/Outbound/RecordCallDirectlyInfo/", false, parameter, QueryResult.class);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(QueryResult result) {
            // The reply is ignored, so a failed log has no effect on the screen.
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the profile every time the screen comes back to the front, e.g. after
        // RevisitActivity closes.
        getDataTask();
    }

    /**
     * 获取数据
     */
    private void getDataTask() {
        if (getCustomerDetailsAsy != null) {
            // cancel(true) may interrupt the old request, and its onCancelled marks it so its
            // result is dropped; a task already cancelled is not cancelled again.
            if (!getCustomerDetailsAsy.isCancelled())
                getCustomerDetailsAsy.cancel(true);
        }
        getCustomerDetailsAsy = new GetCustomerDetailsAsy();
        getCustomerDetailsAsy.execute();
    }

    /**
     * Renders each ProductInfoList entry as a key/value row, reading the shared list directly so
     * getCount follows its current size.
     */
    public class TypeAdapter extends BaseAdapter {

        /**
         * Holder of the row bound last; reassigned on every getView call.
         */
        private TypeAdapter.ViewHolder viewHolder;
        private List<JCBDetailsInfo.ProductInfoList> productList = new ArrayList<>();

        public TypeAdapter(List<JCBDetailsInfo.ProductInfoList> plist) {
            this.productList = plist;
        }

        @Override
        public int getCount() {
            return productList.size();
        }

        @Override
        public Object getItem(int position) {
            return productList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and tags a new row only when no recycled view is given; recycled rows reuse
            // their tagged holder instead of looking up the views again.
            if (convertView == null) {
                viewHolder = new TypeAdapter.ViewHolder();
                getLayoutInflater();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.jcb_customer_details_listview_item, null);
                viewHolder.key_tv = (TextView) convertView.findViewById(R.id.jcb_customer_details_key_tv);
                viewHolder.value_tv = (TextView) convertView.findViewById(R.id.jcb_customer_details_value_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TypeAdapter.ViewHolder) convertView.getTag();
            }

            JCBDetailsInfo.ProductInfoList productInfo = productList.get(position);
            viewHolder.key_tv.setText(productInfo.key);
            viewHolder.value_tv.setText(productInfo.value);
            return convertView;
        }

        private class ViewHolder {
            public TextView key_tv;
            public TextView value_tv;
        }
    }
}
