/*
 * Shows a follow-up diary in one of two modes switched from the title popup: a single entry with
 * its paged comment thread and a reply box, or the order's whole list of entries with
 * multi-select, inline comment expansion and sharing. onCreate reads the order id, then showView
 * sets visibility, wires listeners and starts the first request for the current mode; popItemClick
 * flips currentMode and calls showView again. Network callbacks fill the shared lists (list for
 * comments, followLists for entries) and call notifyDataSetChanged on MySignleAdapter or
 * MyWholeAdapter. The Handler field runs delayed comment reloads, keyboard-resize resets and share
 * popups by message code. Fields such as fd, fc, rootId, page and the selection flags are shared
 * between adapters, callbacks and click handlers, so the order of those calls matters.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.FollowComment;
import com.pelmetro.homecloud.entity.FollowComment.FollowCommentItem;
import com.pelmetro.homecloud.entity.FollowDetail;
import com.pelmetro.homecloud.entity.FollowDetail.FollowList;
import com.pelmetro.homecloud.entity.RequestResult;
import com.pelmetro.homecloud.entity.ShareUrl;
import com.pelmetro.homecloud.entity.ShortUrl;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.popupwindow.TopPopWindow;
import com.pelmetro.homecloud.utils.GlideUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.ListViewInScrollView;
import com.pelmetro.homecloud.view.MyGridView;
import com.pelmetro.homecloud.view.ResizeLayout;
import com.pelmetro.homecloud.view.zxbxlist.XListView;
import com.share.SolvivoShare;
import com.share.bean.ShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 跟进日记详情界面
 */
public class DiaryActivity extends ZXBBaseActivity implements XListView.IXListViewListener, TopPopWindow.PopClickListener {
    @ViewInject(id = R.id.iv_header_middle)
    private ImageView iv_header_middle;
    /**
     * Root layout whose height change is read as the soft keyboard opening or closing;
     * setSingleListener measures it and listens for resizes.
     */
    @ViewInject(id = R.id.rl_follow)
    private ResizeLayout rl_follow;
    @ViewInject(id = R.id.et)
    private EditText et;
    /**
     * Container of the comment input; its on-screen bounds decide in isShouldHideInput whether a
     * touch hides the keyboard, and single-mode row clicks make it visible.
     */
    @ViewInject(id = R.id.rl_et)
    private RelativeLayout rl_et;
    @ViewInject(id = R.id.rl_whole_diary)
    private RelativeLayout rl_whole_diary;
    @ViewInject(id = R.id.btn_ok)
    private Button btn_ok;
    private picAdapter picadapter;
    private PicWholeAdapter picWholeAdapter;
    @ViewInject(id = R.id.xlv_signle)
    private XListView xlv_single;
    @ViewInject(id = R.id.xlv_whole)
    private XListView xlv_whole;
    @ViewInject(id = R.id.tv_header_middle)
    private TextView tv_header_middle;
    /**
     * Comments of the single diary entry. MySignleAdapter receives this same list object, so items
     * added here appear in the adapter after notifyDataSetChanged without rebuilding it.
     */
    private List<FollowComment.FollowCommentItem> list = new ArrayList<FollowComment.FollowCommentItem>();
    /**
     * Picture URLs of fd, refilled from its comma-separated pics string by setSingleData; a
     * non-empty list is what makes the header show its picture grid.
     */
    private ArrayList<String> pics = new ArrayList<String>();
    /**
     * Array form of the same URLs; this array, not pics, is what picAdapter displays.
     */
    private String[] pic = null;
    /**
     * Praise count shown in the header, copied from fd.goodnum and replaced after each successful
     * praise call.
     */
    private int goodcount = 0;
    /**
     * Next comment page to request in single mode; starts at 1, is reset to 1 before posting a
     * comment, and grows only after a page was appended.
     */
    private int page = 1;
    private int pagesize = 10;
    /**
     * Selects which panel, listeners and request paths are active; only SINGLE and WHOLE are used.
     */
    private int currentMode = SINGLE;
    private static final int SINGLE = 1;
    private static final int WHOLE = 2;
    /**
     * Last parsed comment response. Both getSingleComment and getWholeComment overwrite it, and
     * the single header reads fc.count from it once isFirstLoad is false.
     */
    private FollowComment fc;
    /**
     * True until the first successful response of the current mode; it chooses between the
     * full-screen loading or retry state and the list footer, and makes the single header bind all
     * of fd's fields.
     */
    private boolean isFirstLoad = true;
    private FollowDetail.FollowList fd;
    private String estatename;
    private SolvivoShare share;
    /**
     * Id of the comment being replied to, or 0 for a top-level comment; comment() sends it as
     * RootID, and a closing keyboard resets it to 0.
     */
    private int rootId = 0;
    /**
     * When 1, getWholeDiary appends a response even if followLists already holds wholeCount
     * entries; it is set back to 0 once used.
     */
    private int isFrom = 0;
    /**
     * Entries of the whole diary across all loaded pages; MyWholeAdapter reads it directly, and
     * each entry carries its own isSelected, isShow and cached comment list.
     */
    private List<FollowList> followLists = new ArrayList<FollowList>();
    /**
     * Next entry page for whole mode; 1 means the next response replaces followLists instead of
     * appending.
     */
    private int wholePage = 1;
    /**
     * Server totals from the last successful response, compared with the held list sizes to decide
     * whether onLoadMore requests another page.
     */
    private int wholeCount;
    private int signleCount;
    private String orderid;
    private Dialog dialog;
    private Dialog goodDialog;
    private Dialog shareDialog;
    private FollowDetail followDetail;
    /**
     * Each comment expansion requests page 1 with room for 1000 comments, so an entry's comments
     * arrive in one response and no further paging exists for them.
     */
    private int wholeCommentPage = 1;
    private int wholeCommentPagesize = 1000;
    @ViewInject(id = R.id.iv_all_selected)
    private ImageView iv_all_selected;
    /**
     * Share icon in the header; initTitle makes it non-clickable so taps reach ll_header_right,
     * whose click calls share().
     */
    @ViewInject(id = R.id.notify_dot)
    private ImageView iv_share;
    /**
     * Mirrors whether every entry in followLists is selected and drives the select-all icon; item
     * toggles, select-all, refresh, load-more and onResume all update it.
     */
    private boolean allSelected = false;
    /**
     * Set by onRefresh so the next successful getWholeDiary response clears selection, expansion
     * and cached comments on every entry.
     */
    private boolean isFresh = false;
    /**
     * First selected entry at the time of sharing; handler case 3 takes the share text and image
     * from it in whole mode.
     */
    private FollowList fl = null;
    private ShareUrl singleShareUrl;
    private ShortUrl wholeShortUrl;
    private ShareInfo info;

    @ViewInject(id = R.id.ll_header_middle)
    private LinearLayout ll_header_middle;
    private TopPopWindow topPopWindow;
    /**
     * Labels for the popup; it holds one entry, the label of the mode not currently shown, and is
     * rebuilt by popItemClick.
     */
    List<String> diaryMode = new ArrayList<String>();
    private static final int LIANGFANG_ID = 130010;
    private static final int ASSIGNORDER_ID = 90030;

