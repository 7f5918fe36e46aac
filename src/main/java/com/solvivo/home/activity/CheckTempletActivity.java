/*
 * Shows an HTML voucher template from the app's bundled assets in a WebView and passes values
 * between the page and native code. With type 1 the template path comes from the intent, and the
 * page is filled from any locally stored acceptance record for the order and audit id. Saving asks
 * the page for its values with getTagKeyValue; the page answers through the bridge's save method,
 * which writes a new record to the local database and closes the screen. With type 2 the template
 * path and description are fetched from the ConstructToConfirm request and bound with mode 0;
 * agreeing sends ConstructConfirm and closes the screen on success. Any other type loads nothing.
 */
package com.solvivo.home.activity;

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

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.jc.db.Acceptance;
import com.solvivo.jc.entity.ConstuctItem;
import com.solvivo.jc.entity.ConstructToConfirm;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.manager.AcceptanceDBManager;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.ConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

public class CheckTempletActivity extends BaseActivity {
    private WebView webView;
    private String templateUrl;
    private String templateAssetUrl;
    private String voucherName;
    private String voucherDesc;
    /**
     * initView overwrites this with the intent extra, which defaults to 0; with 0 neither branch
     * loads a page.
     */
    private int type = 1;   // 1代表验收凭证
    private String solvivoId;
    private int constructAuditId;
    private String orderId;
    private String confirmId;
    private ConfirmDialog dialog;
    /**
     * Set to true only by showUnsavedDialog, so a save started from the back-button prompt
     * bypasses the unfilled-items question; nothing resets it.
     */
    private boolean skipUnfilledCheck = false;
    /**
     * Passed as the first argument to the page's bindValue: 1 for the acceptance voucher and 0 for
     * the confirmation view.
     */
    private int bindMode = 0;
    /**
     * Passed as the second argument to bindValue; it comes from the intent for type 1 and stays 0
     * for type 2.
     */
    private int qualifiedNum = 0;
    private AcceptanceDBManager acceptanceManager;
    /**
     * Holds the record read when the page finishes loading, or the one just built by
     * saveAcceptance.
     */
    private Acceptance acceptance;
    private Dialog loadingDialog;
    private ConstuctItem constructItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.checktemplet);
        setLeft1("返回");
        initView();
    }

    protected void initView() {
        acceptanceManager = new AcceptanceDBManager(this);
        webView = ((WebView) findViewById(R.id.webView));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new TemplateWebViewClient());
        // Page scripts reach WebJsInterface under the name "android", so they can call
        // android.save(...) and android.toast(...).
        webView.addJavascriptInterface(new WebJsInterface(this), "android");

        // The click listeners below read type when they are clicked, so they follow this value.
        type = getIntent().getIntExtra("type", 0);
        solvivoId = AgentApp.getInstance().getUserInfo().soufunid;
        constructAuditId = getIntent().getIntExtra("Constructauditid", 0);
        orderId = getIntent().getStringExtra("orderId");

        if (type == 1) {
            voucherName = getIntent().getStringExtra("VoucherName");
            templateUrl = getIntent().getStringExtra("TemplateUrl");
            qualifiedNum = getIntent().getIntExtra("QualifiedNum", 0);
            setHeaderTitle(voucherName);
            setRight1("保存");
            bindMode = 1;
            // TemplateUrl is taken as a path relative to the bundled asset folder.
            templateAssetUrl = "file:///android_asset/www/4.3.0-android/" + templateUrl;
            webView.loadUrl(templateAssetUrl);
        } else if (type == 2) {
            bindMode = 0;
            constructItem = (ConstuctItem) getIntent().getSerializableExtra("ConstuctItem");
            // The item's OrderID wins when it is non-empty; otherwise the intent's orderId is
            // kept. The ConstuctItem extra must be present for this branch to run.
            orderId = !StringUtils.isNullOrEmpty(constructItem.OrderID) ? constructItem.OrderID : orderId;
            confirmId = constructItem.ID;
            voucherName = constructItem.VoucherName;
            setHeaderTitle(voucherName);
            // The agree button is offered only when IsConfirm is 0; for any other value the right
            // header is hidden, so no confirmation can be sent.
            if (constructItem.IsConfirm == 0) {
                setRight1("同意");
            } else {
                baseLayout.ll_header_right.setVisibility(View.GONE);
            }
            loadConfirmTemplate();
        }

        // For type 1, back first offers to save; for other types it closes at once.
        baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    showUnsavedDialog();
                } else {
                    finish();
                }
            }
        });

        // For type 1 the values come back asynchronously through the bridge's save method, not
        // from this call.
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

    public class TemplateWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (type == 1) {
                // For type 2 the loading state is already started by the network request's
                // onStart, so it is started here only for type 1.
                loadStart();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadSuccess();
            if (type == 1) {
                // When no record exists for orderId and constructAuditId, voucherDesc stays null
                // and fillTemplate passes the text null to the page. For type 2, voucherDesc was
                // set from the server response before the page loaded.
                acceptance = acceptanceManager.query(orderId, constructAuditId);
                if (acceptance != null) {
                    voucherDesc = acceptance.getContent();
                }
            }
            // This runs after every finished page load, so bindValue must be defined by the
            // template once it has loaded.
            fillTemplate(voucherDesc);
        }
    }

    /**
     * Backslashes are doubled first so that the escapes added afterwards are not doubled again.
     * For example, a'b followed by a newline and c becomes a\'b\nc, which the page reads back as
     * the original text.
     */
    public void fillTemplate(String voucherDesc) {
        // 转义后再放入单引号包裹的 JS 字符串
        String escaped = voucherDesc == null ? null : voucherDesc.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        webView.loadUrl("javascript:bindValue('" + bindMode + "','" + qualifiedNum + "','" + escaped + "')");
    }

    public void requestTagValues() {
        // Nothing is returned here; the page's result arrives only through WebJsInterface.save.
        webView.loadUrl("javascript:getTagKeyValue()");
    }

    public class WebJsInterface {
        private Context context;

        public WebJsInterface(final Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void toast(final String msg) {
            if (!StringUtils.isNullOrEmpty(msg)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Uses the activity's mContext, not the context stored in the bridge.
                        ToastUtils.showToast(mContext, msg);
                    }
                });
            }
        }

        @JavascriptInterface
        public void save(final String content, final int isYesCount, final int isNoCount,
                         final int isNotSelectCount, final int isDateSelect, final int quexiang,
                         final String quexiangContent) {
            // For example, if isNotSelectCount is 2 after the Save button, the prompt appears; the
            // same count after the unsaved-changes prompt saves directly.
            if (isNotSelectCount != 0 && !skipUnfilledCheck) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dialog = new ConfirmDialog(context, "", "您还有未填项，确认保存吗？", "继续填写", "保存", new ConfirmDialog.ConfirmDialogListener() {

                            @Override
                            public void rightClick() {
                                dialog.dismiss();
                                // "保存" stores the values and closes the screen; "继续填写" only
                                // dismisses the dialog and leaves the page open for editing.
                                saveAcceptance(content, isYesCount, isNoCount, isNotSelectCount, isDateSelect, quexiang, quexiangContent);
                                finish();
                            }

                            @Override
                            public void leftClick(String operate) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            } else {
                // With no unfilled items, or once the unfilled check is skipped, the record is
                // written and the screen closed straight from the bridge call.
                saveAcceptance(content, isYesCount, isNoCount, isNotSelectCount, isDateSelect, quexiang, quexiangContent);
                finish();
            }
        }
    }

    public void showConfirmDialog() {
        // The shared dialog field is replaced by each new dialog, and the listeners dismiss
        // whichever one it holds.
        dialog = new ConfirmDialog(mContext, "", "您确认已经同意" + voucherName + "中的所有项目？", "取消", "确认同意", new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void rightClick() {
                dialog.dismiss();
                submitConfirm();
            }

            @Override
            public void leftClick(String action) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds a new Acceptance on every call and hands it to the database manager's insert.
     */
    public void saveAcceptance(String content, int isYesCount, int isNoCount, int isNotSelectCount,
                               int isDateSelect, int quexiang, String quexiangContent) {
        acceptance = new Acceptance();
        acceptance.setSoufunid(solvivoId);
        acceptance.setOrderid(orderId);
        acceptance.setConstructauditid(constructAuditId);
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String currentdate = sdf.format(date);
        // Appends the accepter and the time in yyyy-MM-dd HH:mm format as "|Accepter@" and
        // "|AcceptTime@" segments. The name is ebs_realname when it is non-empty, otherwise
        // soufunname.
        acceptance.setContent(content + "|Accepter@" + (!StringUtils.isNullOrEmpty(mApp.getUserInfo().ebs_realname) ? mApp.getUserInfo().ebs_realname : mApp.getUserInfo().soufunname) + "|AcceptTime@" + currentdate);
        acceptance.setIsYesCount(isYesCount);
        acceptance.setIsNoCount(isNoCount);
        acceptance.setIsNotSelectCount(isNotSelectCount);
        acceptance.setIsDateSelect(isDateSelect);
        acceptance.setQuexiang(quexiang);
        acceptance.setQuexiangContent(quexiangContent);
        // This stored content is what the page load reads back with getContent, so the appended
        // segments are passed to bindValue the next time the page opens.
        acceptanceManager.insert(acceptance);
    }

    public void showUnsavedDialog() {
        dialog = new ConfirmDialog(mContext, "", "您还未保存，要保存吗？", "不保存", "保存", new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void rightClick() {
                dialog.dismiss();
                // The screen stays open until the page answers; the save callback then stores the
                // values and closes it.
                skipUnfilledCheck = true;
                requestTagValues();
            }

            @Override
            public void leftClick(String action) {
                dialog.dismiss();
                // Choosing not to save closes the screen without touching the database, so edits
                // made on the page are dropped.
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Sends OrderId and ConfirmID. On success it stores the description and loads the template;
     * the page load then triggers fillTemplate. Any other outcome shows a reload option.
     */
    private void loadConfirmTemplate() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("OrderId", orderId);
        map.put("ConfirmID", confirmId);
        httpClient.get(buildRequestUrl("4.3.0", false, "ConstructToConfirm", map, true),
                new AjaxCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadStart();
                    }

                    @Override
                    public void onSuccess(String t) {
                        handleSuccess(t);
                    }

                    // onSuccess delegates here, and super.onSuccess is called from inside this
                    // method.
                    public void handleSuccess(String t) {
                        super.onSuccess(t);
                        if (t != null) {
                            ConstructToConfirm ctc = JsonParser.parseJson(t,
                                    ConstructToConfirm.class);
                            if (ctc != null) {
                                // Any issuccess other than 1 shows the server's error message and
                                // offers a reload.
                                if (ctc.issuccess == 1) {
                                    voucherDesc = ctc.voucherdesc;
                                    templateAssetUrl = "file:///android_asset/www/4.3.0-android/" + ctc.templateurl;
                                    // voucherDesc is assigned before loadUrl so that
                                    // onPageFinished can bind it.
                                    webView.loadUrl(templateAssetUrl);
                                } else {
                                    ToastUtils.showToast(mContext, ctc.errormessage);
                                    showReloadButton();
                                }
                            } else {
                                showReloadButton();
                            }
                        } else {
                            showReloadButton();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        showReloadButton();
                    }
                }, true);
    }

    /**
     * The failure view's click handler repeats the whole ConstructToConfirm request.
     */
    private void showReloadButton() {
        loadFailure(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadConfirmTemplate();
            }
        });
    }

    /**
     * Sends the same OrderId and ConfirmID to ConstructConfirm to record the user's agreement.
     */
    private void submitConfirm() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("OrderId", orderId);
        map.put("ConfirmID", confirmId);
        httpClient.get(buildRequestUrl("4.3.0", false, "ConstructConfirm", map, true),
                new AjaxCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Both the success and failure paths dismiss this dialog, so they rely on
                        // onStart having created it.
                        loadingDialog = ToastUtils.showLoadingDialog(mContext, "正在提交...");
                    }

                    @Override
                    public void onSuccess(String t) {
                        handleSuccess(t);
                    }

                    public void handleSuccess(String t) {
                        super.onSuccess(t);
                        loadingDialog.dismiss();
                        if (t != null) {
                            RequestResult rr = JsonParser.parseJson(t, RequestResult.class);
                            if (rr != null) {
                                // Here issuccess is compared as the string "1", while
                                // ConstructToConfirm checks it as a number. On failure the screen
                                // stays open, so the agree button can be pressed again.
                                if (rr.issuccess.equals("1")) {
                                    finish();
                                } else {
                                    ToastUtils.showToast(mContext, rr.errormessage);
                                }
                            } else {
                                ToastUtils.showToast(mContext, "提交失败，请重试");
                            }
                        } else {
                            ToastUtils.showToast(mContext, "提交失败，请重试");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        loadingDialog.dismiss();
                        ToastUtils.showToast(mContext, "提交失败，请重试");
                    }
                }, true);
    }
}
