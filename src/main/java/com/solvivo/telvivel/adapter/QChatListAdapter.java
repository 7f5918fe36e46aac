/*
 * Binds chat groups to rows with a fixed group icon, a name capped at ten characters and, when the
 * group has a count, the member count in brackets.
 */
package com.solvivo.telvivel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.home.R;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.telvivel.entity.ImChatGroup;

import java.util.ArrayList;

/**
 * 
 * 群聊列表adapter
 * 
 */
public class QChatListAdapter extends BaseAdapter {
	private ArrayList<ImChatGroup> list;
	private Context context;

	public QChatListAdapter(Context context, ArrayList<ImChatGroup> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list is held by reference and must be non-null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.telvivel_qun_chat_list_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageview);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImChatGroup group = list.get(position);
		holder.imageView.setImageResource(R.drawable.telvivel_qllb);
		String count = group.count;

		// Both branches render the name the same way and differ only in the count text. A name
		// longer than 10 characters keeps its first 10 plus "...", so a 12-character name shows 10
		// characters and then the ellipsis. A null or empty name shows the literal 群聊.
		if (count == null) {
			if(!StringUtils.isNullOrEmpty(group.name)){
				 if(group.name.length() >10){
			
					holder.tv_name.setText(group.name.substring(0, 10)+"...");
					UtilsLog.e("info", group.name.substring(0, 10)+"====");
				}else{
					holder.tv_name
					.setText((group.name));
					UtilsLog.e("info", group.name+"====");
				}
			}else{
				holder.tv_name.setText("群聊");
			}
			// Clears any count a recycled row may still show.
			holder.tv_num.setText("");
		} else {
		
			if(!StringUtils.isNullOrEmpty(group.name)){
			
					 if(group.name.length() >10){
					
						holder.tv_name.setText(group.name.substring(0, 10)+"...");
						UtilsLog.e("info", group.name.substring(0, 10)+"====");
					}else{
						holder.tv_name
						.setText((group.name));
						UtilsLog.e("info", group.name+"====");
					}
			}else{
				holder.tv_name.setText("群聊");
			}
			
			
			// count must parse as an int, or this throws NumberFormatException. Parsing also
			// normalizes the text, so "08" shows as (8人).
			holder.tv_num.setText("(" + Integer.parseInt(count) + "人)");
			
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView imageView;
		private TextView tv_name, tv_num;
	}
}
