/*
 * Renders TelviVel items whose view type and row class both come from CommandControl.
 * getItemViewType maps each item to a type int, and onCreateViewHolder looks up the
 * BaseChatTransMoreItemView class for that type, builds it by reflection and inflates its layout.
 * The holder calls initView once when created, and initData on every bind with the item at that
 * position.
 */
package com.calderel.telvivel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.zxchatz.command.CommandControl;
import com.calderel.zxchatz.command.transmorelistitem.BaseChatTransMoreItemView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class ShowTransMoreAdapter extends RecyclerView.Adapter<ShowTransMoreAdapter.ShowTransMoreHolder> {

	ArrayList<TelviVel> list;

	@Override
	public ShowTransMoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		// Reflection needs a public constructor that takes a single Context. Any failure, from
		// lookup to inflation, is printed and the method returns null.
		Class aClass = CommandControl.getChatTransMoreActivityCommandByType(viewType).getchatTransMoreActivityItem();
		try {
			Constructor constructor = aClass.getConstructor(Context.class);
			BaseChatTransMoreItemView instance = (BaseChatTransMoreItemView) constructor.newInstance(context);
			int layoutIdForListItem = instance.getLayoutResource();
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(layoutIdForListItem, parent, false);
			return new ShowTransMoreHolder(instance,view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public void onBindViewHolder(ShowTransMoreHolder holder, int position) {
		holder.bind(position);
	}

	@Override
	public int getItemViewType(int position) {
		return CommandControl.geChatTransMoreActivityTypeInt(list.get(position));
	}

	class ShowTransMoreHolder extends RecyclerView.ViewHolder{

		BaseChatTransMoreItemView baseChatTransMoreItemView;

		ShowTransMoreHolder(BaseChatTransMoreItemView baseChatTransMoreItemView,View itemView) {
			super(itemView);
			this.baseChatTransMoreItemView = baseChatTransMoreItemView;
			// initView runs here, so it happens once per created holder rather than on each bind.
			baseChatTransMoreItemView.initView();
		}

		void bind(int position) {
			baseChatTransMoreItemView.initData(list.get(position));
		}
	}
}
