package com.solvivo.home.manager.cache;

/**
 * The Application's key-value store of user records: a UserInfoCache (memory and disk) under
 * the given directory name.
 */
public class KeyValueCache extends UserInfoCache {

	public KeyValueCache(String dirName) {
		super(dirName);
	}
}
