package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.home.HSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's customer profile (the customer hub's 完善客情, request 233): the owner from UserDetailNew is
 * shown with the phone's middle hidden; the edited profile is saved with UpdateUser, the hub is told to
 * reload (233), and the profile shows the edit when opened again; 返回 leaves it, asking first after a change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ClientDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void dropRoles() {
        EopCustomerDetailsActivityTest.dropRoles();
    }

    @Test
    public void theOwnerIsShownAndTheEditIsSaved() throws Exception {
        EopCustomerDetailsActivity hub = EopCustomerDetailsActivityTest.openHub();
        ClientDetailActivity activity = Robolectric.buildActivity(ClientDetailActivity.class,
                EopCustomerDetailsActivityTest.action(hub, "完善客情")).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.et_clientname);
        HcLogin.waitFor(() -> name.getText().length() > 0);
        assertEquals("客情业主", name.getText().toString());
        assertEquals("139****5678", ((TextView) activity.findViewById(R.id.tv_clientphone)).getText().toString());

        name.setText("王业主");
        ((EditText) activity.findViewById(R.id.et_area)).setText("95.5");
        HSession.tap(activity.findViewById(R.id.ll_header_right));
        HcLogin.waitFor(activity::isFinishing);
        assertEquals(233, shadowOf(activity).getResultCode());
        ClientDetailActivity again = Robolectric.buildActivity(ClientDetailActivity.class,
                EopCustomerDetailsActivityTest.action(hub, "完善客情")).setup().get();
        TextView shown = (TextView) again.findViewById(R.id.et_clientname);
        HcLogin.waitFor(() -> shown.getText().length() > 0);
        assertEquals("王业主", shown.getText().toString());
        assertEquals("95.5", ((TextView) again.findViewById(R.id.et_area)).getText().toString());
    }

    /**
     * 返回 leaves zhao's 完善客情 (8002) when nothing has changed; after a change it asks first (drawn, readable), and
     * the prompt's 确定 leaves.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theProfileIsLeftAskingFirstAfterAChange() throws Exception {
        EopCustomerDetailsActivity hub = EopCustomerDetailsActivityTest.openHub();
        ClientDetailActivity profile = open(hub);
        HcLogin.tap(profile.findViewById(R.id.ll_header_left));
        assertTrue(profile.isFinishing());

        ClientDetailActivity changed = open(hub);
        ((EditText) changed.findViewById(R.id.et_area)).setText("120");
        HcLogin.tap(changed.findViewById(R.id.ll_header_left));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        TextView words = (TextView) ask.findViewById(R.id.tv_content);
        assertEquals("有修改内容未保存，确定离开？", words.getText().toString());
        HSession.assertReadable(words);
        assertFalse(changed.isFinishing());
        HcLogin.tap(ask.findViewById(R.id.btn_left));
        assertTrue(changed.isFinishing());
    }

    /** The back key after a change asks first as 返回 does: the profile stays with the prompt showing. */
    @Test
    public void theBackKeyAsksFirstAfterAChange() throws Exception {
        ClientDetailActivity changed = open(EopCustomerDetailsActivityTest.openHub());
        ((EditText) changed.findViewById(R.id.et_area)).setText("120");
        changed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        changed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(changed.isFinishing());
    }

    /**
     * Each option row of zhao's 完善客情 (8002) opens its own options of AllSelectItem (drawn, readable); the option
     * picked shows on the row, 保存 saves it (保存成功) and the profile opened again shows it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachOptionRowShowsItsPickAfterSaving() throws Exception {
        int[][] rows = {{R.id.ll_class, R.id.tv_class}, {R.id.ll_hoursestate, R.id.tv_hoursestate},
                {R.id.ll_hourseuse, R.id.tv_hourseuse}, {R.id.ll_housettype, R.id.tv_housettype},
                {R.id.ll_lovestyle, R.id.tv_lovestyle}, {R.id.ll_sex, R.id.tv_sex}, {R.id.ll_age, R.id.tv_age},
                {R.id.ll_preson_number, R.id.tv_preson_number}};
        // the option picked on each row, and its place in the row's options (客户等级 shows A, the second, at first)
        String[] picks = {"B", "旧房翻新", "出租", "两居", "中式", "女", "30-40岁", "3人"};
        int[] at = {2, 1, 1, 1, 1, 1, 1, 1};
        EopCustomerDetailsActivity hub = EopCustomerDetailsActivityTest.openHub();
        ClientDetailActivity profile = open(hub);
        for (int i = 0; i < rows.length; i++) {
            HcLogin.tap(profile.findViewById(rows[i][0]));
            View picker = shadowOf(profile.getApplication()).getLatestPopupWindow().getContentView();
            HSession.turn(picker, R.id.lv_text, at[i], picks[i]);
            TextView option = (TextView) picker.findViewById(R.id.tv_showselect);
            assertEquals(picks[i], option.getText().toString());
            HSession.assertReadable(option);
            HcLogin.tap(picker.findViewById(R.id.tv_confirm));
            assertEquals(picks[i], ((TextView) profile.findViewById(rows[i][1])).getText().toString());
        }
        HcLogin.tap(profile.findViewById(R.id.ll_header_right));
        HcLogin.waitFor(profile::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        ClientDetailActivity again = open(hub);
        for (int i = 0; i < rows.length; i++) {
            assertEquals(picks[i], ((TextView) again.findViewById(rows[i][1])).getText().toString());
        }
    }

    /**
     * 王先生's 完善客情 (8001, from his hub): his name, estate and area; each unset option row shows its name (its hint),
     * a finger on the row found by its name opens its options, and the pick saved (保存成功) shows in its place when
     * the profile is opened again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowFoundByItsNameIsFilledAndKept() throws Exception {
        EopCustomerDetailsActivity hub = EopCustomerDetailsActivityTest.openHub("王先生");
        ClientDetailActivity profile = open(hub);
        assertEquals("王先生", ((TextView) profile.findViewById(R.id.et_clientname)).getText().toString());
        assertEquals("望京花园", ((TextView) profile.findViewById(R.id.tv_hoursename)).getText().toString());
        assertEquals("89.0", ((TextView) profile.findViewById(R.id.et_area)).getText().toString());
        for (String name : new String[] {"房屋状况", "装修用途", "户型", "偏好风格", "常住人口", "性别", "年龄段"}) {
            assertTrue(name, shown(profile.getWindow().getDecorView(), name).isShown());
        }
        HcLogin.tap(shown(profile.getWindow().getDecorView(), "户型"));
        View picker = shadowOf(profile.getApplication()).getLatestPopupWindow().getContentView();
        HSession.turn(picker, R.id.lv_text, 1, "两居");
        HcLogin.tap(picker.findViewById(R.id.tv_confirm));
        HcLogin.tap(profile.findViewById(R.id.ll_header_right));
        HcLogin.waitFor(profile::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        ClientDetailActivity again = open(hub);
        assertEquals(R.id.tv_housettype, shown(again.getWindow().getDecorView(), "两居").getId());
    }

    /**
     * Two customers hc_test adds by hand (客户管理 → 添加 → 手动添加): each one's hub, a finger on its 完善客情, opens his
     * profile with the name and phone he was added with; the 户型 picked and saved (保存成功) shows when it is opened again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachCustomerAddedByHandHasHisProfileFilledAndKept() throws Exception {
        NewCustomerListActivity customers = HcLogin.customers("hc_test", "hc_pass123");
        HcLogin.waitFor(() -> ((TextView) customers.findViewById(R.id.tv_customer_total)).getText().toString().startsWith("客户数："));
        HcLogin.tap(customers.findViewById(R.id.iv_addcustomer));
        Intent adding = HcLogin.next(customers);
        AddCustomerActivity add = HcLogin.open(AddCustomerActivity.class, adding);
        String[][] added = {{"蒋先生", "13912341501", "139****1501"}, {"韩女士", "13912341502", "139****1502"}};
        for (String[] one : added) {
            HcLogin.tap(add.findViewById(R.id.manual_add));
            NoQRcodeAddClientActivity form = HcLogin.open(NoQRcodeAddClientActivity.class, HcLogin.next(add));
            ((EditText) form.findViewById(R.id.et_name)).setText(one[0]);
            ((EditText) form.findViewById(R.id.et_phone)).setText(one[1]);
            HcLogin.tap(form.findViewById(R.id.btn_confirm));
            HcLogin.waitFor(form::isFinishing);
            assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        }
        add.onBackPressed();
        shadowOf(customers).receiveResult(adding, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        for (String[] one : added) {
            View row = HcLogin.row((RecyclerView) customers.findViewById(R.id.rv_customer), R.id.tv_customer_name, one[0]);
            HcLogin.tap(row.findViewById(R.id.rl_customer));
            EopCustomerDetailsActivity hub = HcLogin.open(EopCustomerDetailsActivity.class, HcLogin.next(customers));
            HcLogin.waitFor(() -> ((ViewGroup) hub.findViewById(R.id.ll_power)).getChildCount() > 1);
            ClientDetailActivity profile = open(hub);
            assertEquals(one[0], ((TextView) profile.findViewById(R.id.et_clientname)).getText().toString());
            assertEquals(one[2], ((TextView) profile.findViewById(R.id.tv_clientphone)).getText().toString());
            HcLogin.tap(shown(profile.getWindow().getDecorView(), "户型"));
            View picker = shadowOf(profile.getApplication()).getLatestPopupWindow().getContentView();
            HSession.turn(picker, R.id.lv_text, 1, "两居");
            HcLogin.tap(picker.findViewById(R.id.tv_confirm));
            ShadowToast.reset();
            HcLogin.tap(profile.findViewById(R.id.ll_header_right));
            HcLogin.waitFor(profile::isFinishing);
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

            ClientDetailActivity again = open(hub);
            assertEquals(one[0], ((TextView) again.findViewById(R.id.et_clientname)).getText().toString());
            assertEquals(R.id.tv_housettype, shown(again.getWindow().getDecorView(), "两居").getId());
        }
    }

    /** The words that view or one within it shows (its text, or its hint while it has none), or a failure. */
    private static TextView shown(View in, String words) {
        TextView found = find(in, words);
        if (found == null) {
            throw new AssertionError("nothing shows " + words);
        }
        return found;
    }

    private static TextView find(View in, String words) {
        if (in instanceof TextView) {
            TextView view = (TextView) in;
            return words.equals(String.valueOf(view.length() > 0 ? view.getText() : view.getHint())) ? view : null;
        }
        for (int i = 0; in instanceof ViewGroup && i < ((ViewGroup) in).getChildCount(); i++) {
            TextView found = find(((ViewGroup) in).getChildAt(i), words);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger on the hub's 完善客情: the profile, once UserDetailNew has filled it. */
    private static ClientDetailActivity open(EopCustomerDetailsActivity hub) throws InterruptedException {
        EopCustomerDetailsActivityTest.tapAction(hub, "完善客情");
        ClientDetailActivity profile = HcLogin.open(ClientDetailActivity.class, HcLogin.next(hub));
        TextView name = (TextView) profile.findViewById(R.id.et_clientname);
        HcLogin.waitFor(() -> name.getText().length() > 0);
        return profile;
    }
}
