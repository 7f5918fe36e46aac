package com.calderel.telvivel.fileoption;

import com.calderel.telvivel.comment.ChatConstants;
import com.calderel.telvivel.comment.manage.ChatManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads a chat file to the chat's upload host as multipart "data" (on the calling thread).
 */
public class VideoNetManager implements ChatConstants {

	/**
	 * @param type UPLOAD_PIC_VOICE (pictures, voice, logs) or UPLOAD_VIDEO
	 * @return the server's answer (the file's URL), null on failure
	 */
	public static String uploadFile(File file, String imei, int type) {
		if (file == null || !file.exists()) {
			return null;
		}
		String boundary = UUID.randomUUID().toString();
		try {
			String url = type == UPLOAD_VIDEO ? ChatManager.getInstance().UPLOAD_URL : ChatManager.getInstance().IMG_UPLOAD_URL;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			if (imei != null) {
				conn.setRequestProperty("imei", imei);
			}
			Map<String, String> headers = ChatManager.getInstance().getChatConfigs().getHttpHeaders();
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					if (e.getValue() != null) {
						conn.setRequestProperty(e.getKey(), e.getValue());
					}
				}
			}
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + boundary + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"data\"; filename=\"" + file.getName() + "\"\r\n");
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.writeBytes("\r\n--" + boundary + "--\r\n");
			out.flush();
			out.close();
			if (conn.getResponseCode() != 200) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			String result = sb.toString().trim();
			return result.length() == 0 ? null : result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
