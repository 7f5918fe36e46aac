/*
 * Abstract base for request executors: it holds an APN value and a cookie flag and declares
 * execute, close and abort. HTTP_SCHEME, HTTP_HOST and HTTP_AGENT together form the endpoint that
 * AgentHttpClient builds its RequestEntity URLs from.
 */
package com.solvivo.home.net;

import com.solvivo.home.utils.UtilsLog;

import java.util.HashMap;

public abstract class IAgentRequest
{
    protected int mApn;
    protected boolean mCookieEnable = true;
    
    public int getApn() {
        return mApn;
    }

    public void setApn(int apn) {
        mApn = apn;
    }
    
    public abstract AgentInputStream execute(RequestEntity requestEntity) throws Exception;
    
    public abstract void close();
    
    public abstract void abort();

    public static final String HTTP_SCHEME = "http";
    public static final String HTTP_HOST = UtilsLog.HTTP_HOST;
    public static final String HTTP_AGENT = "/homeservice.jsp";
    public static final String CHAT_URL = UtilsLog.CHAT_URL;
	public abstract AgentInputStream execute(String url, HashMap<String, String> map)throws Exception;
}
