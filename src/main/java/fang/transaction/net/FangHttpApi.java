/*
 * Sends a request by service name and a map of parameters, reads the whole reply into a string,
 * and hands that string to XmlParserManager to build a bean, a list or a grouped result. Each
 * public method calls handlerRequest first. When the reply is null or empty, it returns null and
 * skips parsing, so callers must check for null as well as handle the declared exceptions.
 * handlerRequest creates and closes its own NetManager on every call, so requests share no
 * connection state.
 */
package fang.transaction.net;

import com.pelmetro.homecloud.entity.zxb.QueryResult;
import com.pelmetro.homecloud.net.NetManager;
import com.pelmetro.homecloud.nethome.XmlParserManager;
import com.pelmetro.homecloud.utils.StringUtils;

import fang.transaction.entity.QueryThreeBean;
import fang.transaction.entity.QueryTwo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class FangHttpApi {
	/**
	 * 对外请求方法，同时解析实体类与List
	 * 
	 * @param pair
	 * @param clandList
	 * @param node
	 * @param cla
	 * @param t_node
	 * @return
	 * @throws Exception 
	 */
	public static <T> QueryResult<T> getNewQueryBeanAndList(Map<String, String> pair,
			Class<T> clandList, String node, Class cla, String t_node,String serviceName) throws Exception {

		// Parsing runs only on a non-empty reply; node, cla and t_node go unchanged to
		// XmlParserManager.getQuery, which decides how they are used.
		String xmls = handlerRequest(pair, serviceName);
		if (StringUtils.isNullOrEmpty(xmls)) {
			return null;
		} else {
			return XmlParserManager.getQuery(xmls, clandList, node, cla, t_node);
		}
	}

	/**
	 * Xmlpull 解析 返回list
	 * 
	 * @param pair
	 * @param root
	 * @return
	 * @throws Exception 
	 */
	public static <T> ArrayList<T> getNewListByPullXml(Map<String, String> pair,
			String root, Class<T> clandList,String serviceName) throws Exception {
		String xmls = handlerRequest(pair, serviceName);
		if (StringUtils.isNullOrEmpty(xmls)) {
			return null;
		} else {
			return XmlParserManager.getBeanListForFang(xmls, root, clandList);
		}
	}

	/**
	 * Xmlpull 解析 返回Javabean
	 * 
	 * @param pair
	 * @param clandList
	 * @return
	 * @throws Exception 
	 */
	public static <T> T getNewBeanByPullXml(Map<String, String> pair, Class<T> clandList, String serviceName) throws Exception {
		String xmls = handlerRequest(pair, serviceName);
		if (StringUtils.isNullOrEmpty(xmls)) {
			return null;
		} else {
			return XmlParserManager.getBean(xmls, clandList);
		}
	}

	/**
	 * 接口返回String,如果xml文档不存在就返回null
	 * 
	 * @param pair
	 * @return
	 * @throws Exception 
	 */
	public static String getNewString(Map<String, String> pair,String serviceName) throws Exception {
		// The empty check turns an empty reply into null, so callers never receive an empty
		// string.
		String xmls = handlerRequest(pair, serviceName);
		if (StringUtils.isNullOrEmpty(xmls)) {
			return null;
		} else {
			return xmls;
		}
	}

	public static <T,T1,T2> QueryThreeBean<T,T1,T2> getNewQueryThreeBean(
			Map<String, String> pair, Class<T> xinfang,
			String node, Class<T1> newhouse,String node2, Class<T2> agent,
			String node3,String serviceName) throws Exception {
		String xmls = handlerRequest(pair, serviceName);
		if (StringUtils.isNullOrEmpty(xmls)) {
			return null;
		} else {
			return XmlParserManager.getQueryThreeBean(xmls, xinfang, node, newhouse, node2, agent, node3);
		}
	}

	/**
	 * Returns the full reply text, or null when NetManager gives no stream. The finally block
	 * closes the manager and then the stream whether reading succeeds or throws, and any exception
	 * from closing the stream is swallowed.
	 */
	protected static String handlerRequest(Map<String, String> pair,String serviceName) {
		NetManager manager = new NetManager();
		InputStream mInputStream = null;
		try {
			mInputStream = manager.HandlerFangRequest(pair,serviceName);
			String xmls = null;
			if (mInputStream != null) {
				xmls = StringUtils.getStringByStream(mInputStream);
			}
			return xmls;
		}finally{
			manager.close();
			try {
				if(mInputStream!=null){
					mInputStream.close();
				}
			} catch (Exception e) {
			}
		}
	}
	public static <T,T1> QueryTwo<T, T1> getNewQueryTwoBeanAndList(
			Map<String, String> pair, Class<T> zhaoxiang,
			String node, Class<T1> tuju, String node2,Class cla, String t_node,String serviceName) throws Exception {
		// Same fetch-then-parse pattern, with the two classes and their nodes plus cla and t_node
		// passed to getQueryTwo.
		String xmls = handlerRequest(pair,serviceName);
		if (StringUtils.isNullOrEmpty(xmls)) {
			return null;
		} else {
			return XmlParserManager.getQueryTwo(xmls, zhaoxiang, node, tuju, node2,cla,t_node);
		}
	}
}
