/*
 * Looks up a key string for the running app version (UtilsLog.version) in one of two static maps
 * and caches it in the static CIPHERKEY or DESCIPHERKEY. The getters fill their map and cache
 * lazily, on the first call that finds the cached string null or empty, through a single shared
 * instance. Each RSA value holds two parts separated by ";", and getRSACipherKey returns one part
 * by index.
 */
package com.pelmetro.homecloud.utils;

import android.content.Context;

import com.pelmetro.homecloud.SolviVoApplication;

import java.util.HashMap;
import java.util.Map;

/**加密向量工具类
 **/
public class CipherKeyUtil {
	/**
	 * DES values keyed by version string; filled once by initMap.
	 */
	private static final Map<String, String> versionMap = new HashMap<String, String>();// 版本.堆栈
	/**
	 * RSA values keyed by version string; each value is two parts split on ";".
	 */
	private static final Map<String, String> rsaVersionMap = new HashMap<String, String>();// 版本.rsa堆栈
	private Context mContext;
	private static CipherKeyUtil mCipherKeyUtil;
	
	private CipherKeyUtil(int cipherType) {
		mContext = SolviVoApplication.getSelf();
		initVersion(cipherType);
	}

	/**
	 * Lazy singleton with no synchronization. The first cipherType creates it, and later calls
	 * initialize the requested type on the existing instance.
	 */
	private static CipherKeyUtil getVersionUtilSelf(int cipherType) {
		// If the constructor throws, the stack trace is printed and the field stays null, so the
		// next call tries to create it again.
		if (mCipherKeyUtil == null) {
			try {
				mCipherKeyUtil = new CipherKeyUtil(cipherType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mCipherKeyUtil.initVersion(cipherType);
		}
		return mCipherKeyUtil;
	}
	
	/**
	 * CIPHERKEY serves the RSA getter and DESCIPHERKEY serves the DES getter.
	 */
	public static String CIPHERKEY = "";// 秘钥
	public static String DESCIPHERKEY = "";// des秘钥
	
	/** 初始化加密向量 **/
	public void initVersion(int initVersion) {
		// Skipped once the map of the requested type has entries. Type 1 fills the RSA map, type 2
		// fills the DES map, and any other value does nothing.
		if(initVersion == 1 ? rsaVersionMap.isEmpty() : versionMap.isEmpty()){
			switch (initVersion) {
			case 1:
				initRsaMap();
				// If the current version has no entry, CIPHERKEY becomes null. The map is no
				// longer empty, so later calls do not refill it and the value stays null.
				CIPHERKEY = rsaVersionMap.get(UtilsLog.version);
				break;
			case 2:
				initMap();
				DESCIPHERKEY = versionMap.get(UtilsLog.version);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 取配置的des加密向量
	 */
	public static String getDESCipherKey() {
		// Triggers the DES lookup only while the cached value is null or empty; a version missing
		// from the map keeps returning null.
		if(StringUtils.isNullOrEmpty(DESCIPHERKEY)){
			CipherKeyUtil.getVersionUtilSelf(2);
		}
		return DESCIPHERKEY;
	}
	
	/**
	 * 取配置的rsa加密向量的一部分,exp或者key
	 */
	public static String getRSACipherKey(int index) {
		String str = "";
		if(StringUtils.isNullOrEmpty(CIPHERKEY)){
			CipherKeyUtil.getVersionUtilSelf(1);
		}
		// Splits on ";", e.g. "A;B" gives index 0 -> "A" and index 1 -> "B". An index past the
		// parts throws ArrayIndexOutOfBoundsException.
		if(CIPHERKEY != null){
			str = CIPHERKEY.split(";")[index];
		}
		return str;
	}
	
	/**
	 * 初始化版本-使用DES
	 */
	public void initMap() {
		// Values are stored exactly as written; any version not listed here makes the DES lookup
		// return null.
		versionMap.put("3.7.9", "YxexsjnS");
		versionMap.put("3.8.0", "xTEhMobb");
		versionMap.put("3.8.1", "Oc`JBWPI");
		versionMap.put("3.9.0", "s\\wZtXpn");
		versionMap.put("3.9.1", "EddOXLcg");
		versionMap.put("3.9.2", "_nlBhYfm");
		versionMap.put("4.0.0", "IT]iEUKM");
		versionMap.put("4.0.1", "eJ`LAVxn");
		versionMap.put("4.1.0", "ddWKk\\\\W");
		versionMap.put("4.2.0", "WTNU\\QAy");
		versionMap.put("4.4.0", "oWWLN[Sj");
		versionMap.put("4.4.1", "A]DoN`MP");
		versionMap.put("4.4.3", "Nt\\[Hyqv");
		versionMap.put("4.4.5", "tO_Z`rE]");
		versionMap.put("4.5.0", "axSgUlv]");
		versionMap.put("4.5.5", "U_XvLyUh");
		versionMap.put("4.6.0", "xUbn[I^k");
		versionMap.put("4.7.0", "BanSGl`C");
		versionMap.put("4.8.0", "A\\ajyMPG");
		versionMap.put("4.8.5", "[OVnQVeF");
		versionMap.put("4.9.0", "pVx^WUEZ");
		versionMap.put("4.9.5", "ny\\ycoAa");
		versionMap.put("4.9.6", "LKteAN\\`");
		versionMap.put("4.9.7", "yaaGycCl");
		versionMap.put("4.9.8", "Su^XDt__");
		versionMap.put("5.0.0", "\\LUcmhlm");
		versionMap.put("5.0.1", "xBXFii`U");
		versionMap.put("5.0.2", "YLDxOQ`d");
		versionMap.put("5.0.3", "FHmEKWMl");
		versionMap.put("8.0.0", "hwr^BSgv");
		versionMap.put("8.0.1", "uIqJaL`Q");
		versionMap.put("8.1.0", "nskQMum\\");
		versionMap.put("8.1.1", "ngoWGiwT");
		versionMap.put("8.1.2", "kXFahEFa");
		versionMap.put("8.2.0", "RfqAD\\Vd");
		versionMap.put("8.3.0", "nskQMum\\");
		versionMap.put("8.4.0", "`fbeZYLX");
		versionMap.put("8.4.1", "HEqREvBR");
		versionMap.put("8.5.2", "wCuLxD\\^");
		versionMap.put("8.6.0", "kxgOoEpO");
		versionMap.put("8.6.1", "FoG\\gQJ_");
		versionMap.put("8.6.2", "cht\\]^Qs");
		versionMap.put("8.6.3", "sKmvffjk");
	}
	
	/**
	 * 初始化版本-使用RSA
	 */
	public void initRsaMap() {
		// Only these two versions have RSA entries; for other versions CIPHERKEY stays null and
		// getRSACipherKey returns "".
		rsaVersionMap.put("4.2.1", "AD42BDDEBF76C7D55201DC81C2010C29D69614B210FEF67A6385BA0F4B8C55CB7710AC4F850D39B33A1247950F7C881ED8FBEC5A3585DFCE4C96AB3C64E60D7A6AABAB5A410B1D4D6DE1441DA092A8E2FF040B303D2330C247D6179A098C0500289EE6516586DEDA9C7AD2877BDF84CC2F2E9E46B8BBE531916C64CA8B7BC217;010001");
		rsaVersionMap.put("4.3.0", "A3C399B7230D277717917498A7AC0FCF73AFBDDFB61F499950B51C007EB6671C511B585BD7603CDF8AF873ED1EECEFA20502DC5605134C6B307CA1AC77E3F288FFFB28D85E698072007BB4F5ED018D3C90F650DFF8788D3463090353B56E257B41E08E331B505014427D08DBD2FCAABB7E892A03E941015F847F243C7E327A41;010001");
	}

	
}
