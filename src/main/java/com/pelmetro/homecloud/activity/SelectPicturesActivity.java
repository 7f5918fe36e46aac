/*
 * Shows an album's images in a grid of square cells, where tapping an image's mark toggles its
 * isSelected flag. Selection is capped so that pictures the caller already has plus new ones stay
 * within maxpic. The input comes in intent extras: picnum, picturelist, imagelist (reversed for
 * display), maxpic and ablumname. getSelectedInfos rebuilds infoss and totalCount from the flags,
 * and initdata reruns it after each toggle to refresh the count badge. The complete button returns
 * result code 101 with "imageinfo" holding the earlier list plus the selection. A result from
 * request 100 can replace the image list or pass its own selection straight back.
 */
package com.pelmetro.homecloud.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.ImageInfo;
import com.pelmetro.homecloud.utils.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 选择图片界面
 * 
 */
public class SelectPicturesActivity extends BaseActivity {

    // 图片集合所在界面
    private GridView gv_piclist;
    // 显示共选中了多少张图片
    private TextView tv_picnum;
    // 完成按钮所在的界面
    private Button btn_complete;
    // 存储所有图片信息集合
    private ArrayList<ImageInfo> imageInfos = new ArrayList<>();
    // 相册名称
    private String ablumname;
    // 专门用于存储选中的图片信息
    private ArrayList<ImageInfo> picturelists = new ArrayList<>();

    // 未选中状态的图片
    public static Bitmap bimap;
    // 图片缓存
    BitmapCache cache;
    // GridView的适配器
    private GridAdapter gridAdapter;
    /**
     * Set in initdata and used by GridAdapter.getView, so initdata must run before the grid lays
     * out rows.
     */
    private LayoutInflater mInflater;

    private DisplayMetrics metrics;

    float density = 1.0f;
    BitmapFactory.Options options = new BitmapFactory.Options();
    Bitmap myBitmap = null;
    SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(myBitmap);

    private int from = 1;

    /**
     * The number of pictures the caller already holds, counted against maxPic when selecting.
     */
    private int havePicNum = 0;
    // 选中了多少张图片
    private int totalCount = 0;

