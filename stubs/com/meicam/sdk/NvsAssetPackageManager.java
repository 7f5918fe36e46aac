// Stand-in for the Meicam (NvStreaming) video SDK: installs effect packages; the stand-in finds the package and takes its id from the file name (it renders none).
package com.meicam.sdk;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class NvsAssetPackageManager {

	public static final int ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR = 0;
	public static final int ASSET_PACKAGE_MANAGER_ERROR_NAME = 1;
	public static final int ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED = 2;

	private final Context context;
	private final java.util.Set<String> installed = new java.util.HashSet<String>();

	NvsAssetPackageManager(Context context) {
		this.context = context;
	}

	/** Installs the package at assetPackageFilePath ("assets:/..." or a file) and writes its id into assetPackageId. */
	public int installAssetPackage(String assetPackageFilePath, String licenseFilePath, int type, boolean synchronous,
			StringBuilder assetPackageId) {
		if (assetPackageFilePath == null || !exists(assetPackageFilePath)) {
			return ASSET_PACKAGE_MANAGER_ERROR_NAME;
		}
		String name = assetPackageFilePath.substring(assetPackageFilePath.lastIndexOf('/') + 1);
		int dot = name.indexOf('.');
		String id = dot > 0 ? name.substring(0, dot) : name;
		if (assetPackageId != null) {
			assetPackageId.setLength(0);
			assetPackageId.append(id);
		}
		return installed.add(id) ? ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR : ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED;
	}

	private boolean exists(String path) {
		if (path.startsWith("assets:/")) {
			if (context == null) {
				return false;
			}
			try {
				InputStream in = context.getAssets().open(path.substring("assets:/".length()));
				in.close();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
		return new File(path).isFile();
	}
}
