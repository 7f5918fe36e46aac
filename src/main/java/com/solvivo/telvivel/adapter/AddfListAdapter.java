/*
 * Binds contact search results to list rows, each showing a display name and, when a friend list
 * was supplied, an add control or an already-added marker. The result list and the optional friend
 * list are held by reference. The two-argument constructor leaves the friend list null, so getView
 * skips the friend-state block entirely. The three-argument constructor and setMyFriends turn null
 * into an empty list, so every row then shows the add control. Tapping the add control passes the
 * row's contact to the hosting activity's addBuddy.
 */
package com.solvivo.telvivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.telvivel.activity.ChatAddFriendBySearchActivity;
import com.solvivo.telvivel.entity.ImContact;
import com.solvivo.telvivel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加友，通过名称搜索  Adapter
 */

public class AddfListAdapter extends BaseAdapter {

    private Context context;
    private List<ImContact> list;
    /**
     * Null only after the two-argument constructor; getView then never touches the row's
     * right-side state panel, so the panel keeps the visibility its layout defines.
     */
    private List<ImContact> myFriends;

    public AddfListAdapter(Context context, List<ImContact> values) {
        this.context = context;
        this.list = values;
        myFriends = null;
    }

    public AddfListAdapter(Context context, List<ImContact> values, List<ImContact> myFriends) {
        this.context = context;
        this.list = values;
        this.myFriends = myFriends;
        if(this.myFriends == null){
            this.myFriends = new ArrayList<ImContact>();
        }
    }

    /**
     * Replaces the friend list by reference; rows already on screen show the new states only after
     * the adapter is notified of a data change.
     */
    public void setMyFriends(List<ImContact> myFriends){
        this.myFriends = myFriends;
        if(this.myFriends == null){
            this.myFriends = new ArrayList<ImContact>();
        }
    }

    class Holder {
        TextView tv_name,tv_add_not,tv_add_already;
        LinearLayout ll_right_state;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.telvivel_addf_lv_item, null);
            holder = new Holder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.ll_right_state =  (LinearLayout) convertView.findViewById(R.id.ll_right_state);
            holder.tv_add_not = (TextView) convertView.findViewById(R.id.tv_add_not);
            holder.tv_add_already = (TextView) convertView.findViewById(R.id.tv_add_already);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ImContact imc = (ImContact)getItem(position);
        // The display name is the first usable value of nickname, agentname and username, prefixed
        // by usertype and a dash when usertype is set. A nickname equal to the literal 联系人名字 after
        // trimming counts as unusable. For example, usertype "A", an empty nickname and agentname
        // "X" give "A-X".
        if (!StringUtils.isNullOrEmpty(imc.usertype)) {
            if (!StringUtils.isNullOrEmpty(imc.nickname) && !"联系人名字".equals(imc.nickname.trim())) {
                holder.tv_name.setText(imc.usertype + "-"+imc.nickname);
            }else if(!StringUtils.isNullOrEmpty(imc.agentname)){
                holder.tv_name.setText(imc.usertype + "-"+imc.agentname);
            }else{
                holder.tv_name.setText(imc.usertype + "-"+imc.username);
            }
        } else {
            if(!StringUtils.isNullOrEmpty(imc.nickname) && !"联系人名字".equals(imc.nickname.trim())){
                holder.tv_name.setText(imc.nickname);
            }else if(!StringUtils.isNullOrEmpty(imc.agentname)){
                holder.tv_name.setText(imc.agentname);
            }else{
                holder.tv_name.setText(imc.username);
            }
        }

        StringBuffer sb = new StringBuffer();
        if(!StringUtils.isNullOrEmpty(imc.comname)){
            sb.append(imc.comname);
        }
        if(!StringUtils.isNullOrEmpty(imc.district)){
            sb.append(" ("+imc.district+")" );
        }
        if(!StringUtils.isNullOrEmpty(imc.comarea)){
            sb.append(imc.comarea);
        } else if(!StringUtils.isNullOrEmpty(imc.allcomarea)){
            String comareas[] = imc.allcomarea.split("-");
            sb.append(comareas[0]);
        }

        // Friend state comes from a linear scan that matches imusername through
        // StringUtils.equals, so each bound row costs one pass over myFriends.
        if(myFriends != null){
            holder.ll_right_state.setVisibility(View.VISIBLE);
            boolean isMyFriend = false;
            for (ImContact m : myFriends) {
                if(StringUtils.equals(m.imusername, list.get(position).imusername)){
                    isMyFriend = true;
                    break;
                }
            }
            if(isMyFriend){
                holder.tv_add_already.setVisibility(View.VISIBLE);
                holder.tv_add_not.setVisibility(View.GONE);
            } else {
                holder.tv_add_already.setVisibility(View.GONE);
                holder.tv_add_not.setVisibility(View.VISIBLE);
            }
        }

        // The listener is set on every bind, not only on inflate, so a recycled row always adds
        // the contact at its current position. The context must be a
        // ChatAddFriendBySearchActivity, or the cast throws ClassCastException on tap.
        holder.tv_add_not.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChatAddFriendBySearchActivity)context).addBuddy((ImContact)getItem(position));
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem likewise returns null for a null list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
