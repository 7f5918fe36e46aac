/*
 * Shows one of a few help web pages in an in-app web view, picked by the intent's "type" extra,
 * which also sets the title and sends an analytics event. onCreate picks the start URL, binds the
 * view, installs the clients and then loads the page. Tapped links pass through
 * shouldOverrideUrlLoading. tel links open the dialer; links on the two known hosts reload in the
 * view with a src=client parameter; any other link is saved in currentUrl and posted to
 * msgHandler, which shows a bottom popup offering an external browser. JavaScript alerts appear as
 * custom dialogs, and page progress drives a one-shot timer message.
 */
package com.solvivo.jc.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.CustomDialog;
import com.solvivo.jc.widget.MyWebView;

import java.util.Timer;
import java.util.TimerTask;

public class MyMoneyReminderActivity extends BaseActivity{

	String pageTitle;
	String pageUrl;
	private MyWebView webView; 
	private int retryCount = 0;
	/**
	 * Stays empty when the type extra matches no branch, and loadPage then loads nothing.
	 */
	private String startUrl = ""; 
	/**
	 * Last URL caught by shouldOverrideUrlLoading; the popup's view button opens this value, so it
	 * must be set before the popup message is sent.
	 */
	private String currentUrl = "";
	/**
	 * PopupWindow.setWidth takes pixels, so this is 320 px whatever the screen density.
	 */
	private int popupWidth =320;
	private float pageScale = 1.0f;
	private String reminderType ="";
	/**
	 * Shared by every progress callback and cancelled in onDestroy.
	 */
	private Timer progressTimer = new Timer();
    /**
     * Latch so that only one timer task is scheduled per climb past 90 percent.
     */
    private boolean progressDone = false;
	// what == 1 comes from the progress timer and is ignored; any other message opens the browser popup
	Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			default:
				// Only the default branch reaches here, so a message with what 0, as obtainMessage
				// gives, opens the popup.
				showPopup();
				super.handleMessage(msg);
			}
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.mymoneyreminder_activity);
		setLeft1("返回");
		
		// getStringExtra gives null when the extra is absent; the constant-first equals calls then
		// all return false and no branch runs.
		reminderType = getIntent().getStringExtra("type");
		if("mymoney".equals(reminderType)){
			setTitle("常见问题");
			startUrl = "http://m.site.example/my/?c=my&a=cjwt&&city=bj&src=client";
			Analytics.EventTracker.trackEvent("UtilsLog.APPNAME-"+LogUtils.appName+"-"+"常见问题");
		}else if("findpw".equals(reminderType)){
			setTitle("找回密码");
			startUrl = "http://m.site.example/my/?c=my&a=usergetbackpassword&city=bj&src=client";
			Analytics.EventTracker.trackEvent("UtilsLog.APPNAME-"+LogUtils.appName+"-"+"忘记密码");
		}else if("why".equals(reminderType)){
			// Same title and URL as the "mymoney" branch; only the event differs by branch order,
			// not in content.
			setTitle("常见问题");
			startUrl = "http://m.site.example/my/?c=my&a=cjwt&&city=bj&src=client";
			Analytics.EventTracker.trackEvent("UtilsLog.APPNAME-"+LogUtils.appName+"-"+"常见问题");
		}
		findViews();
        setupWebView();
        loadPage();
	}
	private void findViews() {
		webView = (MyWebView)findViewById(R.id.mwv_mymoneyreminder);
	}
	/**
	 * Set when the page first loads and again on each intercepted link.
	 */
	private long lastLoadTime= 0;
	int sdkVersion ;
	private void loadPage(){
		 if(!StringUtils.isEmpty(startUrl)){
			 lastLoadTime = System.currentTimeMillis();
			 // Build.VERSION.SDK is the API level as a string. Above 8 the chosen page loads;
			 // level 8 or lower loads a fixed fallback page.
			 sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			 if(sdkVersion > 8){
				 webView.loadUrl(startUrl);
			 }else{
				 webView.loadUrl("http://www.baidu.com");
			 }
		 }
	}
	
	private void showPopup() {
		// A new window is built on each call, and each click listener captures its own instance to
		// dismiss.
		final PopupWindow win = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.news_detail_pop, null);
		TextView tv_view = (TextView) view.findViewById(R.id.tv_view);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				win.dismiss();
				// currentUrl holds the link that failed the host check, so the browser opens that
				// external page.
				Uri u = Uri.parse(currentUrl);
				Intent intent = new Intent(
						android.content.Intent.ACTION_VIEW, u);
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					ToastUtils2.showToast(mContext, "没有找到系统可用浏览器");
					e.printStackTrace();
				}
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				win.dismiss();
			}
		});
		win.setContentView(view);
		win.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_window_bg));
		// Outside touch plus focusable lets a tap outside or the back key dismiss the popup.
		win.setOutsideTouchable(true);
		win.setFocusable(true);
		win.setTouchable(true);
		win.setWidth(popupWidth);
		win.setHeight(LayoutParams.WRAP_CONTENT);
		win.setAnimationStyle(R.style.AnimBottom);
		try {
			// Anchored bottom-centre of the frame view; a y offset of -100 with bottom gravity
			// moves it down from the edge. Any exception is swallowed, so the popup just does not
			// appear.
			win.showAtLocation((View) findViewById(R.id.frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -100);
		} catch (Exception e) {

		}
	}
	private void setupWebView() {
	        webView
	                .setWebViewClient(new WebViewClient() {
	                        @Override
	                        public void onPageFinished(WebView view, String url) {
	                        	super.onPageFinished(view, url);
	                        	// Runs after every finished page and passes the first soufunclient
	                        	// element's inner HTML to window.local_obj.showSource.
	                        	view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('soufunclient')[0].innerHTML);");
	                        }

	                        @Override
	                        public void onPageStarted(WebView view, String url,
	                                        Bitmap favicon) {
	                                super.onPageStarted(view, url, favicon);
	                        }

	                        @Override
	                        public void onReceivedError(WebView view, int errorCode,
	                                        String description, String failingUrl) {
	                                super.onReceivedError(view, errorCode, description,
	                                                failingUrl);
	                                
	                        }

	                        @Override
	                        public void onLoadResource(WebView view, String url) {
	                                super.onLoadResource(view, url);
	                        }

	                       // Returning true on every path means the web view never navigates by
	                       // itself; each branch loads or hands off the URL on its own.
	                       @Override
	                        public boolean shouldOverrideUrlLoading(WebView view,
	                                        String url) {
	                                lastLoadTime = System.currentTimeMillis();
	                                currentUrl = url;
	                               
                               if(currentUrl.startsWith("tel:")){
	                        	   	// A comma is a dial pause, so "tel:400123转456" becomes
	                        	   	// "tel:400123,456" and the dialer waits before the extension.
	                        	   	String tel = url.replace("转", ",");
									Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
									try {
										startActivity(intent);
									} catch (ActivityNotFoundException e) {
										e.printStackTrace();
									}
									return true;
                               }
	                               // own site pages stay in the web view with the client marker appended; other links go to the popup
	                               if(currentUrl.indexOf("site.example") > -1 || currentUrl.indexOf("portal.example") > -1){
	                                	   // Example: "…site.example/a?x=1" becomes
	                                	   // "…site.example/a?x=1&src=client", "…site.example/a"
	                                	   // becomes "…site.example/a?src=client", and a URL that
	                                	   // already has the marker is unchanged.
	                                	   if(currentUrl.indexOf("?") > -1){
	                                		   if(currentUrl.indexOf("?src=client") > -1 || currentUrl.indexOf("&src=client") > -1){
	                                		   }else{
	                                			   currentUrl = currentUrl + "&src=client";
	                                		   }
	                                		   LogUtils.debug("url_0528", "===="+currentUrl);
	                                	   }else{
	                                		   currentUrl = currentUrl + "?src=client"	;
	                                		   LogUtils.debug("url_0528", "===="+currentUrl);
	                                	   }
	                                	   if(sdkVersion > 8){
	                            			   webView.loadUrl(currentUrl);
	                            		   }else{
	                            			   webView.loadUrl(currentUrl);
	                            		   }
	                                	    return true;
	                                   }
	                               // The message is handled on the looper of the thread that built
	                               // msgHandler, the activity's thread, where showPopup can touch
	                               // views.
	                               msgHandler.obtainMessage().sendToTarget();
	                                return true;
	                        }
	                });
	        
	        webView.setWebChromeClient(new WebChromeClient(){
	            @Override
	            public boolean onJsAlert(WebView view, String url,
	                    String message, final JsResult result) {
	                // Returning true tells the web view the alert is handled; the page's script
	                // stays blocked until result.confirm is called.
	                CustomDialog.Builder builder = new CustomDialog.Builder(mContext)
	                        .setTitle("提示")
	                        .setMessage(message)
	                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

	                            @Override
	                            public void onClick(DialogInterface dialog,
	                                    int which) {
	                                result.confirm();
	                                dialog.cancel();
	                            }
	                        });
	                builder.create();
	                builder.show();
	                return true;
	            }
	            
	            @Override
	            public void onProgressChanged(WebView view, int newProgress) {

	                // Example: progress 50 clears the latch, 90 schedules one task, 95 and 100 add
	                // none, and the next page starting at 10 clears it again.
	                if (newProgress >= 90) {
	                    if (!progressDone){
	                        TimerTask task = new TimerTask() {
	                            @Override
	                            public void run() {
	                                Message message = new Message();
	                                message.what = 1;
	                                msgHandler.sendMessage(message);
	                            }
	                        };
	                        // The task runs on the timer's thread after 10 ms and only posts what
	                        // 1, which the handler ignores.
	                        progressTimer.schedule(task, 10);
	                    }
	                    progressDone = true;
	                }else{
	                    progressDone = false;
	                }
	                
	                super.onProgressChanged(view, newProgress);

	            }
	        });
	        
	    }
	
	@Override
	protected void onDestroy() {
		// No progress callback may schedule on the cancelled timer.
		webView.setWebChromeClient(null);
		progressTimer.cancel();
		super.onDestroy();
	}

}
