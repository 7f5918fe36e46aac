package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's manual customer add: 客户管理's 添加, then 手动添加 opens the form with the list's company; its
 * city picker, without 确定, lists the cities of AllSelectItem and hands the tapped one (its drawn row) back; the owner's name, phone
 * and that city (name and id) are sent with AddCustomer and kept, and the form closes; back on 客户管理 the customer is listed first and
 * 客户数 grows by one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // words measure their text: 0 px in the legacy graphics
public class NoQRcodeAddClientActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theCustomerIsAddedInTheChosenCity() throws Exception {
        NewCustomerListActivity customers = HcLogin.customers("hc_test", "hc_pass123");
        TextView total = (TextView) customers.findViewById(R.id.tv_customer_total);
        HcLogin.waitFor(() -> total.getText().toString().startsWith("客户数："));
        int before = Integer.parseInt(total.getText().toString().substring("客户数：".length()));
        // the bar's filter marks stand beside 全部 and 更多, not over them
        for (int[] pair : new int[][] { { R.id.tv_type, R.id.iv_type }, { R.id.tv_more, R.id.iv_more } }) {
            Rect word = new Rect(), mark = new Rect();
            assertTrue(customers.findViewById(pair[0]).getGlobalVisibleRect(word) && customers.findViewById(pair[1]).getGlobalVisibleRect(mark));
            assertFalse(word + " " + mark, Rect.intersects(word, mark));
        }
        HSession.tap(customers.findViewById(R.id.iv_addcustomer));
        Intent adding = HcLogin.next(customers);
        AddCustomerActivity add = HcLogin.open(AddCustomerActivity.class, adding);
        add.findViewById(R.id.manual_add).performClick();
        NoQRcodeAddClientActivity activity = HcLogin.open(NoQRcodeAddClientActivity.class, HcLogin.next(add));

        // one finger on the laid-out 城市 opens the picker (no keyboard first)
        Thread.sleep(600); // the screen ignores a click within 500 ms of the last one
        HSession.tap(activity.findViewById(R.id.tv_city));
        Intent city = HcLogin.next(activity);
        ChooseCityActivity picker = HcLogin.open(ChooseCityActivity.class, city);
        ListView list = (ListView) picker.findViewById(R.id.choose_city_lv);
        View[] shanghai = { null };
        HcLogin.waitFor(() -> {
            for (int i = 0; i < list.getChildCount() && shanghai[0] == null; i++) {
                View title = list.getChildAt(i).findViewById(R.id.city_item_title);
                shanghai[0] = "上海".equals(((TextView) title).getText().toString()) ? title : null;
            }
            return shanghai[0] != null;
        });
        // choosing a city, not transferring a customer: no 确定 to send a transfer
        assertFalse(picker.findViewById(R.id.tv_sure).isShown());
        HSession.tap(shanghai[0]);
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(city, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("上海", ((TextView) activity.findViewById(R.id.tv_city)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_name)).setText("钱先生");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13912340088");
        ShadowToast.reset();
        HcLogin.tap(activity.findViewById(R.id.btn_confirm));
        HcLogin.waitFor(activity::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        String kept = HcLogin.store("hc_customers");
        int at = kept.indexOf("13912340088");
        assertTrue(kept, at > 0);
        String sent = kept.substring(kept.lastIndexOf('{', at), kept.indexOf('}', at));
        assertTrue(sent, sent.contains("钱先生") && sent.contains("上海") && sent.contains("\"cityid\":\"2\""));

        // back from 添加 returns to 客户管理, which reloads: the customer is the newest row, the next
        // customer's row on the screen below it, and 客户数 grows
        add.onBackPressed();
        assertTrue(add.isFinishing());
        shadowOf(customers).receiveResult(adding, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        HcLogin.waitFor(() -> ("客户数：" + (before + 1)).equals(total.getText().toString()));
        RecyclerView rows = (RecyclerView) customers.findViewById(R.id.rv_customer);
        HcLogin.waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);
        assertEquals("钱先生", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_customer_name)).getText().toString());
        assertTrue(rows.findViewHolderForAdapterPosition(1).itemView.getGlobalVisibleRect(new Rect()));
    }

    /**
     * The customer just added is an order like the seeded ones: its hub (a finger on its row in 客户管理) shows the
     * owner and hc_test's actions, and 申请验收 on the unsigned order is refused in the code's own words.
     */
    @Test
    public void theAddedCustomersHubRefusesAcceptanceUnsigned() throws Exception {
        NewCustomerListActivity customers = HcLogin.customers("hc_test", "hc_pass123");
        HcLogin.waitFor(() -> ((TextView) customers.findViewById(R.id.tv_customer_total)).getText().toString().startsWith("客户数："));
        HcLogin.tap(customers.findViewById(R.id.iv_addcustomer));
        Intent adding = HcLogin.next(customers);
        AddCustomerActivity add = HcLogin.open(AddCustomerActivity.class, adding);
        HcLogin.tap(add.findViewById(R.id.manual_add));
        NoQRcodeAddClientActivity form = HcLogin.open(NoQRcodeAddClientActivity.class, HcLogin.next(add));
        ((EditText) form.findViewById(R.id.et_name)).setText("冯先生");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13912340099");
        HcLogin.tap(form.findViewById(R.id.btn_confirm));
        HcLogin.waitFor(form::isFinishing);
        add.onBackPressed();
        shadowOf(customers).receiveResult(adding, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        View row = HcLogin.row((RecyclerView) customers.findViewById(R.id.rv_customer), R.id.tv_customer_name, "冯先生");
        HcLogin.tap(row.findViewById(R.id.rl_customer));
        EopCustomerDetailsActivity hub = HcLogin.open(EopCustomerDetailsActivity.class, HcLogin.next(customers));
        ViewGroup actions = (ViewGroup) hub.findViewById(R.id.ll_power);
        HcLogin.waitFor(() -> actions.getChildCount() > 1);
        ShadowToast.reset();
        EopCustomerDetailsActivityTest.applyForAcceptance(hub);
        HcLogin.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("尚未签约，无法验收", ShadowToast.getTextOfLatestToast());
    }

    /** The back key on a filled-in form only asks 是否放弃本次添加: the form stays open behind the question. */
    @Test
    public void theBackKeyKeepsATypedCustomer() throws Exception {
        NewCustomerListActivity customers = HcLogin.customers("hc_test", "hc_pass123");
        HcLogin.tap(customers.findViewById(R.id.iv_addcustomer));
        AddCustomerActivity add = HcLogin.open(AddCustomerActivity.class, HcLogin.next(customers));
        HcLogin.tap(add.findViewById(R.id.manual_add));
        NoQRcodeAddClientActivity form = HcLogin.open(NoQRcodeAddClientActivity.class, HcLogin.next(add));
        ((EditText) form.findViewById(R.id.et_name)).setText("孙先生");
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(form.isFinishing());
    }
}
