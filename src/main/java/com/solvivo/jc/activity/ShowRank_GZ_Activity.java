/*
 * Shows a profile screen for one person chosen by an id from the launching intent: name, counts,
 * avatar, three certification badges, a star rating and a horizontal strip of booked orders. Each
 * resume fires two independent GET requests keyed by that id, one for the profile and one for the
 * first page of orders. Both callbacks drive one shared set of container views through the show
 * methods, so whichever callback runs last decides what is visible, and only a successful order
 * response calls showContent. Tapping the retry view reruns both requests through onResume, and
 * the inner adapter reads the orderList field on every call, so replacing that list and notifying
 * the adapter refreshes the strip.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.RankGDInfo;
import com.solvivo.jc.entity.RankGZInfo;
import com.solvivo.jc.entity.SiteResult;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.pelmetro.homecloud.view.camera.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * mHttpApi and mContext, used below, are not declared in this class and come from its superclass
 * chain.
 */
public class ShowRank_GZ_Activity extends BaseActivity {
    private ImageView avatarImage, vipImage, guaranteeImage, identityImage, starImage;// 头像 VIP 金牌 实名认证 星级
    private TextView weekRefreshText, buildCountText, koubeiText;// 周刷新量 建房数量 口碑分数
    private TextView nameText;// 工长名称
    private HorizontalListView listView;// 已接装修预约
    /**
     * contentLayout is hidden during loading and retry and made visible only by showContent.
     */
    private ProgressBar progressBar; private LinearLayout contentLayout;// 加载动画

    private RelativeLayout constructionOrderLayout, orderContainerLayout;
    private LinearLayout orderClickLayout; // 点击刷新
    /**
     * Starts empty in initViews and is replaced, not appended to, by each successful order
     * response; the adapter reads this field directly rather than keeping its own copy.
     */
    private List<RankGDInfo> orderList; // 预约列表数据
    private OrderAdapter adapter;

