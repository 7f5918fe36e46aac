package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.adapter.BaseListAdapter;
import com.pelmetro.homecloud.entity.PageEntity;
import com.pelmetro.homecloud.entity.PageInfoEntity;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广告投放城市选择: 填写订单页(WriteOrderActivity)带 adGroupID, sDate, eDate, webid, time, webname
 * 以请求码 CITYCODE 打开它, 选定后带回 "webid" 和 "webname"。
 */
public class SelectCityActivity extends BaseActivity {
    private ListView list_change_city;
    private List<PageInfoEntity> list = new ArrayList<PageInfoEntity>();
    private MyAdapter adapter;
    private String adGroupID, sDate, eDate, webid, webname, time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_change_city, true);
        setTitle("城市选择");
        initData();
        list_change_city = (ListView) findViewById(R.id.list_change_city);
        adapter = new MyAdapter(this, list);
        list_change_city.setAdapter(adapter);
        new GetCityListAsy().execute();
    }

    private void initData() {
        adGroupID = getIntent().getStringExtra("adGroupID");
        sDate = getIntent().getStringExtra("sDate");
        eDate = getIntent().getStringExtra("eDate");
        webid = getIntent().getStringExtra("webid");
        webname = getIntent().getStringExtra("webname");
        time = getIntent().getStringExtra("time");
    }

    /**
     * 可投放城市(同填写订单页的 getCities.do, 带上已选的日期)
     */
    class GetCityListAsy extends AsyncTask<Void, Void, PageEntity> {
        private Dialog mProcessDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍后...");
        }

        @Override
        protected PageEntity doInBackground(Void... voids) {
            HashMap<String, String> map = new HashMap<>();
            map.put("adGroupID", adGroupID);
            map.put("sDate", sDate);
            map.put("eDate", eDate);
            map.put("groupname", "JJ");
            // time is the List.toString form "[y/MM/d, y/MM/e]"; dates is sent as "y-MM-d,y-MM-e".
            String dates = time == null ? "" : time.trim();
            if (dates.startsWith("[") && dates.endsWith("]")) {
                dates = dates.substring(1, dates.length() - 1);
            }
            map.put("dates", dates.replace(", ", ",").replace("/", "-").trim());
            map.put("orderId", " ");
            return HttpApi.HttpGet("/KFYAPI/OrderService/getCities.do", map, PageEntity.class);
        }

        @Override
        protected void onPostExecute(PageEntity result) {
            super.onPostExecute(result);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
            if (result != null) {
                if ("1".equals(result.status)) {
                    if (result.obj != null && result.obj.size() > 0) {
                        list.clear();
                        list.addAll(result.obj);
                        adapter.notifyDataSetChanged();
                    } else {
                        Utils.toast(mContext, "无可选择投放城市");
                    }
                } else {
                    Utils.toast(mContext, result.msg);
                }
            } else {
                Utils.toast(mContext, "网络连接失败，请稍后重试");
            }
        }
    }

    private class MyAdapter extends BaseListAdapter {
        private List<PageInfoEntity> list;
        private LayoutInflater inflater;

        public MyAdapter(Context context, List list) {
            super(context, list);
            this.list = (List<PageInfoEntity>) list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        protected View getItemView(View convertView, int position) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_change_city, null);
                holder.tv_change_city = (TextView) convertView.findViewById(R.id.tv_change_city);
                holder.iv_change_city = (ImageView) convertView.findViewById(R.id.iv_change_city);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PageInfoEntity entity = list.get(position);
            holder.tv_change_city.setText(StringUtils.isNullOrEmpty(entity.webname) ? "" : entity.webname);
            // 当前已选的城市打勾
            if (!StringUtils.isNullOrEmpty(webid) && webid.equals(entity.webid)) {
                holder.iv_change_city.setVisibility(View.VISIBLE);
            } else {
                holder.iv_change_city.setVisibility(View.INVISIBLE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("webid", entity.webid);
                    intent.putExtra("webname", entity.webname);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return convertView;
        }

        class ViewHolder {
            private TextView tv_change_city;
            private ImageView iv_change_city;
        }
    }

}
