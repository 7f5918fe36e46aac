/*
 * Hosts the main tab screen, with four tabs (home, messages, browser, mine) in a TabHost switched
 * by four radio buttons whose index equals the tab index. onCreate runs initViews, initData,
 * initHost and initChecked in that order, since each one relies on fields the one before it sets.
 * Radio changes move the TabHost through onCheckedChanged, which slides views left or right by
 * comparing the new index with oldSwitchId. A static reference to the live instance is kept and
 * cleared on destroy. Back returns to the home tab first, and only from there sends the user to
 * the launcher.
 */
package com.pelmetro.homecloud.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.HomeMainActivity;
import com.pelmetro.homecloud.service.ContactZxbService;
import com.pelmetro.homecloud.utils.CloundCity;
import com.pelmetro.homecloud.utils.Utils;
import com.calderel.telvivel.activity.ChatTabCoustomerListActivity;

import fang.transaction.activity.SolviVoBrowserActivity;

@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

    public static final String TAB_HOME = "tab_home";
    public static final String TAB_DYNAMC = "tab_dynamic";
    public static final String TAB_MESSAGE = "tab_message";
    public static final String TAB_SCHEDULE = "tab_schedule";
    public static final String TAB_ZYGW = "tab_zygw";
    public static final String TAB_INFO = "tab_info";

    /**
     * Points at the running instance; it is set in onCreate and cleared in onDestroy only while it
     * still refers to that instance.
     */
    public static MainTabActivity mMainTabActivity;

    private TabHost host;
    private boolean exit;

    private TextView tv_message_count;
    private RadioButton[] radioButtons;

    private Context mContext;

    /**
     * 第一次进入
     */
    private boolean firstCreate;
    private Animation animationRightOut;
    private Animation animationLeftOut;
    private Animation animationLeftIn;
    private Animation animationRightIn;

    /** 前一次选中的页面id */
    private int oldSwitchId = -1;
    public static final int C_GET_NEW_MESSAGE = 10;
    public static final int C_GET_NEW_MESSAGE_FAIL = 11;
    private SolviVoApplication mApp;
    public static String from;

    RadioGroup radioGroup;

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = SolviVoApplication.getSelf();
        mMainTabActivity = this;
        mContext = this;
        exit = false;
        firstCreate = true;
        setContentView(R.layout.main_tab);
        host = getTabHost();
        // A launch from a push notification marks the application active before the chat service
        // is started.
        String fromwhere = getIntent().getStringExtra("fromwhere");
        if (fromwhere != null && "notifyPush".equals(fromwhere)) {
            SolviVoApplication.isActive = true;
        }
        mApp.startChatService(mContext);
        // The update check is deferred until 2.5 s after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mApp.getUpdateManager().checkForUpDate(false);
            }
        }, 2500);

        // This order is required: initData reads the radioGroup that initViews finds, and initHost
        // checks radioButtons[0], which initData fills.
        initViews();
        initData();
        initHost();
        initChecked();

    }

    /**
     * Tabs are added in the order home, message, browser, mine, so tab indexes 0–3 line up with
     * radio buttons 0–3; clearAllTabs runs first so repeated calls do not stack tabs.
     */
    public void initHost() {
        host.clearAllTabs();
        host.addTab(host.newTabSpec(MainTabActivity.TAB_HOME)
                .setIndicator(MainTabActivity.TAB_HOME)
                .setContent(new Intent(this, HomeMainActivity.class)));
        host.addTab(host.newTabSpec(MainTabActivity.TAB_MESSAGE)
                .setIndicator(MainTabActivity.TAB_MESSAGE)
                .setContent(new Intent(this, ChatTabCoustomerListActivity.class).putExtra("ishome","home")));
        host.addTab(host
                .newTabSpec(MainTabActivity.TAB_DYNAMC)
                .setIndicator(MainTabActivity.TAB_DYNAMC)
                .setContent(new Intent(this, SolviVoBrowserActivity.class)));
        host.addTab(host.newTabSpec(MainTabActivity.TAB_INFO)
                .setIndicator(MainTabActivity.TAB_INFO)
                .setContent(new Intent(this, MineActivity.class).putExtra("ishome","home")));
        // Checking radio 0 while firstCreate is true makes onCheckedChanged show tab 0 without
        // animation and set oldSwitchId to 0.
        radioButtons[0].setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service is looked up by this class name string, which must stay equal to
        // ContactZxbService's fully qualified name for the check to find it.
        if (!Utils.isServiceRunning(mContext, "com.pelmetro.homecloud.service.ContactZxbService")){
            startService(new Intent(mContext,com.pelmetro.homecloud.service.ContactZxbService.class));
        }
    }

    private void initViews() {
        tv_message_count = (TextView) findViewById(R.id.tv_message_count);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
    }

    /**
     * Loads the four slide animations and collects the radio buttons by their tags, radio_button0
     * to radio_button3.
     */
    private void initData() {
        animationRightIn = AnimationUtils.loadAnimation(this,
                R.anim.push_right_in);
        animationRightOut = AnimationUtils.loadAnimation(this,
                R.anim.push_right_out);
        animationLeftIn = AnimationUtils.loadAnimation(this,
                R.anim.push_left_in);
        animationLeftOut = AnimationUtils.loadAnimation(this,
                R.anim.push_left_out);

        // Only slots 0–3 are filled; slot 4 stays null and so never matches a button in
        // onCheckedChanged.
        radioButtons = new RadioButton[5];
        for (int i = 0; i < 4; i++) {
            radioButtons[i] = (RadioButton) radioGroup.findViewWithTag("radio_button"
                    + i);
            radioButtons[i].setOnCheckedChangeListener(this);
        }
    }

    /**
     * index must be 0–3; checking the button goes through onCheckedChanged, which moves the tab.
     */
    public void switchTab(int index) {
        radioButtons[index].setChecked(true);
    }

    @Override
    protected void onDestroy() {
        // The check means an older instance being destroyed cannot clear a newer instance's
        // reference.
        if (mMainTabActivity == this) {
            mMainTabActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Selects the tab named by the switchId extra, which defaults to 0; valid values are 0–3. For
     * example, switchId 2 after initHost sets tab 2, then checking radio 2 takes the animated path
     * because oldSwitchId (0) is less than 2.
     */
    public void initChecked() {
        int switchid = getIntent().getIntExtra("switchId", 0);
        host.setCurrentTab(switchid);
        radioButtons[switchid].setChecked(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes initChecked read the new switchId instead of the one
        // from the first launch.
        setIntent(intent);
        initChecked();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first back event is acted on; repeats from a held key are consumed
                // without effect.
                if (event.getRepeatCount() == 0){
                    // On the home tab, back leaves to the launcher; on any other tab it returns to
                    // home first.
                    if (oldSwitchId==0) {
                        exit();
                    }else {
                        radioButtons[0].setChecked(true);
                    }

                }
                break;
            // The search key is consumed with no action.
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * Shows the device home screen through a HOME intent in a new task; this activity is not
     * finished.
     */
    public void exit() {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Calls for a button being unchecked are ignored; only the newly checked button is
        // handled.
        if (isChecked) {
            for (int i = 0; i < radioButtons.length; i++) {
                if (buttonView == radioButtons[i]) {
                    switch (i) {
                        case 0:
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 2500);
                        case 1:
                        case 2:
                        case 3:
                            break;
                        default:
                            break;
                    }
                    // The first selection only sets the tab; later ones animate and may be refused
                    // for visitors.
                    if (firstCreate) {
                        host.setCurrentTab(i);
                    } else {
                        // Choosing the message tab may be refused for visitors. In that case the
                        // method checks the previous radio again before oldSwitchId changes, so the
                        // old tab stays visible and selected.
                        if (i==1&&CloundCity.isVistorAndJump(this)){
                            radioButtons[i].setChecked(false);
                            radioButtons[oldSwitchId].setChecked(true);
                            return;
                        }
                        // The direction comes from comparing indexes: a move to a lower tab (3 to
                        // 1) slides right, and a move to a higher one (0 to 2) slides left; the
                        // same index changes nothing. The out animation runs on the old view
                        // before setCurrentTab, and the in animation runs on the new view after
                        // it.
                        if (oldSwitchId > i) {
                            host.getCurrentView()
                                    .startAnimation(animationRightOut);
                            host.setCurrentTab(i);
                            host.getCurrentView().startAnimation(animationRightIn);
                        } else if (oldSwitchId < i) {
                            host.getCurrentView()
                                    .startAnimation(animationLeftOut);
                            host.setCurrentTab(i);
                            host.getCurrentView().startAnimation(animationLeftIn);
                        }
                    }
                    // Runs after every accepted selection, so oldSwitchId tracks the last accepted
                    // tab for back handling and the next animation.
                    firstCreate = false;
                    oldSwitchId = i;
                }
            }
        }
    }
}
