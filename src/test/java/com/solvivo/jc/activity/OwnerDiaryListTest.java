package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The owner diaries opened from the home tab (a plain Intent, as HomeFragment builds it): the first
 * page comes from the stand-in server into the list (the adapter adds one footer row).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class OwnerDiaryListTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void firstPageOfDiariesIsListed() {
		OwnerDiaryListActivity activity = Robolectric.buildActivity(OwnerDiaryListActivity.class,
				new Intent(AgentApp.getInstance(), OwnerDiaryListActivity.class)).setup().get();
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
		for (long t = System.currentTimeMillis(); System.currentTimeMillis() - t < 10000
				&& list.getAdapter().getItemCount() < 3;) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		assertEquals(3, list.getAdapter().getItemCount());
	}
}
