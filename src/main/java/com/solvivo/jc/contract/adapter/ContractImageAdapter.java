package com.solvivo.jc.contract.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.entity.ZhuangXiuBaoContractInfo;

import java.util.List;

/**
 * 合同图片网格
 */
public class ContractImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final Context context;
	private final List<ZhuangXiuBaoContractInfo.ImgList> images;

	public ContractImageAdapter(Context context, List<ZhuangXiuBaoContractInfo.ImgList> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getItemCount() {
		return images.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : ViewGroup.LayoutParams.WRAP_CONTENT;
		image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
		return new RecyclerView.ViewHolder(image) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ImageLoader2.getInstance().displayImage(context, images.get(position).Url, (ImageView) holder.itemView);
	}
}
