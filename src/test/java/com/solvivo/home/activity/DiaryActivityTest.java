package com.solvivo.home.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.homecloud.entity.FollowComment;
import com.pelmetro.homecloud.entity.FollowDetail;
import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * 单条日记 as a follow row of CustomerDetailsActivity opens it (orderid, FollowList, estatename):
 * the follow-up's comments are loaded from the server (FollowComment) and listed; 分享 (GetFollowShareUrl) and
 * 复制链接 copy the link of the follow-up's page, and in 整条日记 (the title's popup) that of the ticked follow-ups
 * (GetShortUrlForFollowList).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiaryActivityTest {

	@After
	public void settle() {
		HSession.settle();
	}

	private static boolean hasComment(ListView list, String content) {
		ListAdapter rows = list.getAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			Object row = rows.getItem(i);
			if (row instanceof FollowComment.FollowCommentItem
					&& content.equals(((FollowComment.FollowCommentItem) row).content)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void listsTheFollowUpsComments() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		FollowDetail.FollowList follow = new FollowDetail().new FollowList();
		follow.followid = 8103;
		follow.content = "水电改造完成";
		Intent intent = new Intent();
		intent.setClass(app, DiaryActivity.class);
		intent.putExtra("orderid", "7002");
		intent.putExtra("FollowList", follow);
		intent.putExtra("estatename", "金地花园");
		DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class, intent).setup().get();

		ListView comments = (ListView) diary.findViewById(R.id.xlv_signle);
		long deadline = System.currentTimeMillis() + 10000;
		while (!hasComment(comments, "辛苦了") && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("the follow-up's comment is not listed", hasComment(comments, "辛苦了"));
	}

	@Test
	public void aFingerSharesTheFollowUpThenTheTickedFollowUpsOfTheWholeDiary() throws Exception {
		StandInServer.start();
		HSession.openMain();
		// 张先生's order 7001 (the assistant's notice), a finger on its follow row 已上门量房
		EopCustomerDetailsActivity hub = HSession.hub("张先生的订单可申请材料", "7001");
		HSession.tap(JcSession.row((ListView) hub.findViewById(R.id.lv), R.id.tv_content, "已上门量房").findViewById(R.id.ll_item));
		DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		TextView title = (TextView) diary.findViewById(R.id.tv_header_middle);
		assertTrue(title.isShown() && "单条日记".equals(title.getText().toString()));

		// the header's 分享 icon, seen on it, then 复制链接: the link of that follow-up's page
		HSession.assertSeen(diary.findViewById(R.id.tv_header_right));
		HSession.tap(diary.findViewById(R.id.tv_header_right));
		HSession.waitFor(() -> shadowOf(diary.getApplication()).getLatestPopupWindow() != null);
		PopupWindow shareSheet = shadowOf(diary.getApplication()).getLatestPopupWindow();
		HSession.tap(shareSheet.getContentView().findViewById(103));
		String page = copiedPage(diary);
		assertTrue(page, page.contains("已量房：已上门量房") && !page.contains("方案初稿完成"));

		// a finger on the title 单条日记, 整条日记 in its popup, both follow-ups ticked, 分享 and 复制链接: the page holds both
		HSession.tap(title);
		HSession.waitFor(() -> shadowOf(diary.getApplication()).getLatestPopupWindow() != shareSheet);
		ListView modes = (ListView) shadowOf(diary.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popiml);
		HSession.tap(JcSession.row(modes, R.id.tv_cuspop, "整条日记").findViewById(R.id.ll_cuspop));
		assertTrue(title.isShown() && "整条日记".equals(title.getText().toString()));
		ListView follows = (ListView) diary.findViewById(R.id.xlv_whole);
		HSession.tap(JcSession.row(follows, R.id.tv_content, "已上门量房").findViewById(R.id.ll_item));
		HSession.tap(JcSession.row(follows, R.id.tv_content, "方案初稿完成").findViewById(R.id.ll_item));
		PopupWindow modesPopup = shadowOf(diary.getApplication()).getLatestPopupWindow();
		HSession.tap(diary.findViewById(R.id.tv_header_right));
		HSession.waitFor(() -> shadowOf(diary.getApplication()).getLatestPopupWindow() != modesPopup);
		HSession.tap(shadowOf(diary.getApplication()).getLatestPopupWindow().getContentView().findViewById(103));
		page = copiedPage(diary);
		assertTrue(page, page.contains("已量房：已上门量房") && page.contains("出方案：方案初稿完成"));
	}

	/** The page the link that 复制链接 put on the clipboard leads to. */
	private static String copiedPage(DiaryActivity diary) throws Exception {
		ClipboardManager clipboard = (ClipboardManager) diary.getSystemService(Context.CLIPBOARD_SERVICE);
		try (InputStream in = new URL(clipboard.getPrimaryClip().getItemAt(0).getText().toString()).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
