/*
 * Lets the user pick either a company or a content tag, and hands the choice back to the calling
 * activity as a result. The "type" extra decides the mode: "store" loads the account's companies
 * through GetCompanyNewTask, and any other value loads tags through GetTagTask. Each task replaces
 * the matching list field and sets a new StoreAdapter on the ListView. The click listener reads
 * the row from that same field by position, so the field and the adapter's list must stay the same
 * object. initData must run before initView and registerListener, because both branch on type.
 */
package com.pelmetro.homecloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.CompanyDFInfo;
import com.pelmetro.homecloud.entity.DFCompanyInfo;
import com.pelmetro.homecloud.entity.DoufangTagEntity;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择绑定门店或内容类别
 */
public class GetCompanyStoreActivity extends BaseActivity {

    /**
     * Filled only by GetCompanyTask's onPostExecute, in the shown code.
     */
    private List<CompanyDFInfo.DataBean.ListBean> mStoreList = new ArrayList<>();
    /**
     * Tag rows for the non-store mode, replaced as a whole by GetTagTask and read by the click
     * listener by row position.
     */
    private List<DoufangTagEntity.DataBean> mTagList = new ArrayList<>();
    /**
     * Company rows for "store" mode, replaced as a whole by GetCompanyNewTask and read by the
     * click listener by row position.
     */
    private List<DFCompanyInfo.DataBean.CompanyItem> mCompanyList = new ArrayList<>();
    private LinearLayout llNoData;
    private TextView tvNoData;
    private ListView lvStore;
    /**
     * Any value other than "store", including null when the extra is absent, selects the tag mode,
     * because "store".equals(null) is false.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_get_company_store, true);
        // This order matters: type must be read before initView picks a loader and before any
        // click is handled.
        initData();
        initView();
        registerListener();
    }

    private void initData() {
        type = getIntent().getStringExtra("type");
    }

    private void registerListener() {
        lvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The row position indexes the current mode's list, so tapping the third row in
                // store mode sends the four fields of mCompanyList.get(2).
                if ("store".equals(type)){
                    intent.putExtra("companyname", mCompanyList.get(position).getCompanyname());
                    intent.putExtra("companyid", mCompanyList.get(position).getCompanyid());
                    intent.putExtra("cityname", mCompanyList.get(position).getCityname());
                    intent.putExtra("cityid", mCompanyList.get(position).getCityid());
                }else {
                    intent.putExtra("tagName", mTagList.get(position).getTagnm());
                    intent.putExtra("tagId", mTagList.get(position).getTagid());
                }
                // The caller gets these extras in onActivityResult with RESULT_OK. Leaving the
                // screen without a tap keeps the activity's default canceled result.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initView() {
        lvStore = (ListView) findViewById(R.id.lv_company_store);
        llNoData = (LinearLayout) findViewById(R.id.ll_no_data);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        // Sets the title and starts the loader; the list stays empty until the task's
        // onPostExecute sets an adapter.
        if ("store".equals(type)){
            setTitle("选择绑定门店");
            new GetCompanyNewTask().execute();
        }else {
            setTitle("选择内容类别");
            new GetTagTask().execute();
        }

    }

    /**
     * Fetches content tags with a GET to /doufang/getTagList and fills the list on the UI thread.
     */
    private class GetTagTask extends AsyncTask<Void, Void, DoufangTagEntity> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isNetworkAvailable(GetCompanyStoreActivity.this)) {
                return;
            }
        }

        @Override
        protected DoufangTagEntity doInBackground(Void... params) {
            // Any exception from the request is printed and becomes a null result, so
            // onPostExecute sees every failure only as null.
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("test", "0");
                DoufangTagEntity result = null;
                try {
                    result = HttpApi.HttpGet("/doufang/getTagList", map,
                            DoufangTagEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(DoufangTagEntity result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            if (result != null) {
                // Rows appear only when code is "1" and data is non-empty; every other outcome
                // leaves the list blank with no message.
                if ("1".equals(result.getCode())) {
                    if (result.getData() != null && result.getData().size() > 0) {
                        // The field is replaced, and not just handed to the adapter, so click
                        // positions line up with the rows shown.
                        mTagList = result.getData();
                        StoreAdapter adapter = new StoreAdapter(mTagList);
                        lvStore.setAdapter(adapter);
                    }
                }
            }
        }
    }

    /**
     * Fetches the companies tied to the signed-in account and shows a no-data panel when there are
     * none.
     */
    private class GetCompanyNewTask extends AsyncTask<Void, Void, DFCompanyInfo> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isNetworkAvailable(GetCompanyStoreActivity.this)) {
                return;
            }
        }

        @Override
        protected DFCompanyInfo doInBackground(Void... params) {
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("test", "0");
                String postJson = null;
                Map<String, String> postMap = new HashMap<String, String>();
                // Both values come from the current user info and are serialized by Gson into a
                // JSON body. If getUserInfo() returns null, the exception is caught below and the
                // task returns null.
                postMap.put("sfut", mApp.getUserInfo().SfutCookie);
                postMap.put("sfyt", mApp.getUserInfo().sfyt);
                Gson gson = new Gson();
                postJson = gson.toJson(postMap);
                Map<String, String> headMap = Apn.getHeads();
                DFCompanyInfo result = null;
                try {
                    result = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "/homeforb/app/getcompanylistbyaccount/", true, map, headMap,
                            postJson, DFCompanyInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(DFCompanyInfo result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            // count stays 0 unless a non-empty list arrives, so a non-null result that fails or is
            // empty shows the no-data panel. A null result shows nothing.
            int count = 0;
            if (result != null) {
                if ("1".equals(result.getResult())) {
                    if (result.getData() != null && result.getData().getList() != null && result.getData().getList().size() > 0) {
                        mCompanyList = result.getData().getList();
                        // The count is taken from totalcount, not from the list size, so the panel
                        // check below depends on the server's total.
                        count = result.getData().getTotalcount();
                        StoreAdapter adapter = new StoreAdapter(mCompanyList);
                        lvStore.setAdapter(adapter);
                    }
                }
                if (count == 0) {
                    llNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText("请先至家居云pc端创建门店，抖房内容将会展示在门店中。");
                }
            }
        }
    }

    /**
     * 请求门店列表
     */
    private class GetCompanyTask extends AsyncTask<Void, Void, CompanyDFInfo> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isNetworkAvailable(GetCompanyStoreActivity.this)) {
                return;
            }
        }

        @Override
        protected CompanyDFInfo doInBackground(Void... params) {
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                // Sends the user's customerId as the "bid" query parameter.
                map.put("bid", mApp.getUserInfo().customerId);
                CompanyDFInfo result = null;
                try {
                    result = HttpApi.HttpGet("home4c/wap/zxcompany/getcompanylistbybidorcompanyid/",
                            map, CompanyDFInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(CompanyDFInfo result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            int count = 0;
            if (result != null) {
                // Here result is an int compared with 1, and count is read from data.count before
                // the list is checked. So a non-zero count with an empty list shows no rows and no
                // toast.
                if (result.result == 1) {
                    if (result.data != null) {
                        count = result.data.count;
                        if (result.data.list != null && result.data.list.size() > 0) {
                            mStoreList = result.data.list;
                            StoreAdapter adapter = new StoreAdapter(mStoreList);
                            lvStore.setAdapter(adapter);
                        }
                    }
                }
                if (count == 0) {
                    // For this task, an empty result is reported with a toast and not with the
                    // no-data panel.
                    Utils.toast(mContext, "请先至家居云pc端创建门店，抖房内容将会展示在门店中。");
                }
            }
        }
    }

    /**
     * Shared row adapter for both modes. It keeps a reference to the list it is given, and getView
     * casts each element by the activity's type, so the list passed in must match the current
     * mode.
     */
    private class StoreAdapter<T> extends BaseAdapter {

        List<T> list = new ArrayList<T>();

        public StoreAdapter(List<T> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A row is inflated only when no recycled view is given. Recycled rows carry their
            // ViewHolder in the tag, which avoids a findViewById call per row.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_store, null);
                vh.tv = (TextView) convertView.findViewById(R.id.tv_store);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
           // The element class is chosen from type, not from T. In store mode, each element must
           // be a CompanyItem; otherwise it must be a tag DataBean.
           if ("store".equals(type)) {
               DFCompanyInfo.DataBean.CompanyItem entity = (DFCompanyInfo.DataBean.CompanyItem) list.get(position);
               vh.tv.setText(entity.getCompanyname());
           }else {
                DoufangTagEntity.DataBean entity = (DoufangTagEntity.DataBean) list.get(position);
               vh.tv.setText(entity.getTagnm());
           }
            return convertView;
        }

        private class ViewHolder {
            TextView tv;
        }

    }
}
