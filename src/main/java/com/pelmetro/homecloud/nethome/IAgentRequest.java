package com.pelmetro.homecloud.nethome;

import com.solvivo.home.net.RequestEntity;
import com.pelmetro.homecloud.utils.UtilsLog;

import java.util.HashMap;

/**
 * 通过代理做网络请求的抽象接口
 */
public abstract class IAgentRequest {
    // Http scheme
    public static final String HTTP_SCHEME = UtilsLog.isTest ? "http" : "https";
    
    public static final String HTTP_HOST = UtilsLog.HTTP_HOST_Z;
    
    // Http agent
    public static final String HTTP_AGENT = "/homeservice.jsp";
    
    /** apn */
    protected int mApn;

    /**
     * 发起请求
     * @param requestEntity 请求类
     * @return 输入流
     * @throws Exception
     */
    public abstract AgentInputStream execute(RequestEntity requestEntity)
    		throws Exception;
    
    /**
     * 发起请求
     * @param url 请求url
     * @param map 请求参数
     * @return 输入流
     * @throws Exception
     */
    public abstract AgentInputStream execute(String url, HashMap<String, String> map)
            throws Exception;
    
    /**
     * 获取apn
     * @return apn
     */
    public int getApn() {
    	return mApn;
    }
    
    /**
     * 设置apn
     * @param apn
     */
	public void setApn(int apn) {
		mApn = apn;
	}

	/**
	 * 关闭流和请求
	 */
	public abstract void close();
	
	/**
	 * 终止请求
	 */
	public abstract void abort();
	
	
	protected boolean mCookieEnable = true;
	
}
