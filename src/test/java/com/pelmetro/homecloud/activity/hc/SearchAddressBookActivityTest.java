package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** HC's address-book search (客户管理 → 添加 → 手动添加 → 通讯录 → the address book's search bar): the typed name filters the contacts; 添加 adds the contact as a customer (AddCustomer). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class SearchAddressBookActivityTest {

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
    public void aFoundContactIsAddedAsCustomer() throws Exception {
        // the contacts as ContactZxbService keeps them
        List<ContactInfo> contacts = new ArrayList<>();
        contacts.add(contact("孙先生", "+86 139 1234 0078"));
        contacts.add(contact("吴女士", "13912340066"));
        new ContactDBManager(SolviVoApplication.getSelf()).AddContactInfo(contacts);
        // 客户管理 → 添加 → 手动添加 → the form's 通讯录 icon → the address book's search bar
        NewCustomerListActivity customers = HcLogin.customers("hc_test", "hc_pass123");
        HSession.tap(customers.findViewById(R.id.iv_addcustomer));
        AddCustomerActivity add = HcLogin.open(AddCustomerActivity.class, HcLogin.next(customers));
        add.findViewById(R.id.manual_add).performClick();
        NoQRcodeAddClientActivity form = HcLogin.open(NoQRcodeAddClientActivity.class, HcLogin.next(add));
        HcLogin.tap(form.findViewById(R.id.iv_clean_or_open));
        AddressBookActivity book = HcLogin.open(AddressBookActivity.class, HcLogin.next(form));
        HcLogin.waitFor(() -> ((ListView) book.findViewById(R.id.addressbook_lv)).getAdapter() != null);
        HcLogin.tap(book.findViewById(R.id.rl_s));
        SearchAddressBookActivity activity = HcLogin.open(SearchAddressBookActivity.class, HcLogin.next(book));
        ((EditText) activity.findViewById(R.id.search_addressbook_edit)).setText("孙");
        assertEquals("共1位联系人", ((TextView) activity.findViewById(R.id.person_num)).getText().toString());

        ListView list = (ListView) activity.findViewById(R.id.search_addressbook_lv);
        View row = list.getAdapter().getView(0, null, list);
        ShadowToast.reset();
        row.findViewById(R.id.add).performClick();
        HcLogin.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // the +86 number is kept stripped; its row now shows it added
        assertEquals("已添加", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.add)).getText().toString());

        String kept;
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/hc_customers").openStream()) {
            kept = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(kept, kept.contains("\"truename\":\"孙先生\",\"phone\":\"13912340078\""));
    }
}
