/*
 * Shows a contract's HTML in a WebView and, outside scan mode, lets the user sign each keyword
 * placeholder and submit the signed data. loadContractData fetches the HTML. showContract then
 * either renders it read-only with JavaScript off, or calls initSignature to register one
 * signature object per keyword and exposes SignatureJsBridge so page script can open the signing
 * dialog for a keyword. Each finished signature is flattened onto white, base64-encoded and
 * spliced into contractHtml in place of its keyword, recorded in signedIds, and the page is
 * reloaded at the saved scroll position. submitStamp uploads only once every keyword is signed,
 * and finish releases the signature SDK.
 */
package com.solvivo.home.activity;

import Decoder.BASE64Encoder;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.org.bjca.anysign.android.R2.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.R2.api.SignRule;
import cn.org.bjca.anysign.android.R2.api.SignRule.KWRule.SigAlignMethod;
import cn.org.bjca.anysign.android.R2.api.SignatureAPI;
import cn.org.bjca.anysign.android.R2.api.SignatureObj;
import cn.org.bjca.anysign.android.R2.api.Signer;
import cn.org.bjca.anysign.android.R2.api.exceptions.ApiNotInitializedException;
import cn.org.bjca.anysign.android.R2.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R2.api.exceptions.ConfigNotFoundException;
import cn.org.bjca.anysign.android.R2.api.exceptions.DataFormErrorException;
import cn.org.bjca.anysign.android.R2.api.exceptions.DocumentNotSpecifiedException;
import cn.org.bjca.anysign.android.R2.api.exceptions.WrongContextIdException;

import com.solvivo.jc.AgentApp;
import com.solvivo.home.R;
import com.solvivo.jc.entity.ContractSign;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.CryptoKeyUtils;
import com.solvivo.home.utils.CipherUtils;
import com.solvivo.home.utils.FileUtils2;
import com.solvivo.home.utils.ImageUtils2;
import com.solvivo.home.widget.ConfirmDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 合同原文
 */
public class ContractSignActivity extends BaseActivity {

    @ViewInject(id = R.id.rl_root)
    private RelativeLayout rootLayout; // 根布局(暂时未用)

    @ViewInject(id = R.id.wv_content)
    private WebView webView;

    @ViewInject(id = R.id.ll_warn)
    private LinearLayout warnLayout; // 警示布局

    @ViewInject(id = R.id.pb)
    private ProgressBar progressBar; // 加载中

    /**
     * Shared progress dialog: the handler, the signature callback and the submit callbacks all
     * assign it. dismissLoading clears it only while it is showing.
     */
    private Dialog loadingDialog;

    /**
     * Created only by initSignature, so it stays null in scan mode and is reset to null by
     * releaseFailedSignature when setup fails.
     */
    private SignatureAPI signatureApi;

    private Bitmap signBitmap; // 签名

    private String signImagePath; // 签字的图片路径

    private ConfirmDialog confirmDialog; // 自定义弹框

    private Context context;

    /**
     * Saved by insertSignature just before the HTML is reloaded and reapplied in onPageFinished.
     * Both stay 0 until the first signature, so the first page load posts no scroll.
     */
    private int scrollX = 0;  // 加载合同滚动的位置
    private int scrollY = 0;  // 加载合同滚动的位置

    private String contractHtml = ""; // 合同源文内容

    private String orderId = ""; // 订单号

    private String contractId = ""; // 合同编号

    private final int signPictureId = 50; // 签字图片的id,默认为50

    /**
     * Filled in initSignature in list order with ids starting at 22. SignatureJsBridge looks
     * keywords up wrapped in '#', so keys arrive from the server already in that form. A repeated
     * keyword overwrites its earlier id, leaving the map smaller than the list.
     */
    private Map<String, Integer> keywordSignIds = new HashMap<>(); // 关键字，以及该关键字对应的要显示的图片的ID

    /**
     * Keyword to signature id, added by insertSignature. Signing the same keyword again overwrites
     * its entry, so the count only reaches keywordSignIds.size() once each keyword has been
     * signed.
     */
    private Map<String, Integer> signedIds = new HashMap<>(); // 已签字，用于验证是否全部签字

    private boolean hasSigned = false; // 是否已签字
    /**
     * Set from the "isScan" extra in initView, defaulting to true when the extra is missing, which
     * gives the read-only view.
     */
    private boolean isScanMode = false; // 是否在扫描流程中签约（通过扫描二维码进入的签约环节）

