/*
 * Holds one process-wide list of RoleInfo entries; setAuthList replaces it and getRoleInfo returns
 * the first entry whose ConstCode equals the tag, or null.
 */
package com.pelmetro.homecloud.utils;

import com.pelmetro.homecloud.entity.RoleAuthInfo;

import java.util.ArrayList;
import java.util.List;

public class RoleAuthInfoUtils {

	private static List<RoleAuthInfo.RoleInfo> roles = new ArrayList<RoleAuthInfo.RoleInfo>();

	public static void setAuthList(List<RoleAuthInfo.RoleInfo> values) {
		// Clearing first makes each call a replacement, not an append; getAuthList hands out this
		// same list object.
		roles.clear();
		roles.addAll(values);
	}

	public static List<RoleAuthInfo.RoleInfo> getAuthList() {
		return roles;
	}

	/**
	 * 获取用户权限
	 * 
	 * @param tag
	 *            权限的 ConstCode
	 * @return 匹配的权限，没有则为 null
	 */
	public static RoleAuthInfo.RoleInfo getRoleInfo(String tag) {
		if (roles.size() > 0) {
			for (RoleAuthInfo.RoleInfo v : roles) {
				if (v.ConstCode.equals(tag)) {
					return v;
				}
			}
		}
		return null;
	}
}
