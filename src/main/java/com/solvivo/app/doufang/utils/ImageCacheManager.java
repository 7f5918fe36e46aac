/*
 * Keeps one shared in-memory copy of the device's photos and videos for the picker, grouped into
 * folder buckets, along with the user's selection. loadMediaBuckets either hands back cached
 * buckets or starts a MediaLoadTask, whose onPostExecute fills imageItems, sets dataLoaded and
 * calls buildBuckets. Selection moves in two steps: items flagged isChecked are pending,
 * confirmSelection moves them into loadedItems, and cancelSelection, unselectItem and reset undo
 * it. setCurrentFilter clears dataLoaded when the calling module changes, which forces a fresh
 * scan.
 */
package com.solvivo.app.doufang.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.solvivo.app.doufang.entity.DFImageItem;
import com.solvivo.app.doufang.entity.ImageBucket;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageCacheManager {
    /**
     * Every scanned item, newest first after a scan; the all-photos bucket shares this same list.
     */
    public ArrayList<DFImageItem> imageItems;
    public ArrayList<DFImageItem> checkedItems;  // 点击选择的
    public ArrayList<DFImageItem> loadedItems;   // 点击完成按钮后选中的
    public ArrayList<ImageBucket> buckets;

    // 数据是否已加载
    public boolean dataLoaded = false;
    // 是否有没加载的视频
    public boolean hasUnloadedVideo = false;

    public HashMap<String, Integer> indexByPath;

    private static ImageCacheManager instance = null;

    private MediaLoadTask loadTask;

    private final static Uri videoContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private final static String[] videoProjection = new String[]{
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DURATION,
    };

    private long loadStartTime = 0;
    private long loadEndTime = 0;


    private ImageCacheManager() {
        imageItems = new ArrayList<>();
        checkedItems = new ArrayList<>();
        loadedItems = new ArrayList<>();
        buckets = new ArrayList<>();
        indexByPath = new HashMap<>();
    }

    public static ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    /**
     * 传入模块名，如果模块名不同，之前加载的数据就需要刷新
     */
    public void setCurrentFilter(String filter) {
        // 之前有模块且模块名称不同，需要刷新
        if (!StringUtils2.isNullOrEmpty(currentFilter) && !currentFilter.equals(filter)) {
            // An empty previous name never triggers a refresh, so the first call keeps any data
            // already loaded.
            dataLoaded = false;
        }
        currentFilter = filter;
    }

    public String currentFilter;

    /**
     * Newest media path of the gallery, as the capture screen shows it on its album button.
     */
    public String latestMediaPath;

    public void cache(String path) {
        latestMediaPath = path;
    }

    /**
     * 点击完成按钮，标记选择
     */
    public void confirmSelection() {
        hasUnloadedVideo = false;

        if (imageItems != null && imageItems.size() > 0) {
            for (DFImageItem item : imageItems) {
                // Selection is read from each item's isChecked flag, not from checkedItems, which
                // is only cleared afterwards.
                if (item.isChecked) {
                    item.isChecked = false;
                    item.isLoaded = true;
                    loadedItems.add(item);
                }
                // Any video still not loaded after the move loses its mask and raises
                // hasUnloadedVideo; the flag is reset at the top, so it reflects only this pass.
                if (item.isVideo && !item.isLoaded) {
                    item.isMaskShow = false;
                    hasUnloadedVideo = true;
                }
            }
            checkedItems.clear();
        }
    }

    /**
     * 取消点击选择图片
     */
    public void cancelSelection() {
        if (imageItems != null && imageItems.size() > 0) {
            // Flags are cleared only when checkedItems has entries, so callers must add to it
            // whenever they set isChecked.
            if (checkedItems.size() > 0) {
                for (DFImageItem item : imageItems) {
                    if (item.isChecked) {
                        item.isChecked = false;
                    }
                }
                checkedItems.clear();
            }
        }
    }

    /**
     * 把item的loaded状态置为假
     */
    public void unselectItem(DFImageItem item) {
        if (imageItems != null && imageItems.size() > 0) {
            for (DFImageItem loadedItem : loadedItems) {
                if (loadedItem.path.equals(item.path)) {
                    loadedItems.remove(loadedItem);
                    // Leaving the loop right after remove avoids a ConcurrentModificationException
                    // from the for-each iterator; only the first item with this path is removed.
                    break;
                }
            }

            for (DFImageItem image : imageItems) {
                if (image.path.equals(item.path)) {
                    image.isChecked = false;
                    image.isLoaded = false;
                    break;
                }
            }
        }
    }

    /**
     * 清空所有数据
     */
    public void reset() {
        checkedItems.clear();
        buckets.clear();
        imageItems.clear();
        loadedItems.clear();
        indexByPath.clear();
        dataLoaded = false;
        currentFilter = "";
    }

    /**
     * Opens the file with MediaPlayer to read its length in milliseconds; any failure gives 0, and
     * the player is released on every path. The call blocks, so it runs from the scan's background
     * thread.
     */
    final int getVideoDuration(String path) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
            return mp.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mp.release();
        }
        return 0;
    }

    /**
     * With cached data, the listener is called right away on the caller's thread. If a scan is
     * still running, it is cancelled, so its listener is not called, and a new scan starts for
     * this listener.
     */
    public void loadMediaBuckets(Context context, OnMediaLoadedListener listener) {
        // Cached data is used only when a scan has finished and produced at least one bucket;
        // buildBuckets always adds the all-photos bucket, so a finished scan qualifies until
        // dataLoaded is cleared.
        if (buckets.size() > 0 && dataLoaded) {
            listener.onLoaded(buckets);
        } else {
            // Both lists are emptied before the scan, because onPostExecute appends to imageItems
            // and buildBuckets appends to buckets.
            buckets.clear();
            imageItems.clear();
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
            loadTask = new MediaLoadTask(this, context, listener);
            loadTask.execute();
        }
    }

    /**
     * Copies isChecked and isLoaded back onto scanned items whose path matches an entry in
     * checkedItems or loadedItems; flags are only set here, never cleared.
     */
    final void markSelectedItems() {
        for (DFImageItem imgItem : imageItems) {

            if (checkedItems.size() > 0) {
                for (DFImageItem item : checkedItems) {
                    if (item.path.equals(imgItem.path)) {
                        imgItem.isChecked = true;
                    }
                }
            }
            if (loadedItems.size() > 0) {
                for (DFImageItem item : loadedItems) {
                    if (item.path.equals(imgItem.path)) {
                        imgItem.isLoaded = true;
                    }
                }
            }
        }
    }

    /**
     * 按文件夹归类图片
     * @param imageList 扫描得到的图片列表
     * @return 按文件夹归类好的图片列表
     */
    ArrayList<ImageBucket> buildBuckets(ArrayList<DFImageItem> imageList) {
        ArrayList<ImageBucket> bucketList = new ArrayList<>();
        // 创建一个叫“相机胶卷”的放所有图片的文件夹
        ImageBucket allPhoto = new ImageBucket();
        allPhoto.bucketName = "相机胶卷";
        // Holds the list passed in, not a copy, so this bucket and imageItems are the same object.
        allPhoto.imageList = imageList;
        bucketList.add(allPhoto);

        // 按所属文件夹归类
        if (imageList != null && !imageList.isEmpty()) {
            int size = imageList.size();
            for (int i = 0; i < size; i ++) {
                // Items with no parent folder name appear only in the all-photos bucket.
                String folderName = getParentFolderName(imageList.get(i).path);
                if (!StringUtils2.isNullOrEmpty(folderName)) {
                    ImageBucket bucket = findOrCreateBucket(folderName, bucketList);
                    bucket.imageList.add(imageList.get(i));
                }
            }
        }

        // Appends to the field and returns it rather than the local list, so buckets must be empty
        // beforehand, as loadMediaBuckets ensures.
        buckets.addAll(bucketList);
        return buckets;
    }

    /**
     * 获取一个路径的上层文件夹
     * @param path 文件路径
     * @return 父文件夹名
     */
    private static String getParentFolderName(String path) {
        String folderName = "";
        if (!StringUtils2.isNullOrEmpty(path)) {
            // Example: /storage/emulated/0/DCIM/Camera/a.jpg splits into pieces ending in Camera
            // and a.jpg, which gives Camera; a bare file name has one piece and gives an empty
            // name.
            String[]  strArr = path.split(File.separator);
            if (strArr.length >= 2) {
                folderName = strArr[strArr.length - 2];
            }
        }
        return folderName;
    }

    /**
     * 在文件夹列表中找符合名字的文件夹，如果没有找到就创建
     *
     * @param bucketName 文件夹名
     * @param buckets    文件夹列表
     * @return 找到或新建的文件夹
     */
    private ImageBucket findOrCreateBucket(String bucketName, List<ImageBucket> buckets) {
        if (!buckets.isEmpty()) {
            for (int i = 0, size = buckets.size(); i < size; i++) {
                ImageBucket bucket = buckets.get(i);
                // Exact, case-sensitive match by name in a linear search, so each item costs one
                // pass over the buckets made so far.
                if (bucketName.equals(bucket.bucketName)) {
                    return bucket;
                }
            }
        }
        ImageBucket bucket = new ImageBucket();
        bucket.bucketName = bucketName;
        bucket.imageList = new ArrayList<>();
        buckets.add(bucket);
        return bucket;
    }
}
