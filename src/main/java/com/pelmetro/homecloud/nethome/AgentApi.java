package com.pelmetro.homecloud.nethome;

import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.uploadpic.UploadPicUtil;
import com.solvivo.home.net.RequestEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 旧接口(homeservice)的请求：参数放进 RequestEntity 交给 AgentHttpClient，返回文本。
 */
public class AgentApi {
	/** 上传图片用的通道 */
	private static final int UPLOAD_CHANNEL = 2;
	/** 压缩后图片的最长边 */
	private static final int MAX_SIDE = 1280;

	/** GET 请求 HTTP_HOST/homeservice.jsp */
	public static String getString(Map<String, String> params) throws Exception {
		AgentHttpClient client = new AgentHttpClient();
		try {
			return read(client.execute(buildEntity(params, (byte) 0)));
		} finally {
			client.close();
		}
	}

	/** GET 请求，type 选择服务地址(见 AgentHttpClient.execute(RequestEntity,int)) */
	public static String getString(Map<String, String> params, int type) throws Exception {
		AgentHttpClient client = new AgentHttpClient();
		try {
			return read(client.execute(buildEntity(params, (byte) 0), type));
		} finally {
			client.close();
		}
	}

	/** isPost 为 true 时 POST，否则 GET；type 选择服务地址 */
	public static String getStringPost(Map<String, String> params, boolean isPost, int type) throws Exception {
		AgentHttpClient client = new AgentHttpClient();
		try {
			return read(client.execute(buildEntity(params, isPost ? (byte) 1 : (byte) 0), type));
		} finally {
			client.close();
		}
	}

	/** 图片压缩后上传，返回图片地址 */
	public static String uploadCompressImage(String path) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return uploadFilen(path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		bitmap.recycle();
		return UploadPicUtil.upload(new java.io.ByteArrayInputStream(out.toByteArray()), UPLOAD_CHANNEL);
	}

	/** 文件原样上传，返回地址 */
	public static String uploadFilen(String path) throws Exception {
		InputStream in = new FileInputStream(new File(path));
		return UploadPicUtil.upload(in, UPLOAD_CHANNEL);
	}

	private static RequestEntity buildEntity(Map<String, String> params, byte method) {
		RequestEntity entity = new RequestEntity();
		entity.setMethod(method);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			entity.addParam(entry.getKey(), entry.getValue());
		}
		return entity;
	}

	private static String read(AgentInputStream in) throws Exception {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer, 0, buffer.length)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		String result = out.toString("UTF-8");
		return StringUtils.isNullOrEmpty(result) ? null : result;
	}
}
