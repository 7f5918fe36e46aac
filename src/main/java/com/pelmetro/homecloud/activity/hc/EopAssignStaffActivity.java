/*
 * Lets the user pick one member of a service group for a single task type of an order, saves the
 * choice and returns it to the order screen. initListener reads the launch extras and sets up the
 * save button and the list clicks. net_getDate loads the group members into infoList. net_save
 * posts the chosen member and, on success, returns result code 333 with the type, name, row
 * position and id. The fields soufunid, soufunname and selected are shared by the click handler,
 * the adapter's getView and the button, and getView itself writes soufunid and soufunname for the
 * highlighted row.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.GroupInfo;
import com.pelmetro.homecloud.entity.RequestResult;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.view.PromptDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 标题：分派员工
 */
public class EopAssignStaffActivity extends ZXBBaseActivity{
    private Context c;
    private List<GroupInfo.GroupInfoItem> infoList;
    private AssignStaffAdapter adapter;
    private String orderid;
    private PromptDialog alertDialog;
    /**
     * preSoufunid is the member assigned when the screen opened and soufunid is the current
     * choice; 0 means none in both.
     */
    private long soufunid, preSoufunid;
    private String soufunname;
    private int position;
    /**
     * Row index toggled by taps; -1 when no row is selected by a tap.
     */
    private int selected = -1;
    private Dialog dialog;
    private String role;
    private int askType = 0;
    @ViewInject(id = R.id.lv)
    private ListView lv;
    @ViewInject(id = R.id.btn)
    private Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.eop_assignorder);
        c = this;
        setLeft1("返回");
        initListener();
        net_getDate();
    }

    private void initListener() {
        // askType, role, orderid, soufunid and position come from the order screen; role must be
        // at least two characters because substring(2) follows.
        askType = getIntent().getIntExtra("askType", 0);
        role = getIntent().getStringExtra("role");
        orderid = getIntent().getStringExtra("orderid");
        //上一界面listview中该条的索引
        position = getIntent().getIntExtra("position", 0);
        //记录进入此界面时的工号
        preSoufunid = Long.parseLong(getIntent().getStringExtra("soufunid"));
        // The soufunid extra must be a numeric string; the order screen sends a saved id or "0".
        // Starting soufunid equal to preSoufunid makes getView highlight the member already
        // assigned, and the button reports no change until a row is tapped.
        soufunid = preSoufunid;
        setTitle(role);
        // The title shows the full role, while the prompts below drop its first two characters;
        // for example, a four-character role leaves its last two.
        role = role.substring(2, role.length());
        btn.setVisibility(View.VISIBLE);

        /*
         * 点击btn之前的判断
         */
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果点击btn时工号没有发生改变，则提醒
                if (preSoufunid == soufunid) {
                    Utils.toast(c, "您选择的" + role + "未发生变更！");
                }
                //如果点击btn时工号为空，则提醒
                else if (soufunid == 0) {
                    Utils.toast(c, "您本次未选择任何服务人员哦！");
                }
                //如果点击btn时原工号为空
                else if (preSoufunid == 0) {
                    net_save();
                }
                //如果点击btn时工号发生改变，则弹出提示框进行询问
                else {
                    alertDialog = new PromptDialog(c, "", "是否用新的" + role + "替换已选定的" + role + "？", "确定", "取消", new PromptDialog.ButtonClickListener() {

                        @Override
                        public void rightClick() {
                            alertDialog.dismiss();
                        }

                        @Override
                        public void leftClick(String passWord) {
                            alertDialog.dismiss();
                            net_save();
                        }
                    });
                    alertDialog.show();
                }
            }
        });

        infoList = new ArrayList<>();
        adapter = new AssignStaffAdapter(c, infoList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> lv, View v, int position, long id) {
                //每次点击列表项后，重置btn对应工号为0
                soufunid = 0;
                // Tapping a new row selects it and tapping the selected row clears it; for
                // example, two taps on row 3 give selected 3 and then -1. soufunid was cleared
                // just above, so only the refresh that follows, through getView, can set it again,
                // to the selected row's member.
                if (selected != position) {
                    selected = position;
                } else {
                    selected = -1;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取数据
     */
    private void net_getDate() {

        HashMap<String, String> parameter = new HashMap<>();
        // The request sends the task type along with the user's sfut and sfyt values.
        parameter.put("AskType", askType + "");

        parameter.put("sfut", SolviVoApplication.getSelf().getUserInfo().getSfutCookie());
        parameter.put("sfyt", SolviVoApplication.getSelf().getUserInfo().getSfyt());

        mHttpApi.get(paramFactory("v4.4", true, "GroupInfo", parameter, true), new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                loadStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                loadSuccess();
                // A null body is handled like a network failure and shows a retry that calls
                // net_getDate again. A parsed result whose issuccess is not 1 only toasts the
                // server error message.
                if (t != null) {
                    GroupInfo info = JsonUtils.getJson(t, GroupInfo.class);
                    if (info != null) {
                        if (info.getIssuccess() == 1) {
                            if (info.getGroupinfolist() != null && info.getGroupinfolist().size() > 0) {
                                // Members are appended to the existing list; the adapter holds
                                // infoList itself, so a notify is enough to show them.
                                infoList.addAll(info.getGroupinfolist());
                                adapter.notifyDataSetChanged();
                            } else {
                                loadDataEmpty("暂无数据", 0);
                            }
                        } else {
                            Utils.toast(c, info.getErrormessage());
                        }
                    } else {
                        Utils.toast(c, "数据解析失败");
                    }
                } else {
                    loadFailure(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //重新获取数据
                            net_getDate();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                loadFailure(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //重新获取数据
                        net_getDate();
                    }
                });
            }
        }, 0);
    }

    /**
     * 修改后保存数据
     */
    private void net_save() {

        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("OrderID", orderid);
        // Sends the member chosen when the button was pressed, as a decimal string.
        parameter.put("TaskSolvivoID", soufunid + "");
        parameter.put("AskType", askType + "");

        mHttpApi.post(paramFactory("v4.4", false, "TaskOrder", parameter, true), new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog created here is the one that onSuccess and onFailure
                // dismiss.
                dialog = Utils.showProcessDialog(c, "正在提交...");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                dialog.dismiss();
                if (t != null) {
                    RequestResult rr = JsonUtils.getJson(t, RequestResult.class);
                    if (rr != null) {
                        // issuccess is compared as the string "1". On success the chosen id goes
                        // back as a string, matching how the order screen stores it and sends it
                        // again.
                        if (rr.issuccess.equals("1")) {
                            Utils.toast(c, "保存成功");
                            //将选中的可用于替换已选定项的soufunid返回到EopAssignOrderActivity
                            Intent intent = new Intent();
                            intent.putExtra("askType", askType);
                            // soufunname is the name getView stored when it last highlighted a
                            // row.
                            intent.putExtra("name", soufunname);
                            intent.putExtra("position", position);
                            intent.putExtra("soufunid", soufunid + "");
                            // 333 is the result code the order screen checks before reading these
                            // extras.
                            setResult(333, intent);
                            finish();
                        } else {
                            Utils.toast(c, StringUtils.isNullOrEmpty(rr.errormessage) ? "请求失败" : rr.errormessage);
                        }

                    } else {
                        Utils.toast(c, "保存失败，请再次尝试");
                    }
                } else {
                    Utils.toast(c, "保存失败，请再次尝试");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dialog.dismiss();
                Utils.toast(c, "保存失败，请再次尝试");
            }
        }, 0);
    }


    public class AssignStaffAdapter extends BaseAdapter {
        private Context c;
        private List<GroupInfo.GroupInfoItem> list;

        public AssignStaffAdapter(Context c, List<GroupInfo.GroupInfoItem> list) {
            this.c = c;
            this.list = list;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the member.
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
                convertView = LayoutInflater.from(c).inflate(R.layout.groupmember_list_item, null);
                viewHolder.tv_membername = (TextView) convertView.findViewById(R.id.tv_membername);
                viewHolder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final GroupInfo.GroupInfoItem item = list.get(position);

            if (item != null) {
                viewHolder.tv_membername.setText(item.getMembertruename());
                /*
                 * 当能匹配到列表中某一个soufunid和当前的soufunid一致时，以及单击item使其soufunid改变时，更改显示的soufunid
                 */
                if (selected == position || soufunid == item.getMembersoufunid()) {
                    viewHolder.tv_membername.setTextColor(getResources().getColor(R.color.red));
                    viewHolder.iv_selected.setImageResource(R.drawable.pressed_red);
                    // Binding writes the highlighted row's member into soufunid and soufunname, so
                    // the saved choice is whichever row was last bound as highlighted. A row
                    // matches when it is the tapped row or its member id equals the current
                    // soufunid; for example, preSoufunid 42 highlights member 42 on the first
                    // load.
                    soufunid = item.getMembersoufunid();
                    soufunname = item.getMembertruename();
                } else {
                    // Other rows are reset to the unselected color and icon, so recycled views
                    // drop an earlier highlight.
                    viewHolder.tv_membername.setTextColor(getResources().getColor(R.color.blue123));
                    viewHolder.iv_selected.setImageResource(R.drawable.graypressed);
                }
            }
            return convertView;
        }

        public class ViewHolder {
            TextView tv_membername;
            ImageView iv_selected;
        }
    }
}