    /**
     * orderid is read before showView because whole mode requests entries by order id; single mode
     * instead reads the FollowList extra in setSingleData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.hc_activity_diary);
        // 设置返回
        setLeft1("返回");
        orderid = getIntent().getStringExtra("orderid");
        // The screen opens in SINGLE mode, so the popup starts with the label for switching to the
        // whole diary.
        diaryMode.add("整条日记");
        initTitle();
        showView(currentMode);
    }

    /**
     * Switches the visible panel and starts loading for the given mode. SINGLE reloads fd and its
     * comments from the intent extras; WHOLE resets paging, selection and the share target before
     * requesting the first page of entries.
     */
    private void showView(int currentMode) {
        setHeaderListener();
        if (currentMode == SINGLE) {
            isFirstLoad = true;
            xlv_single.setVisibility(View.VISIBLE);
            rl_et.setVisibility(View.VISIBLE);
            rl_whole_diary.setVisibility(View.GONE);
            tv_header_middle.setText("单条日记");
            setSingleListener();
            setSingleData();
        } else if (currentMode == WHOLE) {
            // With wholePage back at 1 the next getWholeDiary response clears followLists and
            // refills it from the first page.
            wholePage = 1;
            followLists.clear();
            allSelected = false;
            isFirstLoad = true;
            fl = null;
            xlv_single.setVisibility(View.GONE);
            rl_et.setVisibility(View.GONE);
            tv_header_middle.setText("整条日记");
            setWholeListener();
            setWholeData();
            rl_whole_diary.setVisibility(View.VISIBLE);
            // The select-all icon is reset together with allSelected so the header matches the
            // unselected list.
            iv_all_selected.setImageResource(R.drawable.circle_select_false);
            for (FollowList item : followLists) {
                item.isSelected = false;
            }
        }
    }

    /**
     * Prepares the header: middle title with a drop-down arrow, visible right-hand share area, and
     * the mode popup.
     */
    private void initTitle() {
        ll_header_middle.setVisibility(View.VISIBLE);
        tv_header_middle.setVisibility(View.VISIBLE);
        iv_header_middle.setBackgroundResource(R.drawable.down_button_arrow);
        iv_header_middle.setVisibility(View.VISIBLE);
        baseLayout.ll_header_right.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins of 40 px top and 20 px right place the share icon; setMargins takes pixels, so
        // the offset differs in dp between screen densities.
        lp.setMargins(0, 40, 20, 0);
        iv_share.setClickable(false);
        iv_share.setImageResource(R.drawable.btn_share_white);
        iv_share.setLayoutParams(lp);
        iv_share.setVisibility(View.VISIBLE);
        // The popup lists one entry naming the other mode; choosing it calls back into
        // popItemClick on this activity.
        topPopWindow = new TopPopWindow(this, diaryMode, null);
        changeHeaderArrow();
    }

    /**
     * Both header areas route their clicks to this activity's onClick; called on every mode
     * switch.
     */
    private void setHeaderListener() {
        ll_header_middle.setOnClickListener(this);
        baseLayout.ll_header_right.setOnClickListener(this);
    }

    /**
     * fd comes from the FollowList serializable extra and must be present, since its pics, goodnum
     * and followid are read straight away. A new MySignleAdapter is bound over the shared list
     * before the first comment page is requested.
     */
    private void setSingleData() {
        fd = (FollowList) getIntent().getSerializableExtra("FollowList");
        estatename = getIntent().getStringExtra("estatename");
        pics.clear();
        if (!StringUtils.isNullOrEmpty(fd.pics)) {
            // The pics string is comma-separated; each switch back to single mode refills pics.
            pic = fd.pics.split(",");
            for (int i = 0; i < pic.length; i++) {
                pics.add(pic[i]);
            }
        }
        // goodcount starts from the entry passed in and is then kept in step with praise
        // responses.
        goodcount = fd.goodnum;
        signleAdapter = new MySignleAdapter(mContext, list);
        xlv_single.setAdapter(signleAdapter);
        getSingleComment();
    }

