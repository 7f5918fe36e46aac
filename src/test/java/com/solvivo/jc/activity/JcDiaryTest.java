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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.FollowComment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import standin.StandInServer;

/**
 * A follow-up's diary: the customer details' follow row (ORDERINFO's FollowList) opens
 * DiaryActivity with that follow-up; the diary lists its comments (FollowComment) and a sent
 * comment (AddFollowComment) shows after the reload; a finger on 分享 (GetFollowShareUrl), then 复制链接,
 * copies the link of the follow-up's page; in 整条日记 (the title's popup) that of the ticked follow-ups
 * (GetShortUrlForFollowList).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

	/**
	 * j_company's login, a finger on the 客户 tab, on the owner's row and on the follow row of the details it opens:
	 * the diary that row opens.
	 */
	private static DiaryActivity openDiary(String owner, String follow) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_company", "jpass789")).setup().get();
		JcSession.awaitHome(main);
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1));
		HSession.tap(row((RecyclerView) main.findViewById(R.id.recyclerview), owner));
		Intent details = shadowOf(main).getNextStartedActivity();
		EopCustomerDetailsNewActivity hub = Robolectric.buildActivity(EopCustomerDetailsNewActivity.class, details).setup().get();
		HSession.tap(row((RecyclerView) hub.findViewById(R.id.jrv_follow), follow));
		Intent diaryIntent = shadowOf(hub).getNextStartedActivity();
		assertNotNull("the follow row opened nothing", diaryIntent);
		assertEquals(DiaryActivity.class.getName(), diaryIntent.getComponent().getClassName());
		return Robolectric.buildActivity(DiaryActivity.class, diaryIntent).setup().get();
	}

	/** The row a RecyclerView lays out that shows that text (one of its TextViews), the list scrolled to it as a finger does. */
	private static View row(RecyclerView list, String text) {
		View[] row = {null};
		JcSession.waitFor(() -> {
			for (int i = 0; row[0] == null && i < list.getAdapter().getItemCount(); i++) {
				list.scrollToPosition(i);
				shadowOf(Looper.getMainLooper()).idle();
				RecyclerView.ViewHolder held = list.findViewHolderForAdapterPosition(i);
				row[0] = held != null && ("|" + JcSession.texts(held.itemView)).contains("|" + text + "|") ? held.itemView : null;
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** The page the link that 复制链接 put on the clipboard leads to. */
	private static String copiedPage(DiaryActivity diary) throws Exception {
		ClipData clip = ((ClipboardManager) diary.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		try (InputStream in = new URL(clip.getItemAt(0).getText().toString()).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void theFollowRowOpensItsDiaryWhereACommentIsAdded() {
		final DiaryActivity diary = openDiary("李女士", "今日开工");
		final ListView comments = (ListView) diary.findViewById(R.id.xlv_signle);
		JcSession.waitFor(() -> hasComment(comments, "辛苦了"));
		assertEquals(true, hasComment(comments, "辛苦了"));

		((EditText) diary.findViewById(R.id.et)).setText("明天验收水电");
		HSession.tap(diary.findViewById(R.id.btn_ok));
		// The diary reloads its comments 1 s after the server took the comment.
		JcSession.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return hasComment(comments, "明天验收水电");
		});
		assertEquals(true, hasComment(comments, "明天验收水电"));
	}

	@Test
	public void aFingerOnShareCopiesTheLinkOfTheFollowUpsPage() throws Exception {
		DiaryActivity diary = openDiary("李女士", "今日开工");
		// 分享 (the header's right, its icon seen: GetFollowShareUrl) opens the share sheet; its 复制链接 copies the link of the follow-up's page
		HSession.assertSeen(diary.findViewById(R.id.tv_header_right));
		HSession.tap(diary.findViewById(R.id.ll_header_right));
		JcSession.waitFor(() -> shadowOf(diary.getApplication()).getLatestPopupWindow() != null);
		HSession.tap(shadowOf(diary.getApplication()).getLatestPopupWindow().getContentView().findViewById(103));
		String page = copiedPage(diary);
		assertTrue(page, page.contains("开工交底：今日开工"));
	}

	@Test
	public void aFingerOnTheTitleSharesTheTickedFollowUpsOfTheWholeDiary() throws Exception {
		// 张先生's order 7001, its follow row 已上门量房
		DiaryActivity diary = openDiary("张先生", "已上门量房");
		TextView title = (TextView) diary.findViewById(R.id.tv_header_middle);
		assertTrue(title.isShown() && "单条日记".equals(title.getText().toString()));
		// a finger on the title, 整条日记 in its popup: the whole diary, both follow-ups ticked
		HSession.tap(title);
		JcSession.waitFor(() -> shadowOf(diary.getApplication()).getLatestPopupWindow() != null);
		ListView modes = (ListView) shadowOf(diary.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popiml);
		HSession.tap(JcSession.row(modes, R.id.tv_cuspop, "整条日记").findViewById(R.id.ll_cuspop));
		assertTrue(title.isShown() && "整条日记".equals(title.getText().toString()));
		ListView follows = (ListView) diary.findViewById(R.id.xlv_whole);
		HSession.tap(JcSession.row(follows, R.id.tv_content, "已上门量房").findViewById(R.id.ll_item));
		HSession.tap(JcSession.row(follows, R.id.tv_content, "方案初稿完成").findViewById(R.id.ll_item));
		// 分享 (GetShortUrlForFollowList), then 复制链接: the link's page holds the ticked follow-ups
		PopupWindow modesPopup = shadowOf(diary.getApplication()).getLatestPopupWindow();
		HSession.tap(diary.findViewById(R.id.ll_header_right));
		JcSession.waitFor(() -> shadowOf(diary.getApplication()).getLatestPopupWindow() != modesPopup);
		HSession.tap(shadowOf(diary.getApplication()).getLatestPopupWindow().getContentView().findViewById(103));
		String page = copiedPage(diary);
		assertTrue(page, page.contains("已量房：已上门量房") && page.contains("出方案：方案初稿完成"));
	}
}
