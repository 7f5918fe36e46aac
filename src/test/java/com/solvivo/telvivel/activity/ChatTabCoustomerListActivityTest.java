package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.telvivel.entity.ImContact;
import com.solvivo.telvivel.manager.ImDbManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import standin.StandInServer;

/**
 * H's message box (MainActivity's 消息 tab, no extras): its 通讯录 tab shows the stored contacts
 * in pinyin order under their first letters. Robolectric's TabHost records the tabs without
 * starting them and has no current view for the screen to animate; the shadow below gives it the
 * host itself, and the test opens the contacts tab's screen with the intent the tab holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class, shadows = ChatTabCoustomerListActivityTest.AnimatedTabHost.class)
public class ChatTabCoustomerListActivityTest {

	@Implements(TabHost.class)
	public static class AnimatedTabHost extends ShadowTabHost {
		@RealObject
		TabHost host;

		@Implementation
		protected View getCurrentView() {
			return host;
		}
	}

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void theContactsTabListsTheStoredContactsByPinyin() {
		UserInfo info = new UserInfo();
		info.soufunid = "10042";
		info.username = "h_chattab";
		info.cityname = "北京";
		AgentApp.getInstance().setUserInfo(info);
		ImDbManager db = new ImDbManager(RuntimeEnvironment.getApplication());
		for (String[] c : new String[][] { { "h:hct_liu", "刘工长" }, { "h:hct_chen", "陈设计师" } }) {
			ImContact contact = new ImContact();
			contact.name = c[0];
			contact.nickname = c[1];
			contact.contact_group_id = "我的好友";
			db.insertContact(contact);
		}

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatTabCoustomerListActivity.class);
		ChatTabCoustomerListActivity activity = Robolectric.buildActivity(ChatTabCoustomerListActivity.class, intent)
				.setup().get();
		((RadioButton) activity.findViewById(R.id.rbtn_haoyou_list)).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("通讯录", ((TextView) activity.findViewById(R.id.tv_header_middle)).getText().toString());
		assertEquals(1, activity.getTabHost().getCurrentTab());
		ShadowTabHost host = Shadow.extract(activity.getTabHost());
		Intent contacts = shadowOf(host.getCurrentTabSpec()).getContentAsIntent();
		ChatCustomerListActivity tab = Robolectric.buildActivity(ChatCustomerListActivity.class, contacts).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) tab.findViewById(R.id.elv_haoyou_menu);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("陈设计师", ((TextView) first.findViewById(R.id.tv_menu_child)).getText().toString());
		assertEquals("C", ((TextView) first.findViewById(R.id.tv_category_for_search)).getText().toString());
		assertEquals("刘工长", ((TextView) second.findViewById(R.id.tv_menu_child)).getText().toString());
		assertEquals("L", ((TextView) second.findViewById(R.id.tv_category_for_search)).getText().toString());
	}
}