    // 最多选择几张图片
    private int maxPic = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.xfb_select_pictures);
        // Defaults to 0 when the caller sends no count.
        havePicNum = getIntent().getIntExtra("picnum", 0);
        // May be null when the extra is absent; onClick then returns only the new selection.
        picturelists = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("picturelist");
        // bimap is static, so it is shared across instances and decoded again on each onCreate.
        bimap = BitmapFactory.decodeResource(getResources(), R.drawable.xfb_unselected);
        // The imagelist extra is required, since Collections.reverse throws on a null list.
        imageInfos = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("imagelist");
        // 逆序排列
        Collections.reverse(imageInfos);
        // Defaults to 4 pictures when the extra is absent.
        maxPic = getIntent().getIntExtra("maxpic", 4);
        // initView must run before initdata, which writes tv_picnum. setTitle comes after because
        // ablumname is read inside initdata.
        initView();
        initdata();
        setTitle(ablumname);

        setRight1("取消");
        // 注册监听器
        registerListener();
        // 为gridView创建适配器
        gridAdapter = new GridAdapter();
        // The transparent selector hides the grid's default press highlight.
        gv_piclist.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // 为gridview设置适配器
        gv_piclist.setAdapter(gridAdapter);
    }

    /**
     * Rerun after each toggle and after result code 100, so every step here must tolerate repeated
     * calls.
     */
    private void initdata() {

        // 获取相册名
        ablumname = getIntent().getStringExtra("ablumname");

        mInflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With two flagged images, the badge shows "2"; with none, the badge is hidden.
        getSelectedInfos();
        // 设置选中图片的数量
        if (totalCount != 0) {
            tv_picnum.setVisibility(View.VISIBLE);
            tv_picnum.setText(totalCount + "");
        } else {
            tv_picnum.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 100 that carry data are handled.
        if (data != null && requestCode == 100) {

            // allpic replaces the image list so that flags changed on the child screen are kept.
            // clear() empties the old list object before the reference is swapped.
            if (data.getSerializableExtra("allpic") != null) {
                imageInfos.clear();
                imageInfos = (ArrayList<ImageInfo>) data
                        .getSerializableExtra("allpic");
            }

            // Code 100 refreshes counts and the grid. Code 101 forwards the child's imageinfo
            // extra with 101 and closes, so this screen's own selection is not added.
            if (resultCode == 100) {
                initdata();
                gridAdapter.notifyDataSetChanged();
            } else if (resultCode == 101) {
                Intent intent = new Intent();

                intent.putExtra("imageinfo",
                        (ArrayList<ImageInfo>) data
                                .getSerializableExtra("imageinfo")
                );

                setResult(101, intent);
                finish();
            }

        }

    }

    /**
     * 注册监听器
     */
    private void registerListener() {

        // 完成按钮点击监听
        btn_complete.setOnClickListener(this);


    }

    /**
     * 监听器实现
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_complete:

                if (totalCount == 0) {
                    Utils.toast(mContext, "请选择图片");

                } else {
                    Intent intent = new Intent();
                    // Refreshes infoss and totalCount; the extras are built from infoss, which
                    // holds every image whose isSelected flag is set.
                    getSelectedInfos();

                    // The new selection is appended to the caller's list in place. For example,
                    // two earlier pictures plus one new one return three, in that order.
                    if (picturelists != null) {
                        for (int i = 0; i < infoss.size(); i++) {
                            picturelists.add(infoss.get(i));
                        }

                        intent.putExtra("imageinfo", picturelists);
                    } else {
                        intent.putExtra("imageinfo", infoss);
                    }

                    setResult(101, intent);
                    finish();
                }


                break;

            default:
                break;
        }
        // The base class also sees every click, after this screen's own handling.
        super.onClick(v);
    }


    @Override
    protected void handleHeaderEventRight1(View view) {

        // Closing without setResult gives the caller RESULT_CANCELED.
        finish();
    }

    private void initView() {
        // 获取界面
        gv_piclist = (GridView) this
                .findViewById(R.id.gv_piclist);
        tv_picnum = (TextView) this.findViewById(R.id.tv_picnum);

        btn_complete = (Button) this
                .findViewById(R.id.btn_complete);
    }


    // /////////////////////////////////图片显示//////////////////////////////////////////

    // 当前选中的图片
    private ArrayList<ImageInfo> infoss;

    /**
     * 获取被选中的图片对象
     */
    private void getSelectedInfos() {
        // A new list is built on each call, in imageInfos order, so code holding the old infoss no
        // longer sees changes.
        infoss = new ArrayList<ImageInfo>();
        for (ImageInfo imageInfo : imageInfos) {
            if (imageInfo.isSelected) {
                infoss.add(imageInfo);
            }
        }
        totalCount = infoss.size();
    }

    // ////////////////////////////将GridView进行适配显示////////////////////////////////

    /**
     * GridView适配显示图片
     */
    class GridAdapter extends BaseAdapter {
        /**
         * The constructor creates the activity's cache field, one per adapter.
         */
        public GridAdapter() {
            cache = new BitmapCache();
        }

        /**
         * The bitmap is applied only when params[0] equals the view's tag, which getView sets to
         * imagePath. A recycled view that now shows another image is therefore not overwritten.
         */
        BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {

            @Override
            public void imageLoad(ImageView imageView, Bitmap bitmap,
                                  Object... params) {
                if (imageView != null && bitmap != null) {
                    String url = (String) params[0];
                    if (url != null && url.equals((String) imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        };

        @Override
        public int getCount() {
            // A null image list shows an empty grid.
            return imageInfos == null ? 0 : imageInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return imageInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.xfb_image_item, null);
                viewHolder.img_view = (ImageView) convertView
                        .findViewById(R.id.img_view);
                viewHolder.iv_select = (ImageView) convertView
                        .findViewById(R.id.iv_select);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ImageInfo imageInfo = imageInfos.get(position);
            // 以图片路径作为标记，加载回调时据此判断图片是否仍属于该控件
            viewHolder.img_view.setTag(imageInfo.imagePath);

            /** 获取手机的宽和高 */
            metrics = new DisplayMetrics();
            // Screen metrics are read again on every getView call.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            density = metrics.density;

            // 动态的设置GridView每条图片的尺寸
            int hw = (int) ((metrics.widthPixels - 60 * density) / 4f);
            // 将调整大小之后的设置成动态的GridView每一项中所显示图片的大小
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(hw, hw);
            // Each cell is (screen width − 60dp) / 4 pixels square. On a 1080-pixel screen with
            // density 3, that is (1080 − 180) / 4 = 225.
            viewHolder.img_view.setLayoutParams(rl);


            // 异步加载缩略图
            cache.displyImage(viewHolder.img_view, imageInfo.thumbnailPath,
                    imageInfo.imagePath, callback);

            // The mark follows membership in infoss, which getSelectedInfos fills from the
            // isSelected flags.
            if (infoss.contains(imageInfo)) {
                if (!infoss.contains(imageInfo)) {
                    infoss.add(imageInfo);
                }
                viewHolder.iv_select.setBackgroundResource(R.drawable.xfb_selected);
            } else {
                viewHolder.iv_select.setBackgroundResource(R.drawable.xfb_unselected);
            }
            // The limit applies only to selecting. With maxPic 4, havePicNum 1 and totalCount 3,
            // the sum 4 reaches the limit, so a new pick is refused, but deselecting still works.
            viewHolder.iv_select.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // 对选中进行限制
                    if (totalCount + havePicNum >= maxPic
                            && !imageInfo.isSelected) {
                        Utils.toast(mContext, "一次最多只能上传" + maxPic + "张图片");

                        return;

                    } else {
                        // 如果之前已经被选中，那么现在就取消选中状态
                        if (imageInfo.isSelected) {
                            // totalCount is adjusted here, and initdata then recounts it from the
                            // flags anyway.
                            imageInfo.isSelected = (!imageInfo.isSelected);
                            totalCount--;
                        } else {
                            imageInfo.isSelected = (!imageInfo.isSelected);
                            totalCount++;
                        }
                        // initdata recomputes infoss, totalCount and the badge, then the notify
                        // call redraws every mark from the new infoss.
                        initdata();
                        // 进行适配
                        gridAdapter.notifyDataSetChanged();

                    }

                }
            });

            return convertView;
        }
        public class ViewHolder {
            public ImageView img_view;
            public ImageView iv_select;
        }
    }

}
