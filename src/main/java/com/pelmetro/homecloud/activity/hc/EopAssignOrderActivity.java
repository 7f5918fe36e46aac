/*
 * Lists the task types of one order and lets the user pick a staff member for each. initData picks
 * the task types from local auth data according to the user's knowcurrent value. The adapter turns
 * each type into a row that opens EopAssignStaffActivity with the order id, type, label, current
 * staff id and row position. When that screen returns result code 333, onActivityResult records
 * the new staff id per type and the staff name per row, so rebinding shows it.
 */
package com.pelmetro.homecloud.activity.hc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.ServiceList;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.manager.AuthDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 标题：分派订单
 */
public class EopAssignOrderActivity extends ZXBBaseActivity{
    private Context context;
    private Userinfo user;
    private AssignStaffAdapter adapter;
    private List<AuthDBManager.AssignOrder> list;
    private String orderid;
    private AuthDBManager manager;
    private int index;
    private String indexName;
    private String sfid = "";
    private int askType;
    private ServiceList sl;
    /**
     * Holds the latest chosen staff id for each task type (aoType), which is sent back to the
     * staff screen so it can preselect that member.
     */
    private HashMap<Integer,String> soufunid = new HashMap<>();
    /**
     * Holds the chosen staff name for each row position; a row with no entry binds null text.
     */
    private HashMap<Integer,String> personNames = new HashMap<>();
    @ViewInject(id = R.id.lv)
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.eop_assignorder);
        context = this;
        user = SolviVoApplication.getSelf().getUserInfo();
        setLeft1("返回");
        setTitle("分派订单");
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        orderid = getIntent().getStringExtra("orderid");
        sl = (ServiceList)getIntent().getSerializableExtra("ServiceList");
        manager = new AuthDBManager(context);
        list = new ArrayList<>();
        //按用户的knowcurrent值分别初始化list数据
        if(user.knowcurrent == 5){
            list = manager.getCustomerOrder();
        }else {
            list = manager.getAssignOrder(AuthDBManager.PageAuth.assignorder.value());
        }
        adapter = new AssignStaffAdapter(context, list);
        lv.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code 233, and data must be present.
        // Missing position and askType extras default to 0.
        if (resultCode == 333 && data != null) {
            index = data.getIntExtra("position", 0);
            indexName = data.getStringExtra("name");
            askType = data.getIntExtra("askType", 0);
            sfid = data.getStringExtra("soufunid");
            // Entries are keyed by askType, so a second choice for the same type replaces the
            // first; for example, choosing "57" for type 2 after "42" leaves {2: "57"}.
            soufunid.remove(askType);
            soufunid.put(askType, sfid);
            // The chosen name is kept by row position and shown when the row is bound; a visible
            // row, found relative to the first visible one, shows it at once.
            personNames.put(index, indexName);
            View row = lv.getChildAt(index - lv.getFirstVisiblePosition());
            if (row != null)
                ((TextView) row.findViewById(R.id.tv_personname)).setText(indexName);
        }
    }


    public class AssignStaffAdapter extends BaseAdapter {
        private Context c;
        private List<AuthDBManager.AssignOrder> list;

        public AssignStaffAdapter(Context c, List<AuthDBManager.AssignOrder> list) {
            this.c = c;
            this.list = list;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the AssignOrder at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(c).inflate(R.layout.activity_dispatchorder_item, null);
                viewHolder.rlItem = (RelativeLayout) convertView.findViewById(R.id.lv_rl_item);
                viewHolder.serviceType = (TextView) convertView.findViewById(R.id.tv_servicetype);
                viewHolder.servicePerson = (TextView) convertView.findViewById(R.id.tv_personname);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final AuthDBManager.AssignOrder item = list.get(position);
            // The name is set on every bind, so a recycled row never keeps the name from another
            // position.
            viewHolder.servicePerson.setText(personNames.get(position));
            if (item != null) {
                viewHolder.serviceType.setText(item.aoName);

                // A new listener is set on each bind, so the captured item and position match the
                // row currently shown.
                viewHolder.rlItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(c, EopAssignStaffActivity.class);
                        intent.putExtra("askType", item.aoType);
                        intent.putExtra("orderid", orderid);
                        intent.putExtra("role", item.aoName);
                        // "0" means no staff has been chosen yet; the staff screen parses this
                        // string as a number.
                        intent.putExtra("soufunid", soufunid.containsKey(item.aoType) ? soufunid.get(item.aoType) : "0");
                        intent.putExtra("position", position);
                        // The result comes back to onActivityResult, which acts only on result
                        // code 333.
                        startActivityForResult(intent, 233);
                    }
                });
            }
            return convertView;
        }

        public class ViewHolder {
            RelativeLayout rlItem;
            TextView serviceType, servicePerson;

        }
    }
}
