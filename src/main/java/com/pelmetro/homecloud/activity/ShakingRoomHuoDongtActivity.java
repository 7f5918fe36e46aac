/*
 * Lets the user search a server-side list of activities and returns the chosen title and id to the
 * calling screen through setResult, or empty strings when none is chosen. Each search runs as a
 * SearchActivityTask that fetches one page of 20 items. Page 1 replaces the shared list backing
 * the adapter, and later pages append to it. Searches start on creation, on every text change
 * (reset to page 1), on tapping the error panel, and when scrolling reaches the end while more
 * pages remain. The fields pageIndex, count, isLoading and isLastRow carry paging state between
 * the listeners and the tasks.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.SearchDfActivityEntity;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShakingRoomHuoDongtActivity extends BaseActivity {
    private ListView mListView;
    private EditText etSearch;

    private LinearLayout ll_no_data;
    private LinearLayout ll_report_error;
    private DoufangListAdapter listAdapter;
    private OnScrollListener onScrollListener;
    /**
     * The same list object is handed to the adapter, so tasks change what the ListView shows by
     * editing this list and calling notifyDataSetChanged.
     */
    private List<SearchDfActivityEntity.ResultBean> list = new ArrayList<>();
    private Boolean isLastRow = false;
    /**
     * Total matches reported by the server, compared with the pages already loaded to decide
     * whether to fetch more.
     */
    private int count;
    /**
     * Next page to request; set to mPage + 1 after each non-empty page and reset to 1 on every
     * text change.
     */
    private int pageIndex = 1;
    private boolean isLoading = false;

    private LinearLayout llChooseNo;
    private TextView tvRecommend;
    private RelativeLayout rl_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layout_search_df_activity);
        initView();
        registerListener();
    }


    private void initView() {
        setTitle("选择活动");

        ll_report_error = (LinearLayout) findViewById(R.id.ll_report_error);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        mListView = (ListView) findViewById(R.id.lv_df_activity);
        listAdapter = new DoufangListAdapter(this, list);
        mListView.setAdapter(listAdapter);
        onScrollListener = new OnScrollListener();
        mListView.setOnScrollListener(onScrollListener);
        etSearch = (EditText) findViewById(R.id.et_search);
        llChooseNo = (LinearLayout) findViewById(R.id.ll_choose_activity_no);
        tvRecommend = (TextView) findViewById(R.id.tv_recommend);
        rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel);

        // First search uses the field's current text, which is empty on first display.
        new SearchActivityTask(etSearch.getText().toString()).execute();


    }

    private void registerListener() {
        ll_report_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the current pageIndex, which is not reset here.
                new SearchActivityTask(etSearch.getText().toString()).execute();
            }
        });
        llChooseNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns RESULT_OK with both extras empty, so the caller gets a result even when
                // no activity is picked.
                setResult(RESULT_OK, new Intent().putExtra("activityName", "").putExtra("activityId", ""));
                finish();
            }
        });

        rl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.setText("");
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position indexes list directly because the adapter is backed by that same
                // list.
                intent.putExtra("activityName", list.get(position).getNormalColumnData().getTitle());
                intent.putExtra("activityId", list.get(position).getCustomColumnData().getCustomColumn1());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The recommendation label shows only while the field is empty, and the clear
                // button only while it has text. Clearing through rl_cancel also comes back here
                // and reloads page 1.
                if (StringUtils.isNullOrEmpty(s.toString())){
                    tvRecommend.setVisibility(View.VISIBLE);
                    rl_cancel.setVisibility(View.GONE);
                }else {
                    tvRecommend.setVisibility(View.GONE);
                    rl_cancel.setVisibility(View.VISIBLE);
                }
                // Each edit restarts paging, so the coming page-1 result clears the old items
                // before adding new ones.
                pageIndex = 1;
                new SearchActivityTask(s.toString()).execute();

            }
        });

    }

    class OnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Acts once scrolling stops with the last row visible. Worked case with count 45:
            // after pages 1 and 2, pageIndex is 3 and 40 < 45, so page 3 loads. Then pageIndex is
            // 4 and 60 < 45 fails, so paging stops.
            if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
                // isLoading is true while a search task runs, so the check stops a second request
                // while one is still running.
                if (!isLoading && ((pageIndex - 1) * 20 < count)) {
                    new SearchActivityTask(etSearch.getText().toString()).execute();
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            isLastRow = false;
            // With an empty list both sides are 0, so isLastRow is also true.
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                isLastRow = true;
            }
        }
    }

    private class SearchActivityTask extends AsyncTask<Void, Void, SearchDfActivityEntity> {
        private Dialog mProcessDialog;
        private String mSearch;
        private int mPage;

        public SearchActivityTask(String search) {
            this.mSearch = search;
            // The page is fixed here, so onPostExecute can decide to clear or extend the list from
            // this task's own page even if pageIndex changes meanwhile.
            this.mPage = pageIndex;
        }

        @Override
        protected void onPreExecute() {
            // mProcessDialog belongs to this task and is null for a new one, so every search shows
            // its own progress dialog. Dismissing the dialog cancels the task; the dismiss in
            // onPostExecute comes after completion, so that cancel does nothing.
            if (mProcessDialog == null || !mProcessDialog.isShowing()) {
                mProcessDialog = Utils.showProcessDialog(mContext, "正在搜索,请稍后...");
                mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            }
            isLoading = true;
            super.onPreExecute();
        }

        @Override
        protected SearchDfActivityEntity doInBackground(Void... voids) {
            SearchDfActivityEntity result = null;
            try {

                Map<String, String> param = new HashMap<String, String>();
                param.put("id", "201600566");
                param.put("city", mApp.getUserInfo().BCity);
                // Uses the pageIndex captured when the task was created.
                param.put("currentPage", "" + mPage);
                // The 20 here must match the 20 per page assumed by the scroll check; title and
                // summary both carry the same search text.
                param.put("pageSize", "20");
                param.put("title", mSearch);
                param.put("summary", mSearch);
                param.put("type", "1");


                String jsonResult = HttpApi.getString("/cms/yywPublish/queryYywDataLike.do", param);//根据条件查询活动
                // An empty response, like any exception, leaves result null, which onPostExecute
                // shows as the error panel.
                if (!StringUtils.isNullOrEmpty(jsonResult)) {
                    Gson gson = new Gson();
                    result = gson.fromJson(jsonResult, SearchDfActivityEntity.class);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            // onPostExecute is not called for a cancelled task, so isLoading is cleared here;
            // otherwise scroll paging would stay blocked.
            isLoading = false;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(SearchDfActivityEntity result) {
            super.onPostExecute(result);
            isLoading = false;
            if (mProcessDialog != null && mProcessDialog.isShowing() && ShakingRoomHuoDongtActivity.this != null && !ShakingRoomHuoDongtActivity.this.isFinishing()) {
                mProcessDialog.dismiss();
            }
            if (result != null) {
                if ("SUCCESS".equals(result.getResulteState())) {
                    mListView.setVisibility(View.VISIBLE);
                    ll_report_error.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.GONE);
                    count = result.getTotal();
                    if (result.getResult() == null || result.getResult().size() == 0) {
                        //显示无数据
                        ll_no_data.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        ll_no_data.setVisibility(View.GONE);
                        // Page 1 replaces the list and later pages append; pageIndex then points
                        // past this page, so mPage 2 sets it to 3.
                        if (mPage == 1) {
                            list.clear();
                        }
                        for (int i = 0; i < result.getResult().size(); i++) {
                            list.add(result.getResult().get(i));
                        }
                        listAdapter.notifyDataSetChanged();
                        pageIndex = mPage + 1;

                    }
                } else {
                    // A non-success state shows the no-data panel and leaves the list's visibility
                    // unchanged.
                    ll_no_data.setVisibility(View.VISIBLE);
                }

            } else {
                //显示出错
                ll_report_error.setVisibility(View.VISIBLE);
                // Only the error panel stays visible; tapping it runs the search again.
                mListView.setVisibility(View.GONE);
            }
        }
    }

    private class DoufangListAdapter extends BaseAdapter {
        private Context mContext;
        private List<SearchDfActivityEntity.ResultBean> mList;

        public DoufangListAdapter(Context context, List<SearchDfActivityEntity.ResultBean> list) {
            this.mContext = context;
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row is
         * first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_df_activity, null);
                holder = new ViewHolder();
                holder.tv_dfactivity_title = (TextView) convertView.findViewById(R.id.tv_dfactivity_title);
                holder.tv_dfactivity_content = (TextView) convertView.findViewById(R.id.tv_dfactivity_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SearchDfActivityEntity.ResultBean dfactivity = mList.get(position);
            holder.tv_dfactivity_title.setText(dfactivity.getNormalColumnData().getTitle());
            holder.tv_dfactivity_content.setText(dfactivity.getNormalColumnData().getSummary());

            return convertView;
        }

        class ViewHolder {
            TextView tv_dfactivity_title;
            TextView tv_dfactivity_content;
        }


    }
}
