/*
 * Shows an acceptance template page from the app's assets in a WebView, in one of two modes chosen
 * by the intent's type extra. With type 1 the user fills the template: once the page loads, the
 * last stored Acceptance for the order and audit id is pushed into it through fillContent, the
 * save button asks the page for its values, and the answer arrives at JsBridge.save, which stores
 * them locally and closes the screen. With type 2 loadConfirmInfo fetches the template name and
 * stored content from the server, the page is loaded and filled with editable 0, and the agree
 * button posts a confirmation through submitConfirm. PageLoadClient ties page loading to the
 * loading state and the content fill.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.db.Acceptance;
import com.solvivo.jc.entity.ConstructToConfirm;
import com.solvivo.jc.entity.ConstuctItem;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.manager.AcceptanceManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.app.doufang.view.ConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

public class CheckTempletActivity extends BaseActivity {
	private String voucherDesc;
	private String templateUrl;
	private String solvivoId;
	private WebView webView;
	private String orderId;
	// 1代表查看并填写本地模板，2代表查看并确认
	private int type = 1;

	/**
	 * Sent as the second bindValue argument; read from the intent only in type 1, otherwise 0.
	 */
	private int qualifiedNumValue = 0;

	private String voucherName;
	private String templateFile;

	private int constructAuditId;
	/**
	 * 1 in type 1 and 0 in type 2; sent as the first bindValue argument.
	 */
	private int editable = 0;
	private AcceptanceManager acceptanceManager;
	private Acceptance acceptance;
	private ConfirmDialog confirmDialog;

	/**
	 * Set by the exit dialog's save choice so JsBridge.save stores without asking about unfilled
	 * items; nothing resets it afterwards.
	 */
	private boolean skipUnfilledCheck = false;

	// type=2时需要
	private String confirmId;
	private ConstuctItem constructItem;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.checktemplet);
		setLeft1("返回");
		initWebView();
	}

	protected void initWebView() {
		acceptanceManager = new AcceptanceManager(this);
		webView = (WebView) findViewById(R.id.webView);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new PageLoadClient());

		// Exposes JsBridge to page scripts as the global object android; JavaScript has to be
		// enabled above for this and for the javascript: URLs used by fillContent and
		// requestTagValues.
		webView.addJavascriptInterface(new JsBridge(this), "android");

		// Defaults to 0 when the extra is missing; then neither branch below loads a page, and the
		// header buttons act as in type 2.
		type = getIntent().getIntExtra("type", 0);
		solvivoId = AgentApp.getInstance().getUserInfo2().soufunid;
		constructAuditId = getIntent().getIntExtra("Constructauditid", 0);
		orderId = getIntent().getStringExtra("orderId");

		if (type == 1) {
			// type为1时查看待填写模板，采用本地数据
			voucherName = getIntent().getStringExtra("VoucherName");
			templateFile = getIntent().getStringExtra("TemplateUrl");
			qualifiedNumValue = getIntent().getIntExtra("QualifiedNum", 0);

			setTitle(voucherName);
			setRight1("保存");
			editable = 1;
			// 本地模板路径
			templateUrl = "file:///android_asset/www/4.3.0-android/"
					+ templateFile;
			// Loading the asset triggers PageLoadClient, whose onPageFinished fills the page from
			// the local store.
			webView.loadUrl(templateUrl);

		} else if (type == 2) {
			// type为2时查看待确认模板，请求网络获取数据
			editable = 0;
			constructItem = (ConstuctItem) getIntent().getSerializableExtra(
					"ConstuctItem");

			// The item's own OrderID wins over the intent's orderId when non-empty; confirmId and
			// voucherName come only from the item, so type 2 needs the ConstuctItem extra.
			orderId = !StringUtils.isNullOrEmpty(constructItem.OrderID) ? constructItem.OrderID
					: orderId;
			confirmId = constructItem.ID;
			voucherName = constructItem.VoucherName;

			setTitle(voucherName);
			// Only an unconfirmed item (IsConfirm 0) gets the agree button; otherwise the right
			// header is hidden so nothing can be submitted.
			if (constructItem.IsConfirm == 0) {
				setRight1("同意");
			} else {
				baseLayout.ll_header_right.setVisibility(View.GONE);
			}
			loadConfirmInfo();
		}

		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving a type 1 template asks whether to save first; any other type just
				// closes.
				if (type == 1) {
					showExitDialog();
				} else {
					finish();
				}
			}
		});

		baseLayout.ll_header_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 1) {
					requestTagValues();
				} else {
					showConfirmDialog();
				}
			}
		});
	}

	// 调用页面的bindValue绑定值
	public void fillContent(String content) {
		// 转义后放入JS字符串字面量
		String safeContent = String.valueOf(content).replace("\\", "\\\\")
				.replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		// Backslashes are escaped before quotes and line breaks so the backslashes added for them
		// are not doubled, keeping the text intact inside the single-quoted JS literal; for
		// example it's becomes it\'s. String.valueOf turns a null content into the text null.
		webView.loadUrl("javascript:bindValue('" + editable + "','"
				+ qualifiedNumValue + "','" + safeContent + "')");
	}

	public void requestTagValues() {
		// Saving is asynchronous: this only asks the page for its values, which come back through
		// JsBridge.save.
		webView.loadUrl("javascript:getTagKeyValue()");
	}

	// type=2时确认同意点击对话框
	public void showConfirmDialog() {
		confirmDialog = new ConfirmDialog(mContext, "", "您确认已经同意" + voucherName
				+ "中的所有项目？", "取消", "确认同意", new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void rightClick() {
				confirmDialog.dismiss();
				// Dismisses before submitting; submitConfirm shows its own progress dialog.
				submitConfirm();
			}

			@Override
			public void leftClick(String value) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}

	public void saveAcceptance(String content, int isYesCount, int isNoCount,
			int isNotSelectCount, int isDateSelect, int quexiang,
			String quexiangContent) {
		acceptance = new Acceptance();
		acceptance.setSoufunid(solvivoId);
		acceptance.setOrderid(orderId);

		acceptance.setConstructauditid(constructAuditId);
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String currentdate = format.format(date);

		// Appends the accepter and time to the page content as |Accepter@name|AcceptTime@ in
		// yyyy-MM-dd HH:mm form; the name is ebs_realname when non-empty, else soufunname.
		acceptance.setContent(content
				+ "|Accepter@"
				+ (!StringUtils.isNullOrEmpty(mApp.getUserInfo2().ebs_realname) ? mApp
						.getUserInfo2().ebs_realname : mApp.getUserInfo2().soufunname)
				+ "|AcceptTime@" + currentdate);
		acceptance.setIsYesCount(isYesCount);
		acceptance.setIsNoCount(isNoCount);
		acceptance.setIsNotSelectCount(isNotSelectCount);
		acceptance.setIsDateSelect(isDateSelect);
		acceptance.setQuexiang(quexiang);
		acceptance.setQuexiangContent(quexiangContent);

		// onPageFinished reads this record back by orderId and constructAuditId the next time the
		// template opens.
		acceptanceManager.save(acceptance);
	}

	public void showExitDialog() {
		confirmDialog = new ConfirmDialog(mContext, "", "您还未保存，要保存吗？", "不保存",
				"保存", new ConfirmDialog.ConfirmDialogListener() {

					@Override
					public void rightClick() {
						confirmDialog.dismiss();
						// The page stays open until the WebView answers; save() then stores the
						// values and finishes it.
						// Must be set before requestTagValues so save() skips the unfilled-items
						// prompt.
						skipUnfilledCheck = true;
						requestTagValues();
					}

					@Override
					public void leftClick(String value) {
						confirmDialog.dismiss();
						// Discards: closes without asking the page for its values.
						finish();
					}
				});
		confirmDialog.show();
	}

	// type=2时加载模板并显示数据
	private void loadConfirmInfo() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderId", orderId);
		parameter.put("ConfirmID", confirmId);

		// The reply's voucherdesc is kept for onPageFinished, which fills the page once the
		// template it names has loaded; a null reply, a parse failure or issuccess other than 1
		// shows the retry screen.
		mHttpApi.post(paramFactory("v4.3", false, "ConstructToConfirm", parameter,
				true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object o) {
				String t = (String) o;
				handleResponse(t);
			}

			@Override
			public void onStart() {
				super.onStart();
				// Starts the loading state for type 2; PageLoadClient does this for type 1 only,
				// and onPageFinished ends it in both modes.
				loadStart();
			}

			public void handleResponse(String t) {
				super.onSuccess(t);
				if (t != null) {
					ConstructToConfirm ctc = JsonParser.parse(t,
							ConstructToConfirm.class);

					if (ctc != null) {
						if (ctc.issuccess == 1) {
							voucherDesc = ctc.voucherdesc;
							templateUrl = "file:///android_asset/www/4.3.0-android/"
									+ ctc.templateurl;
							webView.loadUrl(templateUrl);
						} else {
							ToastUtils2.showToast(mContext, ctc.errormessage);
							showLoadFailure();
						}
					} else {
						showLoadFailure();
					}
				} else {
					showLoadFailure();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showLoadFailure();
			}
		}, true);
	}

	/**
	 * The retry reruns the whole fetch, including loading the template again.
	 */
	private void showLoadFailure() {
		loadFailure(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadConfirmInfo();
			}
		});
	}

	// type=2时点击确认同意时提交到服务器
	private void submitConfirm() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderId", orderId);
		parameter.put("ConfirmID", confirmId);

		mHttpApi.post(paramFactory("v4.3", false, "ConstructConfirm", parameter,
				true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object o) {
				String t = (String) o;
				handleResponse(t);
			}

			@Override
			public void onStart() {
				super.onStart();
				// Created here and dismissed in both outcomes; only issuccess "1" closes the
				// screen, anything else keeps it open with a toast.
				progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
			}

			public void handleResponse(String t) {
				super.onSuccess(t);
				progressDialog.dismiss();
				if (t != null) {
					RequestResult rr = JsonParser.parse(t, RequestResult.class);

					if (rr != null) {
						// issuccess is a string here, unlike the int flag in ConstructToConfirm.
						if (rr.issuccess.equals("1")) {
							finish();
						} else {
							ToastUtils2.showToast(mContext, rr.errormessage);
						}
					} else {
						ToastUtils2.showToast(mContext, "提交失败，请重试");
					}
				} else {
					ToastUtils2.showToast(mContext, "提交失败，请重试");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				ToastUtils2.showToast(mContext, "提交失败，请重试");
			}
		}, true);
	}

	public class JsBridge {
		private Context context;

		public JsBridge(Context context) {
			this.context = context;
		}

		/**
		 * Called from JavaScript on a WebView thread, not the UI thread, so the unfilled-items
		 * dialog is built and shown on the UI thread.
		 */
		@JavascriptInterface
		public void save(final String content, final int isYesCount,
				final int isNoCount, final int isNotSelectCount,
				final int isDateSelect, final int quexiang,
				final String quexiangContent) {
			// With unfilled items, and unless the exit dialog already chose to save, the user is
			// asked first: keep filling leaves the page open, save stores the values and closes.
			// Otherwise the values are stored and the screen closes right away.
			if (isNotSelectCount != 0 && !skipUnfilledCheck) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						confirmDialog = new ConfirmDialog(context, "",
								"您还有未填项，确认保存吗？", "继续填写", "保存",
								new ConfirmDialog.ConfirmDialogListener() {

									@Override
									public void rightClick() {
										confirmDialog.dismiss();
										saveAcceptance(content, isYesCount, isNoCount,
												isNotSelectCount, isDateSelect,
												quexiang, quexiangContent);
										finish();
									}

									@Override
									public void leftClick(String value) {
										confirmDialog.dismiss();
									}
								});
						confirmDialog.show();
					}
				});
			} else {
				saveAcceptance(content, isYesCount, isNoCount,
						isNotSelectCount, isDateSelect, quexiang,
						quexiangContent);
				finish();
			}
		}

		@JavascriptInterface
		public void toast(final String toast) {
			// Empty messages are ignored; others are shown on the UI thread.
			if (!StringUtils.isNullOrEmpty(toast)) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtils2.showToast(mContext, toast);
					}
				});
			}
		}

	}

	public class PageLoadClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// Type 2 starts its loading state from the request's onStart instead.
			if (type == 1) {
				loadStart();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadSuccess();

			if (type == 1) {
				// Type 1 refills the page from the last local save for this order and audit; with
				// no record and no earlier value, voucherDesc stays null and fillContent sends the
				// text null.
				acceptance = acceptanceManager.query(orderId, constructAuditId);
				if (acceptance != null) {
					voucherDesc = acceptance.getContent();
				}
			}
			// Called only after the page has finished loading, when its bindValue function can be
			// reached.
			fillContent(voucherDesc);
		}
	}

}
