package com.solvivo.jc.manager;

import android.os.Handler;

/**
 * 应用更新管理: 检测结果经 handler 回到应用; 记录是否正在下载新版本
 */
public class UpgradeManager {
	private final Handler handler;
	private boolean downloading;

	public UpgradeManager(Handler handler) {
		this.handler = handler;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	/**
	 * 检测新版本(后台): 有新版本时发 10001(obj 为 Upgrade); 没有时 10002, 失败时 10004,
	 * 这两种只在用户手动检测(manual)时发。
	 */
	public void checkUpdate(final boolean manual) {
		new Thread() {
			@Override
			public void run() {
				android.os.Message msg = handler.obtainMessage();
				try {
					java.util.Map<String, String> params = new java.util.HashMap<String, String>();
					params.put("messagename", "CheckUpdate");
					params.put("os", "android");
					params.put("sv", android.os.Build.VERSION.RELEASE);
					params.put("av", com.solvivo.jc.utils.LogUtils.appVersion);
					params.put("an", com.solvivo.jc.utils.LogUtils.appName);
					okhttp3.HttpUrl.Builder url = okhttp3.HttpUrl.parse(com.solvivo.jc.utils.LogUtils.serverUrl + "/").newBuilder();
					for (java.util.Map.Entry<String, String> e : params.entrySet()) {
						url.addQueryParameter(e.getKey(), e.getValue());
					}
					okhttp3.Response response = new okhttp3.OkHttpClient().newCall(
							new okhttp3.Request.Builder().url(url.build()).get().build()).execute();
					String xml;
					try {
						xml = response.isSuccessful() && response.body() != null ? response.body().string() : null;
					} finally {
						response.close();
					}
					com.solvivo.jc.entity.Upgrade upgrade = parse(xml);
					if (upgrade != null && upgrade.getNewVersionID() != null
							&& !upgrade.getNewVersionID().equals(com.solvivo.jc.utils.LogUtils.appVersion)) {
						msg.what = 10001;
						msg.obj = upgrade;
					} else {
						msg.what = 10002;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 10004;
				}
				if (msg.what == 10001 || manual) {
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/** xml 的节点按名字交给 Upgrade 的 setter(setNewVersionID 等) */
	private static com.solvivo.jc.entity.Upgrade parse(String xml) throws Exception {
		if (xml == null) {
			return null;
		}
		com.solvivo.jc.entity.Upgrade upgrade = new com.solvivo.jc.entity.Upgrade();
		org.xmlpull.v1.XmlPullParser parser = android.util.Xml.newPullParser();
		parser.setInput(new java.io.StringReader(xml));
		int event = parser.getEventType();
		while (event != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
			if (event == org.xmlpull.v1.XmlPullParser.START_TAG) {
				String name = parser.getName();
				for (java.lang.reflect.Method m : upgrade.getClass().getMethods()) {
					if (m.getName().equalsIgnoreCase("set" + name) && m.getParameterTypes().length == 1
							&& m.getParameterTypes()[0] == String.class) {
						m.invoke(upgrade, parser.nextText());
						break;
					}
				}
			}
			event = parser.next();
		}
		return upgrade;
	}
}
