/*
 * Lazily created singleton that configures and launches the picture and video picking flow. init
 * copies each non-empty or non-zero Configuration value into static Constants fields and leaves
 * the defaults in place otherwise. startDouFangActivityForResult records how many pictures are
 * already loaded, clears the image cache, sets the video limit and opens DouFangHomeActivity. The
 * remaining methods forward to ImageCacheManager, and onDestroy clears the cache and closes the
 * streaming context.
 */
package com.solvivo.app.doufang;

import android.app.Activity;
import android.content.Intent;

import com.meicam.sdk.NvsStreamingContext;
import com.solvivo.app.doufang.activity.DouFangHomeActivity;
import com.solvivo.app.doufang.entity.Configuration;
import com.solvivo.app.doufang.entity.DFImageItem;
import com.solvivo.app.doufang.utils.Constants;
import com.solvivo.app.doufang.utils.ImageCacheManager;
import com.solvivo.app.doufang.utils.StringUtils2;
import com.solvivo.app.doufang.utils.DisplayUtils;

import java.util.ArrayList;

public class DouFangManager {

    public static DouFangManager mInstance;

    public static DouFangManager getInstance() {
        // Checked again inside the lock, so two threads that both saw null create only one
        // instance.
        if (mInstance == null){
            synchronized (DouFangManager.class){
                if (mInstance == null){
                    mInstance = new DouFangManager();
                }
            }
        }

        return mInstance;
    }

    public void init(Configuration mConfig){
        if (!StringUtils2.isEmpty(mConfig.appTag)){
            Constants.LICFILENAME = mConfig.appTag;
        }
        if (!StringUtils2.isEmpty(mConfig.musicHttpUrl)){
            Constants.MUSICHTTPURL = mConfig.musicHttpUrl;
        }
        // Zero means "not set", so these limits can't be configured to 0. A negative value is
        // copied as given.
        if (mConfig.maxPicMun != 0 ){
            Constants.MAX_PIC_NUMBER = mConfig.maxPicMun;
        }
        if (mConfig.maxVideoNum != 0){
            Constants.MAX_VIDEO_NUMBER = mConfig.maxVideoNum;
        }
        if (mConfig.maxCaptureTime != 0){
            Constants.MAX_CAPTURE_TIME = mConfig.maxCaptureTime;
        }
        if (mConfig.minCaptureTime != 0){
            Constants.MIN_CAPTURE_TIME = mConfig.minCaptureTime;
        }

    }

    public void startDouFangActivityForResult(Activity activity , ArrayList<DFImageItem> fileList,int maxVideoNum){
        Constants.LOADED_PIC_NUM = 0;
        // A null or empty list leaves the loaded count at 0. For example, a list of 3 items makes
        // it 3.
        if (fileList != null  && fileList.size() > 0){
            Constants.LOADED_PIC_NUM = fileList.size();
        }
        ImageCacheManager.getInstance().reset();
        // Overrides any video limit set by init on every launch, including a value of 0.
        Constants.MAX_VIDEO_NUMBER = maxVideoNum;
        Intent intent = new Intent(activity, DouFangHomeActivity.class);
        // The caller's onActivityResult should match request code 1004.
        activity.startActivityForResult(intent,1004);
    }

    public void setCheckedStateChange(){
        ImageCacheManager.getInstance().confirmSelection();
    }
    public void deletePicItem(DFImageItem item){
        ImageCacheManager.getInstance().unselectItem(item);
    }
    public void onDestroy(){
        ImageCacheManager.getInstance().reset();
        // The cache is cleared first, then the shared streaming context is closed.
        NvsStreamingContext.close();
    }
    public String getVideoThumbnail(String path){
        return DisplayUtils.createVideoThumbnail(path);
    }

}
