/*
 * Shows a contract preview in a WebView. onCreate configures the web view, reading the order id
 * from the launching intent, and then calls loadPreview. loadPreview looks up the cached contract
 * detail for that order, sends its fields as parameters of a GET request, and renders the HTML
 * page from the response. A network failure, an empty body or an unparsable body shows a retry
 * view that runs loadPreview again from the start.
 */
package com.solvivo.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solvivo.home.R;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.SignContractDetail;
import com.solvivo.jc.utils.LocalStore;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.CacheManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class PreviewZxbActivity extends BaseActivity {

	private Context context;
	private SignContractDetail contractDetail;

	private String orderId;

	@ViewInject(id = R.id.wv_content)
	private WebView webView;
	/**
	 * Starts empty and is replaced only after a response with issuccess "1", once any leading '?'
	 * is removed.
	 */
	private String pageHtml = "";
	@ViewInject(id = R.id.rl_root)
	private RelativeLayout rootLayout;
	@ViewInject(id = R.id.pb)
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.previewzxb);
		context = this;
		setHeaderTitle("装修保合同");
		setLeft1("返回");
		// initWebView sets orderId, so it must run before loadPreview, which uses that id as the
		// cache key and as the OrderId parameter.
		initWebView();
		loadPreview();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		orderId = getIntent().getStringExtra("orderid");

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDisplayZoomControls(false);
		settings.setAllowFileAccess(true);
		// Cached resources are used whenever present, even if stale, and the network is used only
		// when nothing is cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar hides at 100. Any lower value shows it again if hidden, so a later page
				// load brings it back.
				if (newProgress == 100)
					progressBar.setVisibility(View.GONE);
				else {
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
		});
	}

	private void loadHtml() {
		// The encoding argument is null, so the charset is given inside the MIME type string
		// instead.
		webView.loadData(pageHtml, "text/html; charset=UTF-8", null);
	}

	private void loadPreview() {
		CacheManager cacheManager = CacheManager.get(context,
				"ZXBao");
		// Reads the contract detail cached under this order id; with none in either store there is
		// nothing to preview and the screen closes.
		contractDetail = (SignContractDetail) cacheManager.getAsObject(orderId);
		if (contractDetail == null) {
			// J's ZXBCheckActivity (the one H's order hub reaches) keeps the contract in J's LocalStore.
			contractDetail = (SignContractDetail) LocalStore.getInstance(context).loadObject(orderId);
		}
		if (contractDetail == null) {
			ToastUtils.showToast(context, "未找到合同信息，请重新填写");
			finish();
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OrderId", orderId);
		params.put("YzTrueName", contractDetail.yztruename);
		params.put("YzIdentityNumber", contractDetail.yzidentitynumber);
		params.put("EstateId", contractDetail.estateId);
		params.put("EstateName", contractDetail.estateName);
		params.put("StartTime", contractDetail.starttime);
		params.put("CompleteTime", contractDetail.completetime);
		params.put("ContractType", contractDetail.contracttype);
		params.put("OrderAmount", contractDetail.orderamount);
		params.put("TrusteeshipType", contractDetail.trusteeshiptype);
		params.put("TrusteeshipAmount", contractDetail.trusteeshipamount);
		params.put("ContractImages", contractDetail.contractimages);
		AjaxCallBack<String> callback = new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				loadStart();
			}

			@Override
			public void onSuccess(String t) {
				handleResponse(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				loadFailure(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A retry repeats the whole lookup, so if the cached contract is gone by
						// then, the screen closes instead of retrying the request.
						loadPreview();
					}
				});
				ToastUtils.showToast(context,
						"网络连接失败请检查网络设置后重试");
			}

			public void handleResponse(String t) {
				// The overridden onSuccess does not call super, so the base handler is called
				// here.
				super.onSuccess(t);
				loadSuccess();
				RequestResult rr = null;
				if (t != null) {
					rr = JsonParser.parseJson(t, RequestResult.class);
					if (rr != null) {
						// Only "1" counts as success. Any other value shows the server's
						// errormessage, or a generic text when it is empty, with no retry view.
						if (rr.issuccess.equals("1")) {
							pageHtml = rr.PageHtml;
							// The returned HTML may start with a stray '?'
							if (pageHtml.startsWith("?"))
								pageHtml = pageHtml.substring(1,
										pageHtml.length());
							loadHtml();
						} else {
							ToastUtils.showToast(context,
									!StringUtils.isNullOrEmpty(rr.errormessage) ? rr.errormessage
											: "请求失败");
						}
						// Both parsed outcomes return here, so only a null body or a failed parse
						// reaches the retry view below.
						return;
					}
				}
				loadFailure(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadPreview();
					}
				});
				ToastUtils.showToast(context,
						"预览失败，请再次尝试");
			}
		};
		// The method name and the parameter map are combined into the request description, which
		// is then sent with the callback above.
		Map<String, String> url = buildRequestUrl("4.4.0", false, "ZhuangXiuBaoPage",
				params, true);
		httpClient.get(url, callback, true);
	}

}
