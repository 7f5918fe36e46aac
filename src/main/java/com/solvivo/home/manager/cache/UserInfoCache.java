/*
 * Caches UserInfo objects under string keys in a strong in-memory map, with disk storage turned on
 * in the app's internal cache directory at construction. Files are written as version, write time,
 * lifetime and then the serialized object, and reading consumes those three header values before
 * deserializing the object.
 */
package com.solvivo.home.manager.cache;

import com.solvivo.home.AgentApp;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * UserInfo缓存
 * 
 */
public class UserInfoCache extends AbstractCache<String, UserInfo> {

	public UserInfoCache(String dirName) {
		super(dirName);
		enableDiskCache(AgentApp.getInstance(), DISK_CACHE_PHONE);
	}
	
	@Override
	public String getFileNameForKey(String key) {
		// A null or empty key maps to an empty file name; any other key maps to its hashCode in
		// decimal.
		if(!StringUtils.isNullOrEmpty(key)){
			return key.hashCode() + "";
		}else{
			return "";
		}
	}

	@Override
	protected UserInfo readCacheFromDisk(String key) throws IOException {
		File cacheFile = getFileForKey(key);
		UserInfo o = null;
		if (!cacheFile.exists()) {
			return null;
		}
		FileInputStream fin = new FileInputStream(cacheFile);
		try {
			ObjectInputStream istream = new ObjectInputStream(fin);
			// The header values must be read in the order they were written to reach the object
			// behind them.
			int ver = istream.readInt();
			long wt = istream.readLong();
			long expirTime = istream.readLong();
			long nowTime = System.currentTimeMillis();
			try {
				o = (UserInfo) istream.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} finally {
			// Closing the underlying file stream in finally releases the file even when
			// deserialization throws.
			fin.close();
		}
		return o;
	}
	@Override
	protected void writeValueToDisk(ObjectOutputStream ostream, UserInfo value)throws IOException {
		// Uses the same header layout as AgentInfoCache: version, write time, lifetime, then the
		// object.
		ostream.writeInt(VERSION);
		ostream.writeLong(System.currentTimeMillis());
		ostream.writeLong(EXPIR_TIME);
		ostream.writeObject(value);
	}

}
