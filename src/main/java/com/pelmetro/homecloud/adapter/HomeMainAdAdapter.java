/*
 * Feeds a looping carousel of rounded images that Glide loads from each ad's gifSrc, sized to a
 * fixed width and height. One ad gives one page; otherwise the count is Integer.MAX_VALUE and
 * positions wrap modulo the list size, with getItem clamping anything out of range. Image loads
 * are skipped once the hosting Activity is going away.
 */
package com.pelmetro.homecloud.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.HomeAd;
import com.pelmetro.homecloud.view.RoundImageView;

import java.util.List;

/**
 * 用于广告轮播动画的显示（图片）
 */
public class HomeMainAdAdapter extends BaseListAdapter<HomeAd> {
    /**
     * Held as an Activity rather than a plain Context so its lifecycle state can be checked before
     * each Glide load.
     */
    private Activity context;
    private int adPictureH = 0;
    List<HomeAd> listadinfo;
    private int screenW = 0;

    public HomeMainAdAdapter(Activity context, List<HomeAd> values, int mWidth, int pictureHight) {
        super(context, values);
        this.context = context;
        this.listadinfo = values;
        this.screenW = mWidth;
        this.adPictureH = pictureHight;
    }

    @Override
    public int getCount() {
        //只有一张图片时不能左右滑动,其余情况无限轮播
        if (listadinfo != null && listadinfo.size() > 0) {
            if (listadinfo.size() <= 1) {
                return listadinfo.size();
            }
        }
        // Also returned for a null or empty list; getItem then yields null and no image is loaded.
        return Integer.MAX_VALUE;
    }

    @Override
    public HomeAd getItem(int position) {
        if (listadinfo != null && listadinfo.size() > 0) {
            if (position <= 0) {
                return listadinfo.get(0);
            }
            if (position >= listadinfo.size() - 1) {
                return listadinfo.get(listadinfo.size() - 1);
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
                // For 4 ads, position 9 becomes 9 % 4 = 1, the second ad.
                newPosition = position % listadinfo.size();
            }
        }
        final HomeAd adInfo = getItem(newPosition);
        ADHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.newmainhome_ad_item, null);
            holder = new ADHolder();
            holder.iv_ad = (RoundImageView) convertView.findViewById(R.id.iv_home_ad);
            // The size is set as RelativeLayout parameters once, at inflation; recycled views keep
            // it.
            RelativeLayout.LayoutParams lvscanParams = new RelativeLayout.LayoutParams(screenW, adPictureH);
            holder.iv_ad.setLayoutParams(lvscanParams);
            convertView.setTag(holder);
        } else {
            holder = (ADHolder) convertView.getTag();
        }
        // 页面已销毁或正在结束时不再加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // isDestroyed exists only from API 17, so older devices check isFinishing instead;
            // Glide refuses to start a load for a destroyed Activity.
            if (adInfo != null && !context.isDestroyed()) {
                // SOURCE keeps the downloaded original data in the disk cache, so an animated
                // image is not fetched again; centerCrop fills the fixed-size view.
                Glide.with(context).load(adInfo.gifSrc).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.iv_ad);
            }
        } else {
            if (adInfo != null && !context.isFinishing()) {
                Glide.with(context).load(adInfo.gifSrc).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.iv_ad);
            }
        }
        return convertView;
    }

    class ADHolder {
        RoundImageView iv_ad;
    }
}
