package com.solvivo.jc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.home.R;
import com.solvivo.jc.entity.ComplaintListResult;
import com.solvivo.jc.entity.FollowList;
import com.solvivo.jc.entity.RepairListResult;
import com.solvivo.jc.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 业主日记列表: listType 0 投诉, 1 报修, 2 跟进日记; 每条显示人、状态、时间、楼盘|面积、内容和图片。
 */
public class OwnerDiaryAdapter extends BaseListAdapter2<Object> {

	private int listType;

	@SuppressWarnings("unchecked")
	public OwnerDiaryAdapter(Context context, int listType, List<?> list) {
		super(context, (List<Object>) list);
		this.listType = listType;
	}

	/** 换一种列表及其数据 */
	@SuppressWarnings("unchecked")
	public void setData(int listType, List<?> list) {
		this.listType = listType;
		this.mList = (List<Object>) list;
		notifyDataSetChanged();
	}

	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(mContext).inflate(R.layout.owner_diary_item, parent, false));
	}

	@Override
	protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		Holder holder = (Holder) viewHolder;
		Object item = mList.get(position);
		String name, state, time, estate, area, content, pics;
		if (listType == 0) {
			ComplaintListResult.ComplaintListItem c = (ComplaintListResult.ComplaintListItem) item;
			name = StringUtils.isNullOrEmpty(c.TrueName) ? c.SolvivoName : c.TrueName;
			state = c.StatusName;
			time = cutSeconds(c.CreateTime);
			estate = c.EstateName;
			area = c.Area;
			content = c.Content;
			pics = c.pics;
		} else if (listType == 1) {
			RepairListResult.RepairListItem r = (RepairListResult.RepairListItem) item;
			name = StringUtils.isNullOrEmpty(r.TrueName) ? r.SolvivoName : r.TrueName;
			state = r.StatusName;
			time = cutSeconds(r.CreateTime);
			estate = r.EstateName;
			area = r.Area;
			content = r.Content;
			pics = r.pics;
		} else {
			FollowList f = (FollowList) item;
			name = StringUtils.isNullOrEmpty(f.operrealname) ? f.opername : f.operrealname;
			state = f.followstatename;
			time = StringUtils.isNullOrEmpty(f.createtime) ? "无" : f.createtime.split(" ")[0];
			estate = f.addressinfo;
			area = f.area;
			content = f.content;
			pics = f.pics;
		}
		holder.operName.setText(StringUtils.isNullOrEmpty(name) ? "无" : name);
		holder.state.setText(StringUtils.isNullOrEmpty(state) ? "无" : state);
		holder.time.setText(time);
		holder.houses.setText((StringUtils.isNullOrEmpty(estate) ? "暂无楼盘" : estate) + " | "
				+ (StringUtils.isNullOrEmpty(area) ? "暂无面积" : area + "㎡"));
		holder.content.setText(content);
		if (!StringUtils.isNullOrEmpty(pics)) {
			holder.pics.setVisibility(View.VISIBLE);
			holder.pics.setAdapter(new PicAdapter(pics.split(",")));
			// 图片不接点击, 点到图片时算作点这一条
			holder.pics.setEnabled(false);
			holder.pics.setClickable(false);
		} else {
			holder.pics.setVisibility(View.GONE);
		}
	}

	/** "yyyy-MM-dd HH:mm:ss" 去掉秒 */
	private static String cutSeconds(String time) {
		if (StringUtils.isNullOrEmpty(time) || time.lastIndexOf(':') < 0) {
			return time;
		}
		return time.substring(0, time.lastIndexOf(':'));
	}

	private class PicAdapter extends BaseAdapter {
		private final List<String> urls = new ArrayList<String>();

		PicAdapter(String[] urls) {
			for (String u : urls) {
				if (!StringUtils.isNullOrEmpty(u)) {
					this.urls.add(u);
				}
			}
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Object getItem(int position) {
			return urls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
			int size = (int) (80 * mContext.getResources().getDisplayMetrics().density);
			image.setLayoutParams(new GridView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader2.loadImage(mContext, urls.get(position), image);
			return image;
		}
	}

	static class Holder extends RecyclerView.ViewHolder {
		final TextView operName;
		final TextView state;
		final TextView time;
		final TextView houses;
		final TextView content;
		final GridView pics;

		Holder(View v) {
			super(v);
			operName = (TextView) v.findViewById(R.id.tv_opername);
			state = (TextView) v.findViewById(R.id.tv_follow_state);
			time = (TextView) v.findViewById(R.id.tv_diary_time);
			houses = (TextView) v.findViewById(R.id.tv_houses);
			content = (TextView) v.findViewById(R.id.tv_diary_content);
			pics = (GridView) v.findViewById(R.id.gv_diary_pic);
		}
	}
}