    /**
     * Both are set by saveUploadDataGram during submitStamp. The file, not the string, is what
     * gets posted.
     */
    private String uploadDataGram = ""; // 签字的数据包，用于后期上传
    private File uploadFile = null; // 签字的数据包，用于后期上传

    /**
     * Message 1 opens the "saving" progress dialog and stores it in loadingDialog, replacing any
     * earlier reference. Other message codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadingDialog = ToastUtils.showProgressDialog(context, "正在保存...");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.contract_browser);
        context = this;
        setLeft1("返回");
        setTitle("装修保合同");
        // initView must run before loadContractData because it reads orderId and contractId from
        // the intent, and the request sends them.
        initView();
        loadContractData();
        // After any signature has been inserted, the header back button asks for confirmation
        // instead of closing, matching onKeyDown.
        baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSigned) {
                    showExitDialog();
                } else {
                    finish();
                }
            }
        });
        // Relies on initView having already read isScanMode; scan mode gets no submit button.
        if (!isScanMode) {
            setRight1("提交");
            baseLayout.ll_header_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitStamp();
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        isScanMode = getIntent().getBooleanExtra("isScan", true);
        orderId = getIntent().getStringExtra("orderid");
        contractId = getIntent().getStringExtra("contractid");
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // 设置可以执行JavaScript
        settings.setDisplayZoomControls(false); // 不显示缩放按钮
        settings.setAllowFileAccess(true); // 设置可以访问文件
        // Waits 100 ms after the page finishes before scrolling back to the position saved in
        // insertSignature.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (scrollY > 0 || scrollX > 0) {
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.scrollTo(scrollX, scrollY);
                        }
                    }, 100);
                }
            }
        });
        // Hides the bar at 100 percent and shows it again as soon as a new load reports a lower
        // value, such as the reloads after a signature.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
        });
        // With LOAD_CACHE_ELSE_NETWORK the WebView prefers cached resources, even expired ones,
        // over the network.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    /**
     * 初始化签字控件
     */
    private void initSignature(final ContractSign cs) {
        try {
            signatureApi = new SignatureAPI(this, null, "YOUR_SIGN_CHANNEL_ID");
            // The template is the HTML already fetched by loadContractData, encoded as UTF-8.
            // showContract calls this only after contractHtml has been set.
            byte[] b = contractHtml.getBytes("UTF-8");
            signatureApi.setTemplate(11, b, orderId, contractId);

            // With a null or empty list no signature object is added. keywordSignIds then stays
            // empty, and submitStamp refuses to submit because signedIds can never hold more than
            // zero entries.
            if (cs.getSilist() != null && cs.getSilist().size() > 0) {
                int signCount = cs.getSilist().size();
                // Signature object ids start at 22 and increase by one per item, so three items
                // get ids 22, 23 and 24. The SDK reports these ids back as dataType.
                int signObject = 22;

                for (int i = 0; i < signCount; i++) {
                    ContractSign.signatureitem st = cs.getSilist().get(i);
                    SignRule rule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
                    // Overlap is kept as the default when the alignment code is outside 1 to 4.
                    SigAlignMethod sigAlignMethod = SigAlignMethod.overlap;
                    switch (st.getAlignmethod()) {
                        case 1:  // 覆盖关键字
                            sigAlignMethod = SigAlignMethod.overlap;
                            break;
                        case 2:  // BELOW:放置在关键字的正下方
                            sigAlignMethod = SigAlignMethod.below_keyword;
                            break;
                        case 3:  // RIGHT:放置在关键字的后面
                            sigAlignMethod = SigAlignMethod.to_right_of_keyword;
                            break;
                        case 4:  // 紧靠关键字的右下角对齐（贴边）
                            sigAlignMethod = SigAlignMethod.at_right_bottom_corner_of_keyword;
                            break;
                    }
                    rule.setKWRule(new SignRule.KWRule(st.getKeyword(), sigAlignMethod, 0, 0));
                    SignatureObj obj = new SignatureObj(signObject, rule, "签名框", -1, -1);
                    keywordSignIds.put(st.getKeyword(), signObject);
                    obj.single_height = 90;
                    obj.single_width = 120;
                    obj.nessesary = true;
                    obj.IsTSS = false;
                    obj.Signer = new Signer("test" + signObject, "test" + signObject);
                    signatureApi.addSignatureObj(obj);
                    signObject++;
                }

            }
            // Commits all objects before the listener is attached. Dialogs are only opened later,
            // from the JavaScript bridge.
            signatureApi.commit();
            signatureApi.setOnSignatureResultListener(new OnSignatureResultListener() {
                @Override
                public void onSignatureResult(final int dataType, final Bitmap signature) {
                    loadingDialog = ToastUtils.showProgressDialog(ContractSignActivity.this, "生成签字中");
                    new AsyncTask<Void, Void, Message>() {

                        @Override
                        protected Message doInBackground(Void... params) {
                            Message msg;
                            try {
                                // The stroke bitmap is drawn over a white canvas because
                                // bitmapToBase64 encodes JPEG, which has no alpha channel, so the
                                // background comes out white.
                                Bitmap bm = Bitmap.createBitmap(signature.getWidth(), signature.getHeight(), Bitmap.Config.ARGB_4444);
                                Canvas canvas = new Canvas(bm);
                                canvas.drawColor(Color.WHITE);
                                canvas.drawBitmap(signature, 0, 0, new Paint());
                                if (bm != null) {
                                    msg = new Message();
                                    msg.what = 0;
                                    msg.arg1 = dataType;
                                    msg.obj = bm;
                                } else {
                                    msg = new Message();
                                    msg.what = 1;
                                    msg.obj = "签字提交失败，请重新签字";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg = new Message();
                                // Code 2 carries no text, so onPostExecute only dismisses the
                                // dialog for it and shows no toast.
                                msg.what = 2;
                            }
                            return msg;
                        }

                        @Override
                        protected void onPostExecute(Message msg) {
                            if (msg != null) {
                                switch (msg.what) {
                                    case 0:
                                        Bitmap bitmap = (Bitmap) msg.obj;
                                        int resultDataType = msg.arg1;
                                        insertSignature(resultDataType, bitmap);
                                        break;
                                    case 1:
                                        ToastUtils.showToast(ContractSignActivity.this, msg.obj.toString());
                                        break;
                                }
                                // Runs for every returned message, so the "生成签字中" dialog closes
                                // after success and both failure codes.
                                dismissLoading();
                            }
                        }
                    }.execute();
                }

                @Override
                public void onDialogDismiss(int i) {

                }

                @Override
                public void onDialogCancel(int i) {
                }

                @Override
                public void onDataDeleted(int i, boolean b) {
                }

                @Override
                public void onBufferSaved(boolean b) {
                }
            });
        } catch (UnsupportedEncodingException e) {
            // Every setup failure goes through releaseFailedSignature. signatureApi is then null
            // when showContract builds the bridge, and tapping a keyword only shows a toast.
            releaseFailedSignature(e);
        } catch (WrongContextIdException e) {
            releaseFailedSignature(e);
        } catch (DataFormErrorException e) {
            releaseFailedSignature(e);
        } catch (RuntimeException e) {
            releaseFailedSignature(e);
        } catch (BadFormatException e) {
            releaseFailedSignature(e);
        }
    }

    /**
     * Finalizes the SDK and nulls the field so finish() does not finalize it a second time, then
     * tells the user to retry.
     */
    private void releaseFailedSignature(Exception e) {
        e.printStackTrace();
        if (signatureApi != null) {
            signatureApi.finalizeAPI();
            signatureApi = null;
        }
        ToastUtils.showToast(context, "签名初始化失败，请重试");
    }

    /**
     * 加载合同源文
     */
    private void loadContractData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("OrderID", orderId);
        map.put("ContractInfoID", contractId);
        // Requests the contract for the current order and contract ids. The response is handled in
        // handleResponse below.
        Map<String, String> url = buildRequestUrl("4.4.0", true, "GetContractData", map, true);
        httpClient.get(url, new AjaxCallBack() {

            @Override
            public void onSuccess(Object t) {
                handleResponse((String) t);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            // The contract is shown only when issuccess is 1. A parsed response with any other
            // value shows nothing and no message, and a parse failure shows a toast.
            public void handleResponse(String t) {
                super.onSuccess(t);
                if (t != null) {
                    ContractSign cs = JsonParser.parse(t, ContractSign.class);
                    if (cs != null) {
                        if (cs.getIssuccess() == 1) {
                            contractHtml = cs.getOuthtml();
                            // Drops one leading '?', so "?<html>..." becomes "<html>...". Only the
                            // first character is checked.
                            if (contractHtml.startsWith("?")) {
                                contractHtml = contractHtml.substring(1, contractHtml.length());
                            }
                            showContract(cs);
                        }
                    } else {
                        ToastUtils.showToast(context, "数据解析失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        }, true);
    }

    /**
     * 提交签章
     **/
    private void submitStamp() {
        // Submission needs every keyword signed. With three keywords and two signatures the sizes
        // are 2 and 3, so the toast is shown and nothing is sent.
        if (signedIds == null || signedIds.size() <= 0 || signedIds.size() != keywordSignIds.size()) {
            ToastUtils.showToast(context, "全部签字后才能提交哦~");
            return;
        }
        // Also writes the datagram to uploadFile. An empty result means the SDK call or the file
        // write threw.
        uploadDataGram = saveUploadDataGram();
        if (!StringUtils.isNullOrEmpty(uploadDataGram)) {
            // 上传到服务器
            AjaxParams params = new AjaxParams();
            HashMap<String, String> parameter = new HashMap<>();
            try {
                // The datagram file is attached as the multipart part "APIJson". If it cannot be
                // opened, the submit stops here with a toast.
                params.put("APIJson", uploadFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtils.showToast(context, "提交失败，请重新提交");
                return;
            }
            params.put("version", "v4.4");
            params.put("Sign", "123");
            params.put("output", "json");
            params.put("opersoufunid", AgentApp.getInstance().getUserInfo2().soufunid);
            parameter.put("ContractID", contractId);
            parameter.put("OrderID", orderId);
            parameter.put("Wono", orderId);
            // parameter is built just above with three entries, so this always yields their JSON
            // and never "{}".
            String jsonPara = parameter != null && parameter.size() > 0 ? StringUtils.toJson(parameter) : "{}";
            params.put("parameter", jsonPara);
            params.put("method", "MakeStamp");
            String msgName = "";
            try {
                // The method name is URL-encoded, encrypted with the key from CryptoKeyUtils and
                // then encoded by CipherUtils. If any step throws, an empty messagename is sent.
                msgName = CipherUtils.encode(CipherUtils.encrypt(URLEncoder.encode("POSTHandler_MakeStamp", "UTF-8"), CryptoKeyUtils.getKey()));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("messagename", msgName);
            // OperType is "1" only when the user's knowcurrent equals 5, and "0" otherwise.
            params.put("OperType", AgentApp.getInstance().getUserInfo2().knowcurrent == 5 ? "1" : "0");
            // The client charset is switched to GB2312 for this post and set back to utf-8 right
            // after the post call returns, so later requests use utf-8.
            httpClient.configCharset("GB2312");
            // The base address comes from the "solvivo.server" system property when set, otherwise
            // from the test or live default chosen by UtilsLog.isTest.
            httpClient.post(UtilsLog.isTest ? System.getProperty("solvivo.server", "https://stamp-test.example") + "/POSTHandler.ashx" : System.getProperty("solvivo.server", "https://stamp.example") + "/POSTHandler.ashx", params, new AjaxCallBack() {

                @Override
                public void onSuccess(Object t) {
                    handleResponse((String) t);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Non-cancelable, so the user cannot leave the dialog while the upload is in
                    // flight. Both handleResponse and onFailure dismiss it.
                    loadingDialog = ToastUtils.showProgressDialog(context, "正在保存...");
                    loadingDialog.setCancelable(false);
                }

                public void handleResponse(String t) {
                    super.onSuccess(t);
                    loadingDialog.dismiss();
                    if (t != null) {
                        RequestResult rr = JsonParser.parse(t, RequestResult.class);
                        if (rr != null) {
                            // On issuccess "1" the activity returns result code 633 and closes.
                            // Otherwise the server's errormessage is shown, or "请求失败" when it is
                            // empty.
                            if(rr.issuccess.equals("1")){
                                ToastUtils.showToast(context, "提交过程需15秒左右，请稍候查看~");
                                setResult(633);
                                finish();
                            }else{
                                ToastUtils.showToast(context, !StringUtils.isNullOrEmpty(rr.errormessage) ? rr.errormessage : "请求失败");
                            }
                        } else {
                            ToastUtils.showToast(context, "提交失败，请重新提交");
                        }
                    } else {
                        ToastUtils.showToast(context, "提交失败，请重新提交");
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    loadingDialog.dismiss();
                    ToastUtils.showToast(context, "网络连接失败请检查网络设置后重试");
                }
            });
            httpClient.configCharset("utf-8");
        } else {
            ToastUtils.showToast(context, "提交失败，请重新提交");
        }
    }

    /**
     * 显示合同
     */
    private void showContract(ContractSign cs) {
        // JavaScript is turned off before loading, so page script cannot reach a bridge, and no
        // signature SDK is created in this mode.
        if (isScanMode) { // 扫码方式不要提交和签约
            warnLayout.setVisibility(View.VISIBLE);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(false); // 禁止执行JavaScript
            webView.loadDataWithBaseURL(null, contractHtml, "text/html", "UTF-8", null);
        } else {  // 有权限签约的，由APP直接进入的方式
            initSignature(cs);
            warnLayout.setVisibility(View.GONE);
            // The bridge keeps the signatureApi reference as it stands right after initSignature
            // (null if setup failed) and the same keywordSignIds map instance.
            webView.addJavascriptInterface(new SignatureJsBridge(this, signatureApi, keywordSignIds), "androidsignature"); // 与html进行交互的地方，一定要在loaddata前
            webView.loadDataWithBaseURL(null, contractHtml, "text/html", "UTF-8", null);
        }
    }

    /**
     * 已签字返回的提示
     */
    private void showExitDialog() {
        // The left button (确定) abandons signing and closes the activity. The right button (取消)
        // only closes the dialog.
        confirmDialog = new ConfirmDialog(this, "提示", "是否放弃本次签约", "确定", "取消", new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void rightClick() {
                confirmDialog.dismiss();
            }

            @Override
            public void leftClick(String content) {
                confirmDialog.dismiss();
                finish();
            }
        });
        confirmDialog.show();
    }

    /**
     * 增加返回时的处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a signature exists, the back key is consumed (returns true) and the confirmation
        // dialog decides whether to finish.
        boolean isExist = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && hasSigned) {
            showExitDialog();
        } else {
            isExist = super.onKeyDown(keyCode, event);
        }
        return isExist;
    }

    /**
     * 创建签字文件
     */
    private File createSignImageFile() throws IOException {
        // Create an image file name
        String fileName = System.currentTimeMillis() + orderId + contractId + ".png";
        // The current time in milliseconds leads the name, so repeated calls for the same order
        // and contract get different files.
        return FileUtils2.createFile("/App_home/cache/sign_pic", fileName, false);
    }

    /**
     * 插入签名图片（合同里）
     *
     * @param dataType 签名的ID
     * @param signature 签字图片
     */
    private void insertSignature(int dataType, Bitmap signature) {
        // The signature is encoded as JPEG base64 and looked up by its object id. For example, id
        // 23 returns the keyword registered second in initSignature.
        String imageUrl = bitmapToBase64(signature);
        // 根据签名的ID查找对应的关键字
        String key = findKeyByValue(keywordSignIds, dataType);
        // 替换成sign在html中显示
        String imageUrlFormat = "<img width=\"200\" height=\"60\" src = \" data:image/png;base64," + imageUrl + "\">";

        // Replaces every occurrence of the keyword with the image tag. It then deletes every
        // "display:none" in the whole document, which makes all elements hidden that way visible.
        contractHtml = contractHtml.replace(key, imageUrlFormat);
        contractHtml = contractHtml.replace("display:none", "");

        // Recording the keyword here is what lets submitStamp's size check pass once all keywords
        // are signed.
        signedIds.put(key, dataType);
        // 记录滚动的位置
        scrollX = webView.getScrollX();
        scrollY = webView.getScrollY();
        webView.loadDataWithBaseURL(null, contractHtml, "text/html", "UTF-8", null);
        // A second reload runs 200 ms after loading the edited HTML.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        }, 200);
        // From here on, both back paths ask for confirmation before leaving.
        hasSigned = true; // 标记已签字
    }

    /**
     * Bitmap to base64
     */
    public String bitmapToBase64(Bitmap bitmap) {
        byte[] bitmapBytes = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                bitmapBytes = baos.toByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BASE64Encoder encoder = new BASE64Encoder();
        return encoder.encode(bitmapBytes);
    }

    /**
     * Returns the first key whose value equals value, or null when none does. The Integer is
     * unboxed for the comparison because value is an int, so it compares numbers rather than
     * object identity.
     */
    public String findKeyByValue(Map<String, Integer> mapData, int value) {
        Set<Map.Entry<String, Integer>> set = mapData.entrySet();
        Iterator<Map.Entry<String, Integer>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Only a dialog that is still showing is dismissed and dropped. A reference to an
     * already-closed dialog is kept.
     */
    private void dismissLoading () {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 保存签字的图片
     */
    private void saveSignedImage() {
        // The name ends in the current milliseconds, so the existence check below normally passes
        // and the file is written.
        String imgName = orderId + contractId + System.currentTimeMillis() + ".jpg";
        String imgPath = Environment.getExternalStorageDirectory() + "/App_home/cache/sign_pic" + File.separator + imgName;
        File file = new File(imgPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file); // 文件输出流
                // 压缩成Jpeg存入文件
                signBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 把保存压缩过的图片
            Bitmap bitmapNew = ImageUtils2.loadBitmap(this, file.getAbsolutePath());
            File fileNew = new File(signImagePath);
            String fileName = fileNew.getName().replace(".jpg", "_small.jpg");
            File fileTemp = null;
            try {
                fileTemp = FileUtils2.createCacheFile(null, fileName, true);
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            String fileTempPath = fileTemp.getAbsolutePath();
            ImageUtils2.saveBitmap(bitmapNew, fileTempPath, Bitmap.CompressFormat.JPEG, 60);
            File filePack = new File(fileTempPath);
            InputStream is;
            try {
                is = new FileInputStream(filePack);
                // For a local file, available() is used as the whole length, so a single read
                // fills the buffer. Those bytes are then handed to the SDK under signPictureId.
                byte[] bytes = new byte[is.available()];
                is.read(bytes);
                if (is != null) {
                    is.close();
                    signatureApi.setData(signPictureId, bytes);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (WrongContextIdException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存签字的datagram包
     */
    private String saveUploadDataGram() {
        // Any exception, from the SDK call, the encoding or the file write, makes the result
        // empty, which submitStamp reports as a failed submission.
        String result = "";
        try {
            result = (String) signatureApi.getUploadDataGram();
            byte[] content = result.getBytes("UTF-8");
            // The datagram is written as UTF-8 to a file named after the order id, which
            // submitStamp then attaches to the upload.
            uploadFile = FileUtils2.writeToFile(content, null, orderId + ".txt");
        } catch (Exception e2) {
            e2.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * 针对关键字方式签字的：js与android的交互
     */
    public class SignatureJsBridge {

        private SignatureAPI signatureAPI;
        private Context context;
        private Map<String, Integer> keywordSignIds;

        public SignatureJsBridge(Context context, SignatureAPI signatureAPI, Map<String, Integer> keywordSignIds) {
            this.signatureAPI = signatureAPI;
            this.context = context;
            this.keywordSignIds = keywordSignIds;
        }

        /**
         * Called from page script on a WebView thread. It only opens the SDK dialog, and the
         * result comes back through onSignatureResult.
         */
        @JavascriptInterface
        public void executeSignature(String keyword) {
            // Page script passes the bare keyword. For example, "partyA" becomes "#partyA#", which
            // must match a keywordSignIds key exactly.
            keyword = "#" + keyword + "#";
            if (signatureAPI != null) {
                // A keyword with no registered signature object is ignored without any message.
                Integer signObj = keywordSignIds.get(keyword);
                if (signObj != null) {
                    try {
                        signatureAPI.showInputDialog(signObj);
                    } catch (ConfigNotFoundException e) {
                        e.printStackTrace();
                    } catch (BadFormatException e) {
                        e.printStackTrace();
                    } catch (ApiNotInitializedException e) {
                        e.printStackTrace();
                    } catch (WrongContextIdException e) {
                        e.printStackTrace();
                    } catch (DocumentNotSpecifiedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtils.showToast(context, "签名初始化失败，请重试");
            }
        }
    }

    /**
     * 退出前释放签名控件
     */
    @Override
    public void finish() {
        // The SDK is finalized on every exit path, including the confirmed-exit dialog and the
        // successful submit. After a setup failure the field is already null.
        if (signatureApi != null) {
            signatureApi.finalizeAPI();
        }
        super.finish();
    }
}
