/*
 * Lets the user pick one revisit result for an order and submit it. The choices come from the
 * local "revisitstate" table and are shown in a single-choice list. The chosen row's code and name
 * are sent with the order id and the signed-in user's id in a "ReVisit" request, and a success
 * reply closes the screen. Every way out of the screen, and every save click, writes 1 under
 * "customer_list_flag" in shared preferences.
 */
package com.solvivo.jc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.db.ItemInfo;
import com.solvivo.jc.entity.ReturnResultEntity;
import com.solvivo.jc.manager.ToolsDatabaseManager;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.RequestBuilder;
import com.solvivo.jc.utils.SharedPrefUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class ReturnResultActivity extends BaseActivity {
    @ViewInject(id = R.id.tv_back)
    private TextView backText;
    @ViewInject(id = R.id.tv_save)
    private TextView saveText;
    @ViewInject(id = R.id.lv_return_result)
    private ListView listView;

    private ResultAdapter adapter;
    /**
     * One holder field is shared by every row; getView reassigns it on each call, so it only
     * refers to the row being bound at that moment.
     */
    private ResultAdapter.ResultHolder currentHolder;
    private List<ItemInfo> items;

    /**
     * -1 means nothing is chosen yet, and the save button will not submit while it holds that
     * value.
     */
    private int selectedPosition = -1;
    private String orderId;
    /**
     * These are filled by getView when it binds the selected row, not by the click itself, so they
     * stay empty until the list redraws after a selection.
     */
    private String stateCode = "";
    private String stateName = "";
    private ReturnResultEntity revisitResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_return_result);

        // Items must be loaded before initViews, because the adapter is built from this list and
        // getCount reads its size.
        loadData();
        initViews();
    }

    private void loadData() {
        orderId = getIntent().getStringExtra("orderId");
        // Reads the result choices from the "revisitstate" table; their order here is the order
        // shown on screen and the index stored in selectedPosition.
        ToolsDatabaseManager toolsDatabaseManagerRS = new ToolsDatabaseManager(ReturnResultActivity.this, "revisitstate");
        items = toolsDatabaseManagerRS.getItems();
    }

    private void initViews() {
        closeTitle();
        adapter = new ResultAdapter(this, items);
        listView.setAdapter(adapter);

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefUtils.put(mContext, "customer_list_flag", 1);
                finish();
            }
        });

        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before the selection check, so a save click writes it even
                // when no result is chosen and the screen stays open.
                SharedPrefUtils.put(mContext, "customer_list_flag", 1);
                if (selectedPosition == -1) {
                    ToastUtils2.showToast(ReturnResultActivity.this, "请选择回访结果");
                } else {
                    submitRevisit();
                }
            }
        });
    }

    private void submitRevisit() {
        HashMap<String, String> paris = new HashMap<String, String>();
        paris.put("StateCode", stateCode);
        paris.put("OrderId", orderId);
        paris.put("StateName", stateName);
        paris.put("OperSolvivoID", mApp.getUserInfo2().soufunid);
        // Sends the four fields through the shared request builder under the "ReVisit" method
        // name; the reply arrives in onSuccess as a string.
        AfinalHttpApi.getInstance().sendRequestWithInterface(RequestBuilder.getInstance().build("v4.8", true, "ReVisit", paris, true),
                new AjaxCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        String response = (String) t;
                        handleResponse(response);
                    };

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    };

                    public void handleResponse(String s) {
                        super.onSuccess(s);
                        // A null reply leaves the screen open and shows no message.
                        if (s != null) {
                            revisitResult = JsonParser.parse(s, ReturnResultEntity.class);
                            // Only an isSuccess value of exactly "1" counts as saved; any other
                            // value shows the server's ErrorMessage and keeps the screen open so
                            // the user can try again.
                            if ("1".equals(revisitResult.isSuccess)) {
                                finish();
                                ToastUtils2.showToast(ReturnResultActivity.this, "保存成功");
                            } else {
                                ToastUtils2.showToast(ReturnResultActivity.this, revisitResult.ErrorMessage);
                            }
                        }
                    };
                }, true);
    }

    @Override
    public void onBackPressed() {
        SharedPrefUtils.put(this, "customer_list_flag", 1);
        super.onBackPressed();
    }

    private class ResultAdapter extends BaseAdapter {
        private List<ItemInfo> items;
        private Activity activity;

        public ResultAdapter(Activity activity, List<ItemInfo> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are the row positions, the same index that selectedPosition holds.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and then reused; the holder stored as the tag saves
                // repeated findViewById calls on recycled rows.
                convertView = LayoutInflater.from(activity).inflate(R.layout.return_result_list, null);
                currentHolder = new ResultHolder();
                currentHolder.checkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_check);
                currentHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
                currentHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(currentHolder);
            } else {
                currentHolder = (ResultHolder) convertView.getTag();
            }

            currentHolder.contentText.setText(items.get(position).name);
            // Because rows are recycled, the check icon is set in both branches, so a reused row
            // never keeps the icon from its earlier position. Example: with items A, B, C and B
            // chosen, binding position 1 shows the icon and copies B's code and name, while
            // positions 0 and 2 hide it.
            if (selectedPosition == position) {
                currentHolder.checkIcon.setVisibility(View.VISIBLE);
                stateCode = items.get(position).code;
                stateName = items.get(position).name;
            } else {
                currentHolder.checkIcon.setVisibility(View.GONE);
            }
            // The whole check layout is the click target, and the listener is replaced on each
            // bind so it carries the row's current position.
            currentHolder.checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });
            return convertView;
        }

        private void selectItem(int position) {
            selectedPosition = position;
            // Redrawing the whole list moves the icon to the new row and, through getView, copies
            // that row's code and name into the fields submitted on save.
            adapter.notifyDataSetChanged();
        }

        class ResultHolder {
            private RelativeLayout checkLayout;
            private ImageView checkIcon;
            private TextView contentText;
        }
    }
}
