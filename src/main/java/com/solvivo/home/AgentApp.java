/*
 * Sets up app-wide services when the process starts and hands them to the screens: the map SDK,
 * screen metrics, analytics, the shared custom toast, a key-value cache of user info, the image
 * loader and the crash handler. Screens add and remove themselves from an activity list, so that
 * logout, exitApp and finishOthers can close them. User info arrives through an observer on the
 * event broadcaster. It is stored in the cache under the current account name and reloaded lazily
 * by getUserInfo. A main-thread handler turns update-check results, disconnect requests and
 * network callback states into UpdateActivity launches, a dialog or toasts.
 */
package com.solvivo.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.solvivo.home.activity.DisConnectDialogActivity;
import com.solvivo.home.activity.UpdateActivity;
import com.solvivo.home.entity.Upgrade;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.exception.CrashHandler;
import com.solvivo.home.manager.EventBroadcaster;
import com.solvivo.home.manager.LoginManager;
import com.solvivo.home.manager.PushManager;
import com.solvivo.home.manager.SettingManager;
import com.solvivo.home.manager.ShareManager;
import com.solvivo.home.manager.SolvivoLocationManager;
import com.solvivo.home.manager.UserInfoStore;
import com.solvivo.home.manager.cache.KeyValueCache;
import com.solvivo.home.net.AppConfig;
import com.solvivo.home.net.AgentHttpClient;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LocationHelper;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.telvivel.service.SynchImService;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/*
 * 应用程序的入口
 * J's Application is its superclass, so the J screens H starts find theirs (jc.AgentApp.getInstance())
 * and, through getUserInfo2, the user H's login keeps.
 */

public class AgentApp extends com.solvivo.jc.AgentApp implements AgentHttpClient.NetCallback {
    /**
     * Set in onCreate. Until then getInstance returns null, and so do the lazy getters below that
     * pass getInstance() to their managers.
     */
    private static AgentApp instance;

    public NotificationManager notificationManager;

    public static int state;
    public static int IS_FROM;

    public int screenWidth;
    public int screenHeight;
    /**
     * Longer and shorter screen side in pixels. Only the longer side is capped, at 1280: a
     * 1080x1920 screen gives max 1280 and min 1080.
     */
    public int maxScreenSize;
    public int minScreenSize;
    public HashMap<String, Integer> intMap;
    /**
     * Static and built on first use by getCacheHelper, so every caller in the process shares one
     * helper.
     */
    private static LocationHelper cacheHelper;
    private SolvivoLocationManager solvivoLocationManager;

    private boolean isDownloading = false;
    private boolean isLoggedIn = false;

    private LoginManager loginManager;

    private UserInfoStore userInfoStore;

    private SettingManager settingManager;
    private EventBroadcaster eventBroadcaster;
    private PushManager pushManager;
    private ShareManager shareManager;

    /**
     * The registry of live screens, with no duplicates by identity. finishableActivities is a
     * separate opt-in list used only by finishAll, and unregisterActivity removes a screen from
     * both.
     */
    private List<Activity> activities = new ArrayList<Activity>();
    private List<Activity> finishableActivities = new LinkedList<Activity>();

    /**
     * Unlike registerActivity there is no duplicate check, so adding the same screen twice makes
     * finishAll call finish on it twice.
     */
    public void addFinishable(Activity activity) {
        finishableActivities.add(activity);
    }

    /**
     * Finishes every opted-in screen but leaves the list as it is; entries leave it only through
     * unregisterActivity.
     */
    public void finishAll() {
        for (Activity activity : finishableActivities) {
            activity.finish();
        }
    }

    private UserInfo userInfo;
    private KeyValueCache keyValueCache;

    public DisplayImageOptions displayOptions;


