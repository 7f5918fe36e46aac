/*
 * Shows one of three paged lists in a single XListView, with lableFlag choosing the list:
 * complaint items (0), repair items (1) or follow/diary entries (2, the default). The header popup
 * switches lists through popItemClick, pull-to-refresh goes through onRefresh, and paging goes
 * through onLoadMore. All three lead to getData, which sends one GET for the current flag and
 * page. Its callbacks append to that flag's list, or roll page and prePage back on failure, and
 * then notify the shared DiaryAdapter. tabSeq is captured for each request, so a reply that
 * arrives after a switch or refresh is dropped. Tapping a row opens EopCustomerDetailsActivity
 * with the row's order id.
 */
package com.pelmetro.homecloud.activity.hc;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.adapter.GridViewPicAdapter;
import com.pelmetro.homecloud.entity.ComplaintListResult;
import com.pelmetro.homecloud.entity.FollowDetail;
import com.pelmetro.homecloud.entity.RepairListResult;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.popupwindow.TopPopWindow;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.MyGridView;
import com.pelmetro.homecloud.view.xlist.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 业主日记列表页
 */
public class OwnerDiaryListActivity extends ZXBBaseActivity implements XListView.IXListViewListener,TopPopWindow.PopClickListener{
    @ViewInject(id = R.id.tv_diary_header_left)
    private TextView tv_diary_header_left;
    @ViewInject(id = R.id.ll_diary_header_middle)
    private LinearLayout ll_diary_header_middle;
    @ViewInject(id = R.id.tv_diary_header_middle)
    private TextView tv_diary_header_middle;
    @ViewInject(id = R.id.iv_diary_header_middle)
    private ImageView iv_diary_header_middle;
    @ViewInject(id = R.id.rl_diary_title)
    private View v_diary_title;
    @ViewInject(id = R.id.xlv_diary_list)
    XListView xlv_diary_list;
    private DiaryAdapter adapter;
    /**
     * Page index that getData sends next. It is raised before a load-more request and lowered
     * again when that request fails.
     */
    private int page = 1;
    /**
     * Last page index the list is known to reach. A failed pull-to-refresh copies it back into
     * page, so paging resumes where it was.
     */
    private int prePage = 1;
    private int pageSize = 10;
    /**
     * Total record count from the last accepted successful reply. onLoadMore compares it with the
     * current list's size to decide whether more pages exist.
     */
    private int count;
    /**
     * Changes on each tab switch and refresh so that replies to earlier requests are ignored.
     */
    private int tabSeq;

    /**
     * Each list holds rows for one flag value. The adapter reads only the list that matches
     * lableFlag, so a list and the flag must change together before notifyDataSetChanged.
     */
    private ArrayList<ComplaintListResult.ComplaintListItem> complaint_list = new ArrayList<ComplaintListResult.ComplaintListItem>();
    //售后维修
    private ArrayList<RepairListResult.RepairListItem> repair_list = new ArrayList<RepairListResult.RepairListItem>();
    // 日记管理
    private ArrayList<FollowDetail.FollowList> diary_list = new ArrayList<FollowDetail.FollowList>();
    /**
     * Titles offered in the popup, which are always the two titles other than the current one;
     * popItemClick indexes into it by position.
     */
    private ArrayList<String> arrayList = new ArrayList<String>();
    private TopPopWindow topPopWindow;
    /**
     * 0, 1 or 2 selects the endpoint, the backing list, the detail id field and the adapter
     * branch. It starts at 2 so that it matches the initial title.
     */
    private int lableFlag=2;

