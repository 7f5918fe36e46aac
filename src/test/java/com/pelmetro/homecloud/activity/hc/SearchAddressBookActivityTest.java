package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.SortModel;
import com.pelmetro.homecloud.entity.Userinfo;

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

import standin.StandInServer;

/** HC's address-book search (the address book's search bar): the typed name filters the contacts; 添加 adds the contact as a customer (AddCustomer). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class SearchAddressBookActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static SortModel contact(String name, String letter, String phone) {
        SortModel model = new SortModel();
        model.setName(name);
        model.setOldName(name);
        model.setSortLetters(letter);
        model.setPhoneNum(phone);
        return model;
    }

    @Test
    public void aFoundContactIsAddedAsCustomer() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // as AddressBookActivity starts it with its contacts
        ArrayList<SortModel> contacts = new ArrayList<>();
        contacts.add(contact("孙先生", "S", "+86 139 1234 0078"));
        contacts.add(contact("吴女士", "W", "13912340066"));
        SearchAddressBookActivity activity = Robolectric.buildActivity(SearchAddressBookActivity.class,
                new Intent().putExtra("SourceDateList", contacts)).setup().get();
        ((EditText) activity.findViewById(R.id.search_addressbook_edit)).setText("孙");
        assertEquals("共1位联系人", ((TextView) activity.findViewById(R.id.person_num)).getText().toString());

        ListView list = (ListView) activity.findViewById(R.id.search_addressbook_lv);
        View row = list.getAdapter().getView(0, null, list);
        ShadowToast.reset();
        row.findViewById(R.id.add).performClick();
        for (int i = 0; i < 200 && !"添加成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        String orders;
        try (InputStream in = new URL(StandInServer.start() + "/standin/store/orders").openStream()) {
            orders = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(orders, orders.contains("\"yzownername\":\"孙先生\"") && orders.contains("\"yzphone\":\"13912340078\""));
    }
}
