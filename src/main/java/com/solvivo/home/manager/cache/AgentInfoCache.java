/*
 * Caches AgentInfo objects under string keys in a strong in-memory map, with disk storage turned
 * on in the app's internal cache directory at construction. Each file holds an int format version,
 * the write time, the lifetime in milliseconds and then the serialized object. Reading deletes the
 * file and reports a miss when the version differs or the stored lifetime has passed.
 */
package com.solvivo.home.manager.cache;

import com.solvivo.home.AgentApp;
import com.solvivo.jc.entity.AgentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AgentInfoCache extends AbstractCache<String, AgentInfo>{

	//缓存有效期毫秒
	static final long EXPIR_TIME = 604800000L;//7*24*60*60*1000，默认缓存时间一周
	public AgentInfoCache(String dirName) {
		super(dirName);
		enableDiskCache(AgentApp.getInstance(), DISK_CACHE_PHONE);
	}

	@Override
	public String getFileNameForKey(String key) {
		// The file name is the key's hashCode in decimal, for example "a" gives "97"; keys with
		// equal hash codes share one file.
		return key.hashCode() + "";
	}
	
	@Override
	protected AgentInfo readCacheFromDisk(String key) throws IOException {
		File cacheFile = getFileForKey(key);
		AgentInfo o = null;
		if(!cacheFile.exists()){
			return null;
		}
		
		ObjectInputStream istream = new ObjectInputStream(
				new FileInputStream(cacheFile));
		try {
		int ver = istream.readInt();
		if(VERSION != ver){
			// Deleting the file stops the mismatched file from being read again on later lookups.
			cacheFile.delete();
			return null;
		}
		long wt = istream.readLong();
		long expirTime = istream.readLong();
		// Uses the lifetime stored in the file, so a file written eight days ago with a seven-day
		// lifetime is deleted here.
		if((System.currentTimeMillis() - wt) > expirTime){//过期的缓存数据
			cacheFile.delete();
			return null;
		}
		try {
			o = (AgentInfo) istream.readObject();
		} catch (ClassNotFoundException e) {
			// An unknown class is printed and null is returned as a miss.
			e.printStackTrace();
		}
		return o;
		} finally {
			istream.close();
		}
	}
	@Override
	protected void writeValueToDisk(ObjectOutputStream ostream, AgentInfo value)throws IOException {
		// The write order must match the read order in readCacheFromDisk.
		ostream.writeInt(VERSION);
		ostream.writeLong(System.currentTimeMillis());
		ostream.writeLong(EXPIR_TIME);
		ostream.writeObject(value);
	}

}
