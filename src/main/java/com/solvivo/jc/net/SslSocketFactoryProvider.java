package com.solvivo.jc.net;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * https 请求所用的 SSLSocketFactory
 */
public class SslSocketFactoryProvider {

	public static SSLSocketFactory getSocketFactory() {
		try {
			return SSLContext.getDefault().getSocketFactory();
		} catch (NoSuchAlgorithmException e) {
			return (SSLSocketFactory) SSLSocketFactory.getDefault();
		}
	}
}
