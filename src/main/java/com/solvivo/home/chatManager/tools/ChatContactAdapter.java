/*
 * Renders each Chat of BaseListAdapter's mValues as one plain TextView in the message list.
 */
package com.solvivo.home.chatManager.tools;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.solvivo.home.utils.StringUtils;

import java.util.List;

/**
 * 消息列表页面的listview的adapter
 */
public class ChatContactAdapter extends BaseListAdapter<Chat>{
    public ChatContactAdapter(Context context, List<Chat> values) {
        super(context,values);
    }
    @Override
    protected View getItemView(View convertView, int position) {
        TextView textView = new TextView(mContext);
        textView.setPadding(3, 10, 3, 10);
        textView.setTextSize(15);
        Chat mchatContact = mValues.get(position);
        // The label is name, or tousername when name is empty. When state is "1", a tab and the
        // unread count follow, e.g. "Alice\t3条新消息".
        if ("1".equals(mchatContact.state) ) {
            if(StringUtils.isNullOrEmpty(mchatContact.name))
                textView.setText(mchatContact.tousername + "\t" + mchatContact.newcount
                    + "条新消息");
            else
                textView.setText(mchatContact.name + "\t" + mchatContact.newcount
                    + "条新消息");
        } else {
            if(StringUtils.isNullOrEmpty(mchatContact.name))
                textView.setText(mchatContact.tousername);
            else
                textView.setText(mchatContact.name);
        }
        return textView;
    }
}
