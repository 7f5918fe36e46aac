/*
 * Keeps one shared instance. When external storage is mounted, that instance turns four relative
 * folder names into absolute paths under the storage root and creates the folders. Callers take a
 * folder from a getXxxPath method and a timestamped name from a createXxxFile method and join them
 * themselves. deleteFile and getImageNameFromSD work on those paths, and computeSampleSize picks a
 * bitmap decode sample size from image bounds.
 */
package com.solvivo.home.chatManager.tools;

import android.graphics.BitmapFactory;
import android.os.Environment;

import com.solvivo.home.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理Chat相关的缓存文件
 */
public class ChatFileCacheManager {
    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from
     * building two instances.
     */
    private static ChatFileCacheManager chatImgCache = null;
    /**
     * Stays relative unless createCachePath prefixes it. If no storage was mounted at
     * construction, it stays relative and no folder is made.
     */
    private String imgCacheDir = "/Solvivo_home/cache/mm_pic_cache";    
    private String largeImgCacheDir = "/Solvivo_home/cache/mm_pic_cache/large";  
    private String videoCacheDir = "/Solvivo_home/cache/mm_video_cache"; 
    private String voiceCacheDir = "/Solvivo_home/cache/mm_voice_cache";
    
    private ChatFileCacheManager(){
        // 初始化cache文件夹
        createCachePath();
    }
    
    public static synchronized ChatFileCacheManager getInstance(){
        if(chatImgCache == null){
            chatImgCache = new ChatFileCacheManager();
        }
        return chatImgCache;
    }
    
    /**
     * 检查SD状态
     */
    private boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts; read-only media is treated as absent.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 创建sdcard上的cache文件夹
     * imgCacheDir：cache文件夹
     * largeImgCacheDir：大图片cache
     * videoCacheDir：视频cache
     * voiceCacheDir：音频cache
     */
    private void createCachePath() {
        // Runs only from the constructor, so the paths are fixed for the instance's lifetime even
        // if storage is mounted later.
        if (hasSdcard()) {
            // Prefix the paths before creating them; mkdirs also creates any missing parents.
            imgCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + imgCacheDir;
            largeImgCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()  + largeImgCacheDir;// 存储大图片
            videoCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()  + videoCacheDir;
            voiceCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()  + voiceCacheDir;
            
            createPath(imgCacheDir);
            createPath(largeImgCacheDir);
            createPath(videoCacheDir);
            createPath(voiceCacheDir);
        }
    }

    /**
     * 创建单个文件夹，如果文件夹存在则忽略
     * @param pathDir
     */
    private void createPath(String pathDir){
        File filepath = new File(pathDir);
        if (!filepath.exists()) {
            // mkdirs creates any missing parent folders; its result is not checked.
            filepath.mkdirs();
        }
    }
    
    /**
     * 获取缓存大图片目录路径
     * @return
     */
    public String getLargeImgPath() {
        return largeImgCacheDir;
    }
    
    /**
     * 获取缓存小图片目录路径
     * @return
     */
    public String getSmallImgPath() {
        return imgCacheDir;
    }
    
    /**
     * 获取缓存视频文件目录路径
     * @return
     */
    public String getVideoPath() {
        return videoCacheDir;
    }
    
    /**
     * 获取缓存音频文件目录路径
     * @return
     */
    public String getVoicePath() {
        return voiceCacheDir;
    }
    
    /**
     * 生成缓存图片文件名
     * @return
     */
    public String createImgFile() {
        if (StringUtils.isNullOrEmpty(imgCacheDir)) {
            return null;
        }
        // Returns only a file name, not a path. Names are unique only per millisecond, so two
        // calls within the same millisecond return the same name.
        return "img" + System.currentTimeMillis() + ".jpg";
    }
    /**
     * 生成缓存视频文件名
     * @return
     */
    public String createVideoFile() {
        if (StringUtils.isNullOrEmpty(videoCacheDir)) {
            return null;
        }
        return "video" + System.currentTimeMillis() + ".mp4";
    }
    
    /**
     * 生成缓存录音文件名
     * @return
     */
    public String createVoiceFile() {
        if (StringUtils.isNullOrEmpty(voiceCacheDir)) {
            return null;
        }
        return "voice" + System.currentTimeMillis() + ".amr";
    }
    
    /**
     * 根据路径删除文件
     * @param dataPath 文件路径
     * @return
     */
    public boolean deleteFile(String dataPath) {
        // Returns false for a null or empty path, a missing file or a failed delete.
        if (!StringUtils.isNullOrEmpty(dataPath)) {
            File deleteFile = new File(dataPath);
            if (deleteFile.exists()) {
                // Returns whether the delete itself succeeded.
                return deleteFile.delete();
            } else {
                return false;
            }
        }
        return false;
    }
    
    /**
     * 从sdcard中获取目录下的所有jpg文件文件名称
     */
    public List<String> getImageNameFromSD() {
        List<String> picList = new ArrayList<String>();
        String imagePath = getSmallImgPath();
        if (StringUtils.isNullOrEmpty(imagePath)) {
            picList = null;
        } else {
            File mfile = new File(imagePath);// 获取根目录  
            // listFiles returns null when the folder is missing or unreadable, which leaves the
            // list empty.
            File[] files = mfile.listFiles();// 读取目录下的所有目录文件信息 
            if (files != null) {
                for (int i = 0; i < files.length; i++) {// 循环，添加文件名
                    File file = files[i];
                    // Matches ".jpg" anywhere in the name, so "a.jpg.tmp" is included and "A.JPG"
                    // is not.
                    if (file.getName().contains(".jpg")) {
                        picList.add(file.getName());
                    }
                }
            }
        }
        return picList;
    }

    // 以下为按比例适配图片显示
    public int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);
        int roundedSize;
        // Factors up to 8 are rounded up to a power of two (3 gives 4, 5 gives 8), and larger ones
        // up to a multiple of 8 (13 gives 16).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * -1 for either limit means no limit. lowerBound is the smallest factor that keeps the pixel
     * count within maxNumOfPixels, and upperBound is the largest that keeps both sides at least
     * minSideLength. For a 4000x3000 image with a limit of 1,000,000 pixels, sqrt(12) is about
     * 3.46, which gives 4. Adding minSideLength 500 gives upperBound min(8, 6) = 6, which is
     * returned and then rounded to 8.
     */
    private int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
                .floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With only a pixel limit, upperBound is 128, so the 4000x3000 example returns 4.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
    
}
