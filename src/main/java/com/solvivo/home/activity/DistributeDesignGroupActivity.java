/*
 * Lets the user pick one design team for an order and submit that choice. onCreate reads the order
 * id, starts loading the team list and attaches the adapter, which reads the activity's groupInfos
 * list directly. Row taps go through toggleSelection, which keeps at most one row flagged and
 * mirrors it in selectedGroup. The save button then wraps that team's GroupID in a GroupAskBody,
 * serializes it with fastjson and posts it together with the order id. A response whose issuccess
 * is "1" closes the activity; a parsed failure shows a toast and leaves the screen open.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solvivo.home.R;
import com.solvivo.jc.entity.DesignGroupList;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class DistributeDesignGroupActivity extends BaseActivity {
    @ViewInject (id = R.id.lv_design_group)
    private ListView groupListView;
    @ViewInject (id = R.id.btn_save)
    private Button saveButton;

    private String orderId;
    /**
     * Last parsed response; its GroupList becomes groupInfos after each successful load.
     */
    private DesignGroupList groupData;
    private GroupListAdapter adapter;
    //选中的设计团队
    private DesignGroupList.GroupInfo selectedGroup = null;
    /**
     * Rebuilt on every save tap, so a retry after a failed submit sends a fresh body for the
     * current selection.
     */
    private GroupAskBody askBody;
    /**
     * Starts empty so the adapter reports a count of zero before the first response arrives.
     * loadGroupList replaces this reference rather than filling the list, and the adapter reads
     * the field on every call, so it follows the swap.
     */
    private List<DesignGroupList.GroupInfo> groupInfos = new ArrayList<DesignGroupList.GroupInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_distribute_design_group);
        setLeft1("返回");
        setTitle("分配设计团队");
        initData();
        initListeners();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.btn_save:
            // With nothing selected, including after the chosen row was tapped again to clear it,
            // saving only shows a prompt.
            if (selectedGroup != null) {
                askBody = new GroupAskBody();
                askBody.a = new ArrayList<GroupAskBody.GroupAsk>();

                // GroupAsk is a non-static inner class, so it has to be created through an
                // existing GroupAskBody instance.
                GroupAskBody.GroupAsk ask = askBody.new GroupAsk();
                // The single entry carries the fixed value "2" in a and the team's GroupID in b;
                // with GroupID "g1" the JSON becomes {"a":[{"a":"2","b":"g1"}]}.
                ask.a = "2";
                ask.b = selectedGroup.GroupID;
                askBody.a.add(ask);

                String askInfo = JSON.toJSONString(askBody);
                LogUtils.log("designList", "OrderId:" + orderId + "-----AskInfo:" + askInfo);
                submitAsk(askInfo);
            } else {
                ToastUtils.showToast(this, "请选择设计团队");
            }
            break;

        default:
            break;
        }

    }

    private void initData() {

        orderId = getIntent().getStringExtra("orderId");
        // The request is only started here; the adapter attached below shows the still-empty list
        // until the response calls notifyDataSetChanged.
        loadGroupList();


        adapter = new GroupListAdapter(this);

        groupListView.setAdapter(adapter);

    }

    private void initListeners() {
        saveButton.setOnClickListener(this);

        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // i is used directly as an index into groupInfos. The selection flags change in
                // place on the shared items, so the adapter has to be told to redraw.
                adapter.toggleSelection(i);
                adapter.notifyDataSetChanged();


            }

        });
    }
    private void loadGroupList() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The same value "2" is sent here as AskType and later as the a field of the submitted
        // entry.
        String askType = "2";
        map.put("AskType", askType);
        httpClient.post(buildRequestUrl("4.3.0", false, "NewAllGroupList", map,true), new AjaxCallBack() {

            @Override
            public void onStart() {
                super.onStart();
                loadStart();
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                 // The list is hidden while the failure view is shown; its retry listener reruns
                 // the whole load.
                 groupListView.setVisibility(View.GONE);

                DistributeDesignGroupActivity.this.loadFailure(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadGroupList();
                    }
                });
            }

            @Override
            public void onSuccess(Object t) {
                 handleGroupList((String) t);
            }

            public void handleGroupList(String t) {
                // Passes the body on to the base callback's onSuccess, because the overriding
                // onSuccess above does not call super itself.
                super.onSuccess(t);
                // A null body runs no branch, so neither the list nor a failure view is shown for
                // it.
                if (t != null) {
                    LogUtils.log("designList", "ChooseGroup--------" + t);
                    loadSuccess();
                    groupListView.setVisibility(View.VISIBLE);
                    groupData = JsonParser.fromJson(t, DesignGroupList.class);
                    if (groupData != null) {
                        groupInfos = groupData.GroupList;
                        // Every fetched team starts unselected, whatever the parsed data held, so
                        // the rows and the isselected flags agree after each load or retry.
                        for(DesignGroupList.GroupInfo groupInfo:groupInfos){
                            groupInfo.isselected = false;
                        }
                        adapter.notifyDataSetChanged();
                        // An empty list still counts as a successful load, but the empty-state
                        // message is shown instead.
                        if (groupInfos.size() <= 0)
                            loadDataEmpty("无可分配的设计团队！",0);
                    } else {
                        // A body that cannot be parsed into DesignGroupList is handled like a
                        // network failure, with the same retry.
                        loadFailure(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadGroupList();
                            }
                        });
                    }
                }
            }

        }, true);

    }

    private void submitAsk(String askInfo) {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("AskInfo", askInfo);
        map.put("OrderID", orderId);
        httpClient.post(buildRequestUrl("4.3.0", false, "NewAskGroup", map,true), new AjaxCallBack() {
            // Created in onStart and dismissed on both the failure and success paths, so those
            // paths rely on onStart having run first.
            private Dialog progressDialog;
            @Override
            public void onStart() {
                super.onStart();
                progressDialog = ToastUtils.showProgressDialog(DistributeDesignGroupActivity.this, "正在提交...");

            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastUtils.showToast(DistributeDesignGroupActivity.this, "保存失败，请再次尝试");
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(Object t) {
                 handleResult((String) t);
            }

            public void handleResult(String t) {
                super.onSuccess(t);
                if (t != null) {
                    LogUtils.log("designList", "result" + t);

                    RequestResult result = JsonParser.fromJson(t, RequestResult.class);

                    if (result != null) {
                        // Only the exact string "1" counts as success. Any other issuccess value,
                        // including null or empty, shows the server's errormessage.
                        if (!StringUtils.isNullOrEmpty(result.issuccess) && "1".equals(result.issuccess)) {
                            ToastUtils.showToast(DistributeDesignGroupActivity.this, "保存成功");
                            // This is the only exit after a submit; on every other outcome the
                            // user stays on the screen with the selection intact.
                            DistributeDesignGroupActivity.this.finish();
                        } else {
                            ToastUtils.showToast(DistributeDesignGroupActivity.this, result.errormessage);
                        }
                    } else {
                        ToastUtils.showToast(DistributeDesignGroupActivity.this, "网络有问题请检查网络");
                    }

                }
                // Dismissed outside the null check, so the dialog also closes when the body is
                // null.
                progressDialog.dismiss();
            }

        }, true);

    }

    // field names are the keys of the serialized JSON
    public class GroupAskBody {
        /**
         * Serialized as the top-level "a" array; onClick always fills it with exactly one entry.
         */
        public List<GroupAsk> a;

        public class GroupAsk {
            public String a;
            public String b;
        }
    }

    @Override
    public void finish() {
        super.finish();

    }

    private class GroupListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        /**
         * Position of the last tapped row, or -1 before any tap. It is kept even after that row
         * has been turned off.
         */
        private int selectedPosition = -1;
        /**
         * Only a scratch reference to the row being bound in getView.
         */
        private DesignGroupList.GroupInfo currentItem = null;

        @Override
        public Object getItem(int position) {
            return getGroup(position);
        }

        public GroupListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return groupInfos.size();
        }

        public DesignGroupList.GroupInfo getGroup(int position) {
            return groupInfos.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            // New rows inflate the item layout and cache their two views in a holder, while
            // recycled rows reuse that holder. For this reason, colour and icon are set on every
            // bind, overwriting the previous row's state.
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.designgroup_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_design);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_selected);
                convertView.setTag(holder);

            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            currentItem = getGroup(position);

            holder.nameView.setText(currentItem.GroupName);
            if (groupInfos.get(position).isselected) {
                holder.nameView.setTextColor(getResources().getColor(R.color.blue123));
                holder.iconView.setImageResource(R.drawable.pressed);
            } else {
                holder.nameView.setTextColor(getResources().getColor(R.color.black));
                holder.iconView.setImageResource(R.drawable.graypressed);
            }

            return convertView;
        }

        //只让一个条目选中
        void toggleSelection(int position) {

            // selectedGroup is first set to the tapped team and is only cleared when the same row
            // is tapped off. For example, tapping row 2 with nothing before turns it on and makes
            // it selectedGroup. Tapping row 2 again turns it off and sets selectedGroup to null.
            // Tapping row 4 while row 2 is on turns row 4 on and row 2 off.
            selectedGroup = groupInfos.get(position);
            //重复点一个
            if (selectedPosition != -1 && selectedPosition == position) {
                groupInfos.get(selectedPosition).isselected = !groupInfos.get(selectedPosition).isselected;
                if (!groupInfos.get(selectedPosition).isselected) {
                    selectedGroup = null;
                }
            }
            //点两个
            if (selectedPosition != position) {
                groupInfos.get(position).isselected = !groupInfos.get(position).isselected;

                // The previous row is only touched while it is still flagged. The expression
                // assigned below always yields false here, since the condition has just checked
                // that it is true.
                if (selectedPosition != -1 && groupInfos.get(selectedPosition).isselected) {
                    groupInfos.get(selectedPosition).isselected =
                            groupInfos.get(selectedPosition).isselected ? false : true;
                }
            }
            // Recorded even when the row was just turned off, so the next tap on that row counts
            // as a repeat and turns it back on.
            selectedPosition = position;

        }

        class GroupViewHolder {
            TextView nameView;
            ImageView iconView;
        }
    }

}
