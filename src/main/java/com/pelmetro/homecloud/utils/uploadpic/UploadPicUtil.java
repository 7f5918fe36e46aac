/*
 * Uploads an image as a single-part multipart POST to a URL chosen by channel number, then returns
 * the server's reply. getImageServerUrl builds that URL from the shared static uid and uip plus an
 * auth token, refreshing uid from the application first, so getMiling (reached only through
 * channel 1) sees the current uid. upload parses the reply into a URL or error string, while
 * uploadFile returns it raw for uploadImage, which maps it to an ImageInfo through parseResult.
 * Both POST methods share the static dateFormat and build identical request bodies.
 */
package com.pelmetro.homecloud.utils.uploadpic;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.ImageInfo;
import com.pelmetro.homecloud.manager.XmlParserManager;
import com.pelmetro.homecloud.net.NetManager;
import com.pelmetro.homecloud.utils.UtilsLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 图片上传工具。
 */
public class UploadPicUtil {


	/**
	 * Used to encode only the part headers; the closing delimiter and the reply use the platform
	 * default charset.
	 */
	static final String DEFAULT_CHARSET = "GBK";
	// H、J 里打开的 HC 页面(工地巡查)上传时没有 SolviVoApplication
	static String uid = SolviVoApplication.getSelf() == null || SolviVoApplication.getSelf().getUserInfo() == null ? ""
			: SolviVoApplication.getSelf().getUserInfo().PassportID;
	/**
	 * Fixed loopback value that goes into each auth token, the getMiling query and its signature.
	 */
	static String uip = "127.0.0.1";
	/**
	 * Both hosts read the same "solvivo.server" property, so setting it points uploads and album
	 * requests at one server; otherwise each keeps its own default.
	 */
	static final String IMG_UPLOAD_HOST = System.getProperty("solvivo.server", "http://img-upload.example");
	static final String IMG_ALBUM_HOST = System.getProperty("solvivo.server", "http://img-album.example");

	// 生成上传验证Token用的密钥
	static String authKey = "YOUR_AUTH_KEY";
	/**
	 * Default key pair for AuthTokenFactory; channel 7 shadows both with local values.
	 */
	static String authIv = "YOUR_AUTH_IV";

	/**
	 * Second-resolution timestamp appended to the multipart boundary, so the boundary changes once
	 * per second.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	static Pattern CRLF = Pattern.compile("[\r\n]");
	
	/**
	 * Closes the file in finally even when the upload throws; the inner upload also closes it
	 * after copying, and a second close has no effect.
	 */
	public static String upload(String filePath,int channel) throws IOException {
		InputStream in = new FileInputStream(filePath);
		try {
			return upload(in,channel);
		} finally {
			in.close();
		}
	}

