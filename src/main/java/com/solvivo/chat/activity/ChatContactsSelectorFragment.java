/*
 * Shows one level of an organisation tree for picking a chat target. The level is loaded in the
 * background through ChatInterfacesManager.getOrgStucture, either for the org passed in the
 * arguments or for the root when none is given. While it loads, and after, one of four panels is
 * shown: loading, list, empty or failed. Tapping a row that has sub-orgs pushes a new instance of
 * this fragment for that org onto the back stack. Tapping the header icon or a row's option icon
 * returns the choice to the calling activity as a result and finishes it.
 */
package com.solvivo.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.bean.ChatOrgArch;
import com.solvivo.chat.comment.bean.ChatOrgArchInfo;
import com.solvivo.chat.manager.ChatInterfacesManager;
import com.solvivo.home.R;
import com.solvivo.jc.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：聊天联系人列表
 */
public class ChatContactsSelectorFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public static final String CONTACT_ID = "contact_id";
    private ListView contactsList;

    /**
     * Rows of the level now shown, set only when a load succeeds; onItemClick indexes it by list
     * position, so it must stay the same list the adapter was built from.
     */
    private List<ChatOrgArchInfo> orgArchInfo;
    private String userName;
    private ImageView iv_headquarter;
    private TextView tv_headquarter;
    private LinearLayout ll_finish;
    private RelativeLayout rl_before, rl_nodate, rl_nowifi;
    private RelativeLayout rl_allstaff;
    /**
     * Parent org of this level, or null at the root; it picks which org is fetched and which
     * result type the header icon returns.
     */
    private ChatOrgArchInfo orginfo;
    private ChatOrgArch chatOrgArch;

    /**
     * Callers put an optional Serializable ChatOrgArchInfo under "orginfo" and the user name under
     * "username", the keys fetchIntents reads back.
     */
    public static ChatContactsSelectorFragment createInstance(Bundle args) {
        ChatContactsSelectorFragment fragment = new ChatContactsSelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view must be looked up before the three calls below, since those calls use the
        // fields at once; getContacts runs pretreatment straight away, which hides and shows the
        // state panels.
        View rootView = inflater.inflate(R.layout.im_fragment_chat_contacts_selector, container, false);
        contactsList = (ListView) rootView.findViewById(R.id.contacts_list);
        rl_allstaff = (RelativeLayout) rootView.findViewById(R.id.rl_allstaff);

        iv_headquarter = (ImageView) rootView.findViewById(R.id.iv_headquarter);
        tv_headquarter = (TextView) rootView.findViewById(R.id.tv_headquarter);

        ll_finish = (LinearLayout) rootView.findViewById(R.id.ll_finish);
        rl_before = (RelativeLayout) rootView.findViewById(R.id.rl_before);
        rl_nodate = (RelativeLayout) rootView.findViewById(R.id.rl_nodate);
        rl_nowifi = (RelativeLayout) rootView.findViewById(R.id.rl_nowifi);

        fetchIntents();
        registerListeners();
        getContacts();
        return rootView;
    }

    private void fetchIntents() {
        // The fragment must have been made with arguments, as through createInstance; without them
        // args is null and the next line throws.
        Bundle args = getArguments();
        orginfo = (ChatOrgArchInfo) args.get("orginfo");
        userName = (String) args.get("username");

    }

    private void registerListeners() {
        contactsList.setOnItemClickListener(this);
        iv_headquarter.setOnClickListener(this);
    }

    private void getContacts() {
        getData getdata = new getData();
        getdata.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatOrgArchInfo contact = orgArchInfo.get(position);
        Log.i("hwq", "onItemClick");

        // Drills down only when the row reports sub-orgs and has a non-empty OrgId, since that id
        // is the key for the next fetch; other rows ignore the tap and are picked through their
        // option icon.
        if (("1".equals(contact.HasSubOrgs)) && contact.OrgId != null && !"".equals(contact.OrgId)) {
            Bundle args = new Bundle();
            args.putSerializable("orginfo", contact);
            args.putString("username", userName);
            ChatContactsSelectorFragment fragment = ChatContactsSelectorFragment.createInstance(args);
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // The last two animations play when the back stack pops, so going back slides the
            // levels the other way.
            transaction
                    .setCustomAnimations(R.anim.telvivel_push_left_in, R.anim.telvivel_push_left_out,
                            R.anim.telvivel_push_right_in, R.anim.telvivel_push_right_out);
            transaction.addToBackStack(null);
            // add rather than replace keeps the parent level alive under the new one, so Back
            // shows it again without a new load.
            transaction.add(R.id.container, fragment).commit();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_headquarter:
                Intent intent = new Intent();
                // Type "2" returns the current parent org as the choice; at the root there is no
                // org, so type "1" is sent with no "chooseInfo" extra.
                if (orginfo != null) {
                    intent.putExtra("type", "2");
                    intent.putExtra("chooseInfo", orginfo);
                } else {
                    intent.putExtra("type", "1");
                }
                getActivity().setResult(Activity.RESULT_OK,intent);
                getActivity().finish();
                break;
        }
    }

    private class ContactsAdapter extends BaseAdapter {
        private Context context;
        private List<ChatOrgArchInfo> datas;

        ContactsAdapter(Context context, List<ChatOrgArchInfo> datas) {
            this.context = context;
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public ChatOrgArchInfo getItem(int position) {
            // Returns a blank info when there is no list, so the binding code below always has a
            // row to read.
            return datas != null ? datas.get(position) : new ChatOrgArchInfo();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Position is copied into a final local so the option listener below can pick the row
            // it was bound for.
            final int id = position;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.telvivel_item_chat_contacts_selector,
                        parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.contact);
                holder.option = (ImageView) convertView.findViewById(R.id.iv_headquarter);
                holder.next = (ImageView) convertView.findViewById(R.id.iv_next);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ChatOrgArchInfo contact = getItem(position);

            holder.name.setText(contact.OrgName);

            // isSelect only switches the option icon's background; nothing in this file sets it.
            if (contact.isSelect) {
                holder.option.setBackgroundResource(R.drawable.blue_select);
            } else {
                holder.option.setBackgroundResource(R.drawable.blue_un_select);
            }

            if ("1".equals(contact.HasSubOrgs)) {
                holder.next.setVisibility(View.VISIBLE);
            } else {
                holder.next.setVisibility(View.GONE);
            }

            // The listener is set again on each bind, so a recycled row returns the row now shown
            // and not the one it first showed.
            holder.option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    ChatOrgArchInfo chooseInfo = getItem(id);
                    intent.putExtra("type", "2");
                    intent.putExtra("chooseInfo", chooseInfo);
                    getActivity().setResult(Activity.RESULT_OK,intent);
                    getActivity().finish();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView name;
            ImageView option;
            ImageView next;
        }
    }

    class getData extends AsyncTask<Void, Void, ChatOrgArch> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pretreatment();
        }

        @Override
        protected ChatOrgArch doInBackground(Void... params) {
            ChatOrgArch chatOrgArch;
            // At the root the org id is null; getOrgStucture takes that to mean the top level.
            if (orginfo != null) {
                chatOrgArch = ChatInterfacesManager.getOrgStucture(userName, orginfo.OrgId);
            } else {
                chatOrgArch = ChatInterfacesManager.getOrgStucture(userName, null);
            }

            return chatOrgArch;
        }

        @Override
        protected void onPostExecute(ChatOrgArch result) {
            super.onPostExecute(result);
            // Three outcomes: a null result means the call failed; a result whose IsSuccess is not
            // "1", or one with a null or empty list, shows the empty panel; only a non-empty list
            // gets an adapter.
            chatOrgArch = result;
            if (chatOrgArch != null) {
                if ("1".equals(chatOrgArch.IsSuccess)) {
                    loadSuccess();
                    LogUtils.log("hwq", chatOrgArch.toString());
                    orgArchInfo = new ArrayList<ChatOrgArchInfo>();
                    orgArchInfo = chatOrgArch.getData();
                    if (orgArchInfo != null && orgArchInfo.size() != 0) {
                        ContactsAdapter adapter = new ContactsAdapter(getActivity(), orgArchInfo);
                        contactsList.setAdapter(adapter);
                    } else {// 数据为空
                        noDate();
                    }
                } else {// 数据为空
                    noDate();
                }
            }else{// 加载失败
                loadFailed();
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * 数据加载前的预处理状态
     */
    private void pretreatment() {
        // Each of the four state methods shows exactly one panel and hides the other three, so the
        // last one called sets what the user sees.
        ll_finish.setVisibility(View.GONE);
        rl_before.setVisibility(View.VISIBLE);
        rl_nodate.setVisibility(View.GONE);
        rl_nowifi.setVisibility(View.GONE);
    }

    /**
     * 没有数据状态
     */
    private void noDate() {
        ll_finish.setVisibility(View.GONE);
        rl_before.setVisibility(View.GONE);
        rl_nodate.setVisibility(View.VISIBLE);
        rl_nowifi.setVisibility(View.GONE);
    }

    /**
     * 无网络状态
     */
    private void loadFailed() {
        ll_finish.setVisibility(View.GONE);
        rl_before.setVisibility(View.GONE);
        rl_nodate.setVisibility(View.GONE);
        rl_nowifi.setVisibility(View.VISIBLE);
    }

    /**
     * 数据加载成功
     */
    private void loadSuccess() {
        ll_finish.setVisibility(View.VISIBLE);
        rl_before.setVisibility(View.GONE);
        rl_nodate.setVisibility(View.GONE);
        rl_nowifi.setVisibility(View.GONE);
    }

}
