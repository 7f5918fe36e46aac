/*
 * Binds a list of ImContact entries to list rows that show each contact's display name and, when a
 * friend list is set, whether the contact is already a friend or can still be added. getView
 * reuses row views through a Holder stored as the view tag. It builds the name from usertype plus
 * the first usable nickname, agentname or username. It then compares imusername against the friend
 * list. Tapping the add label calls addBuddy on the context, so the context must be a
 * ChatAddFriendActivity or the cast fails.
 */
package com.solvivo.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.chat.activity.ChatAddFriendActivity;
import com.solvivo.home.R;
import com.solvivo.jc.utils.StringUtils;
import com.calderel.telvivel.entity.ImContact;

import java.util.ArrayList;
import java.util.List;

public class AddfListAdapter extends BaseAdapter {
    private Context context;
    private List<ImContact> list;
    private List<ImContact> myFriends;

    /**
     * Leaves myFriends null, so getView skips the friend-state block and never changes
     * ll_right_state or the add labels; they keep the layout's or a reused row's visibility.
     */
    public AddfListAdapter(Context _context, List<ImContact> _list) {
        this.context = _context;
        this.list = _list;
        myFriends = null;
    }

    /**
     * A null friend list is replaced with an empty one, so the friend-state block still runs and
     * every row shows the add label.
     */
    public AddfListAdapter(Context _context, List<ImContact> _list,
            List<ImContact> _myFriendlist) {
        this.context = _context;
        this.list = _list;
        this.myFriends = _myFriendlist;
        if (myFriends == null) {
            myFriends = new ArrayList<ImContact>();
        }
    }
    public void setMyFriends(List<ImContact> _myFriendlist) {
        this.myFriends = _myFriendlist;
        if (myFriends == null) {
            myFriends = new ArrayList<ImContact>();
        }
    }

    /**
     * Caches the child views looked up once per inflated row, so reused rows skip findViewById.
     */
    class Holder {
        TextView tv_name;
        TextView tv_add_not;
        LinearLayout ll_right_state;
        TextView tv_add_already;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A new row is inflated only when there is no reused view; otherwise the Holder comes back
        // from the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.telvivel_addf_lv_item, null);
            holder = new Holder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.ll_right_state = (LinearLayout) convertView
                    .findViewById(R.id.ll_right_state);
            holder.tv_add_not = (TextView) convertView
                    .findViewById(R.id.tv_add_not);
            holder.tv_add_already = (TextView) convertView
                    .findViewById(R.id.tv_add_already);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        final ImContact imc = (ImContact) getItem(position);
        // With usertype "A", an empty nickname and agentname "Li", the name shown is "A-Li". A
        // nickname equal to the fixed literal once trimmed counts as unusable.
        if(!StringUtils.isNullOrEmpty(imc.usertype)){
            //value显示userType-nickName
            if(!StringUtils.isNullOrEmpty(imc.nickname) && !"联系人名字".equals(imc.nickname.trim())){
                holder.tv_name.setText(imc.usertype+"-"+imc.nickname);
            }else if(!StringUtils.isNullOrEmpty(imc.agentname)){
                holder.tv_name.setText(imc.usertype+"-"+imc.agentname);
            }else{
                holder.tv_name.setText(imc.usertype+"-"+imc.username);
            }
        }else{
            if(!StringUtils.isNullOrEmpty(imc.nickname) && !"联系人名字".equals(imc.nickname.trim())){
                holder.tv_name.setText(imc.nickname);
            }else if(!StringUtils.isNullOrEmpty(imc.agentname)){
                holder.tv_name.setText(imc.agentname);
            }else{
                holder.tv_name.setText(imc.username);
            }
            
        }
        // Linear scan of the friend list for each bound row. equals is called on the friend's
        // imusername, so that value must not be null.
        if (myFriends != null) {
            holder.ll_right_state.setVisibility(View.VISIBLE);
            boolean isMyFriend = false;
            for (ImContact m : myFriends) {
                if (m.imusername.equals(list.get(position).imusername)) {
                    isMyFriend = true;// 已经是好友了
                    break;
                }
            }
            if (isMyFriend) {
                holder.tv_add_already.setVisibility(View.VISIBLE);
                holder.tv_add_not.setVisibility(View.GONE);
            } else {
                holder.tv_add_already.setVisibility(View.GONE);
                holder.tv_add_not.setVisibility(View.VISIBLE);
            }
        }

        // The listener is set on every bind, so a reused row adds the contact at its current
        // position, not the one it was first built for.
        holder.tv_add_not.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChatAddFriendActivity)context).addBuddy((ImContact)getItem(position));
            }
        });
        
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem's null branch is never reached from getView.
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