    /**
     * Single mode only pages forward: pull-to-refresh stays off, load-more is on, and btn_ok sends
     * the comment box.
     */
    private void setSingleListener() {
        btn_ok.setOnClickListener(this);
        xlv_single.setXListViewListener(this);
        xlv_single.setPullRefreshEnable(false);
        xlv_single.setPullLoadEnable(true);
        // Posting defers the read until rl_follow has been laid out; the measured height becomes
        // the reference for keyboard detection, and resize events are ignored while height is
        // still 0.
        rl_follow.post(new Runnable() {

            @Override
            public void run() {
                height = rl_follow.getHeight();
                UtilsLog.e("打印", "height" + height);
            }
        });
        rl_follow.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // Any height other than the reference counts as SMALLER; returning to the
                // reference counts as BIGGER. Example: reference 1800 and the keyboard opening to
                // h=1000 gives SMALLER and nothing resets; closing back to h=1800 gives BIGGER,
                // and handler case 2 clears the reply target.
                if (height != 0) {
                    int change = BIGGER;
                    if (height != h) {
                        change = SMALLER;
                    }
                    UtilsLog.e("打印", "change" + change);
                    UtilsLog.e("打印", "h" + h);
                    UtilsLog.e("打印", "oldh" + oldh);
                    // Sent through handler with code 2 so the reset runs as a later message rather
                    // than inside the layout callback.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = change;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Reads the estate name for share text, requests the first page of entries and binds a new
     * MyWholeAdapter over followLists.
     */
    private void setWholeData() {
        estatename = getIntent().getStringExtra("estatename");
        getWholeDiary();
        wholeAdapter = new MyWholeAdapter(mContext);
        xlv_whole.setAdapter(wholeAdapter);
    }

    /**
     * Whole mode supports pull-to-refresh, which onRefresh restarts from page 1, as well as
     * load-more; the select-all icon also becomes clickable.
     */
    private void setWholeListener() {
        xlv_whole.setXListViewListener(this);
        xlv_whole.setPullRefreshEnable(true);
        xlv_whole.setPullLoadEnable(true);
        iv_all_selected.setOnClickListener(this);
    }

    /**
     * On each ACTION_DOWN outside the comment box the soft keyboard is hidden, and the touch is
     * still dispatched normally, so tapping a list row both closes the keyboard and triggers the
     * row.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Other actions go to the window's views first and reach onTouchEvent only when no view
        // consumed them.
        return onTouchEvent(ev);
    }

    /**
     * Compares the event coordinates with rl_et's window location; the strict comparisons treat a
     * touch exactly on an edge as outside. Example: rl_et at (0,1700) sized 1080x120 and a touch
     * at y=1750 returns false and keeps the keyboard; a touch at y=900 returns true.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (rl_et != null) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            rl_et.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + rl_et.getHeight();
            int right = left + rl_et.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // Without the input container no touch counts as outside, so the keyboard is left alone.
        return false;
    }


    /**
     * Lists the diary entry as a header row at position 0 followed by one row per comment; getItem
     * and getView shift positions by one to make room for the header.
     */
    private class MySignleAdapter extends BaseAdapter {
        final int TYPE_1 = 0;
        final int TYPE_2 = 1;
        private LayoutInflater inflater;
        List<FollowComment.FollowCommentItem> values = new ArrayList<FollowComment.FollowCommentItem>();
        /**
         * Holders of the most recently bound row of each type. goodHandler and the share-hiding
         * step at the end of getView use the header holder stored here.
         */
        viewHolder holder = null;
        viewHolder1 holder1 = null;
        private Context context;

        public MySignleAdapter(Context context, List<FollowComment.FollowCommentItem> values) {
            this.context = context;
            this.values = values;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One extra row for the header: with 3 comments getCount returns 4, and with none the
            // header is still shown.
            return values.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Position 0 has no comment behind it, so it maps to null; position n maps to comment
            // n-1.
            return position == 0 ? null : values.get(position - 1);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // Two row types with their own layouts and holders; the framework hands back convert
            // views of the matching type because getViewTypeCount and getItemViewType are
            // overridden below.
            if (convertView == null) {
                inflater = LayoutInflater.from(context);
                switch (type) {
                    case TYPE_1:
                        convertView = inflater.inflate(
                                R.layout.customerdetails_follow_head, parent, false);
                        holder = new viewHolder();
                        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                        holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                        holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                        holder.riv_logo = (ImageView) convertView.findViewById(R.id.riv_logo);
                        holder.tv_node = (TextView) convertView.findViewById(R.id.tv_node);
                        holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                        holder.tv_zancount = (TextView) convertView
                                .findViewById(R.id.tv_zancount);
                        holder.gv = (MyGridView) convertView.findViewById(R.id.gv);
                        holder.ll_bottom = (LinearLayout) convertView
                                .findViewById(R.id.ll_bottom);
                        holder.iv_zan = (ImageView) convertView.findViewById(R.id.iv_zan);
                        holder.ll_zan = (LinearLayout) convertView.findViewById(R.id.ll_zan);
                        holder.ll_msg = (LinearLayout) convertView.findViewById(R.id.ll_msg);
                        holder.tv_msgcount = (TextView) convertView
                                .findViewById(R.id.tv_msgcount);
                        holder.ll_share = (LinearLayout) convertView
                                .findViewById(R.id.ll_share);
                        convertView.setTag(holder);
                        break;
                    case TYPE_2:
                        convertView = inflater.inflate(
                                R.layout.customerdetails_follow_item, parent, false);
                        holder1 = new viewHolder1();
                        holder1.ll_item = (LinearLayout) convertView
                                .findViewById(R.id.ll_item);
                        holder1.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                        holder1.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                        holder1.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                        holder1.tv_content = (TextView) convertView
                                .findViewById(R.id.tv_content);
                        holder1.riv_logo = (ImageView) convertView
                                .findViewById(R.id.riv_logo);
                        convertView.setTag(holder1);
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_1:
                        holder = (viewHolder) convertView.getTag();
                        break;
                    case TYPE_2:
                        holder1 = (viewHolder1) convertView.getTag();
                        break;
                }
            }
            switch (type) {
                case TYPE_1:
                    if (fd != null) {
                        // The full header is bound only until the first comment page arrives;
                        // afterwards isFirstLoad is false and later binds refresh only the comment
                        // counts from fc.
                        if (isFirstLoad) {
                            if (!StringUtils.isNullOrEmpty(fd.operlogourl)) {
                                GlideUtils.getInstance().displayCircleHeader(mContext,
                                        fd.operlogourl, holder.riv_logo);
                            } else {
                                // Without an operator logo an avatar URL is built from a server
                                // system property and the current user's soufunid, requesting the
                                // small size.
                                String url = System.getProperty("solvivo.server", "http://avatar.example") + "/getavatar.aspx?userid="
                                        + mApp.getUserInfo().soufunid
                                        + "&type=small";
                                GlideUtils.getInstance().displayCircleHeader(mContext,
                                        url, holder.riv_logo);
                            }
                            holder.riv_logo.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Only operators with operidentityid 0 produce a toast; taps
                                    // on other avatars do nothing.
                                    if (fd.operidentityid == 0) {
                                        Utils.toast(mContext, "您查看的人员是非服务人员");
                                    }

                                }
                            });
                            // Name rules: the one literal operator name checked here hides the
                            // identity label and shows as is; otherwise an identity name is
                            // prefixed to the real name or, without one, the login name; with
                            // neither name a placeholder is shown.
                            if (!StringUtils.isNullOrEmpty(fd.operrealname) && fd.operrealname.equals("系统分派")) {
                                holder.tv_type.setVisibility(View.GONE);
                                holder.tv_name.setText(fd.operrealname);
                            } else if (!StringUtils.isNullOrEmpty(fd.operidentityname)) {
                                holder.tv_type.setVisibility(View.VISIBLE);
                                holder.tv_type.setText(fd.operidentityname + "：");
                                holder.tv_name
                                        .setText(!StringUtils.isNullOrEmpty(fd.operrealname) ? fd.operrealname
                                                : fd.opername);
                            } else if (StringUtils.isNullOrEmpty(fd.operrealname)
                                    && StringUtils.isNullOrEmpty(fd.opername)) {
                                holder.tv_type.setVisibility(View.GONE);
                                holder.tv_name.setText("无名氏");
                            } else {
                                holder.tv_type.setVisibility(View.GONE);
                                holder.tv_name
                                        .setText(!StringUtils.isNullOrEmpty(fd.operrealname) ? fd.operrealname
                                                : fd.opername);
                            }

                            holder.tv_node.setText(fd.followstatename);
                            // isred and ishasgood values other than 0 and 1 leave the previous
                            // background on the view.
                            if (fd.isred == 1) {
                                holder.tv_node.setBackgroundResource(R.drawable.state_true);
                            } else if (fd.isred == 0) {
                                holder.tv_node.setBackgroundResource(R.drawable.state_false);
                            }
                            if (fd.ishasgood == 0) {
                                holder.iv_zan.setBackgroundResource(R.drawable.zan_unpressed);
                            } else if (fd.ishasgood == 1) {
                                holder.iv_zan.setBackgroundResource(R.drawable.zan_pressed);
                            }
                            holder.tv_time.setText(fd.createtime);
                            // The server separates lines with a vertical bar, turned into newlines
                            // for display.
                            holder.tv_content.setText(fd.content.replace("|", "\n"));
                            holder.tv_zancount.setText(goodcount + "");
                            if (pics != null && pics.size() > 0) {
                                holder.gv.setVisibility(View.VISIBLE);
                                // The grid adapter receives pic, the array parsed in
                                // setSingleData, while pics only decides whether the grid is
                                // visible.
                                picadapter = new picAdapter(DiaryActivity.this, pic);
                                holder.gv.setAdapter(picadapter);
                            } else {
                                holder.gv.setVisibility(View.GONE);
                            }
                            // Before the comment list loads, counts come from the entry itself;
                            // after that they come from the comment response.
                            holder.tv_count.setText(fd.commentnum + "条");
                            holder.tv_msgcount.setText(fd.commentnum + "");
                        } else {
                            holder.tv_count.setText(fc.count + "条");
                            holder.tv_msgcount.setText(fc.count + "");
                        }
                        // The praise and comment bar is hidden but keeps its space for entries
                        // whose followstateid is LIANGFANG_ID with pagesource 12, or
                        // ASSIGNORDER_ID.
                        if ((fd.followstateid == LIANGFANG_ID && fd.pagesource == 12) || fd.followstateid == ASSIGNORDER_ID) {
                            holder.ll_bottom.setVisibility(View.INVISIBLE);
                        } else {
                            holder.ll_bottom.setVisibility(View.VISIBLE);
                        }
                        holder.ll_zan.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Requests the opposite of the current state: GoodType 1 to praise
                                // when ishasgood is 0, and 0 to withdraw otherwise.
                                praise(fd.followid, fd.ishasgood == 0 ? 1 : 0);

                            }
                        });
                        holder.ll_msg.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Opens the box for a top-level comment: focus and keyboard go to
                                // et, and rootId 0 makes comment() send RootID 0.
                                rl_et.setVisibility(View.VISIBLE);
                                et.setFocusable(true);
                                et.setFocusableInTouchMode(true);
                                et.setEnabled(true);
                                et.setCursorVisible(true);
                                et.requestFocus();
                                Utils.showSoftKeyBroad(mContext, et);
                                et.setHint("我来说两句");
                                rootId = 0;
                            }
                        });
                    }

                    break;
                case TYPE_2:
                    // Comment rows are offset by one because position 0 is the header.
                    final FollowComment.FollowCommentItem detail = values.get(position-1);
                    if (detail != null) {
                        // Sender text is identity name plus real name, falling back to the login
                        // name; when commentperson is set, the replied-to identity and name are
                        // appended after the reply marker.
                        if (StringUtils.isNullOrEmpty(detail.commentperson)) {
                            holder1.tv_name
                                    .setText(!StringUtils.isNullOrEmpty(detail.senduserrealname) ? detail.SendUseridentityname + detail.senduserrealname
                                            : detail.SendUseridentityname + detail.sendusersoufunname);
                        } else {
                            holder1.tv_name
                                    .setText(!StringUtils.isNullOrEmpty(detail.senduserrealname) ? detail.SendUseridentityname + detail.senduserrealname + " 回复 " + detail.rootsenduseridentityname + detail.commentperson
                                            : detail.SendUseridentityname + detail.sendusersoufunname + " 回复 " + detail.rootsenduseridentityname + detail.commentperson);
                        }
                        holder1.tv_time.setText(detail.createtime);
                        holder1.tv_content.setText(detail.content);
                        // Same avatar fallback as the header, built from the current user's
                        // soufunid when the sender has no logo URL.
                        if (!StringUtils.isNullOrEmpty(detail.senduserlogourl)) {
                            GlideUtils.getInstance().displayCircleHeader(mContext,
                                    detail.senduserlogourl, holder1.riv_logo);
                        } else {
                            String url = System.getProperty("solvivo.server", "http://avatar.example") + "/getavatar.aspx?userid="
                                    + mApp.getUserInfo().soufunid
                                    + "&type=small";
                            GlideUtils.getInstance().displayCircleHeader(mContext,
                                    url, holder1.riv_logo);
                        }
                        holder1.riv_logo.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The toast appears only when the sender identity name contains
                                // the literal checked here.
                                if (detail.SendUseridentityname.contains("业主")) {
                                    Utils.toast(mContext, "您查看的人员是非服务人员");
                                }

                            }
                        });
                        // Tapping a comment row turns the box into a reply: the old text is
                        // cleared, the hint names the sender, and rootId takes this comment's id
                        // so comment() posts it as a reply.
                        holder1.ll_item.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                rl_et.setVisibility(View.VISIBLE);
                                et.setFocusable(true);
                                et.setEnabled(true);
                                et.setClickable(true);
                                et.setCursorVisible(true);
                                et.setFocusableInTouchMode(true);
                                et.requestFocus();
                                et.getText().clear();
                                et.setHint("回复"
                                        + (!StringUtils.isNullOrEmpty(detail.senduserrealname) ? detail.SendUseridentityname + detail.senduserrealname
                                        : detail.SendUseridentityname + detail.sendusersoufunname) + "：");
                                Utils.showSoftKeyBroad(mContext, et);
                                rootId = detail.id;

                            }
                        });
                    }
                    break;
            }
            // The share entry of the header is hidden on every bind; holder is the field from the
            // last header bind, not necessarily the row being returned.
            if (holder.ll_share != null) {
                holder.ll_share.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the first position uses the header layout; all other positions are comment
            // rows.
            return position == 0 ? TYPE_1 : TYPE_2;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Repaints the praise count and icon on the stored header holder after praise() has
         * updated fd and goodcount.
         */
        Handler goodHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (fd.ishasgood == 0) {
                    holder.tv_zancount.setText(goodcount + "");
                    holder.iv_zan.setBackgroundResource(R.drawable.zan_unpressed);
                } else if (fd.ishasgood == 1) {
                    holder.tv_zancount.setText(goodcount + "");
                    holder.iv_zan.setBackgroundResource(R.drawable.zan_pressed);
                }

            }

        };

        // 点赞
        private void praise(int followid, final int ishasgood) {
            // The server's goodtype in the response decides the new state, not the requested
            // value. Example: goodnum 5 and ishasgood 0 sends GoodType 1; a reply with goodtype 1
            // sets ishasgood 1, goodnum 6 and goodcount 6, then goodHandler repaints.
            HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("OperSolvivoName", mApp.getUserInfo().getPassportUserName());
            parameter.put("FollowID", followid + "");
            parameter.put("GoodType", ishasgood + "");
            // DataType is sent as 0 with every praise request.
            parameter.put("DataType", "0");
            mHttpApi.get(
                    paramFactory("v3.7", true, "PutGood", parameter, true),
                    new AjaxCallBack<String>() {

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            if (goodDialog != null) {
                                goodDialog.dismiss();
                            }
                            RequestResult rr = JsonUtils.getJson(t,
                                    RequestResult.class);
                            if (rr != null) {
                                // RequestResult carries issuccess as a string and is compared with
                                // "1"; other responses in this class compare an int.
                                if ("1".equals(rr.issuccess)) {
                                    if (rr.goodtype == 0) {
                                        fd.ishasgood = 0;
                                        fd.goodnum -= 1;
                                    } else if (rr.goodtype == 1) {
                                        fd.ishasgood = 1;
                                        fd.goodnum += 1;
                                    }
                                    goodcount = fd.goodnum;
                                    goodHandler.sendEmptyMessage(0);
                                } else {
                                    // A rejected praise leaves fd and the header unchanged and
                                    // shows the server's message.
                                    Utils.toast(mContext, rr.errormessage);
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            // The dialog opened here is closed in onSuccess, or in onFailure,
                            // where the failure toast is shown only when the dialog exists.
                            goodDialog = Utils.showProcessDialog(mContext, "正在加载...");
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            if (goodDialog != null) {
                                goodDialog.dismiss();
                                Utils.toast(mContext, "点赞失败");
                            }
                        }

                    }, 0);

        }


        public class viewHolder {
            TextView tv_name;
            TextView tv_type;
            TextView tv_time;
            TextView tv_content;
            ImageView riv_logo;
            TextView tv_node;
            TextView tv_count, tv_zancount;
            MyGridView gv;
            LinearLayout ll_bottom, ll_zan, ll_msg, ll_share;
            TextView tv_msgcount;
            ImageView iv_zan;
        }

        public class viewHolder1 {
            LinearLayout ll_item;
            TextView tv_name;
            TextView tv_type;
            TextView tv_time;
            TextView tv_content;
            ImageView riv_logo;
        }
    }

    /**
     * Renders followLists as selectable entry cards, each with an inline comment list fetched on
     * demand; currentDetail and currentHolder carry the expanded card from the click to
     * commentHandler.
     */
    private class MyWholeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Dialog loadCommentDialog;

        public MyWholeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts every loaded entry across all pages held in followLists.
            return followLists.size();
        }

        @Override
        public FollowList getItem(int position) {
            return followLists.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater
                        .inflate(R.layout.whole_diary_item, parent, false);
                holder.iv_selected = (ImageView) convertView
                        .findViewById(R.id.iv_selected);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_sf = (TextView) convertView.findViewById(R.id.tv_sf);
                holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.rl_bottom = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
                holder.tv_zancount = (TextView) convertView.findViewById(R.id.tv_zancount);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tv_msgcount = (TextView) convertView.findViewById(R.id.tv_msgcount);
                holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
                holder.ll_zan = (LinearLayout) convertView.findViewById(R.id.ll_zan);
                holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
                holder.iv_zan = (ImageView) convertView.findViewById(R.id.iv_zan);
                holder.iv_msg = (ImageView) convertView.findViewById(R.id.iv_msg);
                holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
                holder.gv = (MyGridView) convertView.findViewById(R.id.gv);
                holder.tv_site = (TextView) convertView.findViewById(R.id.tv_site);
                holder.iv_site = (ImageView) convertView.findViewById(R.id.iv_site);
                holder.lv_whole_diary = (ListViewInScrollView) convertView.findViewById(R.id.lv_whole_diary);
                // The picture grid takes no focus, press or clicks of its own.
                holder.gv.setFocusable(false);
                holder.gv.setPressed(false);
                holder.gv.setEnabled(false);
                holder.gv.setClickable(false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Entries are read from followLists by position at bind time, so changes to an entry's
            // flags show after notifyDataSetChanged.
            final FollowList detail = getItem(position);

            holder.tv_sf.setText(detail.operidentityname);
            holder.tv_name
                    .setText(!StringUtils.isNullOrEmpty(detail.operrealname) ? detail.operrealname
                            : detail.opername);
            holder.tv_state.setText(detail.followstatename);
            if (1 == detail.isred) {
                holder.tv_state.setBackgroundResource(R.drawable.state_true);
            } else {
                holder.tv_state.setBackgroundResource(R.drawable.state_false);
            }
            // Drops the first two and last three characters: a value shaped like yyyy-MM-dd
            // HH:mm:ss becomes yy-MM-dd HH:mm. createtime must have at least five characters.
            holder.tv_time.setText(detail.createtime.substring(2,
                    detail.createtime.length() - 3));
            // Same vertical-bar to newline conversion as the single header.
            holder.tv_content.setText(detail.content.replace("|", "\n"));
            holder.tv_zancount.setText(detail.goodnum + "");
            holder.tv_msgcount.setText(detail.commentnum + "");

            // tv_site is set in both branches, so a recycled view does not keep an older position
            // text.
            if (!StringUtils.isNullOrEmpty(detail.postion)) {
                holder.iv_site.setVisibility(View.VISIBLE);
                holder.tv_site.setText(detail.postion);
            } else {
                holder.iv_site.setVisibility(View.GONE);
                holder.tv_site.setText(detail.postion);
            }
            if (detail.ishasgood == 0) {
                holder.iv_zan.setBackgroundResource(R.drawable.zan_unpressed);
            } else if (detail.ishasgood == 1) {
                holder.iv_zan.setBackgroundResource(R.drawable.zan_pressed);
            }

            if (!StringUtils.isNullOrEmpty(detail.pics)) {
                holder.gv.setVisibility(View.VISIBLE);
                // A new PicWholeAdapter is built on every bind and shows at most four thumbnails
                // of the entry.
                picWholeAdapter = new PicWholeAdapter(DiaryActivity.this, detail.pics.split(","));
                holder.gv.setAdapter(picWholeAdapter);
            } else {
                holder.gv.setVisibility(View.GONE);
            }

            // The tick icon follows the entry's isSelected flag, so recycled views show the right
            // state.
            if (detail.isSelected) {
                holder.iv_selected.setImageResource(R.drawable.circle_select_true);
            } else {
                holder.iv_selected.setImageResource(R.drawable.circle_select_false);
            }
            // fd is the entry single mode loaded at start, so its pagesource applies to every card
            // in this list.
            if ((detail.followstateid == LIANGFANG_ID && fd.pagesource == 12) || detail.followstateid == ASSIGNORDER_ID) {
                holder.rl_bottom.setVisibility(View.INVISIBLE);
            } else {
                holder.rl_bottom.setVisibility(View.VISIBLE);
            }

            // Final copy so the click listeners below update this card's own views.
            final ViewHolder holder1 = holder;

            holder.ll_item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggling one card: deselecting always clears allSelected; after any toggle
                    // the list is scanned for an unselected entry, and only when none is found
                    // does allSelected turn on. Example: three cards with two selected, selecting
                    // the third leaves none unselected, so the header icon shows all selected.
                    notSelected = null;
                    if (detail.isSelected) {
                        detail.isSelected = false;
                        allSelected = false;
                        iv_all_selected.setImageResource(R.drawable.circle_select_false);
                        holder1.iv_selected.setImageResource(R.drawable.circle_select_false);
                    } else {
                        detail.isSelected = true;
                        holder1.iv_selected.setImageResource(R.drawable.circle_select_true);
                    }
                    for (FollowList item : followLists) {
                        if (!item.isSelected) {
                            notSelected = item;
                            break;
                        }
                    }
                    if (notSelected == null) {
                        allSelected = true;
                        iv_all_selected.setImageResource(R.drawable.circle_select_true);
                    }
                    notSelected = null;

                }
            });

            // A fresh comment adapter per bind reads the entry's cached wholeCommentList, so
            // comments fetched earlier survive view recycling; isShow then decides visibility.
            WholeCommentAdapter adapter = new WholeCommentAdapter(detail);
            holder.lv_whole_diary.setAdapter(adapter);
            holder.lv_whole_diary.setItemsCanFocus(false);
            if (detail.isShow) {
                holder.lv_whole_diary
                        .setVisibility(View.VISIBLE);
            } else {
                holder.lv_whole_diary
                        .setVisibility(View.GONE);
            }
            holder.ll_comment.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Entries without comments ignore the tap. Otherwise a shown list collapses, a
                    // cached list reappears, and an empty cache triggers getWholeComment, whose
                    // handler expands the card recorded in currentDetail and currentHolder.
                    if (detail.commentnum != 0) {
                        currentHolder = holder1;
                        currentDetail = detail;
                        if (detail.isShow) {
                            detail.isShow = false;
                            holder1.lv_whole_diary
                                    .setVisibility(View.GONE);
                        } else {
                            if (holder1.lv_whole_diary
                                    .getAdapter().getCount() > 0) {
                                holder1.lv_whole_diary
                                        .setVisibility(View.VISIBLE);
                                detail.isShow = true;
                            } else {
                                getWholeComment(detail.followid);
                            }
                        }
                    }
                }
            });
            return convertView;
        }


        private FollowList currentDetail;
        private ViewHolder currentHolder;
        /**
         * Scratch result of the selection scan, reset to null before and after each use.
         */
        private FollowList notSelected = null;

        /**
         * Runs after getWholeComment stored the response; when no comments came back the card
         * stays collapsed and isShow stays false, so the next tap requests again.
         */
        private Handler commentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (currentDetail.wholeCommentList.size() > 0) {
                    WholeCommentAdapter adapter = new WholeCommentAdapter(currentDetail);
                    // A new adapter is set because the card's previous adapter was built over the
                    // empty cache.
                    currentHolder.lv_whole_diary.setAdapter(adapter);
                    currentHolder.lv_whole_diary.invalidate();
                    currentHolder.lv_whole_diary
                            .setVisibility(View.VISIBLE);
                    currentDetail.isShow = true;
                }
            }
        };


        private class ViewHolder {
            TextView tv_name, tv_sf, tv_state, tv_time, tv_zancount,
                    tv_content, tv_msgcount, tv_site;
            LinearLayout ll_zan, ll_comment, ll_item;
            RelativeLayout rl_bottom;
            ImageView iv_zan, iv_selected, iv_msg, iv_site;
            MyGridView gv;
            ListViewInScrollView lv_whole_diary;
        }


        // 获取评论
        private void getWholeComment(int followid) {
            // Requests all comments of one entry in a single page, using wholeCommentPage and
            // wholeCommentPagesize.
            HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("FollowID", followid + "");
            parameter.put("Page", wholeCommentPage + "");
            parameter.put("PageSize", wholeCommentPagesize + "");

            mHttpApi.get(
                    paramFactory("v3.7", true, "FollowComment", parameter, true),
                    new AjaxCallBack<String>() {

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            Utils.toast(mContext, "网络连接异常！");
                            // The dialog is closed on failure as well, so it does not stay on
                            // screen.
                            loadCommentDialog.dismiss();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            loadCommentDialog = Utils.showProcessDialog(
                                    mContext, "正在获取评论...");
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            if (t != null) {
                                // fc is shared with single mode; the list is attached to
                                // currentDetail, the card recorded when its comment area was
                                // tapped.
                                fc = JsonUtils.getJson(t, FollowComment.class);
                                if (fc != null) {
                                    if (fc.issuccess == 1) {
                                        currentDetail.wholeCommentList = fc.followcommentlist;
                                        commentHandler.sendEmptyMessage(0);
                                    } else {
                                        // A rejected request leaves the card's cache empty and
                                        // collapsed, and shows the server's message.
                                        Utils.toast(mContext, fc.errormessage);
                                    }
                                }
                            }
                            // Closes the dialog for every success callback, whatever the body
                            // held.
                            loadCommentDialog.dismiss();
                        }

                    }, true);
        }

        /**
         * Shows one text line per cached comment of one entry; getCount needs wholeCommentList to
         * be non-null.
         */
        private class WholeCommentAdapter extends BaseAdapter {
            private FollowList fl;

            public WholeCommentAdapter(FollowList fl) {
                this.fl = fl;
            }

            @Override
            public int getCount() {
                return fl.wholeCommentList.size();
            }

            @Override
            public FollowCommentItem getItem(int position) {
                return fl.wholeCommentList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CommentHolder commentHolder;
                if (convertView == null) {
                    commentHolder = new CommentHolder();
                    // Inflated without a parent, so the layout parameters of the XML root are not
                    // applied.
                    convertView = inflater.inflate(R.layout.wholediary_comment_item, null);
                    commentHolder.tv_whole_comment_name = (TextView) convertView.findViewById(R.id.tv_whole_comment_name);
                    convertView.setTag(commentHolder);
                } else {
                    commentHolder = (CommentHolder) convertView.getTag();
                }

                FollowCommentItem detail = fl.wholeCommentList.get(position);
                if (detail != null) {
                    // Same naming rules as single-mode comment rows, with the comment content
                    // appended after a colon.
                    if (StringUtils.isNullOrEmpty(detail.commentperson)) {
                        commentHolder.tv_whole_comment_name
                                .setText(!StringUtils.isNullOrEmpty(detail.senduserrealname) ? detail.SendUseridentityname + detail.senduserrealname + " :  " + detail.content
                                        : detail.SendUseridentityname + detail.sendusersoufunname + " :  " + detail.content);
                    } else {
                        commentHolder.tv_whole_comment_name
                                .setText(!StringUtils.isNullOrEmpty(detail.senduserrealname) ? detail.SendUseridentityname + detail.senduserrealname + " 回复 " + detail.rootsenduseridentityname + detail.commentperson + " :  " + detail.content
                                        : detail.SendUseridentityname + detail.sendusersoufunname + " 回复 " + detail.rootsenduseridentityname + detail.commentperson + " :  " + detail.content);
                    }
                }
                return convertView;
            }

            private class CommentHolder {
                TextView tv_whole_comment_name;
            }

        }

    }

    /**
     * Handles the header, select-all, share and send buttons registered by setHeaderListener,
     * setSingleListener and setWholeListener.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_header_middle:
                // Shows the mode popup and turns the arrow up; the dismiss listener from
                // changeHeaderArrow turns it back down.
                topPopWindow.showPop(ll_header_middle, 100, 0, 0);
                iv_header_middle.setBackgroundResource(R.drawable.up_button_arrow);
                break;
            case R.id.iv_all_selected:
                // Select-all sets every entry to the new state and rebinds all cards through
                // notifyDataSetChanged.
                if (allSelected) {
                    allSelected = false;
                    iv_all_selected
                            .setImageResource(R.drawable.circle_select_false);
                    for (FollowList item : followLists) {
                        item.isSelected = false;
                    }
                } else {
                    allSelected = true;
                    iv_all_selected.setImageResource(R.drawable.circle_select_true);
                    for (FollowList item : followLists) {
                        item.isSelected = true;
                    }
                }
                wholeAdapter.notifyDataSetChanged();
                break;
            case R.id.ll_header_right:
                share();
                break;
            case R.id.btn_ok:
                // Blank or whitespace-only text is rejected; page is reset to 1 so the reload
                // after posting starts from the first comment page.
                if (et.getText().toString().trim().length() > 0) {

                    if (Utils.isNetConn(mContext)) {
                        page = 1;
                        // rootId was set by the last row or comment-bar tap, deciding between
                        // reply and top-level comment.
                        comment(rootId);
                    } else {
                        Utils.toast(mContext, "网络连接失败，请稍后重试");
                    }

                } else {
                    Utils.toast(mContext, "评论内容不可为空");
                }

                break;
            default:
                break;
        }
    }

    /**
     * Thumbnail grid for whole-mode cards, capped at four cells.
     */
    public class PicWholeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        String[] values = null;

        public PicWholeAdapter(Context context, String[] values) {
            this.values = values;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Example: 7 URLs give 4 cells, while 2 URLs give 2.
            return values.length<=4?values.length:4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            viewHolder holder;
            if (convertView == null) {
                holder = new viewHolder();
                convertView = inflater.inflate(R.layout.img_item, null);
                holder.gv_img = (ImageView) convertView.findViewById(R.id.gv_img);
                holder.btn_more = (Button) convertView.findViewById(R.id.btn_more);
                convertView.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
            }

            String str = values[position];
            // Empty URLs leave the cell's image as it was; each URL is passed through
            // StringUtils.zoomImageView with 100 by 100 before loading.
            if (!StringUtils.isNullOrEmpty(str)) {
                GlideUtils.getInstance().displayImage(mContext,
                        StringUtils.zoomImageView(str, 100, 100, true),
                        holder.gv_img);

            }
            // Only the fourth cell, position 3, can show the count button, and only when more than
            // four pictures exist: with 7 pictures it reads 7.
            if (position < 3) {
                holder.btn_more.setVisibility(View.GONE);
            } else if (values.length > 4) {
                holder.btn_more.setVisibility(View.VISIBLE);
                holder.btn_more.setText(values.length + "");
            } else {
                holder.btn_more.setVisibility(View.GONE);
            }
            return convertView;
        }

        public class viewHolder {
            ImageView gv_img;
            Button btn_more;
        }

    }

    /**
     * Picture grid for the single-mode header; every URL gets a cell.
     */
    public class picAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        String[] values = null;

        public picAdapter(Context context, String[] values) {
            this.values = values;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return values.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            viewHolder holder;
            if (convertView == null) {
                holder = new viewHolder();
                convertView = inflater.inflate(R.layout.img_item, null);
                holder.gv_img = (ImageView) convertView.findViewById(R.id.gv_img);

                // Each cell is a square one third of screen width minus 40 dp. Example: 1080 px
                // wide at density 3 gives (1080 - 120) / 3 = 320 px.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (mApp.screenWidth - Utils.dip2px(mContext, 40)) / 3,
                        (mApp.screenWidth - Utils.dip2px(mContext, 40)) / 3);
                holder.gv_img.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
                // The size is reapplied to recycled cells as well, so every cell matches the
                // current screen width.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (mApp.screenWidth - Utils.dip2px(mContext, 40)) / 3,
                        (mApp.screenWidth - Utils.dip2px(mContext, 40)) / 3);
                holder.gv_img.setLayoutParams(params);
            }

            String str = values[position];
            if (!StringUtils.isNullOrEmpty(str)) {
                GlideUtils.getInstance().displayImage(mContext,
                        StringUtils.zoomImageView(str, 100, 100, true),
                        holder.gv_img);
                holder.gv_img.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            return convertView;

        }

        public class viewHolder {
            ImageView gv_img;
        }

    }

    /**
     * Reference height of rl_follow; 0 until measured, and resize events are ignored until then.
     */
    private int height;
    /**
     * Values carried in arg1 of handler message 2.
     */
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;
    private MySignleAdapter signleAdapter;
    private MyWholeAdapter wholeAdapter;

    /**
     * Message codes: 1 reloads single comments, 2 handles a keyboard resize with arg1 BIGGER or
     * SMALLER, 3 opens the share popup once a share URL response arrived.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    getSingleComment();
                    break;
                case 2:
                    // When the layout returns to full height an unsent reply is discarded and the
                    // box reverts to a top-level comment; top-level text is kept.
                    if (msg.arg1 == BIGGER) {
                        if (rootId != 0) {
                            et.getText().clear();
                        }
                        et.setHint("我来说两句");
                        rootId = 0;
                    }
                    break;
                case 3:
                    // The popup opens only when the last share URL response succeeded; an error
                    // response has already shown its message.
                    if (currentMode == SINGLE) {
                        if (singleShareUrl != null && singleShareUrl.issuccess == 1) {
                            info.shareUrl = singleShareUrl.shareurl;
                            // Content joins estate name, state name and entry text; the first
                            // picture URL, if any, becomes the share image.
                            info.content = estatename + fd.followstatename + ":" + fd.content;
                            if (!StringUtils.isNullOrEmpty(fd.pics)) {
                                info.imageUrl = fd.pics.split(",")[0];
                            }
                            share.setShareInfo(info);
                            share.showPopup(DiaryActivity.this);
                        }
                    } else if (currentMode == WHOLE) {
                        if (wholeShortUrl != null && wholeShortUrl.issuccess == 1) {
                            info.shareUrl = wholeShortUrl.shorturl;
                            UtilsLog.i("diary", "info.shareUrl：" + info.shareUrl);
                            // In whole mode the first selected entry, fl, supplies text and image,
                            // while the URL covers every selected entry.
                            info.content = estatename + fl.followstatename + ":" + fl.content;
                            if (!StringUtils.isNullOrEmpty(fl.pics)) {
                                info.imageUrl = fl.pics.split(",")[0];
                            }
                            share.setShareInfo(info);
                            share.showPopup(DiaryActivity.this);
                        }
                    }
                    break;
            }
        }

    };


    /**
     * Builds a new ShareInfo and share helper on each tap, then requests a share URL; handler case
     * 3 later fills in the URL and shows the popup.
     */
    private void share() {
        info = new ShareInfo();
        share = SolvivoShare.createInstance(this);
        share.setOnItemClick(share.new OnSolvivoShareItemCilckLisner() {
            @Override
            public void OnClick(int type) {
                super.OnClick(type);
                if (currentMode == SINGLE) {
                    switch (type) {
                        default:
                            break;
                    }
                } else if (currentMode == WHOLE) {
                    switch (type) {
                        default:
                            break;
                    }
                }
            }

        });
        // 微信分享使用
        share.setShareID("", "YOUR_WECHAT_APP_ID", "");

        if (currentMode == SINGLE) {
            info.title = "安居网业主装修日记详情";
            info.content = "";
            // Single mode needs a loaded entry, since the request sends fd.followid.
            if (fd != null) {
                getSingleShareUrl();
            }
        } else if (currentMode == WHOLE) {
            info.title = "安居网业主装修日记列表";
            info.content = "";
            // fl becomes the first selected entry in list order; with none selected the user is
            // prompted and no request is made.
            fl = null;
            for (FollowList item : followLists) {
                if (item.isSelected) {
                    fl = item;
                    break;
                }
            }
            if (fl == null) {
                Utils.toast(mContext, "请选择您要分享的日记");
                return;
            }
            // Reached only with at least one selected entry, which getFollowIDStr needs to strip
            // its trailing comma.
            getWholeShareUrl();
        }

    }

    /**
     * Asks the server for a share URL of fd, then hands the parsed result to handler case 3.
     */
    private void getSingleShareUrl() {
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("followid", fd.followid + "");
        mHttpApi.get(paramFactory("v3.9", true, "GetFollowShareUrl", parameter, true), new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                shareDialog = Utils.showProcessDialog(mContext, "正在生成分享信息");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                UtilsLog.i("diary", "t：" + t);
                if (t != null) {
                    singleShareUrl = JsonUtils.getJson(t, ShareUrl.class);
                    // Message 3 is sent even after an error response, since the handler checks
                    // issuccess itself; a null body sends nothing but still closes the dialog.
                    if (singleShareUrl != null && singleShareUrl.issuccess == 0) {
                        Utils.toast(mContext, singleShareUrl.errormessage);
                    }
                    Message msg = Message.obtain();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
                shareDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Utils.toast(mContext, "网络连接异常！");
                shareDialog.dismiss();
            }

        }, 0);

    }

    /**
     * Sends the comma-joined ids of all selected entries together with the order id and hands the
     * short URL to handler case 3.
     */
    private void getWholeShareUrl() {
        HashMap<String, String> parameter = new HashMap<String, String>();
        UtilsLog.i("diary", "diary:" + getFollowIDStr());
        parameter.put("FollowIDStr", getFollowIDStr());
        parameter.put("OrderID", orderid);
        mHttpApi.get(paramFactory("v4.0", true, "GetShortUrlForFollowList", parameter, true), new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                shareDialog = Utils.showProcessDialog(mContext, "正在生成分享信息");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                UtilsLog.i("diary", "t：" + t);
                if (t != null) {
                    wholeShortUrl = JsonUtils.getJson(t, ShortUrl.class);
                    // Same pattern as the single request: the message is shown here, and case 3
                    // ignores a result without issuccess 1.
                    if (wholeShortUrl != null && wholeShortUrl.issuccess == 0) {
                        Utils.toast(mContext, wholeShortUrl.errormessage);
                    }
                    Message msg = Message.obtain();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
                shareDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Utils.toast(mContext, "网络连接异常！");
                shareDialog.dismiss();
            }

        }, 0);

    }

    /**
     * Joins the followids of selected entries with commas and drops the final comma. Example: ids
     * 11 and 12 selected build "11,12," and return "11,12". At least one entry must be selected,
     * as share() ensures.
     */
    private String getFollowIDStr() {
        StringBuilder followIDStr = new StringBuilder("");
        for (FollowList item : followLists) {
            if (item.isSelected) {
                followIDStr.append(item.followid + ",");
            }
        }
        return followIDStr.toString().substring(0, followIDStr.length() - 1);
    }

    // 获取单条日记评论
    private void getSingleComment() {
        // Requests the page held in page, of size pagesize, for fd's comments; used for the first
        // load, load-more and the reload after posting.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("FollowID", fd.followid + "");
        parameter.put("Page", page + "");
        parameter.put("PageSize", pagesize + "");

        mHttpApi.get(paramFactory("v3.7", true, "FollowComment", parameter, true), new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A failure marks the footer failed and offers a retry that repeats the same page
                // request.
                xlv_single.loadMoreFailure();
                loadFailure(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getSingleComment();
                    }
                });
            }

            @Override
            public void onStart() {
                super.onStart();
                // The full loading state is shown only for the first load; later pages rely on the
                // list footer.
                if (isFirstLoad) {
                    loadStart();
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                loadSuccess();
                if (t != null) {
                    fc = JsonUtils.getJson(t, FollowComment.class);
                    if (fc != null) {
                        if (fc.issuccess == 1) {
                            isFirstLoad = false;
                            signleCount = fc.count;
                            // Appends only while fewer comments are held than the server total.
                            // Example: after posting, the total goes from 10 to 11 while 10 are
                            // held; btn_ok set page to 1, so the list is cleared and refilled from
                            // page 1 and page becomes 2.
                            if (list.size() < signleCount) {
                                if (page == 1) {
                                    list.clear();
                                }
                                list.addAll(fc.followcommentlist);
                                signleAdapter.notifyDataSetChanged();
                                page++;
                            }
                        } else {
                            Utils.toast(mContext, fc.errormessage);
                        }
                    }

                    // Stops the list's refresh and load-more indicators whenever a body arrived,
                    // even on an error response.
                    onSingleLoad();
                }
            }

        }, 0);
    }

    // 获取整条日记
    private void getWholeDiary() {
        // Requests page wholePage of the order's entries, using the same pagesize as comments.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("orderid", orderid);
        UtilsLog.i("detail", orderid);
        parameter.put("Page", wholePage + "");
        parameter.put("PageSize", pagesize + "");

        mHttpApi.get(paramFactory("v4.4", true, "FollowDetail", parameter, true), new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A first-load failure shows a retry screen; later failures mark the footer failed
                // and show a toast.
                if (isFirstLoad) {
                    loadFailure(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            getWholeDiary();
                        }
                    });
                } else {
                    xlv_whole.loadMoreFailure();
                    Utils.toast(mContext, "网络连接异常！");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading state is shown only while no entries are held, so refreshes and
                // later pages keep the list on screen.
                if (followLists.size() == 0) {
                    loadStart();
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                loadSuccess();
                followDetail = JsonUtils.getJson(t, FollowDetail.class);
                if (followDetail != null) {
                    if (followDetail.issuccess == 1) {
                        isFirstLoad = false;
                        wholeCount = followDetail.count;
                        // Appends while fewer entries than the total are held, when isFrom is 1,
                        // or always on page 1, where the list is cleared first. Example: total 25
                        // and page size 10 fill 10, 20, then 25 over three calls, after which
                        // onLoadMore reports all loaded.
                        if (followLists.size() < wholeCount || isFrom == 1 || wholePage == 1) {
                            isFrom = 0;
                            if (wholePage == 1) {
                                followLists.clear();
                            }
                            followLists.addAll(followDetail.followlist);
                            wholePage++;
                        }
                        // After a pull-to-refresh, selection, expansion and cached comments are
                        // cleared on every entry, so the refreshed list starts unselected and
                        // collapsed.
                        if (isFresh) {
                            isFresh = false;
                            for (FollowList item : followLists) {
                                item.isSelected = false;
                                item.isShow = false;
                                item.wholeCommentList.clear();
                            }
                            if (allSelected) {
                                allSelected = false;
                                iv_all_selected
                                        .setImageResource(R.drawable.circle_select_false);
                            }
                        }
                        // Rebinds the cards even when nothing was appended, so flag resets above
                        // show.
                        wholeAdapter.notifyDataSetChanged();
                    } else {
                        Utils.toast(mContext, followDetail.errormessage);
                    }
                }
                onWholeLoad();
            }

        }, 0);
    }

    /**
     * Posts the trimmed box text as a comment on fd, as a reply to comment rootid when it is
     * non-zero.
     */
    private void comment(int rootid) {
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("SendSolvivoName", mApp.getUserInfo().getPassportUserName());
        // The sender's identity is taken from the stored user info's ebs_type.
        parameter.put("SendIdentityName", mApp.getUserInfo().ebs_type);
        parameter.put("Content", et.getText().toString().trim());
        parameter.put("FollowID", fd.followid + "");
        parameter.put("RootID", rootid + "");
        mHttpApi.post(paramFactory("v3.7", false, "AddFollowComment", parameter, true), new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Utils.toast(mContext, "评论失败，请重试！");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                dialog = Utils.showProcessDialog(mContext, "正在提交...");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (t != null) {
                    RequestResult rr = JsonUtils.getJson(t, RequestResult.class);
                    if (rr != null) {
                        if ("1".equals(rr.issuccess)) {
                            // Two delayed steps: after 300 ms run hides the keyboard and clears
                            // the box, and after 1000 ms handler case 1 reloads the comment list
                            // from page 1.
                            handler.sendEmptyMessageDelayed(1, 1000);
                            Utils.toast(mContext, "评论成功");
                            handler.postDelayed(run, 300);
                        } else {
                            Utils.toast(mContext, rr.errormessage);
                        }
                    }
                }
            }

        }, 0);
    }

    /**
     * Posted after a successful comment; clearing et keeps the sent text from being sent twice.
     */
    Runnable run = new Runnable() {

        @Override
        public void run() {
            Utils.hideSoftKeyBroad(mContext, et);
            et.getText().clear();
        }
    };

    /**
     * Ends both footer and header indicators of the single list after a response.
     */
    private void onSingleLoad() {
        xlv_single.stopRefresh();
        xlv_single.stopLoadMore();
    }

    private void onWholeLoad() {
        xlv_whole.stopRefresh();
        xlv_whole.stopLoadMore();
    }

    /**
     * Only whole mode refreshes, since single mode has pull-to-refresh disabled; isFresh tells
     * getWholeDiary to reset selection and expansion.
     */
    @Override
    public void onRefresh() {
        if (currentMode == WHOLE) {
            if (Utils.isNetConn(mContext)) {
                isFresh = true;
                wholePage = 1;
                getWholeDiary();
            } else {
                // Without a network the pull indicator is stopped at once.
                xlv_whole.stopRefresh();
                Utils.toast(mContext, "网络连接异常！");
            }
        }
    }

    /**
     * Requests more only while the held count is below the server total; otherwise stops the
     * footer and, when the total is non-zero, tells the user everything is loaded.
     */
    @Override
    public void onLoadMore() {
        if (currentMode == SINGLE) {
            if (Utils.isNetConn(mContext)) {
                if (list.size() < signleCount) {
                    getSingleComment();
                } else {
                    xlv_single.stopLoadMore();
                    if (signleCount != 0) {
                        Utils.toast(mContext, "已加载完", Toast.LENGTH_SHORT);
                    }
                }
            } else {
                xlv_single.loadMoreFailure();
                Utils.toast(mContext, "网络连接异常！");
            }
        } else if (currentMode == WHOLE) {
            if (Utils.isNetConn(mContext)) {
                if (followLists.size() < wholeCount) {
                    getWholeDiary();
                    // Loading more entries adds unselected ones, so the select-all state is
                    // cleared.
                    allSelected = false;
                    iv_all_selected
                            .setImageResource(R.drawable.circle_select_false);
                } else {
                    xlv_whole.stopLoadMore();
                    if (wholeCount != 0) {
                        Utils.toast(mContext, "已加载完", Toast.LENGTH_SHORT);
                    }
                }
            } else {
                xlv_whole.loadMoreFailure();
                Utils.toast(mContext, "网络连接异常！");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Each time this screen resumes in whole mode, every selection and the share target are
     * cleared and the cards rebound.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (currentMode == WHOLE) {
            fl = null;
            for (FollowList item : followLists) {
                item.isSelected = false;
            }
            wholeAdapter.notifyDataSetChanged();
            if (allSelected) {
                allSelected = false;
                iv_all_selected
                        .setImageResource(R.drawable.circle_select_false);
            }
        }

    }

    /**
     * 下拉列表箭头变化
     */
    private void changeHeaderArrow() {
        // Must run for every new TopPopWindow, because the dismiss listener belongs to that
        // instance.
        topPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_header_middle.setBackgroundResource(R.drawable.down_button_arrow);
            }
        });
    }

    /**
     * The popup has one entry, so the clicked position is not read: any click flips currentMode,
     * rebuilds the popup naming the mode just left, reattaches the arrow listener and redraws
     * through showView.
     */
    @Override
    public void popItemClick(View view, int position) {
        diaryMode.clear();
        if (currentMode == SINGLE) {
            currentMode = WHOLE;
            diaryMode.add("单条日记");
            topPopWindow = new TopPopWindow(this, diaryMode, null);
        } else if (currentMode == WHOLE) {
            currentMode = SINGLE;
            diaryMode.add("整条日记");
            topPopWindow = new TopPopWindow(this, diaryMode, null);
        }
        // The arrow is reset here as well, since the replaced popup's dismiss listener is not
        // relied on.
        iv_header_middle.setBackgroundResource(R.drawable.down_button_arrow);
        changeHeaderArrow();
        showView(currentMode);
    }

}
