package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.db.ContactInfo;
import com.pelmetro.homecloud.manager.ContactDBManager;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** HC's address book (manual customer add's 通讯录 icon): the synced contacts are listed; 添加 on one goes back with its number, +86 and spaces dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class AddressBookActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static ContactInfo contact(String name, String phone) {
        ContactInfo info = new ContactInfo();
        info.setName(name);
        info.setOldname(name);
        info.setPhoneNumber(phone);
        return info;
    }

    @Test
    public void aContactsNumberGoesBack() throws Exception {
        // the contacts as ContactZxbService keeps them
        List<ContactInfo> contacts = new ArrayList<>();
        contacts.add(contact("周先生", "+86 139 1234 0077"));
        contacts.add(contact("吴女士", "13912340066"));
        new ContactDBManager(SolviVoApplication.getSelf()).AddContactInfo(contacts);

        // 客户管理 → 添加 → 手动添加, then the form's 通讯录 icon
        NewCustomerListActivity customers = HcLogin.customers("hc_test", "hc_pass123");
        HSession.tap(customers.findViewById(R.id.iv_addcustomer));
        AddCustomerActivity add = HcLogin.open(AddCustomerActivity.class, HcLogin.next(customers));
        add.findViewById(R.id.manual_add).performClick();
        NoQRcodeAddClientActivity form = HcLogin.open(NoQRcodeAddClientActivity.class, HcLogin.next(add));
        HcLogin.tap(form.findViewById(R.id.iv_clean_or_open));
        Intent opened = HcLogin.next(form);
        AddressBookActivity activity = HcLogin.open(AddressBookActivity.class, opened);
        ListView list = (ListView) activity.findViewById(R.id.addressbook_lv);
        HcLogin.waitFor(() -> list.getAdapter() != null);
        assertEquals("共2位联系人", ((TextView) activity.findViewById(R.id.person_num)).getText().toString());
        ListAdapter adapter = list.getAdapter();
        View zhou = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if ("周先生".equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                zhou = row;
            }
        }
        assertNotNull("周先生 is not listed", zhou);
        zhou.findViewById(R.id.add).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("13912340077", shadowOf(activity).getResultIntent().getStringExtra("phonenumber"));
        shadowOf(form).receiveResult(opened, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals("13912340077", ((TextView) form.findViewById(R.id.et_phone)).getText().toString());
    }
}
