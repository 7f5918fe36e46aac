/*
 * Shows the user's visitors in three swipeable tabs and reloads them from a server. Each resume or
 * tab change runs getVisitorListAsy. It fetches the whole visitor list and sorts each entry into
 * one of three lists by its canContacted and isAnswer codes. Only the list for the current tab
 * (mTabIndex) goes to that tab's fragment. Some contacted visitors are checked against the local
 * chat database and reported back to the server through UpdataVisitor. initView must run before
 * initData and registerListener, because both use the views it looks up.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseFragActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.MyVisitorEntity;
import com.pelmetro.homecloud.entity.QueryResult;
import com.pelmetro.homecloud.fragment.MyVisitorFragment;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.Utils;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.manager.ChatDbManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class MyVisitorListActivity extends BaseFragActivity implements View.OnClickListener {
    private LinearLayout ll_my_visitor_back;

    /**
     * One fragment per entry in Titles, built in initData; index i of this list, of Titles and of
     * the pager page all refer to the same tab.
     */
    private ArrayList<MyVisitorFragment> mFragments = new ArrayList<>();
    private TabLayout tl_visitor;
    private ViewPager vp_my_visitor;
    private MyViewPagerAdapter myViewPagerAdapter;
    /**
     * Tab titles in page order: index 0 is visitors already replied to, 1 those waiting for an
     * answer, 2 those waiting for a reply, matching have_resList, wait_answerList and wait_resList
     * below.
     */
    private String[] Titles = {"已回复", "待应答", "待回复"};
    private ArrayList<MyVisitorEntity> myVisitorEntity = new ArrayList<>();
    /**
     * Page whose fragment receives data after each fetch; swipes and updataWithFragment change it.
     */
    private int mTabIndex = 0;
    private ArrayList<MyVisitorEntity> have_resList =new ArrayList<>();
    private ArrayList<MyVisitorEntity> wait_answerList =new ArrayList<>();
    private ArrayList<MyVisitorEntity> wait_resList =new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_visitorlist);
        initView();
        initData();
        registerListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the first load happens here and every return to this
        // screen reloads the list.
        new getVisitorListAsy().execute();
    }

    /**
     * Lets a fragment request a reload shown on the given tab; an index outside 0 to 2 updates no
     * fragment.
     */
    public void updataWithFragment(int index){
        mTabIndex = index;
        new getVisitorListAsy().execute();
    }

    private void registerListener() {
        ll_my_visitor_back.setOnClickListener(this);
        vp_my_visitor.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reloads only on a real tab change; since each fetch fills just the current tab's
                // fragment, this is how a newly selected page gets its data.
                if(mTabIndex != position){
                    mTabIndex = position;
                    new getVisitorListAsy().execute();
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        for (int i = 0; i < Titles.length; i++) {
            MyVisitorFragment fragment = new MyVisitorFragment();
            fragment.index = i;//传递fragment位置
            mFragments.add(fragment);
        }
        myViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        vp_my_visitor.setAdapter(myViewPagerAdapter);
        // The tabs take their labels from the adapter's getPageTitle, so their order follows
        // Titles.
        tl_visitor.setupWithViewPager(vp_my_visitor);
        setTablayoutWeight(tl_visitor);
    }

    private void initView() {
        ll_my_visitor_back = (LinearLayout) findViewById(R.id.ll_my_visitor_back);
        tl_visitor = (TabLayout) findViewById(R.id.tl_visitor);
        vp_my_visitor = (ViewPager) findViewById(R.id.vp_my_visitor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_my_visitor_back:
                finish();
                break;
        }
    }

    /**
     * 设置Tablelayout的长度为当前字数+两边间距
     *
     * @param tabLayout TabLayout外层布局
     */
    public void setTablayoutWeight(final TabLayout tabLayout) {
        // Posted so it runs after the TabLayout has added its tab views; before that the strip
        // would have no children to resize.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                //拿到tabLayout的mTabStrip属性
                LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                // Treats child 0 of the TabLayout as the strip that holds one view per tab.
                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    View tabView = mTabStrip.getChildAt(i);

                    //拿到TabView的mTextView属性
                    Field mTextViewField;
                    try {
                        // Reads each tab view's private mTextView field by reflection; if the
                        // field is absent, the exception is printed and that tab keeps its default
                        // size.
                        mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = null;//原tabView的字段名叫mTextView
                        mTextView = (TextView) mTextViewField.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);

                        //取文字宽度，尚未布局时先测量一下
                        int width = 0;
                        width = mTextView.getWidth();
                        if (width == 0) {
                            // measure(0, 0) passes UNSPECIFIED specs, so the result is the text's
                            // natural width.
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //取得tabView的LayoutParams
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();

                        //宽度设为文字宽度，左右间距为25dp
                        params.width = width;
                        // 25dp is converted with the system display metrics and truncated to an
                        // int; at a density of 2.0 this gives 50 pixels on each side.
                        params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, Resources.getSystem().getDisplayMetrics());
                        params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, Resources.getSystem().getDisplayMetrics());

                        //设置给tabView
                        tabView.setLayoutParams(params);

                        //刷新tabView
                        tabView.invalidate();

                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }


                }
            }
        });

    }

    private class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment for the page, so the instance in mFragments is the one
            // that later receives updataList calls.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // Matches mFragments' size because initData builds one fragment per title.
            return Titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }
    }
    /**
     * Fetches all visitors for the logged-in user off the UI thread, then sorts them and updates
     * the current tab on the UI thread.
     */
    class getVisitorListAsy extends AsyncTask<String, Void, QueryResult<MyVisitorEntity>> {
        private Dialog mProcessDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProcessDialog == null) {
                mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍后...");
            }
        }

        @Override
        protected QueryResult<MyVisitorEntity> doInBackground(String... params) {
            QueryResult<MyVisitorEntity> data = null;
            HashMap<String, String> map = new HashMap<>();
            // The request names the user by city and customer id with role type "2" and asks for
            // XML, which is parsed into MyVisitorEntity records using the name "VisitorDataDTO".
            map.put("city", mApp.getUserInfo().BCity);
            map.put("bUserId",mApp.getUserInfo().customerId);
            map.put("roleType","2");
            map.put("returnType","xml");
            try {
                // Any exception leaves data null, which onPostExecute reports as a network
                // failure.
                data = HttpApi.getVisitorQueryResultByPullXml(
                        "/visitor/Visitor/GetVisitorList", map,"VisitorDataDTO", MyVisitorEntity.class);
            } catch (Exception e) {

            }
            return data;
        }

        @Override
        protected void onPostExecute(QueryResult<MyVisitorEntity> myVisitorEntityQueryResult) {
            super.onPostExecute(myVisitorEntityQueryResult);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
            // All four lists are cleared first, so a failed or rejected fetch leaves no earlier
            // entries behind.
            myVisitorEntity.clear();
            have_resList.clear();
            wait_answerList.clear();
            wait_resList.clear();
            if(myVisitorEntityQueryResult != null) {
                // Only code "1" fills the lists; any other code still updates the current
                // fragment, but with the empty lists cleared above.
                if ("1".equals(myVisitorEntityQueryResult.code)) {
                    myVisitorEntity.addAll(myVisitorEntityQueryResult.getList());
                    for (int i = 0; i < myVisitorEntity.size(); i++) {
                        // Sorting by the pair (canContacted, isAnswer): ("1","2") goes to tab 0;
                        // ("1","1") depends on the chat database; ("1","0") and ("0","0") go to
                        // tab 1; ("0","1") goes to tab 2. Any other pair, such as ("0","2") or a
                        // null field, lands in no list.
                        if ("1".equals(myVisitorEntity.get(i).getCanContacted()) &&
                                "2".equals(myVisitorEntity.get(i).getIsAnswer())) {
                            //已回复
                            have_resList.add(myVisitorEntity.get(i));
                        } else if ("1".equals(myVisitorEntity.get(i).getCanContacted()) &&
                                "1".equals(myVisitorEntity.get(i).getIsAnswer())) {
                            //有客源，查数据库的回复状态，据此分到已回复或待回复
                            ChatDbManager mChatDbManager = new ChatDbManager(MyVisitorListActivity.this);
                            // The chat lookup keys the visitor as "l:" plus its temp user name,
                            // together with the current IM user name. When isResponsed returns
                            // false, the visitor is shown on tab 0 and UpdataVisitor sends
                            // isAnswer "2" for it; otherwise it goes to tab 2.
                            if (!mChatDbManager.isResponsed("l:" + myVisitorEntity.get(i).getTempUserName(), ChatInit.getImusername())) {
                                have_resList.add(myVisitorEntity.get(i));
                                new UpdataVisitor(myVisitorEntity.get(i).getId()).execute();
                            } else {
                                wait_resList.add(myVisitorEntity.get(i));
                            }
                        } else if ("1".equals(myVisitorEntity.get(i).getCanContacted()) &&
                                "0".equals(myVisitorEntity.get(i).getIsAnswer())) {
                            //有客源 待应答
                            wait_answerList.add(myVisitorEntity.get(i));
                        } else if ("0".equals(myVisitorEntity.get(i).getCanContacted()) &&
                                "0".equals(myVisitorEntity.get(i).getIsAnswer())) {
                            //无客源 待应答
                            wait_answerList.add(myVisitorEntity.get(i));
                        } else if ("0".equals(myVisitorEntity.get(i).getCanContacted()) &&
                                "1".equals(myVisitorEntity.get(i).getIsAnswer())) {
                            //无客源 已应答
                            wait_resList.add(myVisitorEntity.get(i));
                        }
                    }

                    // Only the current tab's fragment gets its list; the others keep what they
                    // last received until their tab is selected and triggers a new fetch.
                    if (mTabIndex == 0) {
                        mFragments.get(mTabIndex).updataList(have_resList,MyVisitorListActivity.this);
                    } else if (mTabIndex == 1) {
                        mFragments.get(mTabIndex).updataList(wait_answerList,MyVisitorListActivity.this);
                    } else if (mTabIndex == 2) {
                        mFragments.get(mTabIndex).updataList(wait_resList,MyVisitorListActivity.this);
                    }
                    // Moves the pager to the tab that asked for the data, e.g. page 2 after
                    // updataWithFragment(2); this only happens when the code is "1".
                    vp_my_visitor.setCurrentItem(mTabIndex);
                }else{
                    if (mTabIndex == 0) {
                        mFragments.get(mTabIndex).updataList(have_resList,MyVisitorListActivity.this);
                    } else if (mTabIndex == 1) {
                        mFragments.get(mTabIndex).updataList(wait_answerList,MyVisitorListActivity.this);
                    } else if (mTabIndex == 2) {
                        mFragments.get(mTabIndex).updataList(wait_resList,MyVisitorListActivity.this);
                    }
                }
            }else{
                // Reached when the request threw or produced no result.
                Utils.toast(mContext,"网络连接失败");
            }
        }
    }
    /**
     * Sends one visitor's isAnswer as "2" in the background; no onPostExecute reads the result and
     * no dialog is shown.
     */
    private class UpdataVisitor extends AsyncTask<String, Void, QueryResult<MyVisitorEntity>> {
        private String visitorId = null;
        public UpdataVisitor(String visitorId) {
            this.visitorId = visitorId;
        }

        @Override
        protected QueryResult<MyVisitorEntity> doInBackground(String... params) {
            QueryResult<MyVisitorEntity> result = null;
            HashMap<String, String> map = new HashMap<>();
            map.put("city", mApp.getUserInfo().BCity);
            map.put("bUserId",mApp.getUserInfo().customerId);
            map.put("roleType","2");
            map.put("returnType","xml");
            // Carries the same user parameters as the list request, plus the visitor id and the
            // new isAnswer value.
            map.put("visitorId",visitorId);
            map.put("isAnswer","2");
            try {
                result = HttpApi.getVisitorQueryResultByPullXml(
                        "/visitor/Visitor/VisitorAnswerUpdate", map,"", MyVisitorEntity.class);
            } catch (Exception e) {

            }
            return result;
        }

    }
}
