/*
 * Shows the user's published posts as a paged list, each row with its text, project name, date and
 * a grid of pictures and videos. onResume resets to page 1 and starts DoufangMySelfListTask; each
 * successful non-empty page is appended to the shared list and advances pageIndex.
 * OnScrollListener starts the next page when the list comes to rest on its last row and the
 * server's total says more remain. The isLoading flag, set in onPreExecute and cleared on finish
 * or cancel, keeps these loads from overlapping. Tapping a grid cell opens a picture viewer, or
 * downloads a video to the cache and then plays it.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.DouFangMediaDetailVosEntity;
import com.pelmetro.homecloud.entity.DoufangListDataEntity;
import com.pelmetro.homecloud.entity.DoufangListRoot;
import com.pelmetro.homecloud.interfaces.FileBackDataI;
import com.pelmetro.homecloud.manager.ChatFileCacheManager;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.uploadvideo.SSPFilePostDown;
import com.pelmetro.homecloud.view.MyGridView;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 豆房发布成功的列表
 */
public class DoufangShowListActivity extends BaseActivity {

    private LinearLayout ll_report_error;//异常界面
    private LinearLayout ll_no_data;//无数据界面
    private ListView mListView;
    private DoufangListAdapter listAdapter;
    /**
     * Backing list handed by reference to DoufangListAdapter; page 1 clears it and later pages
     * append to it.
     */
    private List<DoufangListDataEntity> list = new ArrayList<>();
    private OnScrollListener onScrollListener;
    /**
     * Set by onScroll whenever the last item is on screen and read when scrolling stops.
     */
    private Boolean isLastRow = false;
    /**
     * True while a list task is running, so the guard in onScrollStateChanged blocks a second load.
     */
    private boolean isLoading = false;
    /**
     * Next page to request; it starts at 1, is reset on each resume and is bumped only after a
     * non-empty page arrives, so after pages 1 and 2 have loaded it holds 3.
     */
    private int pageIndex = 1; //页码
    /**
     * Total number of posts reported by the server; it stays 0 until a response carries
     * totalCount, and 0 keeps the scroll check from loading more.
     */
    private int count; //加载总数量
    private LinearLayout ll_send_content;
    private ImageView iv_close_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.doufang_showlist);
        initView();
        registerListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the publish screen or any other activity reloads page 1, and
        // onPostExecute clears the list when that page arrives.
        pageIndex = 1;//加载第一页
        new DoufangMySelfListTask().execute();
    }

    private void initView() {
        setTitle("发布记录");
        setRight1Drawable(R.drawable.ic_df_publish);
        ll_report_error = (LinearLayout) findViewById(R.id.ll_report_error);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);

        ll_send_content = (LinearLayout) findViewById(R.id.ll_send_content);
        ll_send_content.setVisibility(View.VISIBLE);
        iv_close_send = (ImageView) findViewById(R.id.iv_close_send);

        mListView = (ListView) findViewById(R.id.lv_doufang);
        listAdapter = new DoufangListAdapter(DoufangShowListActivity.this, list);
        mListView.setAdapter(listAdapter);
        onScrollListener = new OnScrollListener();
        mListView.setOnScrollListener(onScrollListener);
    }

    private void registerListener() {
        ll_report_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry uses the current pageIndex, which a failed request does not advance, so
                // the same page is fetched again.
                new DoufangMySelfListTask().execute();
            }
        });

        iv_close_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_send_content.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void handleHeaderEventRight1(View view) {
        super.handleHeaderEventRight1(view);
        // The publish screen is started without expecting a result; the list refreshes through
        // onResume when it closes.
        Intent it = new Intent(mContext, PublishHouseSceneActivity.class);
        startActivity(it);
    }

    private class DoufangMySelfListTask extends AsyncTask<Void, Void, DoufangListRoot> {
        private Dialog mProcessDialog;

        @Override
        protected void onPreExecute() {
            // Each load uses a new task instance, so this field is null here and every load shows
            // its own dialog.
            if ((mProcessDialog == null) || (!mProcessDialog.isShowing())) {
                mProcessDialog = Utils.showProcessDialog(mContext, "正在加载,请稍后...");
                // Dismissing the dialog cancels the task; when onPostExecute itself dismisses it,
                // the result has already been delivered.
                mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // 加载框取消时取消异步请求
                        DoufangMySelfListTask.this.cancel(true);
                    }
                });
            }
            // Cleared in both onPostExecute and onCancelled, so a cancelled load does not leave
            // scroll loading blocked.
            isLoading = true;
            super.onPreExecute();
        }

        @Override
        protected DoufangListRoot doInBackground(Void... params) {
            DoufangListRoot root = null;
            try {
                Map<String, String> pairs = new HashMap<>();
                pairs.put("pageIndex", pageIndex + "");
                // Page size 20 must match the 20 in the scroll check that decides whether more
                // pages exist.
                pairs.put("pageSize","20");
                pairs.put("source","jiajuyun");
                pairs.put("passportId", mApp.getUserInfo().PassportID);

                Map<String, String> head = new HashMap<>();
                // The user's sfut and sfyt values go as request headers, while the passport id
                // goes as a parameter.
                head.put("sfut", mApp.getUserInfo().SfutCookie);
                head.put("sfyt", mApp.getUserInfo().sfyt);

                String strJson = HttpApi.getString("/doufang/getDouFangByMySelfList", pairs, head);
                // An empty body leaves root null, and any exception is caught and also returns
                // null, which onPostExecute shows as the error view.
                if (!StringUtils.isNullOrEmpty(strJson)){
                    Gson gson = new Gson();
                    root = gson.fromJson(strJson,DoufangListRoot.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return root;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isLoading = false;
        }

        @Override
        protected void onPostExecute(DoufangListRoot result) {
            super.onPostExecute(result);
            isLoading = false;
            // The dialog is dismissed only while the activity is not finishing.
            if ((mProcessDialog != null) && (mProcessDialog.isShowing()) && ((DoufangShowListActivity.this != null) && (!DoufangShowListActivity.this.isFinishing()))) {
                mProcessDialog.dismiss();
            }

            if (result != null) {
                // Code "1" is success and "0" means no records; any other code shows the server's
                // message as a toast and leaves the views as they were.
                if ("1".equals(result.code)) {
                    mListView.setVisibility(View.VISIBLE);
                    ll_report_error.setVisibility(View.GONE);

                    if (!StringUtils.isNullOrEmpty(result.totalCount)){
                        // count is refreshed from every successful page, so the scroll check uses
                        // the latest total.
                        count = Integer.parseInt(result.totalCount);
                    }
                    if (result.data.size()!=0){
                        ll_no_data.setVisibility(View.GONE);
                        // Page 1 replaces the list, which covers reloads from onResume and from
                        // retry; later pages append.
                        if (pageIndex == 1) {
                            list.clear();
                        }
                        for (int i = 0; i < result.data.size(); i++) {
                            list.add(result.data.get(i));
                        }
                        listAdapter.notifyDataSetChanged();
                        // Advanced only after rows were added, e.g. loading page 1 with 20 rows
                        // leaves pageIndex 2 for the next scroll load.
                        pageIndex++;
                    }else if (pageIndex == 1){
                        ll_no_data.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                } else if ("0".equals(result.code)) {
                    ll_no_data.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    Utils.toast(mContext, result.message);
                }
            } else {
                // A null result covers no response, an empty body or a failed parse; tapping this
                // view retries.
                ll_report_error.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);

            }
        }
    }

    private class DoufangListAdapter extends BaseAdapter {

        private Context mContext;
        private List<DoufangListDataEntity> mList;

        public DoufangListAdapter(Context context, List<DoufangListDataEntity> list) {
            mContext = context;
            mList = list;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.doufang_list_item, null);
                holder = new ViewHolder();
                holder.tv_year_month_day = (TextView) convertView.findViewById(R.id.tv_year_month_day);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tv_fangname = (TextView) convertView.findViewById(R.id.tv_fangname);
                holder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
                holder.gridView = (MyGridView) convertView.findViewById(R.id.mygridview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final DoufangListDataEntity entity = mList.get(position);

            // Recycled rows show or hide each optional text on every bind, so a previous post's
            // text does not linger.
            if (StringUtils.isNullOrEmpty(entity.content)){
                holder.tv_content.setVisibility(View.GONE);
            }else{
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.tv_content.setText(entity.content);
            }

            if (StringUtils.isNullOrEmpty(entity.projname)){
                holder.tv_fangname.setVisibility(View.GONE);
            }else{
                holder.tv_fangname.setVisibility(View.VISIBLE);
                holder.tv_fangname.setText(entity.projname);
            }
            holder.tv_year_month_day.setText(entity.date);
            holder.tv_time.setText(entity.time);


            List<DouFangMediaDetailVosEntity> list = new ArrayList<>();
            list = entity.douFangMediaDetailVos;

            // A new grid adapter is built each time a row is bound, so the grid always shows this
            // row's media list.
            DoufangGridViewAdapter adapter = new DoufangGridViewAdapter(mContext, list);
            holder.gridView.setAdapter(adapter);

            return convertView;
        }

        class ViewHolder {
            TextView tv_year_month_day;
            TextView tv_time;
            TextView tv_content;
            TextView tv_fangname;
            ImageView iv_state;
            MyGridView gridView;
        }

    }

    private class DoufangGridViewAdapter extends BaseAdapter {

        private Context mContext;
        private List<DouFangMediaDetailVosEntity> mList;

        public DoufangGridViewAdapter(Context context, List<DouFangMediaDetailVosEntity> list) {
            mContext = context;
            mList = list;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.doufang_gridview_item, null);
                holder = new ViewHolder2();
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
                holder.rl_video_pic = (RelativeLayout) convertView.findViewById(R.id.rl_video_pic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            final DouFangMediaDetailVosEntity info = mList.get(position);

            // mediaType "1" is a picture shown in iv and "2" a video whose cover goes into the
            // video frame; any other type leaves the cell's views as the recycled view had them.
            if ("1".equals(info.mediaType)){
                holder.rl_video_pic.setVisibility(View.GONE);
                holder.iv.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(info.url).placeholder(R.drawable.doufang_laoding_error).into(holder.iv);
            }else if ("2".equals(info.mediaType)){
                holder.rl_video_pic.setVisibility(View.VISIBLE);
                holder.iv.setVisibility(View.GONE);
                Glide.with(mContext).load(info.videoImgurl).placeholder(R.drawable.doufang_laoding_error).into(holder.iv_video);
            }

            // The click listener is set on every bind so that it captures this cell's info.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("1".equals(info.mediaType)) {
                        // Pictures open in the viewer by URL; nothing is downloaded for them.
                        Intent intent = new Intent(mContext, ShowBigPicActivity.class);
                        intent.putExtra("path", info.url);
                        startActivity(intent);
                    } else if ("2".equals(info.mediaType) ) {
                        final Dialog mProcessDialog = Utils.showProcessDialog(mContext, "正在下载视频");
                        // 下载
                        String videoPath = ChatFileCacheManager.getInstance().getVideoPath()
                                + File.separator + ChatFileCacheManager.getInstance().createVideoFile();

                        // The download gets the video URL and a target path in the video cache
                        // directory; running on the thread pool keeps it from waiting behind tasks
                        // on the default serial executor.
                        new SSPFilePostDown(new FileBackDataI() {
                            @Override
                            public void onPostBack(String data, boolean success, Object postKey) {
                                // The dialog is closed in both branches; on success the string
                                // passed to the callback goes to the player as videoFileName.
                                if (success) {
                                    mProcessDialog.dismiss();
                                    Intent intentPaly = new Intent(DoufangShowListActivity.this, CSInputVideoPlayActivity.class);
                                    intentPaly.putExtra("videoFileName",data);
                                    startActivity(intentPaly);

                                } else {
                                    Utils.toast(DoufangShowListActivity.this, "下载失败");
                                    mProcessDialog.dismiss();
                                }
                            }
                        }, null, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info.url, videoPath);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder2 {
            public ImageView iv;
            public ImageView iv_video;
            public RelativeLayout rl_video_pic;
        }
    }

    class OnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 判断滚动滑到底部并且为停止滚动
            if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
                // The next page loads only when none is running and pages fetched times 20 is
                // below the total: with count 45 and pageIndex 3 (two pages loaded), 40 < 45
                // starts page 3, and afterwards pageIndex 4 gives 60, which stops loading.
                if (!isLoading) {
                    if (((pageIndex - 1) * 20) < count) {
                        // The thread pool executor lets page loads run in parallel; isLoading
                        // stops two requests for the same page.
                        new DoufangMySelfListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Reset on every scroll callback so it reflects only the current position; an empty
            // list, with both counts 0, also counts as being at the last row.
            isLastRow = false;
            // 判断滚动到底部
            if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                isLastRow = true;
            }
        }
    }
}