    @Override
    public void onCreate() {
        super.onCreate();
        // The map SDK is initialized with the application context before any screen can create a
        // map view.
        SDKInitializer.initialize(getApplicationContext());

        // Assigned after super.onCreate, so toastMgr.initView and initImageLoader below can use
        // it.
        instance = (AgentApp) getApplicationContext();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        maxScreenSize = screenWidth > screenHeight ? screenWidth : screenHeight;
        minScreenSize = screenWidth > screenHeight ? screenHeight : screenWidth;

        // For example, a 1440x2560 screen computes max 2560, which is cut to 1280 here.
        if (maxScreenSize > 1280) maxScreenSize = 1280;

        new Analytics.AnalyticsTracker(this);

        // Must run before any display call, because both display overloads use the view and toast
        // that initView creates. It runs once here with the application context, so the toast is
        // not tied to any screen.
        toastMgr.builder.initView(AgentApp.instance);

        // User info is stored under the account name. The cache must exist before the observer
        // below is added, because setUserInfo writes to it.
        keyValueCache = new KeyValueCache("userinfo");
        try {
            // The installed version name is what the update handler compares against and sends as
            // app_old_version. If the lookup fails, the exception is ignored and
            // AppConfig.versionName is left unchanged.
            AppConfig.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }

        // Each update broadcast by the event broadcaster goes through setUserInfo. Its data must
        // therefore be a non-null UserInfo, since setUserInfo reads its fields.
        getEventBroadcaster().addObserver(new UserInfoObserver());
        initImageLoader(instance);
        intMap = new HashMap<String, Integer>();
        MobclickAgent.setCatchUncaughtExceptions(true);
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(instance);
        // The city table (jc.db.CityDao) is updated by J's start, super.onCreate().
    }

    /** The location manager the screens share (they set their own listener on it). */
    public SolvivoLocationManager getSolvivoLocationManager() {
        // Built without a listener; each screen sets its own on this shared instance.
        if (solvivoLocationManager == null) {
            solvivoLocationManager = new SolvivoLocationManager(this, null);
        }
        return solvivoLocationManager;
    }

    public static AgentApp getInstance() {
        return instance;
    }



