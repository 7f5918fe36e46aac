/*
 * Runs a login screen and a launcher for a separate companion app. Clicking login checks both
 * fields, then LoginAsyncTask posts the credentials through AgentApi off the main thread, parses
 * the XML reply into UserInfo and a power list, and routes by account type: disabled, identity
 * selection, or full login into MainActivity. The companion-app icon starts the app's launcher
 * activity when it is installed and otherwise opens a download page. A separate download path
 * streams an APK into private file storage on a worker thread, reports progress to a Handler
 * through the DOWNLOAD* codes, and stops when the progress dialog's cancel listener sets the
 * shared static isStop flag.
 */
package com.solvivo.home.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.entity.ParentPowers;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.PowersDBManager;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.service.ChatService;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.solvivo.home.utils.PowersUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.UtilsVar;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.SolvivoDialog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoginOldActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_username;
    private EditText et_password;
    private TextView tv_phone;
    private TextView tv_new_account;
    private TextView tv_mobile_login;
    private TextView tv_prompt;
    private Button btn_login;
    private ImageView iv_phone;
    private ImageView iv_solvivo_home_icon;
    private LinearLayout ll_username;
    private LinearLayout ll_password;
    /**
     * Replaced by a new task on every valid login click; only the most recent task is referenced.
     */
    private LoginAsyncTask mAsyncTask;
    private static final String TAG = "LoginActivity";

    /**
     * 有关联网使用的变量
     */
    public final static int DOWNLOADING = 0;
    /**
     * Message.what codes sent by downLoadWithHandlerFromUrl: DOWNLOADING once per written chunk
     * with a "len" percentage in its bundle, then one of DOWNLOADINTERRUPT, DOWNLOADOVER or
     * DOWNLOADERROR to end the transfer.
     */
    public final static int DOWNLOADINTERRUPT = 1;
    public final static int DOWNLOADOVER = 2;
    public final static int DOWNLOADERROR = 3;
    /**
     * Static and volatile because the UI thread writes it (set false before the download thread
     * starts, true on dialog cancel) while the worker thread reads it after every chunk; its
     * initial true means no download is running.
     */
    private static volatile boolean isStop = true;
    /**
     * Built by IntentUtils.getDownLoadHandler for each download and handed to the worker thread,
     * which posts progress and the final status to it.
     */
    private Handler mHandler;
    private SolvivoDialog.Builder builder;
    private SolvivoDialog mDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToolsDatabaseManager dbManager = new ToolsDatabaseManager(this, null);
        dbManager.IsFirstLogin();

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login2);

        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_new_account = (TextView) findViewById(R.id.tv_new_account);
        tv_mobile_login = (TextView) findViewById(R.id.tv_mobile_login);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);

        btn_login = (Button) findViewById(R.id.btn_login);
        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        iv_solvivo_home_icon = (ImageView)findViewById(R.id.iv_solvivo_home_icon);

        ll_username = (LinearLayout) findViewById(R.id.ll_login_input_up);
        ll_password = (LinearLayout) findViewById(R.id.ll_login_input_down);

        // Only the saved login name is restored; the password field is always left empty, so the
        // user must type it again.
        String[] loginInfo = { mApp.getSettingManager().getLoginInfo() };
        et_username.setText(loginInfo[0]);
        et_password.setText("");
        // Places the cursor after the prefilled name so typing appends to it.
        Selection.setSelection(et_username.getText(), et_username.length());
        setListeners();
        // 统计页面访问
        Analytics.AnalyticsTracker.trackPage(UtilsLog.APPNAME + "-" + UtilsLog.version + "-登录页");
    }

    private void setListeners() {
        btn_login.setOnClickListener(this);
        iv_phone.setOnClickListener(this);
        ll_username.setOnClickListener(this);
        ll_password.setOnClickListener(this);
        iv_solvivo_home_icon.setOnClickListener(this);
        tv_new_account.setOnClickListener(this);
        tv_mobile_login.setOnClickListener(this);
    }
    /** 设置TextView超链接及下划线 */
    private void setTextViewSuperLink(TextView tv, String tv_value, String url) {
        SpannableString sp = new SpannableString(tv_value);
        sp.setSpan(new URLSpan(url), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new NoLineClickSpan(Color.WHITE), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sp);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** 自定义带下划线的颜色Span */
    private class NoLineClickSpan extends ForegroundColorSpan {
        int color;

        public NoLineClickSpan(int color) {
            super(color);
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
            ds.setColor(color);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_phone:
                Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-登录", "点击", "拨打客服电话");
                // The support number is split at the character "转", which separates the main
                // number from an extension, and the two parts are rejoined with a comma, which
                // dialers treat as a pause; for example "4001234转56" becomes "4001234,56".
                String firstNumber = tv_phone.getText().toString().split("转")[0];
                String secondNumber = tv_phone.getText().toString().split("转")[1];
                IntentUtils.dialPhone(this, firstNumber + "," + secondNumber);
                break;
            case R.id.btn_login:
                Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-登录", "点击", "登录");
                loginAuthentication();
                break;
            // Both this item and tv_new_account open RegistActivity; only the "from" extra
            // ("login" or "register") tells that screen which flow it came from.
            case R.id.tv_mobile_login:
                Intent intent1 = new Intent(LoginOldActivity.this, RegistActivity.class);
                intent1.putExtra("from", "login");
                startActivity(intent1);
                break;
            case R.id.tv_new_account:
                Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-登录", "点击", "注册新账号");
                Intent intent = new Intent(LoginOldActivity.this, RegistActivity.class);
                intent.putExtra("from", "register");
                startActivity(intent);
                break;
            case R.id.iv_solvivo_home_icon:
                Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-登陆", "点击", "搜房家");
                startSolvivoHome();
                break;
        }
    }

    /**
     * The username is checked first, so an empty username hides any password message. Only when
     * both fields are non-empty is the prompt hidden and a new LoginAsyncTask started.
     */
    private void loginAuthentication() {
        if (StringUtils.isNullOrEmpty(et_username.getText().toString())) {
            tv_prompt.setText("用户名不能为空");
            tv_prompt.setVisibility(View.VISIBLE);
        } else if (!StringUtils.isNullOrEmpty(et_username.getText().toString()) && StringUtils.isNullOrEmpty(et_password.getText().toString())) {
            tv_prompt.setText("密码不能为空");
            tv_prompt.setVisibility(View.VISIBLE);
        } else {
            tv_prompt.setVisibility(View.INVISIBLE);
            mAsyncTask = new LoginAsyncTask();
            mAsyncTask.execute();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the companion package is missing, which
     * leads to the download page. When the package exists, its launcher activities are queried and
     * the first match is started by explicit component. When it has none, the same download page
     * opens. The page base comes from the "solvivo.server" system property, with a built-in
     * fallback.
     */
    private void startSolvivoHome() {
        String solvivoHomePackageName = "com.solvivo_home";
        try{
            PackageInfo pi = getPackageManager().getPackageInfo(solvivoHomePackageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, 0);
            ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
            if (ri != null ) {
                String packageName1 = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent intent2 = new Intent(Intent.ACTION_MAIN);
                intent2.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packageName1, className);
                intent2.setComponent(cn);
                startActivity(intent2);
            } else {
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("solvivo.server", "http://app-download.example") + "/wap/appdownload/download_home.html"));
                startActivity(intent2);
            }

        } catch (PackageManager.NameNotFoundException e) {
            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("solvivo.server", "http://app-download.example") + "/wap/appdownload/download_home.html"));
            startActivity(intent2);
        }

    }

    /**
     * Builds and shows a confirmation dialog whose positive button starts the APK download; both
     * buttons close the dialog.
     */
    private void initInstallDialog() {
        builder = new SolvivoDialog.Builder(LoginOldActivity.this);
        builder.setTitle("下载提示");
        builder.setMessage("是否下载搜房家居?");
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startDownloadSolvivoHome();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mDialog = builder.create();
        mDialog.show();
    }


    /**
     * Returns, without showing it, an AlertDialog version of the same prompt; a null negative
     * listener means "取消" only closes the dialog.
     */
    private Dialog getDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("是否下载搜房家居?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownloadSolvivoHome();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Any earlier copy of the APK is removed from the app's private files before a new download
     * writes the same name.
     */
    private void startDownloadSolvivoHome() {
        final String apkName = "soufunhome_android_30001_1.2.0.apk";
        File file = new File(mContext.getFilesDir() + "/" + apkName);
        if (file.exists()) {
            file.delete();
        }
        // Clearing the field first makes the null check below always build a fresh handler tied to
        // this call's progress dialog, rather than reusing one bound to an older dialog.
        mHandler = null;
        final ProgressDialog mDialog = getDownProgress(mContext, "软件下载", "正在下载搜房家，请稍后...",
                new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        mHandler = null;
                        // The worker loop reads this flag after each chunk, so cancelling stops
                        // the transfer on the next read and triggers DOWNLOADINTERRUPT.
                        isStop = true;
                    }
                });

        if (mHandler == null) {
            mHandler = IntentUtils.getDownLoadHandler(mContext, apkName, mDialog);
        }

        /**
         * 开启线程下载Apk到本地的 files 存储区域
         */
        isStop = false;
        mDialog.show();
        // The network transfer runs on a plain thread, because blocking I/O on the main thread
        // would freeze the UI. The Runnable reads the mHandler field when it starts running.
        new Thread(new Runnable() {

            @Override
            public void run() {
                LoginOldActivity.downLoadWithHandlerFromUrl(mContext,
                        System.getProperty("solvivo.server", "http://app-download.example") + "/app_android_30001_1.2.0.apk",
                        apkName, mHandler);

            }
        }).start();
    }
    /**
     * The content length is read from the HttpClient response, while the bytes are streamed from a
     * second connection opened with URL.openStream. Data is written in 1024-byte chunks into
     * openFileOutput(fileName), and one DOWNLOADING message is sent per chunk. A normal end of
     * stream sends DOWNLOADOVER. Any exception, including the "Empty download" case, is caught and
     * reported as DOWNLOADERROR.
     */
    public static void downLoadWithHandlerFromUrl(Context context, String url, String fileName, Handler handler) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(url.trim());
        InputStream inputStream = null;
        FileOutputStream os = null;
        try {
            URL urlCon = new URL(url.trim());
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            inputStream = urlCon.openStream();
            // getContentLength returns -1 when the server does not state a length; that passes the
            // zero check below, and progress then stays at 0 for the whole transfer.
            int filesize = (int) entity.getContentLength();
            if (filesize != 0) {
                os = context.openFileOutput(fileName.trim(),
                        Context.MODE_PRIVATE);
                int downloadfilesize = 0;
                byte[] data = new byte[1024];
                while (true) {
                    int len = inputStream.read(data);
                    if (len == -1) {
                        break;
                    }
                    if (!isStop) {
                        os.write(data, 0, len);
                        downloadfilesize += len;
                        Message message = new Message();
                        message.what = DOWNLOADING;
                        Bundle bundle = new Bundle();
                        // The product is computed in long to avoid int overflow on large files.
                        // For example, 512000 bytes of 2048000 gives 512000*100/2048000 = 25,
                        // while a 30 MB file times 100 would exceed Integer.MAX_VALUE as an int.
                        bundle.putInt("len", filesize > 0 ? (int) (downloadfilesize * 100L / filesize) : 0);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else {
                        // On interrupt the partial file is closed and left in place; the next
                        // startDownloadSolvivoHome call deletes it.
                        os.close();
                        // 发个消息说下载已中断
                        Message message = new Message();
                        message.what = DOWNLOADINTERRUPT;
                        handler.sendMessage(message);
                        return;
                    }
                }
                os.close();
            } else {
                // A zero length is thrown as an exception so it takes the same DOWNLOADERROR path
                // as network failures.
                throw new IOException("Empty download");
            }
            Message message = new Message();
            message.what = DOWNLOADOVER;
            handler.sendMessage(message);

        } catch (Exception e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = DOWNLOADERROR;
            handler.sendMessage(message);
        } finally {
            // Runs on every exit, including the early return after an interrupt, so both streams
            // and the client's connections are always released.
            closeQuietly(inputStream);
            closeQuietly(os);
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Accepts null so the finally block can run even when a stream was never opened; close
     * failures are only logged.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Max 100 matches the percentage carried in DOWNLOADING messages. Being cancelable lets the
     * back key fire onCancelListener, which is how a download gets stopped.
     */
    private ProgressDialog getDownProgress(Context context, String title,
                                           String message, OnCancelListener onCancelListener) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(onCancelListener);
        progressDialog.setMax(100);
        return progressDialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private class LoginAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Set when the request throws; doInBackground then returns "", and onPostExecute treats a
         * non-null value here as a network failure.
         */
        private Exception mException;

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The request is a flat parameter map with messagename "Login"; AgentApi.getString
                // returns the raw XML reply that onPostExecute parses twice, into UserInfo and
                // into the power list.
                Map<String, String> pairs = new HashMap<String, String>();
                pairs.put("messagename", "Login");
                pairs.put("login_name", et_username.getText().toString().trim());
                pairs.put("login_password", et_password.getText().toString().trim());
                return AgentApi.getString(pairs);
            } catch (Exception e) {
                mException = e;
            }
            return "";
        }

        private Dialog mProcessDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProcessDialog = ToastUtils.showProgressDialog(mContext, "正在登录...");
            // Dismissing the progress dialog, for example with the back key, cancels the task with
            // interruption, so AsyncTask calls onCancelled instead of delivering the login result.
            mProcessDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Closes the progress dialog after a cancel; the dismiss listener's second cancel call
            // has no further effect.
            mProcessDialog.dismiss();
        }

        @Override
        protected void onPostExecute(String result) {
            UtilsLog.e("message", result);
            super.onPostExecute(result);
            // After a cancel the user sees a timeout toast, and none of the reply is processed.
            if (this.isCancelled()) {
                Utils.toast(mContext, "网络连接超时，请稍后再试！");
                return;
            }
            mProcessDialog.dismiss();
            // result is never null from doInBackground, so mException alone decides between
            // parsing and the timeout toast.
            if (result != null && mException == null) {
                try {
                    UserInfo info = XmlParserManager.getBean(result, UserInfo.class);
                    // Type "7" is a disabled account and stops here, before powers are stored.
                    if (info != null && info.type.equals("7")) {
                        Utils.toast(mContext, "您的身份已停用，请联系工作人员");
                    } else {
                        // Powers are parsed from the same raw XML, then stored in the application
                        // and persisted through PowersDBManager. This happens before errormsg is
                        // checked, so they are saved even when the login goes on to fail.
                        List<ParentPowers> powerList = PowersUtils.getPowerList(result);
                        if (powerList != null) {
                            mApp.setPowers(powerList);
                            // 保存权限信息
                            PowersDBManager pm = new PowersDBManager(LoginOldActivity.this);
                            pm.insert(powerList);
                        }
                        // A server error message takes priority. A login only counts as successful
                        // when soufunid is non-empty and not "0".
                        if (!StringUtils.isNullOrEmpty(info.errormsg)) {
                            Utils.toast(mContext, info.errormsg);
                        } else if (!StringUtils.isNullOrEmpty(info.soufunid) && !"0".equals(info.soufunid)) {
                            // Type "4" accounts are sent to SelectIdentityActivity with their id,
                            // name and mobile, and only when a mobile number is bound; otherwise a
                            // toast asks the user to complete the profile first.
                            if ("4".equals(info.type)) {
                                if (StringUtils.isNullOrEmpty(info.soufunmobile)) {
                                    Utils.toast(mContext, "您还未绑定手机号，请前往PC端完善资料");
                                } else {
                                    Intent mIntent = new Intent(mContext, SelectIdentityActivity.class);
                                    mIntent.putExtra("soufunid", info.soufunid);
                                    mIntent.putExtra("soufunname", info.soufunname);
                                    mIntent.putExtra("phonenumber", info.soufunmobile);
                                    startActivity(mIntent);
                                }
                            } else {
                                // The trimmed credentials are saved with the flag true.
                                // MainActivity is then started, ChatService launched, the user
                                // info with copied credentials stored in the application, and the
                                // global city set. Finishing removes the login screen from the
                                // back stack.
                                mApp.getSettingManager().saveLoginInfo(et_username.getText().toString().trim(), et_password.getText().toString().trim(), true);
                                // 登录成功后直接跳转到首页，登录页结束
                                startActivity(new Intent(mContext, MainActivity.class));
                                // 向全局变量中存储信息
                                info.username = et_username.getText().toString().trim();
                                info.password = et_password.getText().toString().trim();
                                startService(new Intent(mContext, ChatService.class));// 启动ChatService
                                mApp.setUserInfo(info);
                                UtilsVar.CITY = info.cityname;
                                UtilsLog.e("message", "登陆bean====" + result.toString());
                                LoginOldActivity.this.finish();
                            }
                        } else if (!StringUtils.isNullOrEmpty(info.errormsg)) {
                            Utils.toast(mContext, info.errormsg);
                        } else {
                            Utils.toast(mContext, "登录失败");
                        }
                    }
                } catch (Exception e) {
                    // Any failure while parsing or routing, such as a null UserInfo, ends here
                    // with a "network problem, log in again" toast.
                    Utils.toast(mContext, "网络出现问题！请重新登录");
                }
            } else {
                Utils.toast(mContext, "网络连接超时，请稍后再试！");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides any validation prompt left over from an earlier attempt when the screen comes back
        // into view.
        tv_prompt.setVisibility(View.INVISIBLE);
    }
}
