package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.FollowComment;
import com.solvivo.jc.entity.FollowList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import standin.StandInServer;

/**
 * A follow-up's diary: the customer details' follow row (ORDERINFO's FollowList) opens
 * DiaryActivity with that follow-up; the diary lists its comments (FollowComment) and a sent
 * comment (AddFollowComment) shows after the reload; a finger on 分享 (GetFollowShareUrl), then 复制链接,
 * copies the link of the follow-up's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcDiaryTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	private static boolean hasComment(ListView list, String content) {
		ListAdapter rows = JcSession.rows(list);
		for (int i = 1; rows != null && i < rows.getCount(); i++) {
			if (content.equals(((FollowComment.FollowCommentItem) rows.getItem(i)).content)) {
				return true;
			}
		}
		return false;
	}

	/** j_company's login, order 7002's details and a tap on its follow row 今日开工: the diary it opens. */
	private static DiaryActivity openDiary() {
		JcSession.login("j_company", "jpass789");
		Intent intent = new Intent(AgentApp.getInstance(), EopCustomerDetailsNewActivity.class);
		intent.putExtra("orderId", "7002");
		EopCustomerDetailsNewActivity details = Robolectric.buildActivity(EopCustomerDetailsNewActivity.class, intent).setup().get();
		final RecyclerView follows = (RecyclerView) details.findViewById(R.id.jrv_follow);
		JcSession.waitFor(() -> follows.getAdapter() != null);
		RecyclerView.Adapter adapter = follows.getAdapter();
		assertEquals(3, adapter.getItemCount());
		follows.scrollToPosition(2);
		JcSession.waitFor(() -> follows.findViewHolderForAdapterPosition(2) != null);
		RecyclerView.ViewHolder row = follows.findViewHolderForAdapterPosition(2);
		assertNotNull("the follow row is not shown", row);
		assertEquals("今日开工", ((TextView) row.itemView.findViewById(R.id.tv_content)).getText().toString());
		row.itemView.performClick();
		Intent diaryIntent = shadowOf(details).getNextStartedActivity();
		assertNotNull("the follow row opened nothing", diaryIntent);
		assertEquals(DiaryActivity.class.getName(), diaryIntent.getComponent().getClassName());
		assertEquals(8103, ((FollowList) diaryIntent.getSerializableExtra("FollowList")).followid);

		return Robolectric.buildActivity(DiaryActivity.class, diaryIntent).setup().get();
	}

	@Test
	public void theFollowRowOpensItsDiaryWhereACommentIsAdded() {
		final DiaryActivity diary = openDiary();
		final ListView comments = (ListView) diary.findViewById(R.id.xlv_signle);
		JcSession.waitFor(() -> hasComment(comments, "辛苦了"));
		assertEquals(true, hasComment(comments, "辛苦了"));

		((EditText) diary.findViewById(R.id.et)).setText("明天验收水电");
		diary.findViewById(R.id.btn_ok).performClick();
		// The diary reloads its comments 1 s after the server took the comment.
		JcSession.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return hasComment(comments, "明天验收水电");
		});
		assertEquals(true, hasComment(comments, "明天验收水电"));
	}

	@Test
	public void aFingerOnShareCopiesTheLinkOfTheFollowUpsPage() throws Exception {
		DiaryActivity diary = openDiary();
		// 分享 (the header's right: GetFollowShareUrl) opens the share sheet; its 复制链接 copies the link of the follow-up's page
		HSession.tap(diary.findViewById(R.id.ll_header_right));
		JcSession.waitFor(() -> shadowOf(diary.getApplication()).getLatestPopupWindow() != null);
		HSession.tap(shadowOf(diary.getApplication()).getLatestPopupWindow().getContentView().findViewById(103));
		ClipData clip = ((ClipboardManager) diary.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		try (InputStream in = new URL(clip.getItemAt(0).getText().toString()).openStream()) {
			String page = new String(in.readAllBytes(), "UTF-8");
			assertTrue(page, page.contains("开工交底：今日开工"));
		}
	}
}