	/**
	 * Sends the stream as a part named "file" and turns the reply into a result: for channel 1 the
	 * first single-quoted text, otherwise the <url> or <errno> content. Returns null when neither
	 * pattern is found.
	 */
	public static String upload(InputStream in,int channel) throws IOException {
		String urlString = getImageServerUrl(channel);
		HttpURLConnection conn = null;
		String BOUNDARY = "------------------------------WebKitFormBoundaryK1RW"+dateFormat.format(new Date());
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(150000);
			conn.setReadTimeout(150000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept", "*/*");
			// The header asks the server to close the connection after the response, so no socket
			// is reused.
			conn.setRequestProperty("Connection", "Close");
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("User-Agent", "ExampleMobileClient");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+BOUNDARY);
			conn.connect();

			OutputStream stream = new DataOutputStream(conn.getOutputStream());
			// 上传文件
			String contentType = "image/png";
			StringBuilder strBuf = new StringBuilder();
			// The leading CRLF before the first delimiter is accepted by multipart parsers as part
			// of the delimiter.
			strBuf.append("\r\n").append("--").append(BOUNDARY);
			strBuf.append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
			.append("image").append("\"");
			// The part is always labelled image/png, whatever bytes the stream holds.
			strBuf.append("\r\nContent-Type:").append(contentType).append("\r\n\r\n");
			stream.write(strBuf.toString().getBytes(DEFAULT_CHARSET));
			
			int bytes = 0;
			byte[] bufferOut = new byte[1024];
			// Copies the caller's stream in 1 KB chunks until EOF; the stream is closed
			// afterwards, so callers can't reuse it.
			while ((bytes = in.read(bufferOut)) != -1) {
				stream.write(bufferOut, 0, bytes);
			}
			in.close();

			// The closing delimiter is the boundary with a trailing "--"; without it the server
			// can't tell where the part ends.
			byte[] endData = ("\r\n--"+BOUNDARY+"--\r\n").getBytes();
			stream.write(endData);
			stream.flush();
			stream.close();

			// HttpURLConnection throws IOException here for HTTP error statuses, so those never
			// reach the parsers.
			InputStream is = conn.getInputStream();

			bytes = 0;
			byte[] bufferIn = new byte[512];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((bytes = is.read(bufferIn)) != -1) {
				baos.write(bufferIn, 0, bytes);
			}
			is.close();
			String result = "";
			String response= new String(baos.toByteArray());
			if(channel == 1)
				result = parseResponseUrl(response);// 该通道的返回格式不同，需要单独解析
			else{
				result= parseResponse(response);
			}
			return result;
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	/*
	 * 取返回内容中第一对单引号之间的部分作为结果
	 */
	static String parseResponseUrl(String response) {
		// Example: "ok 'abc.jpg' end" splits into "ok ", "abc.jpg", " end" and returns "abc.jpg";
		// a reply with no quote, or a null reply, gives null.
		String imgName=null;
		if(response != null){
			String[] strs = response.split("'");
			if(strs.length>1){
				imgName = strs[1];
			}
		}
		return imgName;
	}

	static String parseResponse(String response) {
		String result = null;
		final String URL_START = "<url>";
		final String ERROR_START = "<errno>";
		response = CRLF.matcher(response).replaceAll("").trim();
		int startPos = response.indexOf(URL_START);
		if (startPos >= 0) {
			int endPos = response.indexOf("</url>", startPos + URL_START.length());
			if (endPos >= 0) {
				result = response.substring(startPos + URL_START.length(), endPos);
			}
		} else {
			startPos = response.indexOf(ERROR_START);
			if (startPos > 0) {
				int endPos = response.indexOf("</errno>");
				if (endPos >= 0) {
					result = response.substring(startPos + ERROR_START.length(), endPos);
				}
			}
		}
		return result;
	}

	/**
	 * Channels 2–6 and 7 map to wap2 paths carrying uid and token, channel 1 to the album path
	 * with a token fetched by getMiling, and any other value to a wap path without uid or token.
	 * The default-key token is computed for every channel but used only by 2–6.
	 */
	public static String getImageServerUrl(int channel){
		if (SolviVoApplication.getSelf() != null) {
			uid = SolviVoApplication.getSelf().getUserInfo() == null ? ""
					: SolviVoApplication.getSelf().getUserInfo().PassportID;
		}
		String token = AuthTokenFactory.createAuthToken(uid, uip, authKey, authIv);
		String servicepath ="";

		if(channel == 6){
			servicepath =IMG_UPLOAD_HOST + "/upload/wap2?channel=ds.housepic&city=&kind=&sid=&isflash=y&uid="+uid+"&t="+token;
		}else if(channel == 2){
			servicepath =IMG_UPLOAD_HOST + "/upload/wap2?channel=m.album&city=&kind=&sid=&isflash=y&uid="+uid+"&t="+token;
		}else if(channel == 3){
			servicepath =IMG_UPLOAD_HOST + "/upload/wap2?channel=m.certificate&city=&kind=&sid=&isflash=y&uid="+uid+"&t="+token;
		}else if(channel == 4){
			servicepath =IMG_UPLOAD_HOST + "/upload/wap2?channel=m.housepic&city=&kind=&sid=&isflash=y&uid="+uid+"&t="+token;
		}else if(channel == 5){
			servicepath =IMG_UPLOAD_HOST + "/upload/wap2?channel=m.chat&city=&kind=&sid=&isflash=y&uid="+uid+"&t="+token;
		}else if(channel == 1){
			try {
				// If getMiling throws, the error is logged and servicepath stays "", so new
				// URL("") in the caller fails with MalformedURLException.
				servicepath = IMG_ALBUM_HOST + "/upload/album?isflash=y&src=&kind=&city=&channel=m.album&uid="+uid+"&t="+getMiling();
			} catch (Exception e) {
				UtilsLog.e("UploadPicUtil",e.getMessage());
			}		
		}else if (channel == 7) {	// 该通道使用单独的密钥
			String authKey = "YOUR_HOUSEPIC2_AUTH_KEY";
			String authIv = "YOUR_HOUSEPIC2_AUTH_IV";
			token = AuthTokenFactory.createAuthToken(uid, uip, authKey, authIv);
			servicepath = IMG_UPLOAD_HOST + "/upload/wap2?channel=m.housepic2&city=&kind=&sid=&isflash=y&uid=" + uid
					+ "&t=" +token;
		}
		else{
			servicepath = IMG_ALBUM_HOST + "/upload/wap?channel=certificate&city=&kind=&sid=&isflash=y";
		}
		return servicepath;
	}


	/**
	 * Requests an album upload token over GET, signed with MD5Encoder over "uid^uip^seconds" and a
	 * fixed secret, and returns the reply body as the token.
	 */
	public static String getMiling() throws Exception 
	{
		//1 取永久标识
		String agentid = uid;
		//2 拼接请求上传Token的地址
		StringBuffer sb=new StringBuffer();
		sb.append(IMG_ALBUM_HOST + "/upload/album?");
		sb.append("act=request_auth_token&city="+""+"&channel=m.album");
		//3 取用户logid.getuid
		sb.append("&uid="+agentid);
		//4 取用户IP地址
		sb.append("&uip="+uip);
		//5 取当前时间
		Date date = new Date();

		long time = date.getTime();
		// The first ten digits of the 13-digit millisecond count are whole seconds, e.g.
		// 1234567890123 gives "1234567890".
		String dateline = (""+time).substring(0, 10);
		sb.append("&timestamp="+dateline);

		//6 取签名
		String secretKey="YOUR_SECRET_KEY";
		String signature = MD5Encoder.encode(agentid+"^"+uip+"^"+dateline, secretKey);
		sb.append("&signature="+signature);
		// 发http get 请求
		String result=getUrlTxtByAgent(sb.toString());
		return result;
	}

	/**
	 * Concatenates reply lines without separators; any exception is logged and swallowed,
	 * returning what was read so far, empty if nothing was.
	 */
	public static String getUrlTxtByAgent(String imgUrl) throws Exception    
	{   
		URL url = null;    
		StringBuilder sbuild=new StringBuilder(100);
		BufferedReader reader=null;

		try
		{   
			url = new URL(imgUrl);
			URLConnection conn=url.openConnection();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");       
			conn.connect();    
			// The reader decodes with the platform default charset.
			reader=new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String str=null;
			while((str=reader.readLine())!=null){
				sbuild.append(str);
			}
		}catch(Exception e)
		{          
			System.out.println("发送GET请求出现异常！" + e);
			UtilsLog.e("UploadPicUtil",e.getMessage());

		}
		finally{
			try{
				if(reader!=null)
					reader.close();
			}catch(IOException e){
				UtilsLog.e("UploadPicUtil",e.getMessage());
			}
		}        
		return sbuild.toString();    
	}
	
	/**
	 * Only FileNotFoundException from opening the file reaches the caller; upload or parse
	 * failures are printed and give null.
	 */
	public static ImageInfo uploadImage(String filePath,int channel) throws FileNotFoundException {
		ImageInfo info = null;
		InputStream in = new FileInputStream(filePath);
		try {
			info = parseResult(uploadFile(in,channel));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return info;
	}
	
	/**
	 * 解析图片上传返回的结果
	 * @param data
	 * @return
	 * @throws Exception
	 */
	static ImageInfo parseResult(String data) throws Exception{
		// A null reply gives null; the NetManager is opened and closed in finally around the XML
		// mapping.
		NetManager manager=null;
		try {
			manager=new NetManager();
			String xml = data;
			if(xml==null) return null;
			return XmlParserManager.getBean(xml, ImageInfo.class);
		} finally{
			manager.close();
		}
	}

	/**
	 * 上传图片
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public static String uploadFile(InputStream in,int channel) throws IOException {
		String urlString = getImageServerUrl(channel);
		HttpURLConnection conn = null;
		String BOUNDARY = "------------------------------WebKitFormBoundaryK1RW"+dateFormat.format(new Date());
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(150000);
			conn.setReadTimeout(150000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Connection", "Close");
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("User-Agent", "ExampleMobileClient");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+BOUNDARY);
			conn.connect();

			OutputStream stream = new DataOutputStream(conn.getOutputStream());
			//上传文件
			String contentType = "image/png";
			StringBuilder strBuf = new StringBuilder();
			strBuf.append("\r\n").append("--").append(BOUNDARY);
			strBuf.append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
			.append("image").append("\"");
			strBuf.append("\r\nContent-Type:").append(contentType).append("\r\n\r\n");
			stream.write(strBuf.toString().getBytes(DEFAULT_CHARSET));

			int bytes = 0;
			byte[] bufferOut = new byte[1024];
			while ((bytes = in.read(bufferOut)) != -1) {
				stream.write(bufferOut, 0, bytes);
			}
			in.close();

			byte[] endData = ("\r\n--"+BOUNDARY+"--\r\n").getBytes();
			stream.write(endData);
			stream.flush();
			stream.close();

			InputStream is = conn.getInputStream();

			bytes = 0;
			byte[] bufferIn = new byte[512];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((bytes = is.read(bufferIn)) != -1) {
				baos.write(bufferIn, 0, bytes);
			}
			is.close();
			String response= new String(baos.toByteArray());
			return response;
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
