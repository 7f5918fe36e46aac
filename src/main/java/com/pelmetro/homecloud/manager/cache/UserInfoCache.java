/*
 * Caches Userinfo objects under string keys, one serialized file per key. writeValueToDisk defines
 * the file layout, a header followed by the object, and readCacheFromDisk reads it back in the
 * same order.
 */
package com.pelmetro.homecloud.manager.cache;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 用户信息缓存
 */
public class UserInfoCache extends AbstractCache<String, Userinfo> {

    public UserInfoCache(String cacheDirName) {
        super(cacheDirName);

        // 磁盘缓存文件的版本号
        enableDiskCache(SolviVoApplication.getSelf(), 1);
    }

    @Override
    public String getFileNameForKey(String key) {
        // The file name is the key's String hashCode in decimal, so the key "a" gives the file
        // "97".
        return key.hashCode() + "";
    }

    @Override
    protected Userinfo readCacheFromDisk(String key) throws IOException {

        // 读取磁盘中的缓存

        File cacheFile = getFileForKey(key);
        if (!cacheFile.exists()) {
            return null;
        }

        FileInputStream fin = new FileInputStream(cacheFile);
        try {
            ObjectInputStream oin = new ObjectInputStream(fin);
            // 版本号，缓存时间（writeValueToDisk 写在前面）
            oin.readInt();
            // These reads must match, in order, the header that writeValueToDisk emits (int
            // version, long write time, long lifetime), or readObject would start mid-header. The
            // values are read and discarded here.
            oin.readLong();
            oin.readLong();
            try {
                // A missing file returns null above, and a class that cannot be resolved also
                // returns null.
                return (Userinfo) oin.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        } finally {
            fin.close();
        }
    }

    @Override
    protected void writeValueToDisk(ObjectOutputStream ois, Userinfo value) throws IOException {

        // 前面一段为了统一，版本号，缓存时间，需要重新获取
        ois.writeInt(1);
        ois.writeLong(System.currentTimeMillis()); // 写入数据的时间
        // Seven days in milliseconds: 3600*1000*24*7 = 604,800,000. This is computed in int
        // arithmetic, stays below Integer.MAX_VALUE, and is then widened to long.
        ois.writeLong(3600 * 1000 * 24 * 7); // 数据缓存时间

        // value 是真正需要保存的
        ois.writeObject(value);
    }

}