    /**
     * True only while a pull-to-refresh request is running. Every reply and failure path of the
     * current tab, and a tab switch, sets it back to false.
     */
    private boolean isRefreshState=false;
    /**
     * Header text. Both dismiss listeners read this field when they run, so the header shows
     * whatever title is current at dismiss time.
     */
    private String title="业主日记";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_owner_diary_list);
        initDatas();
        bindlisteners();
    }

    /**
     * Wires the list and adapter, builds the popup for the initial title, then loads page 1 of the
     * default list.
     */
    private void initDatas() {
        closeTitle();
        setLoadPage(v_diary_title);
        adapter = new DiaryAdapter();
        xlv_diary_list.setAdapter(adapter);
        xlv_diary_list.setXListViewListener(this);
        xlv_diary_list.setPullRefreshEnable(true);
        xlv_diary_list.setPullLoadEnable(true);

        // With title starting as "业主日记", this yields ["投诉建议", "售后维修"].
        arrayList=getTitleList(title);

        topPopWindow=new TopPopWindow(OwnerDiaryListActivity.this,arrayList,null);
        // Dismissing the popup turns the arrow back down and rewrites the header text from the
        // title field.
        topPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_diary_header_middle.setBackgroundResource(R.drawable.arrow_down);
                tv_diary_header_middle.setText(title);
            }
        });
        getData();
    }

    /**
     * 获取标题
     * @param selectedTitle  当前选中的标题名称
     */
    private ArrayList<String> getTitleList(String selectedTitle) {
        // Adds the three titles in a fixed order, skipping the one equal to selectedTitle. For
        // example, "售后维修" yields ["投诉建议", "业主日记"]. A title matching none of them yields all three.
        ArrayList<String> strList=new ArrayList<String>();

        if(!selectedTitle.equals("投诉建议")) {
            strList.add("投诉建议");
        }

        if(!selectedTitle.equals("售后维修")){
        strList.add("售后维修");}

        if(!selectedTitle.equals("业主日记")){
        strList.add("业主日记");
        }
        return  strList;
    }

    private void bindlisteners() {
        tv_diary_header_left.setOnClickListener(this);
        ll_diary_header_middle.setOnClickListener(this);
        // Builds the detail intent from the list that lableFlag selects. The order id field name
        // differs between entity types (OrderID for flags 0 and 1, orderid for 2).
        xlv_diary_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(mContext,EopCustomerDetailsActivity.class);
                if(lableFlag==0){
                    // position is shifted down by one to reach the data index, so row 1 maps to
                    // element 0.
                    intent.putExtra("orderId",complaint_list.get(position-1).OrderID);
                    startActivity(intent);
                }else if(lableFlag==1){
                    intent.putExtra("orderId",repair_list.get(position-1).OrderID);
                    startActivity(intent);
                }else{
                    intent.putExtra("orderId",diary_list.get(position-1).orderid);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_diary_header_left:
                finish();
                break;
            case R.id.ll_diary_header_middle:
                // Opens the title popup under the header and flips the arrow up. The dismiss
                // listener turns it back down.
                topPopWindow.showPop(ll_diary_header_middle,100,0,0);
                iv_diary_header_middle.setBackgroundResource(R.drawable.arrow_up);
                break;

            default:
                break;
        }
    }

    /**
     * 根据不同切换条件获取数据
     */
    private void getData(){
        // Captures the sequence number for this request. Each callback below compares it with
        // tabSeq and returns early if a tab switch or refresh has happened since.
        final int seq=tabSeq;
        // Flag 0 sends the operator's passport id with a PageIndex/PageSize pair under v4.1.
        if(lableFlag==0){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("OperSolvivoID",(mApp.getUserInfo().getPassportID()));
            map.put("PageIndex", page + "");
            map.put("PageSize", pageSize + "");
            mHttpApi.get(paramFactory("v4.1",true,"ComplaintLogList", map, true), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t,int errorNo,String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // A late failure from an earlier tab or refresh returns here, leaving page,
                    // prePage, the list and isRefreshState untouched.
                    if(seq!=tabSeq) return;
                    stopXlistView();
                    // Failure handling has three cases. A failed refresh restores the previous
                    // page and keeps the shown rows. A failed first load empties the list and
                    // shows the retry page. A failed load-more steps page back by one, for example
                    // from 3 to 2, so the next pull asks for page 3 again.
                    if(page==1){
                        if(isRefreshState){
                            page=prePage;
                            Utils.toast(mContext,"下拉刷新失败，请重试");
                        }else {
                            complaint_list.clear();
                            adapter.notifyDataSetChanged();
                            Utils.toast(mContext, "网络连接失败请检查网络设置后重试");
                            loadFailure(failureOnClickListener);
                        }
                    }else{
                        Utils.toast(mContext, "加载更多失败，请重新加载");
                        page--;
                        prePage=page;
                    }
                    // Cleared on every path of this callback, so the next request is treated as a
                    // normal load unless onRefresh sets it again.
                    isRefreshState=false;
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The full-page loading view is shown only for a first-page load that is not a
                    // pull-to-refresh. Refreshes and load-more rely on the list's own indicators.
                    // This callback does not check seq.
                    if(page==1&&!isRefreshState){
                        loadStart();
                    }
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    if(seq!=tabSeq) return;
                    stopXlistView();
                    loadSuccess();
                    // A null parse result is treated like a failed request (see the last else
                    // branch below).
                    ComplaintListResult complaintListResult=JsonUtils.getJson(t, ComplaintListResult.class);
                    if(complaintListResult!=null){

                        // count is taken from any parsed reply, even one whose IsSuccess is not 1.
                        count=complaintListResult.RecordCount;
                        if (1==complaintListResult.IsSuccess) {
                            // On success the current page becomes the confirmed page that a later
                            // failed refresh falls back to.
                            prePage=page;
                            // A refresh clears the old rows before appending page 1, so the list
                            // is replaced rather than duplicated.
                            if(isRefreshState){
                                complaint_list.clear();
                                adapter.notifyDataSetChanged();
                            }
                            // A zero total shows the empty-state page and appends nothing. During
                            // a refresh the list has already been cleared above.
                            if(count==0){
                                loadDataEmpty("暂无投诉建议",0);
                            }else {
                                complaint_list.addAll(complaintListResult.ComplaintLogList);
                                adapter.notifyDataSetChanged();
                            }
                        }else {
                            // A parsed reply whose IsSuccess is not 1 follows the same three-case
                            // handling as a network failure.
                            if(page==1){
                                if(isRefreshState){
                                    page=prePage;
                                    Utils.toast(mContext,"下拉刷新失败，请重试");
                                }else {
                                    complaint_list.clear();
                                    adapter.notifyDataSetChanged();
                                    loadFailure(failureOnClickListener);
                                    Utils.toast(mContext, "网络连接失败请检查网络设置后重试");
                                }
                            }else{
                                Utils.toast(mContext, "加载更多失败，请重新加载");
                                page--;
                                prePage=page;
                            }
                        }
                    }else {
                        // Unparseable response body, handled in the same way as a failed request.
                        if(page==1){
                            if(isRefreshState){
                                page=prePage;
                                Utils.toast(mContext,"下拉刷新失败，请重试");
                            }else {
                                complaint_list.clear();
                                adapter.notifyDataSetChanged();
                                loadFailure(failureOnClickListener);
                                Utils.toast(mContext, "网络连接失败请检查网络设置后重试");
                            }
                        }else{
                            Utils.toast(mContext, "加载更多失败，请重新加载");
                            page--;
                            prePage=page;
                        }
                    }
                    // Reset here so that the next page-1 load of this tab shows the full loading
                    // view again.
                    isRefreshState=false;
                }
            },0);

        }else if(lableFlag==1){
            // Flag 1 repeats the flag-0 request shape with a different method name, and fills
            // repair_list from RecordCount and RepairLogList.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("OperSolvivoID",(mApp.getUserInfo().getPassportID()));
            map.put("PageIndex", page + "");
            map.put("PageSize", pageSize + "");

            mHttpApi.get(paramFactory("v4.1",true,"RepairLogList", map, true), new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t,int errorNo,String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // Same stale-reply guard and failure cases as the flag-0 branch, applied to
                    // repair_list.
                    if(seq!=tabSeq) return;
                    stopXlistView();
                    if(page==1){
                        if(isRefreshState){
                            page=prePage;
                            Utils.toast(mContext,"下拉刷新失败，请重试");
                        }else {
                            repair_list.clear();
                            adapter.notifyDataSetChanged();
                            loadFailure(failureOnClickListener);
                            Utils.toast(mContext, "网络连接失败请检查网络设置后重试");
                        }
                    }else{
                        Utils.toast(mContext, "加载更多失败，请重新加载");
                        page--;
                        prePage=page;
                    }
                    isRefreshState=false;
                }

                @Override
                public void onStart() {
                    super.onStart();
                    if(page==1&&!isRefreshState){
                        loadStart();
                    }
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // Stale replies are dropped before any view or list state changes.
                    if(seq!=tabSeq) return;
                    stopXlistView();
                    loadSuccess();
                    RepairListResult repairListResult=JsonUtils.getJson(t, RepairListResult.class);
                    if(repairListResult!=null){
                        // Same success, empty, server-failure and null-parse cases as flag 0,
                        // applied to repair_list.
                        count=repairListResult.RecordCount;
                        if (1==repairListResult.IsSuccess) {
                            prePage=page;
                            if(isRefreshState){
                                repair_list.clear();
                                adapter.notifyDataSetChanged();
                            }
                            if(count==0){
                                loadDataEmpty("暂无售后维修",0);
                            }else {
                                repair_list.addAll(repairListResult.RepairLogList);
                                adapter.notifyDataSetChanged();
                            }
                        }else {
                            if(page==1){
                                if(isRefreshState){
                                    page=prePage;
                                    Utils.toast(mContext,"下拉刷新失败，请重试");
                                }else {
                                    repair_list.clear();
                                    adapter.notifyDataSetChanged();
                                    loadFailure(failureOnClickListener);
                                    Utils.toast(mContext, "网络连接失败请检查网络设置后重试");
                                }
                            }else{
                                Utils.toast(mContext, "加载更多失败，请重新加载");
                                page--;
                                prePage=page;
                            }
                        }
                    }else {
                        if(page==1){
                            if(isRefreshState){
                                page=prePage;
                                Utils.toast(mContext,"下拉刷新失败，请重试");
                            }else {
                                repair_list.clear();
                                adapter.notifyDataSetChanged();
                                loadFailure(failureOnClickListener);
                                Utils.toast(mContext, "网络连接失败请检查网络设置后重试");
                            }
                        }else{
                            Utils.toast(mContext, "加载更多失败，请重新加载");
                            page--;
                            prePage=page;
                        }
                    }
                    isRefreshState=false;

                }
            },0);
        }else{
            // The diary endpoint uses "Page" and version v3.8. The two other lists use
            // "PageIndex", "OperSolvivoID" and v4.1.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Page",page + "");
            map.put("PageSize", pageSize + "");

            // The diary reply reports its total in count, its status in issuccess and its rows in
            // followlist.
            mHttpApi.get(paramFactory("v3.8",true,"OwnerFollow", map, true), new AjaxCallBack<String>() {

                @Override
                public void onFailure(Throwable t,int errorNo,String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // Same stale-reply guard and failure cases as the other two branches, applied
                    // to diary_list.
                    if(seq!=tabSeq) return;
                    stopXlistView();
                    if(page==1){
                        if(isRefreshState){
                            page=prePage;
                            Utils.toast(mContext,"下拉刷新失败，请重试");
                        }else {
                            diary_list.clear();
                            adapter.notifyDataSetChanged();
                            loadFailure(failureOnClickListener);
                            Utils.toast(mContext, "网络连接失败请检查网络设置后重试");
                        }
                    }else{
                        Utils.toast(mContext, "加载更多失败，请重新加载");
                        page--;
                        prePage=page;
                    }
                    isRefreshState=false;
                }

                @Override
                public void onStart() {
                    super.onStart();
                    if(page==1&&!isRefreshState){
                        loadStart();
                    }
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    if(seq!=tabSeq) return;
                    stopXlistView();
                    loadSuccess();
                    FollowDetail fd = JsonUtils.getJson(t, FollowDetail.class);
                    if (fd != null) {
                        // count drives onLoadMore for the diary list in the same way RecordCount
                        // does for the other two.
                        count = fd.count;
                        if (1==fd.issuccess) {
                            prePage=page;
                            if(isRefreshState){
                                diary_list.clear();
                                adapter.notifyDataSetChanged();
                            }
                            // Empty total shows the diary empty-state page. A non-zero total
                            // appends this page's followlist.
                            if(count==0){
                                loadDataEmpty("暂无装修日记",0);
                            }else {
                                diary_list.addAll(fd.followlist);
                                adapter.notifyDataSetChanged();
                            }
                        }else {
                            // Non-success status uses the same three-case rollback as the failure
                            // callback.
                            if(page==1){
                                if(isRefreshState){
                                    page=prePage;
                                    Utils.toast(mContext,"下拉刷新失败，请重试");
                                }else {
                                    diary_list.clear();
                                    adapter.notifyDataSetChanged();
                                    loadFailure(failureOnClickListener);
                                    Utils.toast(mContext, "网络连接失败请检查网络设置后重试");
                                }
                            }else{
                                Utils.toast(mContext, "加载更多失败，请重新加载");
                                page--;
                                prePage=page;
                            }
                        }
                    }else {
                        if(page==1){
                            if(isRefreshState){
                                page=prePage;
                                Utils.toast(mContext,"下拉刷新失败，请重试");
                            }else {
                                diary_list.clear();
                                adapter.notifyDataSetChanged();
                                loadFailure(failureOnClickListener);
                                Utils.toast(mContext, "网络连接失败请检查网络设置后重试");
                            }
                        }else{
                            Utils.toast(mContext, "加载更多失败，请重新加载");
                            page--;
                            prePage=page;
                        }
                    }
                    isRefreshState=false;

                }

            },0);
        }
    }
    /**
     * The retry button on the failure page reruns getData with the current flag and page. It does
     * not change tabSeq, so requests still in flight stay valid.
     */
    private View.OnClickListener failureOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getData();
        }
    };


    @Override
    public void onRefresh() {
        // The flag makes callbacks replace rather than append, and suppresses the full-page
        // loader. Bumping tabSeq drops replies to any earlier request, including a pending
        // load-more.
        isRefreshState=true;
        tabSeq++;
        // page is reset without touching prePage, so a failed refresh can restore the page that
        // paging had reached.
        page =1;
        UtilsLog.e("Sys", "刷新的page" + page);
        getData();
    }

    @Override
    public void onLoadMore() {
        // Reads the size of the list for the current flag and compares it with the last reported
        // total. For example, with count 25 and 20 rows it requests page 3. With 25 rows it stops
        // and requests nothing.
        int itemSize=0;
        if(lableFlag==0){
            itemSize=complaint_list.size();
        }else if(lableFlag==1){
            itemSize=repair_list.size();//售后维修
        }else {
            itemSize=diary_list.size();//业主日记
        }
        // The stop branch still ends the list's load-more indicator, because no callback will do
        // it.
        if (itemSize >= count) {
            Utils.toast(mContext, "加载更多完成");
            stopXlistView();
        }else {
            page++;
            getData();
        }
        // prePage follows page here as well, so a failed load-more (page-- then prePage=page)
        // leaves both equal again.
        prePage=page;
        UtilsLog.e("Sys", "接口的总量" + count + "当前的总量" + itemSize);

        UtilsLog.e("Sys", "更多的之前的" + prePage + "当前的" + page);
    }

    /**
     * 停止刷新
     */
    private void stopXlistView() {
        // Ends both the pull-to-refresh and the load-more indicators, whichever of them is
        // running.
        xlv_diary_list.stopRefresh();
        xlv_diary_list.stopLoadMore();
    }


    /**
     * Serves rows from whichever list lableFlag selects, in a single row layout. Changing the flag
     * without calling notifyDataSetChanged would make getCount and getView read a different list
     * from the one the ListView last counted.
     */
    class DiaryAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Shared field that each getView call reassigns, either to a new holder or to the one
         * tagged on a recycled row.
         */
        ViewHolder holder = null;
        @Override
        public int getCount() {
            // Nested conditional: flag 0 reads complaint_list, 1 reads repair_list, and any other
            // value reads diary_list.
            return lableFlag == 0 ?complaint_list.size():lableFlag==1?repair_list.size():diary_list.size();
        }

        @Override
        public Object getItem(int position) {
            return lableFlag == 0 ?complaint_list.get(position):lableFlag==1?repair_list.get(position):diary_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows inflate the item layout and cache their child views in a holder stored as
            // the row's tag. Recycled rows reuse that holder.
            if (convertView == null) {
                holder =new ViewHolder();
                inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.owner_diary_item, null);
                holder.tv_opername=(TextView) convertView.findViewById(R.id.tv_opername);
                holder.tv_follow_state=(TextView) convertView.findViewById(R.id.tv_follow_state);
                holder.tv_diary_time=(TextView) convertView.findViewById(R.id.tv_diary_time);
                holder.tv_houses=(TextView) convertView.findViewById(R.id.tv_houses);
                holder.tv_diary_content=(TextView) convertView.findViewById(R.id.tv_diary_content);
                holder.gv=(MyGridView) convertView.findViewById(R.id.gv_diary_pic);
                holder.gv.setEnabled(false);
                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // The picture grid is set non-clickable, not pressed and disabled on every bind,
            // including recycled rows.
            holder.gv.setClickable(false);
            holder.gv.setPressed(false);
            holder.gv.setEnabled(false);
            UtilsLog.e("tag","getView的当前线程"+ Thread.currentThread().getName()+" id"+ Thread.currentThread().getId());

            if(lableFlag==0){
                ComplaintListResult.ComplaintListItem  complaintListItem=(ComplaintListResult.ComplaintListItem)getItem(position);
                // Name fallback order: TrueName, then SolvivoName, then "无" when both are null or
                // empty.
                holder.tv_opername.setText(StringUtils.isNullOrEmpty(complaintListItem.TrueName)?StringUtils.isNullOrEmpty(complaintListItem.SolvivoName)?"无":complaintListItem.SolvivoName:complaintListItem.TrueName);
                holder.tv_follow_state.setText(complaintListItem.StatusName);
                // Keeps CreateTime up to its last colon, so a value ending "10:20:30" is shown
                // ending "10:20".
                holder.tv_diary_time.setText(complaintListItem.CreateTime.substring(0,complaintListItem.CreateTime.lastIndexOf(":")));
                String address = StringUtils.isNullOrEmpty(complaintListItem.EstateName) ? "暂无楼盘" : complaintListItem.EstateName;
                // An empty area is shown as "暂无面积"; any other value gets "㎡" appended.
                String area =StringUtils.isNullOrEmpty(complaintListItem.Area) ? "暂无面积" : complaintListItem.Area + "㎡";
                holder.tv_houses.setText(address + " | " + area);
                holder.tv_diary_content.setText(complaintListItem.Content);
                // pics is a comma-separated list. Each part goes to a new GridViewPicAdapter. An
                // empty value hides the grid, so a recycled row does not show another item's
                // pictures.
                if(!StringUtils.isNullOrEmpty(complaintListItem.pics)){
                    holder.gv.setVisibility(View.VISIBLE);
                    GridViewPicAdapter picadapter = new GridViewPicAdapter(mContext,complaintListItem.pics.split(","));
                    holder.gv.setAdapter(picadapter);
                }else{
                    holder.gv.setVisibility(View.GONE);
                }


            }else if(lableFlag==1){
                RepairListResult.RepairListItem repairListItem=(RepairListResult.RepairListItem)getItem(position);
                // Same fallbacks and formatting as the complaint branch, applied to repair items.
                holder.tv_opername.setText(StringUtils.isNullOrEmpty(repairListItem.TrueName)?StringUtils.isNullOrEmpty(repairListItem.SolvivoName)?"无":repairListItem.SolvivoName:repairListItem.TrueName);
                holder.tv_follow_state.setText(repairListItem.StatusName);
                holder.tv_diary_time.setText(repairListItem.CreateTime.substring(0,repairListItem.CreateTime.lastIndexOf(":")));
                String address = StringUtils.isNullOrEmpty(repairListItem.EstateName) ? "暂无楼盘" : repairListItem.EstateName;
                String area =StringUtils.isNullOrEmpty(repairListItem.Area) ? "暂无面积" : repairListItem.Area + "㎡";
                holder.tv_houses.setText(address + " | " + area);
                holder.tv_diary_content.setText(repairListItem.Content);
                if(!StringUtils.isNullOrEmpty(repairListItem.pics)){
                    holder.gv.setVisibility(View.VISIBLE);
                    GridViewPicAdapter picadapter = new GridViewPicAdapter(mContext,repairListItem.pics.split(","));
                    holder.gv.setAdapter(picadapter);
                }else{
                    holder.gv.setVisibility(View.GONE);
                }

            }else{// 业主日记
                FollowDetail.FollowList detail = (FollowDetail.FollowList) getItem(position);

                // Diary rows fall back from operrealname to opername to "无". Status and time fall
                // back to "无" as well.
                holder.tv_opername.setText(StringUtils.isNullOrEmpty(detail.operrealname)? (StringUtils.isNullOrEmpty(detail.opername)?"无":detail.opername) : detail.operrealname);
                holder.tv_follow_state.setText(StringUtils.isNullOrEmpty(detail.followstatename) ? "无" : detail.followstatename);
                // Keeps only the text before the first space of createtime.
                holder.tv_diary_time.setText(StringUtils.isNullOrEmpty(detail.createtime) ? "无" : detail.createtime.split(" ")[0]);
                String address = StringUtils.isNullOrEmpty(detail.addressinfo) ? "暂无楼盘" : detail.addressinfo;
                String area =StringUtils.isNullOrEmpty(detail.area) ? "暂无面积" : detail.area + "㎡";
                holder.tv_houses.setText(address + " | " + area);
                holder.tv_diary_content.setText(detail.content);
                if(!StringUtils.isNullOrEmpty(detail.pics)){
                    holder.gv.setVisibility(View.VISIBLE);
                    GridViewPicAdapter picadapter = new GridViewPicAdapter(mContext,detail.pics.split(","));
                    holder.gv.setAdapter(picadapter);
                }else{
                    holder.gv.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Caches the row's five text views and the picture grid, so a recycled row skips
         * findViewById.
         */
        class ViewHolder {
            TextView tv_opername,tv_follow_state,tv_diary_time,tv_houses,tv_diary_content;
            MyGridView gv;
        }
    }


    @Override
    public void popItemClick(View view, int position) {
        // Reads the chosen title from the list the popup was built with, then maps it to its flag
        // and clears that flag's list so that page 1 starts from empty.
        title=arrayList.get(position);
        if(title.equals("投诉建议")){
            lableFlag=0;
            complaint_list.clear();
        }else  if(title.equals("售后维修")){
            lableFlag=1;
            repair_list.clear();
        }else if(title.equals("业主日记")){
            lableFlag=2;
            diary_list.clear();
        }

        // The title list is rebuilt around the new title, and a new popup is built on it, so the
        // next popup offers the two other titles.
        arrayList.clear();
        arrayList =getTitleList(title);

        topPopWindow=new TopPopWindow(OwnerDiaryListActivity.this,arrayList,null);
        topPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_diary_header_middle.setBackgroundResource(R.drawable.arrow_down);
                tv_diary_header_middle.setText(title);
            }
        });
        // Bumping tabSeq makes replies to requests from the previous tab or refresh return early
        // instead of writing into the new tab's state.
        tabSeq++;
        isRefreshState=false;
        // Paging restarts at page 1, with prePage matching, so a later failed refresh falls back
        // to page 1.
        page=1;
        prePage=page;
        // Notifies first, so the list redraws from the newly selected (now empty) list before the
        // first page of the new tab is requested.
        adapter.notifyDataSetChanged();
        getData();
    }
}
