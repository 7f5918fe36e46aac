package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * HC's manual customer add: 客户管理's 添加, then 手动添加 opens the form with the list's company; its
 * city picker, without 确定, lists the cities of AllSelectItem and hands the tapped one (its drawn row) back; the owner's name, phone
 * and that city are sent with AddCustomer and the form closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class NoQRcodeAddClientActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theCustomerIsAddedInTheChosenCity() throws Exception {
        NewCustomerListActivity customers = HcLogin.customers("hc_test", "hc_pass123");
        customers.findViewById(R.id.iv_addcustomer).performClick();
        AddCustomerActivity add = HcLogin.open(AddCustomerActivity.class, HcLogin.next(customers));
        add.findViewById(R.id.manual_add).performClick();
        NoQRcodeAddClientActivity activity = HcLogin.open(NoQRcodeAddClientActivity.class, HcLogin.next(add));

        activity.findViewById(R.id.tv_city).performClick();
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
        String orders = HcLogin.store("orders");
        int at = orders.indexOf("13912340088");
        assertTrue(orders, at > 0);
        String sent = orders.substring(orders.lastIndexOf('{', at), orders.indexOf('}', at));
        assertTrue(sent, sent.contains("钱先生") && sent.contains("上海"));
    }
}
