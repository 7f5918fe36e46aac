/*
 * Shows a single-choice list of revisit result options fetched from the server and saves the
 * chosen option for one order. Each time the screen resumes, GetAuthorAsy requests the options,
 * refills the shared revisitList and shows either the list, an empty notice or a retry prompt.
 * Tapping a row stores its index in mSelect and redraws the list, and getView copies the selected
 * row's Code and Name into the code and name fields as it draws that row. The header save button
 * starts CommitAsy only once a row has been chosen, and CommitAsy sends those fields with the
 * order id, returning RESULT_OK and closing on success.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.ReturnResultEntity;
import com.pelmetro.homecloud.entity.SelectItemInfo;
import com.pelmetro.homecloud.entity.SelectItemInfo.ReVisitStateInfo.ItemListInfo;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RevisitActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Serves as both the status label and the retry button: it shows the empty or network-error
     * message, and tapping it reloads the options.
     */
    private TextView nodata_tv;

    private ListView mlistView;
    /**
     * Taken from the launching intent's "orderId" extra and sent as OrderId on save; it is null
     * when the extra is absent.
     */
    private String orderid;
    /**
     * Index into revisitList of the chosen row; -1 means nothing is chosen, which blocks saving.
     * Reloading the list does not reset it.
     */
    private int mSelect = -1;
    /**
     * Code and name of the selected option. getView writes them whenever it draws the selected
     * row, and CommitAsy reads them; they stay empty until that first draw.
     */
    private String code = "";
    private String name = "";

    private SelectItemInfo authInfo;
    private SelectItemInfo.ReVisitStateInfo revisitInfo;
    private ReturnAdapter adapter;
    /**
     * The adapter holds this same list instance, so clearing and refilling it here changes what
     * the list shows.
     */
    private List<SelectItemInfo.ReVisitStateInfo.ItemListInfo> revisitList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_return_result);
        // 标题
        setTitle("回访结果");
        // 右侧保存按钮
        setRight1("保存");
        baseLayout.ll_header_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving is refused until a row has been tapped, because mSelect only leaves -1 in
                // setSelect.
                if (mSelect != -1) {
                    new CommitAsy().execute();
                } else {
                    Utils.toast(mContext, "请选择回访结果");
                }

            }
        });

        // init has to run first, because onClicker attaches the listener to nodata_tv, which init
        // looks up.
        init();
        onClicker();
    }

    private void init() {
        orderid = getIntent().getStringExtra("orderId");
        nodata_tv = (TextView) findViewById(R.id.revisit_return_nodata);
        mlistView = (ListView) findViewById(R.id.lv_return_result);

    }

    private void onClicker() {
        nodata_tv.setOnClickListener(RevisitActivity.this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the retry label is handled here; any other view id falls through without action.
        switch (v.getId()) {
            case R.id.revisit_return_nodata:
                new GetAuthorAsy().execute();
                break;
            default:
                break;
        }
    }

    // 网络请求失败
    public void loadFailure() {
        mlistView.setVisibility(View.GONE);
        nodata_tv.setVisibility(View.VISIBLE);
        nodata_tv.setText("点击屏幕重新加载");
        // setBounds is needed because setCompoundDrawables draws nothing for a drawable whose
        // bounds are unset; the image sits above the retry text.
        Drawable drawable = getResources().getDrawable(R.drawable.net_error);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        nodata_tv.setCompoundDrawables(null, drawable, null, null);
    }

    // 请求成功
    public void loadSuccess() {
        mlistView.setVisibility(View.VISIBLE);
        nodata_tv.setVisibility(View.GONE);
    }

    // 没有数据
    public void loadDataEmpty() {
        // Same layout as loadFailure, but with the empty-data text and image, and tapping the
        // label still reloads.
        mlistView.setVisibility(View.GONE);
        nodata_tv.setVisibility(View.VISIBLE);
        nodata_tv.setText("暂无数据");
        Drawable drawable = getResources().getDrawable(R.drawable.data_null);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        nodata_tv.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate does not fetch, so this call also provides the first load, and returning to the
        // screen fetches the options again.
        new GetAuthorAsy().execute();
    }


    /**
     * 获取回访状态数据 getHandler_AllSelectItem
     */
    class GetAuthorAsy extends
            AsyncTask<String, Void, SelectItemInfo> {
        private Dialog mProcessDialog;
        private boolean isCancel = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task instance starts with no dialog, so every run shows a fresh progress
            // dialog.
            if (mProcessDialog == null) {
                mProcessDialog = Utils.showProcessDialog(mContext,
                        "正在获取数据，请稍后...");
            }
        }

        @Override
        protected SelectItemInfo doInBackground(
                String... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            JSONObject gson = new JSONObject();
            // visittype becomes "2" when the user's identity type id is "8" and "1" otherwise.
            // Putting the literal first keeps a null id from throwing.
            if ("8".equals(mApp
                    .getUserInfo().identityTypeVosId)) {
                gson.put("visittype", "2");
            } else {
                gson.put("visittype", "1");
            }
            gson.put("sfut", mApp.getUserInfo()
                    .getSfutCookie());
            gson.put("sfyt", mApp.getUserInfo().getSfyt());
            // The user fields are packed as JSON under "Parameter", while the remaining entries
            // choose the server handler, method and output format.
            map.put("Parameter", gson.toString());
            map.put("opersoufunid", "");
            map.put("opertype", "0");
            map.put("version", "v3.7");
            map.put("output", "json");
            map.put("messagename", "getHandler_AllSelectItem");
            map.put("method", "AllSelectItem");
            SelectItemInfo result = null;
            // Any exception leaves result null, which onPostExecute reports as a network error.
            try {
                result = HttpApi.HttpGet(
                        UtilsLog.HTTP_HOST_XF,
                        "/GetHandler.ashx", false, map,
                        SelectItemInfo.class);
            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(SelectItemInfo result) {
            super.onPostExecute(result);
            // 隐藏对话框
            if (mProcessDialog != null) {
                if (mProcessDialog.isShowing()) {
                    mProcessDialog.dismiss();
                    mProcessDialog = null;
                }
            }
            if (!isCancel) {
                if (result != null) {
                    authInfo = result;
                    if (authInfo != null) {
                        if (!StringUtils
                                .isNullOrEmpty(authInfo.IsSuccess)) {
                            // Only "1" counts as success. Any other non-empty flag shows the
                            // server's ErrorMessage, and a missing or empty flag is treated as a
                            // network error.
                            if (authInfo.IsSuccess.equals("1")) {
                                revisitInfo = authInfo.ReVisitState;
                                if (revisitInfo != null) {
                                    // Clearing first keeps repeated loads, for example one per
                                    // resume, from appending duplicate options.
                                    revisitList.clear();
                                    revisitList.addAll(revisitInfo.ItemList);
                                    if (revisitList != null && revisitList.size() > 0) {
                                        loadSuccess();
                                        // A new adapter is built on every successful load, and
                                        // setSelect reaches it through the activity's adapter
                                        // field.
                                        adapter = new ReturnAdapter(revisitList);
                                        mlistView.setAdapter(adapter);
                                    } else {
                                        loadDataEmpty();
                                    }

                                } else {
                                    loadDataEmpty();
                                }
                            } else {
                                loadFailure();
                                Utils.toast(RevisitActivity.this,
                                        authInfo.ErrorMessage);
                            }
                        } else {
                            loadFailure();
                            Utils.toast(RevisitActivity.this, "网络连接异常，请稍后重试！");
                        }
                    } else {
                        loadFailure();
                        Utils.toast(RevisitActivity.this, "网络连接异常，请稍后重试！");
                    }

                } else {
                    loadFailure();
                    Utils.toast(RevisitActivity.this, "网络连接异常，请稍后重试！");
                }
            }
        }

        @Override
        protected void onCancelled(SelectItemInfo selectItemInfo) {
            super.onCancelled(selectItemInfo);
            isCancel = true;
        }
    }

    /**
     * 数据保存
     */
    class CommitAsy extends AsyncTask<String, Void, ReturnResultEntity> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ReturnResultEntity doInBackground(
                String... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            JSONObject gson = new JSONObject();
            // code holds whatever getView last wrote for the selected row. For example, after the
            // third row is tapped and redrawn, it is that row's Code.
            gson.put("StateCode", code);
            gson.put("OrderId", orderid);
            // StateName is sent from the chosen name stored in the name field.
            gson.put("StateName", name);
            gson.put("sfut", mApp.getUserInfo()
                    .getSfutCookie());
            gson.put("sfyt", mApp.getUserInfo().getSfyt());
            map.put("Parameter", gson.toString());
            map.put("opersoufunid", "0");
            map.put("opertype", "0");
            map.put("version", "v4.8");
            map.put("output", "json");
            map.put("messagename", "getHandler_ReVisitCloud");
            map.put("method", "ReVisitCloud");
            ReturnResultEntity result = null;
            try {
                result = HttpApi.HttpGet(
                        UtilsLog.HTTP_HOST_XF,
                        "/GetHandler.ashx", false, map,
                        ReturnResultEntity.class);
            } catch (Exception e) {
                Log.e("RevisitActivity", "ReVisitCloud request failed", e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ReturnResultEntity result) {
            super.onPostExecute(result);
            if (result != null) {
                // When the flag is "1", the caller receives RESULT_OK and the screen closes.
                // Otherwise the screen stays open with the server message, so the user can save
                // again.
                if ("1".equals(result.IsSuccess)) {
                    Utils.toast(mContext, "保存成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Utils.toast(mContext, result.ErrorMessage);
                }
            } else {
                // A null result means the request threw or returned nothing, and the selection is
                // kept for another attempt.
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
            }
        }

    }

    class ReturnAdapter extends BaseAdapter {
        private List<ItemListInfo> mlist = new ArrayList<>();

        public ReturnAdapter(List<ItemListInfo> list) {
            // The caller's list is kept by reference rather than copied, so changes to revisitList
            // show up on the next redraw.
            mlist = list;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they are not stable when the list reloads.
            return position;
        }

        /**
         * This swaps the list without calling notifyDataSetChanged, so the caller must trigger a
         * redraw afterwards.
         */
        public void updateDatas(List<ItemListInfo> list) {
            mlist = list;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are inflated only when no recycled view is passed in; recycled rows reuse
            // the child views cached in the ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.return_result_list, null);
                holder.rl_check = (RelativeLayout) convertView
                        .findViewById(R.id.rl_check);
                holder.tv_content = (TextView) convertView
                        .findViewById(R.id.tv_content);
                holder.iv_check = (ImageView) convertView
                        .findViewById(R.id.iv_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 这里实现为单选
            holder.tv_content
                    .setText(mlist.get(position).Name);
            // This handles single choice. With mSelect at 2, only row 2 shows the check mark, and
            // drawing row 2 copies its Code and Name into the activity's code and name fields.
            if (mSelect == position) {
                holder.iv_check.setVisibility(View.VISIBLE);
                code = mlist.get(position).Code;
                name = mlist.get(position).Name;
            } else {
                holder.iv_check.setVisibility(View.GONE);
            }
            // The listener is rebound on every bind, so a recycled row reports its current
            // position rather than the one it had when it was inflated.
            holder.rl_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelect(position);
                }
            });
            return convertView;
        }

        /**
         * The whole list is redrawn so the previous check mark disappears and getView records the
         * newly selected option's code and name.
         */
        private void setSelect(int position) {
            mSelect = position;
            adapter.notifyDataSetChanged();
        }

        /**
         * Caches the three child views of a row so that recycled rows skip repeated findViewById
         * lookups.
         */
        class ViewHolder {
            private RelativeLayout rl_check;
            private TextView tv_content;
            private ImageView iv_check;
        }
    }

}
