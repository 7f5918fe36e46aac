/*
 * Shows contacts as avatar items in a RecyclerView and reports taps by adapter position through
 * OnItemClickListener. Each MemberHolder inflates telvivel_group_bottom_item, resolves an avatar
 * URL when bound and hides its spacer on the last item.
 */
package com.calderel.telvivel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.entity.ImContact;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.calderel.telvivel.utils.TelviVelStringUtils;

import java.util.List;

public class GroupMemberAddAdapter extends RecyclerView.Adapter<GroupMemberAddAdapter.MemberHolder> {

	List<ImContact> list;
	OnItemClickListener listener;

	public GroupMemberAddAdapter(List<ImContact> list, OnItemClickListener listener) {
		super();
		this.list = list;
		this.listener = listener;
	}

	@Override
	public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		int layoutIdForListItem = R.layout.telvivel_group_bottom_item;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(layoutIdForListItem, parent, false);
		MemberHolder memberHunter = new MemberHolder(view);
		return memberHunter;
	}

	@Override
	public void onBindViewHolder(MemberHolder holder, int position) {
		holder.bindView(position);
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	class MemberHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		ImageView iv;
		View v_space;

		private MemberHolder(View itemView) {
			super(itemView);
			iv = (ImageView) itemView.findViewById(R.id.iv_ico);
			v_space = itemView.findViewById(R.id.v_space);
			// The holder itself handles clicks on the whole item view, so one listener per holder
			// serves every position it is bound to.
			itemView.setOnClickListener(this);
		}

		/**
		 * The avatar URL is taken from potrait, then photourl, then LogoUrl. If all are empty, an
		 * empty string is passed and the default avatar drawable applies.
		 */
		private void bindView(int position) {
			ImContact imc = list.get(position);
			String url = "";
			if (!TelviVelStringUtils.isNullOrEmpty(imc.potrait)) {
				url = imc.potrait;
			} else if (!TelviVelStringUtils.isNullOrEmpty(imc.photourl)) {
				url = imc.photourl;
			} else if (!TelviVelStringUtils.isNullOrEmpty(imc.LogoUrl)) {
				url = imc.LogoUrl;
			}
			ImageUtils.setImage(url, R.drawable.telvivel_newicon_avatar_default, iv);
			// The spacer is hidden only on the last item, so gaps appear between items but not
			// after the final one.
			if (position == list.size() - 1) {
				v_space.setVisibility(View.GONE);
			} else {
				v_space.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onClick(View v) {
			// getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an item is being
			// removed, and the listener receives that value unchanged.
			listener.onItemClicked(getAdapterPosition());
		}
	}

	public interface OnItemClickListener {
		void onItemClicked(int position);
	}
}
