package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The owner diaries opened from the home icon 装修日记 (window 138, a 店长's right): the title and
 * the first page from the stand-in server show (the adapter adds one footer row), the list in all
 * the room below the title, each row at its own height.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class OwnerDiaryListTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void firstPageOfDiariesIsListed() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup().get();
		OwnerDiaryListActivity activity = Robolectric.buildActivity(OwnerDiaryListActivity.class,
				JcSession.tapIcon(main, 138)).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.tv_diary_header_middle);
		View bar = activity.findViewById(R.id.rl_diary_title);
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
		JcSession.waitFor(() -> content(list, 1).length() > 0);
		assertEquals("业主日记", title.getText().toString());
		assertTrue(title.isShown() && title.getHeight() > 0);
		assertEquals(3, list.getAdapter().getItemCount());
		assertEquals("水电改造完成，已验收", content(list, 0).getText().toString());
		assertEquals(((View) bar.getParent()).getHeight() - bar.getHeight(), list.getHeight());
		assertEquals("今日开工", content(list, 1).getText().toString());
	}

	/** The description shown in that row of the list. */
	private static TextView content(RecyclerView list, int row) {
		return (TextView) list.getChildAt(row).findViewById(R.id.tv_diary_content);
	}
}