    /**
     * Holds the last parsed profile; it is written and read only inside the profile callback.
     */
    private RankGZInfo info;
    /**
     * Read once from the intent in initViews and sent as the id parameter of both requests; if the
     * extra is absent it stays null and goes into the parameter maps as a null value.
     */
    private String solvivoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.showrank_gongzhang);
        setLeft1("返回");
        initViews();

        // Created after initViews because listView must already be found; it starts on the empty
        // list, so the strip is blank until the first order response arrives.
        adapter = new OrderAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, including the first after onCreate and each retry
        // tap, so returning to this screen reloads it; their responses can arrive in either order.
        requestGongZhangInfo();
        requestOrderList();
    }

    private void initViews() {
        solvivoId = getIntent().getStringExtra("soufunid");
        listView = (HorizontalListView) findViewById(R.id.showrank_gz_hlv); // 已接装修预约
        weekRefreshText = (TextView) findViewById(R.id.tv_showrank_gz_num_sx); // 周刷新数
        buildCountText = (TextView) findViewById(R.id.tv_showrank_gz_num_gd); // 建房数量
        koubeiText = (TextView) findViewById(R.id.tv_showrank_gz_kb); // 口碑分数
        constructionOrderLayout = (RelativeLayout) findViewById(R.id.rank_gd_rl_constructionorder);
        orderContainerLayout = (RelativeLayout) findViewById(R.id.rank_gd_rl_orderContainer);
        orderClickLayout = (LinearLayout) findViewById(R.id.rank_gd_ll_orderclick);
        progressBar = (ProgressBar) findViewById(R.id.rank_gd_progress);
        contentLayout = (LinearLayout) findViewById(R.id.show_layout);
        orderList = new ArrayList<RankGDInfo>();

        nameText = (TextView) findViewById(R.id.tv_showrank_gz_name); // 工长名字
        avatarImage = (ImageView) findViewById(R.id.iv_showrank_gz_tx); // 用户头像
        vipImage = (ImageView) findViewById(R.id.iv_showrank_gz_vip); // vip
        // 等级
        guaranteeImage = (ImageView) findViewById(R.id.iv_showrank_gz_jin); // 金牌
        // 等级
        starImage = (ImageView) findViewById(R.id.iv_showrank_gz_xing);// 星等级
        identityImage = (ImageView) findViewById(R.id.iv_showrank_gz_sf);// 实名认证

        // The activity itself is the listener; onClick below dispatches on the clicked view's id.
        orderClickLayout.setOnClickListener(this);
    }

    /**
     * loading动画界面
     */
    private void showListLoading() {
        try {
            listView.setVisibility(View.VISIBLE);
            constructionOrderLayout.setVisibility(View.GONE);
            orderClickLayout.setVisibility(View.GONE);
            orderContainerLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * 界面loading
     */
    protected void showLoading() {
        // Each state method wraps its view changes in a try block that drops any exception, so a
        // failure such as a null view silently skips the remaining changes in that method.
        try {
            // Hides the profile content and shows the progress bar in the order container; only
            // the profile request's onStart calls this.
            contentLayout.setVisibility(View.GONE);
            constructionOrderLayout.setVisibility(View.GONE);
            orderClickLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            orderContainerLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * 正常显示界面
     */
    protected void showContent() {
        try {
            // Hides every loading and retry view; the order callback's success path is the only
            // caller.
            contentLayout.setVisibility(View.VISIBLE);
            constructionOrderLayout.setVisibility(View.GONE);
            orderClickLayout.setVisibility(View.GONE);
            orderContainerLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * 点击刷新
     */
    protected void showRetry() {
        try {
            contentLayout.setVisibility(View.GONE);
            constructionOrderLayout.setVisibility(View.GONE);
            orderContainerLayout.setVisibility(View.VISIBLE);
            // The tappable orderClickLayout is shown only in this state, and tapping it reruns
            // both requests.
            orderClickLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * 请求工长资料信息
     */
    private void requestGongZhangInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("messagename", "GetGongZhangInfo");
        params.put("soufunid", solvivoId);

        // onStart runs as the request begins and switches the screen to loading; the order request
        // has no such step, so this call alone sets the loading state.
        mHttpApi.get(params, new AjaxCallBack() {

            @Override
            public void onSuccess(Object t) {
                handleInfoResponse((String) t);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            // Parses the profile, fills the header views and badges, and shows retry on empty text
            // or any exception; it never calls showContent, leaving that to the order callback.
            public void handleInfoResponse(String result) {
                super.onSuccess(result);
                boolean isEmpty = StringUtils.isNullOrEmpty(result);
                if (!isEmpty) {
                    try {
                        info = JsonParser2.parse(result, RankGZInfo.class);
                        // The title falls back to a fixed label when the name is null or empty.
                        if (!StringUtils.isNullOrEmpty(info.name)) {
                            setTitle(info.name);
                        } else {
                            setTitle("工长详情");
                        }
                        // Concatenating with an empty string turns the value into text, so setText
                        // gets a String and not an int that it would treat as a resource id.
                        weekRefreshText.setText(info.weekrefresh + "");
                        // This buildnum value is overwritten by totalcount once the order response
                        // succeeds.
                        buildCountText.setText(info.buildnum + "");
                        // 工长名称
                        nameText.setText(info.name);

                        // 头像
                        String memberlogo = info.memberlogo;
                        // A null or empty logo URL leaves whatever the avatar view already shows.
                        if (!StringUtils.isNullOrEmpty(memberlogo)) {
                            // 加载头像
                            ImageLoader2.getInstance().displayImage(mContext, memberlogo, avatarImage);
                        }

                        // The three URLs are routed to the three badge views by the branches
                        // below, chosen by the identity, pay and guarantee type flags compared as
                        // strings; a combination matching no branch leaves all three badge views
                        // unchanged, and a null flag makes equals throw, which the catch below
                        // turns into the retry view.
                        String identitycert = info.identitycert;// 实名认证
                        String guaranteecert = info.guaranteecert;// 诚信工长
                        String isvip = info.isvip;// VIP工长

                        // 按三种认证类型的组合决定各图标位置
                        if ((info.paytype.equals("1") && info.guaranteecerttype.equals("1") && info.identitycerttype
                                .equals("1")) || (info.paytype.equals("0") && info.guaranteecerttype.equals("0") && info.identitycerttype.equals("0"))) {
                            // In this branch each URL goes to the view of the same name.
                            ImageLoader2.getInstance().displayImage(mContext, identitycert, identityImage);
                            ImageLoader2.getInstance().displayImage(mContext, isvip, vipImage);
                            ImageLoader2.getInstance().displayImage(mContext, guaranteecert, guaranteeImage);
                        } else if (info.identitycerttype.equals("1") && !info.paytype.equals("0") && info.guaranteecerttype.equals("0")) {
                            ImageLoader2.getInstance().displayImage(mContext, identitycert, identityImage);
                            ImageLoader2.getInstance().displayImage(mContext, isvip, vipImage);
                            ImageLoader2.getInstance().displayImage(mContext, guaranteecert, guaranteeImage);
                        } else if (info.identitycerttype.equals("1") && info.paytype.equals("0") && info.guaranteecerttype.equals("1")) {
                            ImageLoader2.getInstance().displayImage(mContext, identitycert, identityImage);
                            // Here the guarantee and VIP images swap views: guaranteecert goes
                            // into vipImage and isvip into guaranteeImage.
                            ImageLoader2.getInstance().displayImage(mContext, guaranteecert, vipImage);
                            ImageLoader2.getInstance().displayImage(mContext, isvip, guaranteeImage);
                        } else if (info.identitycerttype.equals("1") && info.paytype.equals("0") && info.guaranteecerttype.equals("0")) {
                            ImageLoader2.getInstance().displayImage(mContext, identitycert, identityImage);
                            ImageLoader2.getInstance().displayImage(mContext, guaranteecert, guaranteeImage);
                            ImageLoader2.getInstance().displayImage(mContext, isvip, vipImage);
                        } else if (info.identitycerttype.equals("0") && !info.paytype.equals("0") && info.guaranteecerttype.equals("1")) {
                            // Example: identity type "0", pay type "2" and guarantee type "1" land
                            // here, putting the VIP image in identityImage, the guarantee image in
                            // vipImage and the identity image in guaranteeImage.
                            ImageLoader2.getInstance().displayImage(mContext, isvip, identityImage);
                            ImageLoader2.getInstance().displayImage(mContext, guaranteecert, vipImage);
                            ImageLoader2.getInstance().displayImage(mContext, identitycert, guaranteeImage);
                        } else if (info.identitycerttype.equals("0") && !info.paytype.equals("0") && info.guaranteecerttype.equals("0")) {
                            // Here the VIP and identity images swap views while the guarantee
                            // image keeps its own view.
                            ImageLoader2.getInstance().displayImage(mContext, isvip, identityImage);
                            ImageLoader2.getInstance().displayImage(mContext, identitycert, vipImage);
                            ImageLoader2.getInstance().displayImage(mContext, guaranteecert, guaranteeImage);
                        } else if (info.identitycerttype.equals("0") && info.paytype.equals("0") && info.guaranteecerttype.equals("1")) {
                            // With pay type "0" and identity type "0", the guarantee image goes
                            // first, then the identity image, then the VIP image.
                            ImageLoader2.getInstance().displayImage(mContext, guaranteecert, identityImage);
                            ImageLoader2.getInstance().displayImage(mContext, identitycert, vipImage);
                            ImageLoader2.getInstance().displayImage(mContext, isvip, guaranteeImage);
                        }

                        // A missing, empty or "0" rating shows no stars; any other value outside
                        // "1" to "5" shows five stars.
                        String koubei = info.koubei == null ? "" : info.koubei;
                        if (koubei.equals("5")) {
                            starImage.setBackgroundResource(R.drawable.qk_5);
                        } else if (koubei.equals("4")) {
                            starImage.setBackgroundResource(R.drawable.qk_4);
                        } else if (koubei.equals("3")) {
                            starImage.setBackgroundResource(R.drawable.qk_3);
                        } else if (koubei.equals("2")) {
                            starImage.setBackgroundResource(R.drawable.qk_2);
                        } else if (koubei.equals("1")) {
                            starImage.setBackgroundResource(R.drawable.qk_1);
                        } else if (koubei.equals("0") || koubei.equals("")) {
                            // Resource id 0 clears the background, so no star image is drawn.
                            starImage.setBackgroundResource(0);
                        } else {
                            starImage.setBackgroundResource(R.drawable.qk_5);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Texts already set before the failure stay in their views but are hidden
                        // along with the content layout.
                        showRetry();
                    }
                } else {
                    // Retry is shown here when isEmpty is true. A failed parse shows it from the
                    // catch above.
                    showRetry();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showRetry();
            }
        }, true);
    }

    /**
     * 请求已接装修预约数据
     */
    private void requestOrderList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("messagename", "GongDiReserve");
        params.put("soufunid", solvivoId);
        // Only page 1 with 40 rows is requested; rows beyond that are never loaded on this screen.
        params.put("page", "1");
        params.put("pagesize", "40");

        mHttpApi.get(params, new AjaxCallBack() {
            @Override
            public void onSuccess(Object t) {
                handleOrderResponse((String) t);
            }

            @Override
            public void onStart() {
                // Unlike the profile request, no loading state is set here.
                super.onStart();
            }

            // Reads the total count and the order rows from the same response; an empty response
            // or a failure parsing the rows shows retry, while a failure reading the total alone
            // does not.
            public void handleOrderResponse(String result) {
                super.onSuccess(result);
                boolean isEmpty = StringUtils.isNullOrEmpty(result);
                try {
                    if (!isEmpty) {

                        String jsonPartner = result;
                        SiteResult myInfo = null;
                        // Default shown when the root block cannot be read; the inner try lets the
                        // rows still load in that case.
                        String mCount = "0";
                        try {
                            // Takes the first element of the root array; an empty array makes
                            // get(0) throw, which the inner catch absorbs, leaving the count at
                            // "0".
                            myInfo = JsonParser2.parseList(jsonPartner, "root", SiteResult.class).get(0);
                            mCount = myInfo.totalcount;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A new list replaces the field; because the adapter reads orderList on
                        // each call, the notify below is what makes the strip show it.
                        orderList = JsonParser2.parseList(result, "list", RankGDInfo.class);
                        // Overwrites the buildnum value the profile callback may already have set.
                        buildCountText.setText(mCount);
                        adapter.notifyDataSetChanged();
                        showContent();
                    } else {
                        showRetry();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showRetry();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed order list request shows the retry view in place of the loading state.
                super.onFailure(t, errorNo, strMsg);
                showRetry();
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_header_left:
                // The header's left view closes the screen.
                finish();
                break;
            case R.id.rank_gd_ll_orderclick:            //点击刷新
                // Calls onResume directly to rerun both requests without a lifecycle change; this
                // also runs super.onResume again.
                onResume();
                break;
            default:
                break;
        }
    }

    /*
     * 适配器
     */

    class OrderAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public OrderAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, so the strip shows no rows before the first
            // response.
            return orderList != null && orderList.size() > 0 ? orderList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Reads the current field, so positions refer to the list last set by the order
            // callback.
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, since the rows carry no id used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Child views are inflated and looked up only when no recycled row is offered; a
            // recycled row reuses the holder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.showrank_hlv_item, null);
                holder.itemImage = (ImageView) convertView.findViewById(R.id.showrank_item_iv);
                holder.nameText = (TextView) convertView.findViewById(R.id.showrank_item_tv);
                holder.priceText = (TextView) convertView.findViewById(R.id.showrank_item_tvprice);// 造价
                holder.typeText = (TextView) convertView.findViewById(R.id.showrank_item_tvtype);// 装修类型
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameText.setText(orderList.get(position).realestatename);
            // A price of "0" shows blank; any other value gets a unit suffix, so "12" shows
            // "12万/". A null price makes equals throw here.
            if (!orderList.get(position).price.equals("0")) {
                holder.priceText.setText(orderList.get(position).price + "万/");
            } else {
                holder.priceText.setText("");
            }
            if (!orderList.get(position).decorationtype.equals("")) {
                holder.typeText.setText(orderList.get(position).decorationtype);
            } else {
                holder.typeText.setText("");
            }
            // Resetting to the default picture first means a recycled row does not keep the
            // previous row's image if the new one is not displayed.
            holder.itemImage.setImageResource(R.drawable.default_pic);
            String picurl = orderList.get(position).picurl;
            ImageLoader2.getInstance().displayImage(mContext, picurl, holder.itemImage);
            return convertView;
        }

        /**
         * Caches one row's child views so getView skips findViewById on recycled rows.
         */
        class ViewHolder {
            ImageView itemImage;
            TextView nameText, priceText, typeText;
        }
    }
}
