package com.solvivo.home.utils;

import android.content.Context;

import com.solvivo.jc.utils.LocalSignTask;

/**
 * 装修保合同下载: H's name for J's LocalSignTask (asks the server for the signed contract's file
 * url, downloads it and opens it with the system viewer).
 */
public class ContractDownloader extends LocalSignTask {

	public ContractDownloader(Context context, String orderId, int zxbId, int evidenceId) {
		super(context, orderId, zxbId, evidenceId);
	}

	public void download() {
		start();
	}
}