    /**
     * Builds the display options, which are also exposed as a public field for screens, and the
     * global loader configuration. ImageLoader.getInstance().init must run before any image is
     * requested. The same loading drawable is shown while loading, for an empty URI and on
     * failure. RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap
     * memory.
     */
    private void initImageLoader(Context context) {
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        // The memory cache is 4 * 1024 * 1024 = 4,194,304 bytes and keeps only one size per image.
        // The disk cache is 50 MB and holds at most 100 files. LIFO order loads the most recently
        // requested images first, which suits fast scrolling.
        ImageLoaderConfiguration mConfiguration = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(4 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(displayOptions)
                .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
                .build();
        ImageLoader.getInstance().init(mConfiguration);
    }

    /**
     * Compares by identity and ignores a screen that is already registered, so calling this again
     * from onCreate or onResume does not add duplicates.
     */
    public void registerActivity(Activity activity) {
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i) == activity) {
                return;
            }
        }

        activities.add(activity);
    }

    /**
     * Removes only the first identical entry and also drops the screen from finishableActivities.
     * A screen that never unregisters stays in the list and will be finished again by logout or
     * exitApp.
     */
    public void unregisterActivity(Activity activity) {
        finishableActivities.remove(activity);
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i) == activity) {
                activities.remove(i);
                break;
            }
        }
    }

    /**
     * Finishes each registered screen and then ends the process with System.exit(0). Any work
     * still queued in the process is lost.
     */
    public void exitApp() {
        for (Activity activity : activities) {
            activity.finish();
        }
        System.exit(0);
    }

    /**
     * Keeps only the given screen; every other registered screen is finished.
     */
    public void finishOthers(Activity activity) {
        for (Activity info : activities) {
            if (!info.equals(activity))
                info.finish();
        }
    }

    /**
     * A screen matches when name appears anywhere in its toString(), so a short name can match
     * several classes. Any exception thrown while looping is caught and ignored.
     */
    public void finishByName(String name) {
        try {
            for (Activity info : activities) {
                if (info.toString().contains(name))
                    info.finish();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Single-constant enum that holds one Toast with a custom layout. Every message reuses that
     * toast: a new message changes its text instead of stacking a new toast.
     */
    public enum toastMgr {
        builder;

        private View toastView;
        private TextView toastText;
        private Toast toast;

        private void initView(Context context) {
            toastView = LayoutInflater.from(context).inflate(
                    R.layout.toast, null);
            toastText = (TextView) toastView.findViewById(R.id.tv_toast);
            toast = new Toast(context);
            toast.setView(toastView);
        }

        /**
         * Empty text is skipped. The toast is placed at the bottom, 200 pixels up.
         */
        public void display(CharSequence text, int duration) {
            if (text.length() != 0) {
                toastText.setText(text);
                toast.setDuration(duration);
                toast.setGravity(Gravity.BOTTOM, 0, 200);
                toast.show();
            }
        }

        /**
         * A resource id of 0 is skipped. No gravity is set here, so the toast keeps whatever
         * placement it last had: bottom, 200 pixels up, once the text overload has run, and the
         * default before that.
         */
        public void display(int Resid, int duration) {
            if (Resid != 0) {
                toastText.setText(Resid);
                toast.setDuration(duration);
                toast.show();
            }
        }
    }

    /**
     * Built on first call with the application instance and kept in a static field for later
     * calls.
     */
    public LocationHelper getCacheHelper() {
        if (cacheHelper == null) {
            cacheHelper = new LocationHelper(instance);
        }
        return cacheHelper;
    }


    /**
     * Bridges the broadcaster's Observable callbacks to setUserInfo; it casts data without a type
     * check.
     */
    private class UserInfoObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            UserInfo userInfo = (UserInfo) data;
            setUserInfo(userInfo);
        }
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void setLoggedIn(boolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }

    /**
     * Keeps the user in memory, copies realname into agentname, and persists the user under the
     * first entry of getAccountInfo(), so a later getUserInfo after clearUserInfo can restore it.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        userInfo.agentname = userInfo.realname;
        keyValueCache.put(getLoginManager().getAccountInfo()[0], userInfo);
    }

    /** J's screens, which H starts, read the logged-in user in J's form (none before H's start has run). */
    @Override
    public com.solvivo.jc.entity.UserInfo getUserInfo2() {
        // Returns null if onCreate has not yet created the cache. Otherwise it converts the user
        // by serializing it to JSON and parsing that into the other UserInfo class, so only fields
        // whose JSON names match carry over.
        UserInfo user = keyValueCache == null ? null : getUserInfo();
        return user == null ? null : JsonParser.parse(com.alibaba.fastjson.JSON.toJSONString(user),
                com.solvivo.jc.entity.UserInfo.class);
    }

    /**
     * Uses the in-memory user if there is one. Otherwise it loads the entry cached under the
     * current account name. It returns null when no account name is set or nothing is cached for
     * it.
     */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            String username = getLoginManager().getAccountInfo()[0];
            if (username != null) {
                userInfo = keyValueCache.get(getLoginManager().getAccountInfo()[0]);
            }
        }
        return userInfo;
    }

    private com.solvivo.home.manager.UpdateManager updateManager;

    /** The version check; its results come back to handler (REQUEST_UPGRADE_ALL, or CHECKTWO when forced). */
    public com.solvivo.home.manager.UpdateManager getUpdateManager() {
        // Built on first use with this handler and the message codes, so its results arrive in
        // handleMessage on the main thread.
        if (updateManager == null) {
            updateManager = new com.solvivo.home.manager.UpdateManager(handler, REQUEST_UPGRADE_ALL,
                    REQUEST_UPGRADE_CHECKTWO);
        }
        return updateManager;
    }

    /** The menu powers of the logged-in user (set at login, reloaded from the db by PowersDBManager.getParentList). */
    private List<com.solvivo.jc.entity.ParentPowers> powers = new ArrayList<com.solvivo.jc.entity.ParentPowers>();

    public List<com.solvivo.jc.entity.ParentPowers> getPowers() {
        return powers;
    }

    /**
     * Replaces the list reference. getPowers returns that same live list rather than a copy.
     */
    public void setPowers(List<com.solvivo.jc.entity.ParentPowers> powers) {
        this.powers = powers;
    }


    /**
     * Like the other manager getters below, this creates the manager on first call with the
     * application instance and reuses it for the life of the process.
     */
    public PushManager getPushManager() {
        if (pushManager == null) {
            pushManager = new PushManager(getInstance());
        }

        return pushManager;
    }

    public EventBroadcaster getEventBroadcaster() {
        if (eventBroadcaster == null) {
            eventBroadcaster = new EventBroadcaster(getInstance());
        }

        return eventBroadcaster;
    }


    public ShareManager getShareManager() {
        if (shareManager == null) {
            shareManager = new ShareManager(getInstance());
        }

        return shareManager;
    }

    public SettingManager getSettingManager() {
        if (settingManager == null) {
            settingManager = new SettingManager(this);
        }
        return settingManager;
    }

    public LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = new LoginManager(getInstance());
        }

        return loginManager;
    }

    public boolean isDownloading() {
        return this.isDownloading;
    }

    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }


    public UserInfoStore getUserInfoStore() {
        if (userInfoStore == null) {
            // Given the handler, so its results are delivered as messages to handleMessage.
            userInfoStore = new UserInfoStore(handler);
        }

        return userInfoStore;
    }


    /**
     * Drops only the in-memory user. The cached entry stays, so getUserInfo reloads it while the
     * account name is still set.
     */
    public void clearUserInfo() {
        userInfo = null;
        isDownloading = false;
    }

    /**
     * Also finishes every registered screen. The list itself is not cleared here.
     */
    public void logout() {
        userInfo = null;
        isDownloading = false;
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    /** Ends the chat session: its services stop, as on a kick in front (DialogActivity); the user stays. */
    public void chatExit() {
        // Both chat services are stopped. The user info and the screens are left as they are.
        stopService(new Intent(this, TelviVel_ChatService.class));
        stopService(new Intent(this, SynchImService.class));
    }

    public void resetUserInfo() {
        clearUserInfo();
    }

    /**
     * Message codes for handleMessage. CHECKONE opens an optional update, CHECKTWO opens a forced
     * one, and ALL handles a manual check that always gives feedback. PRO_DIALOG_QUIT shows the
     * disconnect dialog.
     */
    private final static int REQUEST_UPGRADE_CHECKONE = 1001;
    private final static int REQUEST_UPGRADE_CHECKTWO = 1002;
    private final static int REQUEST_UPGRADE_ALL = 1003;
    private final static int PRO_DIALOG_QUIT = 1004;

    /**
     * Posting to the handler means the dialog is started on the main thread, whichever thread
     * calls this.
     */
    public void requestDisconnectTip() {
        handler.sendEmptyMessage(PRO_DIALOG_QUIT);
    }


    /**
     * Created with no Looper argument while the application object is constructed, so it is bound
     * to the main thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REQUEST_UPGRADE_CHECKONE:
                    Upgrade upgradeone = (Upgrade) msg.obj;
                    // Only a code of "100" with a non-empty newversion opens UpdateActivity. In
                    // every other case this message does nothing.
                    if ((upgradeone.code != null) && ("100".equals(upgradeone.code))) {
                        if (!StringUtils.isNullOrEmpty(upgradeone.newversion)) {
                            Intent intent = new Intent(getBaseContext(),
                                    UpdateActivity.class);
                            intent.putExtra("force_update", false);
                            intent.putExtra("update_url", upgradeone.url);
                            intent.putExtra("app_version", upgradeone.newversion);
                            intent.putExtra("app_old_version", AppConfig.versionName);
                            intent.putExtra("app_size", upgradeone.size);
                            intent.putExtra("update_describe", upgradeone.describe);
                            // The file name is the text after the last '/' in the URL: a path
                            // ending in /dl/app-2.1.apk gives "app-2.1.apk". A URL with no '/'
                            // gives lastIndexOf -1, so substring(0) returns the whole URL.
                            intent.putExtra("app_name", upgradeone.url
                                    .substring(upgradeone.url.lastIndexOf('/') + 1));
                            // NEW_TASK is required because the activity is started from the
                            // application context rather than from a screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                    break;
                // Same launch as CHECKONE but with force_update true. As with CHECKONE, the new
                // version is not compared with the installed one.
                case REQUEST_UPGRADE_CHECKTWO:
                    Upgrade upgradetwo = (Upgrade) msg.obj;
                    if ((upgradetwo.code != null) && ("100".equals(upgradetwo.code))) {
                        if (!StringUtils.isNullOrEmpty(upgradetwo.newversion)) {
                            Intent intent = new Intent(getBaseContext(),
                                    UpdateActivity.class);
                            intent.putExtra("force_update", true);
                            intent.putExtra("update_url", upgradetwo.url);
                            intent.putExtra("app_version", upgradetwo.newversion);
                            intent.putExtra("app_old_version", AppConfig.versionName);
                            intent.putExtra("app_size", upgradetwo.size);
                            intent.putExtra("update_describe", upgradetwo.describe);
                            intent.putExtra("app_name", upgradetwo.url
                                    .substring(upgradetwo.url.lastIndexOf('/') + 1));
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                    break;
                case REQUEST_UPGRADE_ALL:
                    // A null result means the check failed and shows a failure toast.
                    Upgrade upgradeAll = (Upgrade) msg.obj;
                    if (upgradeAll == null) {
                        ToastUtils.showToast(getBaseContext(), "检测失败！！！");
                    } else if ((upgradeAll.code != null)
                            && ("100".equals(upgradeAll.code))) {
                        // Opens the update screen only when both versions are known and their
                        // strings differ. Server "2.1" against installed "2.0" opens it; "2.0"
                        // against "2.0" shows the up-to-date toast. Any difference opens it, not
                        // just a newer number.
                        if (!StringUtils.isNullOrEmpty(upgradeAll.newversion) && !(AppConfig.versionName == null) && (!upgradeAll.newversion.equals(AppConfig.versionName))) {
                            Intent intent = new Intent(getBaseContext(),
                                    UpdateActivity.class);
                            intent.putExtra("force_update", false);
                            intent.putExtra("update_url", upgradeAll.url);
                            intent.putExtra("app_version", upgradeAll.newversion);
                            intent.putExtra("app_old_version", AppConfig.versionName);
                            intent.putExtra("app_size", upgradeAll.size);
                            intent.putExtra("update_describe", upgradeAll.describe);
                            intent.putExtra("app_name", upgradeAll.url
                                    .substring(upgradeAll.url.lastIndexOf('/') + 1));
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            ToastUtils.showToast(getBaseContext(), "已经是最新版本啦！！！");
                        }
                    } else {
                        ToastUtils.showToast(getBaseContext(), "已经是最新版本啦！！！");
                    }
                    break;
                case PRO_DIALOG_QUIT:
                    showDisconnectDialog();
                    break;
                // Posted by callback, with the message text in obj.
                case 1101:
                case 1102:
                    ToastUtils.showToast(getBaseContext(), (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the first of the two requested tasks is read. Since Android 5.0, getRunningTasks
     * reports only the app's own tasks. Returns null when no task is returned.
     */
    public String getTopActivityName() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(2);//获得当前运行的activity
        if (runningTaskInfos.isEmpty())
            return null;
        ComponentName activity = runningTaskInfos.get(0).topActivity;//获得activity名
        return activity.getClassName();
    }


    public void showDisconnectDialog() {
        String foremostActivity = getTopActivityName();
        // The tip is on unless the "dis_connect_tip" preference has been set to false.
        boolean showTip = getSharedPreferences("dis_connect_tip", Context.MODE_PRIVATE).getBoolean("dis_connect_tip", true);
        // Skipped when the top screen is unknown, is the dialog itself, or is one of the two chat
        // screens. The check compares full class names as strings, so renaming those classes
        // changes it.
        if (showTip == true && foremostActivity != null && !foremostActivity.equals("com.solvivo.home.activity.DisConnectDialogActivity")&& !foremostActivity.equals("com.solvivo.home.activity.ChatListActivity")&& !foremostActivity.equals("com.solvivo.home.activity.ChatActivity")) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setClass(AgentApp.getInstance(),
                    DisConnectDialogActivity.class);
            startActivity(intent);

        }
    }


    @Override
    public void callback(int stateType) {
        String message = "";
        if (stateType == -1) {
            message = "身份认证失败，请您重新登录";
            Message msg = handler.obtainMessage();
            msg.what = 1101;
            msg.obj = message;
            msg.sendToTarget();
        } else if (stateType == 0) {
            message = "当前帐号被其它终端登陆，这个设备将无法收到新的消息通知，如非本人操作请联系客服";
            Message msg = handler.obtainMessage();
            msg.what = 1102;
            msg.obj = message;
            msg.sendToTarget();
        }

    }

    @Override
    public String[] getLoginId() {
        // Supplies the login manager's credentials to the HTTP client through the NetCallback
        // interface.
        return getLoginManager().getCredentials();
    }

    public static boolean isGingerbreadOrLater() {
        // API level 10 is Android 2.3.3.
        return getSdkVersion() >= 10;
    }

    public static int getSdkVersion() {
        int osVersion = 0;
        try {
            osVersion = Build.VERSION.SDK_INT;
        } catch (NumberFormatException exception) {

        }
        return osVersion;
    }

    /**
     * Returns the live registry rather than a copy, so changing this list changes what logout,
     * exitApp and finishOthers close.
     */
    public List<Activity> getActivities() {
        return activities;
    }


    /**
     * Looked up from the system on first call and cached in the public field.
     */
    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }
}
