package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.MyStyle;

import java.util.ArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 选择风格 (SelectDesignPackage opens it with the tapped package's styles in "style"): the styles
 * are listed and the one tapped is handed back (result code 1) as stylename/styleid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SelectDesignStyleTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	private static MyStyle style(String id, String name) {
		MyStyle s = new MyStyle();
		s.styleid = id;
		s.zxstylename = name;
		return s;
	}

	@Test
	public void handsBackTheStyleTapped() {
		JcSession.login();
		ArrayList<MyStyle> styles = new ArrayList<MyStyle>();
		styles.add(style("11", "现代简约"));
		styles.add(style("12", "欧式古典"));
		// Opened by Intent after the login: only SelectDesignPackage starts SelectDesignStyle, and nothing the program reaches opens it.
		Intent intent = new Intent(AgentApp.getInstance(), SelectDesignStyle.class);
		intent.putExtra("style", styles);
		SelectDesignStyle activity = Robolectric.buildActivity(SelectDesignStyle.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_designpackege);
		assertEquals("欧式古典", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.tv_packege)).getText().toString());
		list.performItemClick(null, 1, 1);
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals("欧式古典", shadowOf(activity).getResultIntent().getStringExtra("stylename"));
		assertEquals("12", shadowOf(activity).getResultIntent().getStringExtra("styleid"));
	}
}
