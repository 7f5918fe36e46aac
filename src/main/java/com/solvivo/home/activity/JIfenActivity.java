/*
 * Shows a points-rules page: on creation it requests the rules, fills a title and body text, and
 * lists rule groups, each with its own nested list of actions and point values. The request's
 * start, success and failure callbacks drive BaseActivity's loading states. A transport failure
 * and a response whose IsSuccess is not "1" both offer a retry that sends the same request again.
 * roleGroups is set only from a successful response and backs the outer adapter; each group row
 * builds a new inner adapter over that group's ListAll.
 */
package com.solvivo.home.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.PercentRole;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.LogUtils;
import com.pelmetro.homecloud.view.ListViewInScrollView;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 积分活动页
 * 
 */

public class JIfenActivity extends BaseActivity {
    private boolean loading;
    private TextView titleView,contentView;
    private ListView listView;
    /**
     * Stays null until a successful response carries ContentTexs; the outer adapter is attached
     * only after this is set.
     */
    List<PercentRole.AllRoleitem> roleGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_main);
        setTitle("积分规则");
        setLeft1("返回");

        bindViews();
        loadRoleData();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_ContentTex);
        listView = (ListView) findViewById(R.id.lv_base);
    }

    private void loadRoleData() {
        loading = false;
        HashMap<String, String> paris = new HashMap<String, String>();
        // The request carries no parameters, and the same callback object serves the first load
        // and every retry.
        httpClient.get(buildRequestUrl("4.2.0", true, "PercentRole", paris, true), loadCallback, true);
    }

    /**
     * A single shared instance, so every retry reports through the same loading and failure
     * handling.
     */
    public AjaxCallBack loadCallback = new AjaxCallBack<String>() {

        @Override
        public void onSuccess(String t) {
            // Delegates so that parsing and error handling live in handleResponse.
            handleResponse(t);
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            loadFailure(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadRoleData();
                }
            });
        }

        @Override
        public void onStart() {
            super.onStart();
            loadStart();
        }

        public void handleResponse(String t) {
            super.onSuccess(t);
            LogUtils.debug("DaTa",t);
            // The loaded state is set before parsing, so a response that fails to parse still
            // passes through loadSuccess before loadFailure.
            loadSuccess();
            PercentRole json = JsonParser.parse(t, PercentRole.class);
            // A parsed object without IsSuccess is treated as a failed response.
            if (json != null && "1".equals(json.IsSuccess)) {
                titleView.setText(json.ContentTitle);
                contentView.setText(json.ContentTex);
                // Without ContentTexs the title and body are still shown, but the list gets no
                // adapter.
                if(json.ContentTexs!=null){
                    roleGroups=json.ContentTexs;
                    listView.setAdapter(new RoleGroupAdapter());
                }
            } else {
                loadFailure(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadRoleData();
                    }
                });
            }
        }
    };
    class RoleGroupAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getGroupAt(position);
        }

        @Override
        public int getCount() {
            return roleGroups.size();
        }

        public PercentRole.AllRoleitem getGroupAt(int position) {
            return roleGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RoleGroupHolder holder;
            if (convertView == null) {
                holder = new RoleGroupHolder();
                convertView = View.inflate(mContext, R.layout.jifen_iten, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.innerList=(ListViewInScrollView)convertView.findViewById(R.id.lvis_title);
                convertView.setTag(holder);
            } else {
                holder = (RoleGroupHolder) convertView.getTag();
            }
            holder.titleView.setText(roleGroups.get(position).RoleTitle);
            // A fresh inner adapter is made on every bind, so a recycled row always shows the
            // group at its current position.
            holder.innerList.setAdapter(new RoleItemAdapter(roleGroups.get(position).ListAll));
            return convertView;
        }

    }

    class RoleGroupHolder {
        public TextView titleView;
        public ListViewInScrollView innerList;
    }

    class RoleItemAdapter extends BaseAdapter {
        public List<PercentRole.AllRoleitem.PersonRole> personRoles;

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public RoleItemAdapter(List<PercentRole.AllRoleitem.PersonRole> mListAll) {
            personRoles=mListAll;
        }

        @Override
        public int getCount() {
            return personRoles.size();
        }

        public PercentRole.AllRoleitem.PersonRole getItemAt(int position) {
            return personRoles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RoleItemHolder holder;
            if (convertView == null) {
                holder = new RoleItemHolder();
                convertView = View.inflate(mContext, R.layout.jifen_iten_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.numberView = (TextView) convertView.findViewById(R.id.tv_number);
                holder.dividerView = convertView.findViewById(R.id.v_line);
                convertView.setTag(holder);
            } else {
                holder = (RoleItemHolder) convertView.getTag();
            }
            PercentRole.AllRoleitem.PersonRole item=getItemAt(position);
            holder.nameView.setText(item.ActionName);
            // Only the part before the first "." is parsed: "5.00" becomes 5 and shows "+5",
            // "-3.5" becomes -3 and shows "-3", and "0.0" shows "0". A null percent or a
            // non-numeric integer part throws.
            Integer valueOf=Integer.valueOf(item.percent.split("\\.")[0]);
            if(valueOf>0){
                holder.numberView.setText("+"+valueOf);
            }else{
                holder.numberView.setText(""+valueOf);
            }
            
            // The divider is set either way because rows are recycled; only the last row of each
            // group hides it.
            if(position==(personRoles.size()-1)){
                holder.dividerView.setVisibility(View.GONE);
            }else{
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

    }

    class RoleItemHolder {
        public TextView nameView;
        public TextView numberView;
        public View dividerView;
    }

}
