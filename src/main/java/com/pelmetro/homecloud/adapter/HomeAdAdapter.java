/*
 * Feeds a banner carousel from a list of ads, sizing each picture to a fixed width and height and
 * choosing a placeholder drawable by the type code given at construction. With more than one ad
 * the count is Integer.MAX_VALUE and positions wrap modulo the list size, so the carousel scrolls
 * on without reaching an end; a single ad gives one page that cannot be swiped.
 */
package com.pelmetro.homecloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.ADInfoEntity;
import com.pelmetro.homecloud.utils.LoaderImageExpandUtil;
import com.pelmetro.homecloud.view.RemoteImageView;

import java.util.List;

public class HomeAdAdapter extends BaseListAdapter<ADInfoEntity.ADInfo> {
private Context context; 
List<ADInfoEntity.ADInfo> listadinfo;

/**
 * Width and height applied to each image view when it is first inflated; recycled views keep them.
 */
private int screenW = 0;
private int adPictureH = 0;
private int type;
	public HomeAdAdapter(Context context, List<ADInfoEntity.ADInfo> values,int mWidth,int pictureHight,int node) {
		super(context, values);
		this.context = context;
		this.listadinfo = values;
		this.screenW = mWidth;
		this.adPictureH = pictureHight;
		this.type = node;
	}

	@Override
	public int getCount() {
		//只有一张图片时不能左右滑动,其余情况无限轮播
		if (listadinfo != null && listadinfo.size() > 0) {
			if (listadinfo.size() <=1) {
				return listadinfo.size();
			}
		}
	       // Also returned for a null or empty list, where getItem yields null and getItemView
	       // returns a blank view.
	       return Integer.MAX_VALUE;
	}

	@Override
	public ADInfoEntity.ADInfo getItem(int position) {
		if (listadinfo != null && listadinfo.size() > 0 ) {
			// Clamps out-of-range positions to the first or last ad instead of throwing;
			// getItemView already reduces positions by modulo, so clamping only matters for direct
			// callers.
			if(position <= 0 ){
				return listadinfo.get(0);
			}
			if (position >= listadinfo.size()-1){
				return listadinfo.get(listadinfo.size()-1);
			}
			return listadinfo.get(position);
		}
	    return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected View getItemView(View convertView, int position) {
		int newPosition = position;
	    if (listadinfo.size() != 1) {
            if (listadinfo != null && listadinfo.size() > 0) {
                // For 3 ads, position 10 maps to 10 % 3 = 1, the second ad.
                newPosition = position  % listadinfo.size();
            }
        }
		final ADInfoEntity.ADInfo adInfo= getItem(newPosition);
		ADHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.newhome_ad_item, null);
			holder = new ADHolder();
			holder.iv_ad = (RemoteImageView) convertView.findViewById(R.id.iv_home_ad);
	        
	        LinearLayout.LayoutParams lvscanParams = new LinearLayout.LayoutParams(screenW, adPictureH);
			holder.iv_ad.setLayoutParams(lvscanParams);
			convertView.setTag(holder);
		} else {
			holder = (ADHolder) convertView.getTag();
		}
		if (adInfo == null) {
			return convertView;
		}
		// 按类型选择占位图
		switch (type){
            // Pic is trimmed before loading, so it has to be non-null; any type outside 1 to 4
            // falls to the offline placeholder.
            case 1:
		        LoaderImageExpandUtil.displayImage(adInfo.Pic.trim(),holder.iv_ad, R.drawable.home_banner);
                break;
            case 2:
            	LoaderImageExpandUtil.displayImage(adInfo.Pic.trim(),holder.iv_ad, R.drawable.eb_banner);
                break;
            case 3:
                LoaderImageExpandUtil.displayImage(adInfo.Pic.trim(),holder.iv_ad, R.drawable.txy_banner);
                break;
            case 4:
                LoaderImageExpandUtil.displayImage(adInfo.Pic.trim(),holder.iv_ad, R.drawable.zygw_banner);
                break;
            default:
            	LoaderImageExpandUtil.displayImage(adInfo.Pic.trim(),holder.iv_ad, R.drawable.pic_loading_offline);
                break;
         }
		
		return convertView;
	}
	
	class ADHolder{
		RemoteImageView iv_ad;
	}

}
