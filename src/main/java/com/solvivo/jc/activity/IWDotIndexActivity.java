/*
 * Shows a pull-to-refresh grid of the user's pictures, fetched page by page with a
 * "GetPointPicList" request, and opens AddPointIndexActivity for a tapped picture if both the
 * daily tag quota and that picture's remaining point count allow it. loadPictures cancels any
 * tracked LoadPicturesTask and starts a new one, which reads pageIndex and pageSize in the
 * background. Its onPostExecute replaces the list on page 1 or appends on later pages, updates
 * remainingTags, and sets the canLoadMore and loadFailed flags. The scroll listener checks those
 * flags through loadNextPage before advancing the page. pictureList, remainingTags, canLoadMore
 * and loadFailed are public static, so their values outlive this activity instance.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.PictureEntity;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.PullRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class IWDotIndexActivity extends BaseActivity implements View.OnClickListener, PullRefreshGridView.OnRefreshListener {
    private LinearLayout gridLayout;
    private LinearLayout headerContainer;
    private View headerView;
    private PullRefreshGridView gridView;
    private PictureAdapter adapter;
    /**
     * Half of the shorter screen side, used as both width and height of every grid cell.
     */
    private int columnWidth = 0;
    private int shortSide = 0;
    /**
     * One-based page number sent as "Page"; only loadNextPage increments it, while refresh and
     * reload reset it to 1.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * The same list instance is handed to PictureAdapter, so clearing or appending here changes
     * the adapter's data and must be followed by notifyDataSetChanged.
     */
    public static ArrayList<PictureEntity> pictureList = new ArrayList();
    private RelativeLayout loadingContainer;
    private LinearLayout reloadLayer;
    private ProgressBar progressBar;
    LoadPicturesTask loadTask;
    /**
     * True for the initial load and the reload tap, false for pull-to-refresh, so only the former
     * cover the screen with the loading layer.
     */
    private boolean firstLoad = true;
    /**
     * Starts high so taps are not refused before the first response; each non-null result
     * overwrites it from nodaypointnum.
     */
    public static int remainingTags = 10000;
    private TextView tipsText;
    /**
     * Set in initViews and cleared after the first result, successful or not, so the used-up toast
     * is considered only once per creation.
     */
    private boolean tagCheckPending = false;
    /**
     * Gate for loadNextPage; it is cleared while a fetch runs and set again on success with items
     * still remaining, or on a failed later page.
     */
    public static boolean canLoadMore = true;
    /**
     * When true, the next loadNextPage retries the same page instead of incrementing pageIndex.
     */
    public static boolean loadFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.iwdot_index);
        setTitle("我要标点");
        setLeft1("返回");
        initViews();
        bindListeners();
        // initViews must run first because bindListeners and the task use the views it assigns.
        loadPictures();
    }

    private void initViews() {
        gridLayout = (LinearLayout) findViewById(R.id.ll_GVPhoneList);
        headerContainer = (LinearLayout) findViewById(R.id.ll_gridview_header);
        gridView = (PullRefreshGridView) findViewById(R.id.GVPhoneList);
        headerView = gridView.getHeaderView();

        LinearLayout.LayoutParams p =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 17);
        // Moves the grid's own pull-refresh header into the separate header container above the
        // grid.
        headerContainer.addView(headerView, p);

        shortSide = mApp.screenWidth;
        int screenH = mApp.screenHeight;
        // Using the shorter side keeps cells the same size in either orientation, e.g. 1080x1920
        // or 1920x1080 both give columnWidth 540.
        if (shortSide > screenH) {
            shortSide = screenH;
        }
        columnWidth = shortSide / 2;
        gridView.setColumnWidth(columnWidth);

        loadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
        reloadLayer = (LinearLayout) findViewById(R.id.clickReloadLayer);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        tipsText = (TextView) findViewById(R.id.tv_tips);

        // 页面刚加载进来的时候，标签用完与否之前还没有判断过
        // 给这个变量赋值为true，用来表示还没有进行过判断
        tagCheckPending = true;

    }

    private void bindListeners() {
        reloadLayer.setOnClickListener(this);
        loadingContainer.setOnClickListener(this);

        gridView.setOnRefreshListener(this);
        // 实现gridview滚动底端自动加载下一页
        gridView.setOnScrollListener(scrollListener);
    }

    /**
     * Builds every cell from scratch on each call; convertView is ignored, so no views are reused.
     */
    class PictureAdapter extends BaseAdapter {
        PullRefreshGridView gridView;
        LayoutInflater inflater;
        Context context;
        ArrayList<PictureEntity> dataSource;

        public class ViewHolder {
            public ImageView photo;
            public ImageView tip;
        }

        public PictureAdapter(Context context, ArrayList<PictureEntity> dataSource,
                PullRefreshGridView gridView) {
            this.gridView = gridView;
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.dataSource = dataSource;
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
            String url = dataSource.get(position).picurl;

            RelativeLayout mRelativeLayout = new RelativeLayout(mContext);
            ImageView photo = new ImageView(mContext);
            ImageView tip = new ImageView(mContext);
            // The tip overlay is added only when the picture has no points left to place.
            Drawable tipPic = mContext.getResources().getDrawable(R.drawable.tip);
            tip.setBackgroundDrawable(tipPic);

            AbsListView.LayoutParams params =
                    new AbsListView.LayoutParams(columnWidth, columnWidth);
            AbsListView.LayoutParams params1 =
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photo.setLayoutParams(params);
            tip.setLayoutParams(params1);
            mRelativeLayout.setLayoutParams(params);
            mRelativeLayout.setBackgroundColor(mContext.getResources().getColor(
                    R.color.gridview_image_background));

            // 手动添加点击事件
            mRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Daily quota is checked before the per-picture count; nopointnum is parsed
                    // with parseInt, which throws on non-numeric text, and pictureList is the same
                    // list as dataSource.
                    if (remainingTags > 0) {
                        if (Integer.parseInt(pictureList.get(position).nopointnum) > 0) {
                            LogUtils.log("cj", "您今天还能加" + remainingTags + "个标签，此图片还能加" + pictureList.get(position).nopointnum + "个标签");
                            Intent intent = new Intent(mContext, AddPointIndexActivity.class);
                            intent.putExtra("position", "" + position);
                            // The whole entity goes in the intent, so PictureEntity has to be
                            // Serializable or Parcelable for putExtra to accept it.
                            intent.putExtra("PictureEntitySelected", pictureList.get(position));
                            startActivity(intent);
                        } else {
                            ToastUtils2.showToast(mContext, "标点已满");
                        }
                    } else {
                        ToastUtils2.showToast(mContext, "您今天的标签已用完!");
                    }
                }
            });

            // Asks for an image sized screenWidth/2+100 on each side, e.g. 640 for a 1080-wide
            // screen, slightly larger than the cell.
            ImageLoader2.getInstance().displayImage(mContext, StringUtils.getResizedImageUrl(url, mApp.screenWidth / 2 + 100,
				mApp.screenWidth / 2 + 100, false), photo);

            mRelativeLayout.addView(photo);
            // Added after the photo so the tip draws on top of it.
            if (Integer.parseInt(pictureList.get(position).nopointnum) < 1) {
                mRelativeLayout.addView(tip);
            }
            return mRelativeLayout;
        }
    }

    /**
     * 滑动到底自动加载时的监听事件
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // Fires only when the last visible position is exactly ten short of the end, e.g.
            // total 40, first 24, visible 6; the firstVisibleItem check keeps it from firing while
            // still at the top.
            if ((firstVisibleItem + visibleItemCount) == (totalItemCount - 10)) {
                if (firstVisibleItem > 0) {
                    loadNextPage();
                }
            }
        }
    };

    /**
     * 滑动到底端加载下一页
     */
    private void loadNextPage() {
        // Clearing the flag at once stops repeated onScroll callbacks at the same position from
        // starting several loads.
        if (canLoadMore) {
            canLoadMore = false;
            // After a failed later page pageIndex stays put, so the same page is requested again.
            if (!loadFailed) {
                pageIndex++;
            }
            loadPictures();
        }
    }

    /**
     * 如果今天标签用完显示toast提示
     */
    private void showTagsUsedUp() {
        if (remainingTags < 1) {
            ToastUtils2.showToast(mContext, "您今天的标签已用完!");
        }
    }

    protected void showLoading() {
        try {
            // Swallows any exception, so a missing view leaves the visibility unchanged without
            // crashing.
            reloadLayer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadingContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    protected void hideLoading() {
        try {
            reloadLayer.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    protected void showReloadLayer() {
        try {
            // Container visible with the reload layer and no spinner, the state shown after a
            // failed first page.
            loadingContainer.setVisibility(View.VISIBLE);
            reloadLayer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    private void showProgress() {
        try {
            reloadLayer.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.clickReloadLayer:
                // Starts a task directly rather than through loadPictures, so loadTask is not
                // replaced and a running tracked task is not cancelled.
                pageIndex = 1;
                firstLoad = true;
                new LoadPicturesTask().execute();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Restarts from page 1 without the full loading layer; the header is reset in
        // onPostExecute.
        pageIndex = 1;
        firstLoad = false;
        loadPictures();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 只有在之前加载过得情况下才有值，不然为空不刷新
        // 再次进入时刷新主要用来刷新图片的状态，变亮或是反白
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class LoadPicturesTask extends AsyncTask<String, Void, Object> {
        private static final int RESULT_OK = 0;
        private Exception loadError;
        /**
         * Set in onCancelled and checked only before the request is made.
         */
        private boolean cancelled;

        @Override
        protected Object doInBackground(String... params) {
            return fetchPictures(params);
        }

        protected Object fetchPictures(String... args) {
            QueryResult<PictureEntity> result = null;
            // Cleared on the background thread before the request so no scroll-triggered load
            // starts while this one runs.
            canLoadMore = false;
            if (!cancelled) {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("messagename", "GetPointPicList");
                    params.put("soufunid", mApp.getUserInfo2().soufunid);
                    params.put("Page", String.valueOf(pageIndex));
                    params.put("Pagesize", String.valueOf(pageSize));
                    // Returns null on any exception or when cancelled, and onPostExecute treats
                    // null as a failed load.
                    result = ImageUploader.requestQueryResult(params, "item",
                            PictureEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    loadError = e;
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            // Only the first page of an initial or reload load shows the loading layer.
            if (1 == pageIndex && firstLoad) {
                showLoading();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result != null) {
                hideLoading();
                QueryResult<PictureEntity> qr = (QueryResult<PictureEntity>) result;
                // parseInt throws if nodaypointnum is missing or not numeric.
                remainingTags = Integer.parseInt(qr.nodaypointnum);
                if (qr.getList().size() > 0) {
                    if (tagCheckPending) {
                        showTagsUsedUp();
                    }
                    tipsText.setVisibility(View.GONE);

                    // Page 1 replaces the list and installs a fresh adapter each time.
                    if (1 == pageIndex) {
                        pictureList.clear();
                        pictureList.addAll(qr.getList());
                        canLoadMore = true;
                        loadFailed = false;
                        adapter = new PictureAdapter(mContext, pictureList, gridView);
                        gridView.setAdapter(adapter);
                    } else if (pageIndex > 1 && !StringUtils.isNullOrEmpty(qr.count)
                            && pictureList.size() < Integer.parseInt(qr.count)) {
                        pictureList.addAll(qr.getList());
                        if (!StringUtils.isNullOrEmpty(qr.count)
                                && pictureList.size() < Integer.parseInt(qr.count)) {
                            canLoadMore = true;
                            loadFailed = false;
                        } else {
                            canLoadMore = false;
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty page leaves canLoadMore false: page 1 shows the tip text and
                    // empties the grid, later pages only toast.
                    if (pageIndex == 1) {
                        LogUtils.log("cj","222222222222");
                        tipsText.setVisibility(View.VISIBLE);
                        tipsText.setText("您还没有上传案例，请先上传案例");
                        pictureList.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils2.showToast(mContext, "已经到最后啦~");
                        LogUtils.log("cj","3333333333333");
                    }
                }
            } else {
                // A failed first page shows the reload layer; a failed later page re-enables
                // loading and marks it for retry.
                if (pageIndex == 1) {
                    showReloadLayer();
                } else if (pageIndex > 1) {
                    ToastUtils2.showToast(mContext, "加载数据失败");
                    loadFailed = true;
                    canLoadMore = true;
                }
            }
            tagCheckPending = false;
            // Runs after every result so a pull-to-refresh header always returns to rest.
            gridView.resetHeader();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
            cancelled = true;
        }
    }

    private void loadPictures() {
        try {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a stale page's
            // result is dropped.
            if (loadTask != null && !loadTask.isCancelled()) {
                loadTask.cancel(true);
            }

            loadTask = new LoadPicturesTask();
            loadTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
