/*
 * Drives a media-picking grid in which each DFImageItem becomes a picture or video cell, and an
 * optional footer row can follow the last item. Picture cells toggle a check mark, capped at
 * maxCount against ImageCacheManager's shared checkedItems list, and report each toggle through
 * OnPicSelectListener. Video cells show their duration and report a tap only when the cell is
 * unmasked and its length in seconds lies within the configured range. Call setData, setListener
 * and setVideoDurationRange before the grid is shown and tapped, because row counting, click
 * handlers and range checks read those fields directly.
 */
package com.solvivo.app.doufang.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.entity.DFImageItem;
import com.solvivo.app.doufang.utils.DisplayUtils;
import com.solvivo.app.doufang.utils.ImageCacheManager;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.app.doufang.utils.StringUtils2;
import com.solvivo.app.doufang.utils.TimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片和视屏适配器
 *
 */
public class SelectPicAndVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Click handlers call this directly, so it must be set through setListener before any row is
     * tapped.
     */
    public OnPicSelectListener listener;
    /**
     * Upper limit on checked pictures. A new check is refused once checkedItems holds exactly this
     * many entries.
     */
    int maxCount;
    private List<DFImageItem> imageItems;
    /**
     * Holds each holder once while it is bound to a video; a holder rebound to a picture is
     * removed.
     */
    private ArrayList<PickerViewHolder> pickerHolders = new ArrayList<>();// 视频条目的holder集合，用于统一设置遮罩视图
    /**
     * Side length applied to every thumbnail and mask. isAtBottom also uses it as the slack for
     * deciding that the list has reached its end.
     */
    private int itemSize;
    private RecyclerView recyclerView;
    Context context;
    /**
     * Only its null state matters to row counting: when it is non-null, one extra footer row sits
     * at position imageItems.size().
     */
    private View footerView;
    private final static int TYPE_PIC = 1;// 图片
    private final static int TYPE_VIDEO = 2;// 视频
    private final static int TYPE_FOOTER = 3;// 底部
    boolean allowSelectWithoutLoaded;// 为true时视频条目显示遮罩且不可选择
    /**
     * Both stay 0 until setVideoDurationRange is called. With a maximum of 0, any video of one
     * second or more is rejected as too long.
     */
    int videoMinSeconds, videoMaxSeconds;// 可选视频的时长范围。单位：秒

    public SelectPicAndVideoAdapter(int itemSize, int maxCount, Context context, boolean allowSelectUnLoadVideo, RecyclerView recyclerView) {
        this.itemSize = itemSize;
        this.recyclerView = recyclerView;
        this.context = context;
        this.maxCount = maxCount;
        this.allowSelectWithoutLoaded = allowSelectUnLoadVideo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // onBindViewHolder skips footer rows, so this holder's view fields are never used for the
        // footer.
        if (viewType == TYPE_FOOTER) {
            return new PickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.df_select_picandvideo_footer, parent, false));
        } else {
            return new PickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.df_item_picker, parent, false));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets the span lookup. The footer spans the full width and each
        // media cell takes one column; for example, with 4 columns the footer fills all 4.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_FOOTER ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * 展示我的底部布局
     */
    public void showFooter(boolean scroll) {
        // Does nothing while the footer already shows, so repeated calls insert only one row. The
        // row is announced at imageItems.size(), the index getItemViewType treats as the footer.
        // When scroll is true, the list moves down 70dp.
        if (footerView == null) {
            footerView = LayoutInflater.from(context).inflate(R.layout.df_select_picandvideo_footer, null);
            notifyItemInserted(imageItems.size());
            if (scroll)
                recyclerView.smoothScrollBy(0, StringUtils2.dpToPx(context, 70.0F));
        }
    }

    /**
     * 隐藏已显示的底部布局
     */
    public void hideFooter() {
        // Clearing footerView first makes getItemCount drop the extra row before the removal is
        // announced at its old index. The list scrolls back 70dp unless isAtBottom already holds.
        if (footerView != null) {
            footerView = null;
            notifyItemRemoved(imageItems.size());
            if (!isAtBottom(recyclerView)) {
                recyclerView.smoothScrollBy(0, StringUtils2.dpToPx(context, -70.0F));
            }
        }
    }

    /**
     * True when extent plus offset reaches within one itemSize of the total range. For example,
     * range 2000, itemSize 200, extent 1000 and offset 850 give 1850 >= 1800, so the result is
     * true. A null view counts as not at the bottom.
     */
    public boolean isAtBottom(RecyclerView recyclerView) {
        return (recyclerView != null
                && recyclerView.computeVerticalScrollExtent()
                + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange() - itemSize);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) != TYPE_FOOTER) {
            final DFImageItem item = imageItems.get(position);
            final PickerViewHolder pickerHolder = (PickerViewHolder) holder;
            // Stores the holder's current adapter position in ImageCacheManager's shared map,
            // keyed by the item's path. A later bind of the same path overwrites the entry.
            ImageCacheManager.getInstance().indexByPath.put(item.path, pickerHolder.getAdapterPosition());
            // The thumbnail and the mask receive the same params object sized to itemSize, so both
            // cover the same square.
            ViewGroup.LayoutParams params = pickerHolder.thumbnail.getLayoutParams();
            params.width = itemSize;
            params.height = itemSize;
            pickerHolder.thumbnail.setLayoutParams(params);
            pickerHolder.maskView.setLayoutParams(params);
            // A loaded item shows the mask and the loaded icon whatever its checked flag;
            // otherwise the icon follows isChecked. Video rows then override the mask visibility
            // and hide the icon.
            if (item.isLoaded) {
                pickerHolder.maskView.setVisibility(View.VISIBLE);
                pickerHolder.checkIcon.setImageResource(R.drawable.df_pic_is_load);
            } else {
                pickerHolder.maskView.setVisibility(View.GONE);
                if (item.isChecked)
                    pickerHolder.checkIcon.setImageResource(R.drawable.df_pic_select);
                else
                    pickerHolder.checkIcon.setImageResource(R.drawable.df_select_no);
            }
            if (getItemViewType(position) == TYPE_PIC) {// 图片适配
                pickerHolders.remove(pickerHolder);
                pickerHolder.checkIcon.setVisibility(View.VISIBLE);
                pickerHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is read at tap time, so the reported position follows
                        // later moves rather than the position at bind time.
                        listener.onItemClick(item, pickerHolder.getAdapterPosition());
                    }
                });
                ImageLoader2.loadImageWithError(context, "file://" + item.path, pickerHolder.thumbnail, R.drawable.df_loading_bg);
                pickerHolder.durationLayout.setVisibility(View.GONE);
                pickerHolder.checkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A file missing on disk is refused before any state changes.
                        File file = new File(item.path);
                        if (!file.exists()) {
                            DisplayUtils.showCenterToast(context, "图片已损坏，请选择其他图片");
                            return;
                        }
                        // Taps on the check area of a loaded item do nothing.
                        if (!item.isLoaded) {
                            if (item.isChecked) { // 当执行这个标识为真的时候后面执行的是去掉勾选
                                item.isChecked = false;
                                pickerHolder.checkIcon.setImageResource(R.drawable.df_select_no);
                            } else {
                                // The limit is tested against ImageCacheManager's shared
                                // checkedItems, not a count kept here, and unchecking skips the
                                // test. For example, with maxCount 9 and 9 entries, a tenth check
                                // is refused with a toast.
                                if (ImageCacheManager.getInstance().checkedItems.size() == maxCount) {
                                    DisplayUtils.showCenterToast(context, "已经选中" + maxCount + "张图片了");
                                    return;
                                }
                                item.isChecked = true;
                                pickerHolder.checkIcon.setImageResource(R.drawable.df_pic_select);
                            }
                            // The listener receives the new isChecked value and false for isVideo.
                            // This adapter never changes checkedItems itself, so that list and the
                            // maxCount test depend on what the listener does with this call.
                            listener.onItemCheckChanged(item, item.isChecked, pickerHolder.getAdapterPosition(), false);
                        }
                    }
                });
            } else if (getItemViewType(position) == TYPE_VIDEO) {// 视频适配
                // The contains check keeps each holder listed once, even when it is rebound to
                // another video.
                if (!pickerHolders.contains(pickerHolder))
                    pickerHolders.add(pickerHolder);// 记录holder，用于统一设置遮罩
                // The cell is masked when unloaded videos are not selectable, when the item is
                // loaded, or when checkedItems is non-empty. For example, one entry in
                // checkedItems masks every video cell on its next bind. The result is also stored
                // on the item.
                if (allowSelectWithoutLoaded || item.isLoaded || ImageCacheManager.getInstance().checkedItems.size() > 0)
                    item.isMaskShow = true;
                else item.isMaskShow = false;
                if (item.isMaskShow)
                    pickerHolder.maskView.setVisibility(View.VISIBLE);
                else pickerHolder.maskView.setVisibility(View.GONE);
                pickerHolder.checkIcon.setVisibility(View.GONE);
                ImageLoader2.loadImageWithError(context, "file://" + item.path, pickerHolder.thumbnail, R.drawable.df_loading_bg);
                pickerHolder.durationLayout.setVisibility(View.VISIBLE);
                // Integer.parseInt runs on the duration's text form and throws
                // NumberFormatException when that text is not an int. The value is then divided by
                // 1000 for the seconds formatter.
                pickerHolder.durationText.setText(TimeFormatter.formatHoursMinutesSeconds(Integer.parseInt(item.duration + "") / 1000));
                pickerHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This matches the mask rule above.
                        if (allowSelectWithoutLoaded || item.isLoaded || ImageCacheManager.getInstance().checkedItems.size() > 0) {// 视频不可选或已经选择了图片时不处理
                            return;
                        }
                        // Both bounds are inclusive: a length equal to videoMinSeconds or
                        // videoMaxSeconds passes. For example, with a range of 3 to 60, a duration
                        // of 90000 gives 90, which is over 60, so a toast shows and nothing is
                        // reported.
                        if ((item.duration / 1000) < videoMinSeconds) {
                            DisplayUtils.showCenterToast(context, "视频时长小于" + videoMinSeconds + "秒，请重新选择");
                            return;
                        }
                        if ((item.duration / 1000) > videoMaxSeconds) {
                            DisplayUtils.showCenterToast(context, "视频时长大于" + videoMaxSeconds + "秒，请重新选择");
                            return;
                        } else {
                            listener.onVideoSelected(item.path);
                        }
                        // Runs only for a video that was accepted; the too-short and too-long
                        // cases return before this.
                        item.isChecked = true;
                        item.isMaskShow = true;
                    }
                });
            }
        }
    }

    /**
     * Sets the visibility on every holder currently bound to a video without touching
     * item.isMaskShow, so the next bind recomputes the mask from the rule in onBindViewHolder.
     */
    public void setMaskVisibility(int visibility) {
        for (PickerViewHolder holder : pickerHolders) {
            holder.maskView.setVisibility(visibility);
        }
    }

    /**
     * 更新数据
     */
    public void setData(List<DFImageItem> images) {
        // The list is held by reference, so later changes to it show only after another notify
        // call.
        this.imageItems = images;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds one row while footerView is set; for example, 10 items with a footer give 11 rows,
        // with the footer at position 10. Null data gives 0 rows, even with a footer.
        return imageItems != null ? footerView == null ? imageItems.size() : imageItems.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position imageItems.size() is reached only while the footer row is counted.
        return position == imageItems.size() ? TYPE_FOOTER : imageItems.get(position).isVideo ? TYPE_VIDEO : TYPE_PIC;
    }

    public void setListener(OnPicSelectListener listener) {
        this.listener = listener;
    }

    public void setVideoDurationRange(int videoMinSeconds, int videoMaxSeconds) {
        this.videoMinSeconds = videoMinSeconds;
        this.videoMaxSeconds = videoMaxSeconds;
    }


    /**
     * Holds a cell's views, found once at creation. checkLayout is the tap target for checking
     * pictures, and thumbnail taps open a picture or choose a video.
     */
    public class PickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView checkIcon;
        LinearLayout durationLayout;
        TextView durationText;
        RelativeLayout checkLayout;
        View maskView;

        PickerViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_image);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_checked);
            durationLayout = (LinearLayout) itemView.findViewById(R.id.ll_duration);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            checkLayout = (RelativeLayout) itemView.findViewById(R.id.rl_check);
            maskView = itemView.findViewById(R.id.view_mask);
        }
    }
}
