/*
 * Sends a crash report by mail without blocking the caller. sendEmails stores the mail fields on
 * the instance and starts a SendTask, which builds a SendMail on a background thread and hands its
 * send() result to onPostExecute.
 */
package com.solvivo.home.exception;

import android.os.AsyncTask;

import com.solvivo.home.utils.UtilsLog;

/**
 * Keeps the mail fields on the instance; each background task copies them when it is created, so a
 * later call does not change an earlier send.
 */
public class CrashUtils {

	private String title;
	private String content;
	private String sendname;
	private String sendpassword;
	private String receivename;

	/**
	 * 发送邮件
	 * 
	 * @param title
	 * @param content
	 */
	public void sendEmails(String title, String content, String sendname, String sendpassword, String receivename) {
		this.title = title;
		this.content = content;
		this.sendname = sendname;
		this.sendpassword = sendpassword;
		this.receivename = receivename;
		// Any exception from starting the task is swallowed, so the caller is never told the
		// report was not queued.
		try {
			new SendTask().execute();
		} catch (Exception e) {
		}
	}

	public class SendTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * These initializers run while sendEmails constructs the task on the caller's thread, so
		 * they read the values assigned just above.
		 */
		private final String title = CrashUtils.this.title;
		private final String content = CrashUtils.this.content;
		private final String sendname = CrashUtils.this.sendname;
		private final String sendpassword = CrashUtils.this.sendpassword;
		private final String receivename = CrashUtils.this.receivename;

		@Override
		protected Boolean doInBackground(Void... params) {
			SendMail sendMail = new SendMail();
			sendMail.setSmtpServer("smtp.mail.example");
			sendMail.setUsername(sendname);
			sendMail.setPassword(sendpassword);
			sendMail.setTo(receivename);
			// The sender address is the same account used to log in to the SMTP server.
			sendMail.setFrom(sendname);
			sendMail.setSubject(title);
			sendMail.setContent(content);
			return sendMail.send();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A false result produces no log at all.
			if (result) {
				UtilsLog.i("str", "崩溃信息发送成功!");
			}
		}
	}
}
