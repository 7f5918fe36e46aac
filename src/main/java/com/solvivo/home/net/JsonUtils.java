/*
 * Parses server text with fastjson unless the text contains the marker tag that isNewVersion looks
 * for. Such text is passed to XmlParserManager.getVersion, and the parse method returns null.
 */
package com.solvivo.home.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.Map;

public class JsonUtils {

    public static <T> T  getJson(String str,Class<T> cl){
    	T result=null;
    	if(!isNewVersion(str)){
	    	try {
				// Only getJson catches parse errors and returns null; getJsonList and
				// getJsonMapsList let fastjson exceptions reach the caller.
				result=JSON.parseObject(str,cl);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
    	}else{
    		XmlParserManager.getVersion(str);
    	}
    	return result;
    }
    
	public static <T> List<T>  getJsonList(String str,Class<T> cl){
		List<T> result=null;
		if(!isNewVersion(str)){
		result=JSON.parseArray(str, cl);
		}else{
			XmlParserManager.getVersion(str);
		}
		return result;
	}
	
	
	public static boolean isNewVersion(String htmlStr) {
		// The match ignores case, because the whole text is lowercased before the search.
		if (htmlStr.toLowerCase().contains("<trainserrmsgandroidios>")) {
			return true;
		}
		return false;
	}

	public static List<Map<String, String>> getJsonMapsList(String jsonString) {
		List<Map<String, String>> result = null;
		if (!isNewVersion(jsonString)) {
			 result = JSON
					.parseObject(
							jsonString,
							new TypeReference<List<Map<String, String>>>() {
							});
		}else{
			XmlParserManager.getVersion(jsonString);
		}
		return result;
	}

}
