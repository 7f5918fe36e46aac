package com.solvivo.app.doufang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.adapter.FolderAdapter;
import com.solvivo.app.doufang.adapter.OnEntitySelectListener;
import com.solvivo.app.doufang.adapter.OnPicSelectListener;
import com.solvivo.app.doufang.adapter.SelectPicAndVideoAdapter;
import com.solvivo.app.doufang.entity.DFImageItem;
import com.solvivo.app.doufang.entity.ImageBucket;
import com.solvivo.app.doufang.utils.Constants;
import com.solvivo.app.doufang.utils.DisplayUtils;
import com.solvivo.app.doufang.utils.ImageCacheManager;
import com.solvivo.app.doufang.utils.OnMediaLoadedListener;

import java.util.ArrayList;

/**
 * Album picker of the capture screen. Extras: PIC_NUM (how many pictures may be picked),
 * maxVideoTime/minVideoTime (seconds a picked video may last), isVideoLoaded (videos cannot be
 * picked). Returns RESULT_OK with "videopath" for a picked video, or "pics" (the checked
 * DFImageItems, which the capture screen hands on to the publish screen as "picturespath") for the
 * pictures confirmed with the done button.
 */
public class SelectPicsAndVideoActivity extends Activity {

    private int maxPicNumber;
    private SelectPicAndVideoAdapter picAdapter;
    private FolderAdapter folderAdapter;
    private RecyclerView imageRecycler;
    private RecyclerView folderRecycler;
    private View folderLayout;
    private TextView titleText;
    private TextView doneText;
    private final ArrayList<ImageBucket> buckets = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.df_select_pics_and_video);
        Intent intent = getIntent();
        maxPicNumber = intent.getIntExtra("PIC_NUM", Constants.MAX_PIC_NUMBER);
        int maxVideoTime = intent.getIntExtra("maxVideoTime", Constants.MAX_CAPTURE_TIME);
        int minVideoTime = intent.getIntExtra("minVideoTime", Constants.MIN_CAPTURE_TIME);
        boolean videoLocked = intent.getBooleanExtra("isVideoLoaded", false);

        titleText = (TextView) findViewById(R.id.tv_title);
        doneText = (TextView) findViewById(R.id.tv_img_des);
        folderLayout = findViewById(R.id.ll_folder);
        imageRecycler = (RecyclerView) findViewById(R.id.rv_image);
        folderRecycler = (RecyclerView) findViewById(R.id.rv_folder);

        imageRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        picAdapter = new SelectPicAndVideoAdapter(DisplayUtils.getScreenWidth(this) / 4, maxPicNumber, this, videoLocked, imageRecycler);
        picAdapter.setVideoDurationRange(minVideoTime, maxVideoTime);
        picAdapter.setListener(picSelectListener);
        imageRecycler.setAdapter(picAdapter);

        folderRecycler.setLayoutManager(new LinearLayoutManager(this));
        folderAdapter = new FolderAdapter(this, buckets);
        folderAdapter.setListener(new OnEntitySelectListener() {
            @Override
            public void onEntitySelected(ImageBucket folder) {
                showBucket(folder);
                folderLayout.setVisibility(View.GONE);
            }
        });
        folderRecycler.setAdapter(folderAdapter);

        findViewById(R.id.btn_pre_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageCacheManager.getInstance().cancelSelection();
                finish();
            }
        });
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderLayout.setVisibility(folderLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPictures();
            }
        });
        refreshDoneText();

        ImageCacheManager.getInstance().loadMediaBuckets(this, new OnMediaLoadedListener() {
            @Override
            public void onLoaded(ArrayList<ImageBucket> loaded) {
                buckets.clear();
                buckets.addAll(loaded);
                folderAdapter.notifyDataSetChanged();
                if (!buckets.isEmpty()) {
                    showBucket(buckets.get(0));
                }
            }
        });
    }

    private void showBucket(ImageBucket bucket) {
        titleText.setText(bucket.bucketName);
        picAdapter.setData(bucket.imageList);
    }

    private final OnPicSelectListener picSelectListener = new OnPicSelectListener() {
        @Override
        public void onItemClick(DFImageItem item, int position) {
            refreshDoneText();
        }

        @Override
        public void onItemCheckChanged(DFImageItem item, boolean isChecked, int position, boolean isVideo) {
            ArrayList<DFImageItem> checked = ImageCacheManager.getInstance().checkedItems;
            if (isChecked) {
                if (!checked.contains(item)) {
                    checked.add(item);
                }
            } else {
                checked.remove(item);
            }
            // Videos are masked as soon as a picture is checked, so the grid is rebound.
            picAdapter.notifyDataSetChanged();
            refreshDoneText();
        }

        @Override
        public void onVideoSelected(String path) {
            Intent data = new Intent();
            data.putExtra(Constants.VIDEOPATH, path);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    private void refreshDoneText() {
        doneText.setText("完成(" + ImageCacheManager.getInstance().checkedItems.size() + "/" + maxPicNumber + ")");
    }

    /**
     * The checked pictures become loaded ones and go back to the capture screen; with
     * none checked the button does nothing.
     */
    final void confirmPictures() {
        ArrayList<DFImageItem> checked = ImageCacheManager.getInstance().checkedItems;
        if (checked.isEmpty()) {
            return;
        }
        ArrayList<DFImageItem> pictures = new ArrayList<>(checked);
        ImageCacheManager.getInstance().confirmSelection();
        Intent data = new Intent();
        data.putExtra("pics", pictures);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        ImageCacheManager.getInstance().cancelSelection();
        super.onBackPressed();
    }
}
