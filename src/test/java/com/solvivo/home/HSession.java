package com.solvivo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.activity.EopCustomerDetailsActivity;
import com.solvivo.home.activity.LoginActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.activity.NotificationActivity;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.jc.JcSession;
import com.solvivo.telvivel.service.TelviVel_ChatService;

import net.tsz.afinal.FinalHttp;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Test support for H: its login through the login screen and waiting on the main looper. */
public final class HSession {

	private HSession() {
	}

	/** Idles the main looper until done answers true; fails after 10 s without it. A condition that throws is not yet true. */
	public static void waitFor(Callable<Boolean> done) {
		Exception last = null;
		for (long t = System.currentTimeMillis(); System.currentTimeMillis() - t < 10000;) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (done.call()) {
					return;
				}
			} catch (Exception e) {
				last = e; // what the condition reads is not there yet
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		throw new AssertionError("waited 10 s for a condition that never held", last);
	}

	/**
	 * Waits until the app has no request in flight (FinalHttp's pool, AsyncTask's) and the main looper has run their
	 * answers: the screen a user taps once loading ends, not one that a late answer rebuilds under the finger.
	 */
	public static void awaitAnswers() {
		waitFor(() -> noRequestInFlight() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Whether FinalHttp's request pool and AsyncTask's pool are idle, none running or queued. */
	static boolean noRequestInFlight() throws ReflectiveOperationException {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Field pool = FinalHttp.class.getDeclaredField("EXECUTOR");
		pool.setAccessible(true);
		ThreadPoolExecutor requests = (ThreadPoolExecutor) pool.get(null);
		return requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
	}

	/**
	 * Lets the requests the main screen still has in flight answer before the test ends, so their
	 * callbacks do not run into the next test's fresh application.
	 */
	public static void settle() {
		for (long t = System.currentTimeMillis(); System.currentTimeMillis() - t < 1500;) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	/**
	 * Forgets the folders the FileProvider read on its first use in this JVM: they were an earlier
	 * test's, and each test's application has its own.
	 */
	public static void forgetFileProviderRoots() throws Exception {
		java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	/**
	 * Taps a registration form's submit (H's or J's), waits for the dialog its request shows (a new one,
	 * not one shown before the tap) to close, lets the two seconds pass after which the form logs in,
	 * and returns the screen that login starts (null if none).
	 */
	public static Intent register(Activity form, int submit) {
		Dialog before = ShadowDialog.getLatestDialog();
		tap(form.findViewById(submit));
		waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		return shadowOf(form).getNextStartedActivity();
	}

	/** Logs h_test in through H's login screen; returns the Intent it opens the main screen with. */
	public static Intent login() {
		return login("h_test", "h_pass123");
	}

	/** Logs the given H account in through H's login screen; returns the Intent of the next screen. */
	public static Intent login(String user, String password) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		tap(login.findViewById(R.id.btn_login));
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertNotNull("login did not leave the login screen", next);
		return next;
	}

	/**
	 * The login, then the main screen it opens, once the main screen has stored the role's rights
	 * and the dictionaries (AllSelectItem, all tables in one answer).
	 */
	public static MainActivity openMain() {
		return openMain("h_test", "h_pass123");
	}

	/** openMain for the given H account. */
	public static MainActivity openMain(String user, String password) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login(user, password)).setup().get();
		final AuthDBManager rights = new AuthDBManager(main);
		final ToolsDatabaseManager dictionaries = new ToolsDatabaseManager(main, "paynote_paytype");
		waitFor(() -> !rights.getRoleSubAuths().isEmpty()
				&& !dictionaries.GetListItem("select * from paynote_paytype").isEmpty());
		return main;
	}

	/**
	 * The assistant's (zxb_secretary) notice of that order (taked: the screen its row opens), sent from the
	 * assistant's socket; returns the assistant's list that its notification's tap opens.
	 */
	public static NotificationActivity notice(String message, String orderId, String taked) throws Exception {
		Notification notified = notification("zxb_secretary", "\"command\":\"decoration_notice\",\"purpose\":\"zxb_secretary\","
				+ "\"form\":\"zxb_secretary\",\"message\":\"" + message + "\",\"msgContent\":\"{\\\"orderid\\\":\\\"" + orderId
				+ "\\\",\\\"taked\\\":\\\"" + taked + "\\\"}\",\"messagetime\":\"2026-12-14 10:20:00\"");
		return Robolectric.buildActivity(NotificationActivity.class, shadowOf(notified.contentIntent).getSavedIntent()).setup().get();
	}

	/**
	 * A message of those JSON fields to the logged-in user, sent from the sender's socket through the relay to
	 * H's chat service (the one the login started) while the app is in the background (the launcher in front);
	 * returns the notification it raises.
	 */
	public static Notification notification(String sender, String fields) throws Exception {
		AgentApp app = AgentApp.getInstance();
		front(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
		Intent own = null;
		for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
			if (TelviVel_ChatService.class.getName().equals(started.getComponent().getClassName())) {
				own = started;
			}
		}
		assertNotNull("the login started no chat", own);
		ServiceController<TelviVel_ChatService> chat = Robolectric.buildService(TelviVel_ChatService.class, own).create().startCommand(0, 1);
		final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		try {
			relay(sender, fields, () -> notifications.size() > 0);
		} finally {
			chat.destroy();
		}
		return notifications.getAllNotifications().get(0);
	}

	/** The screen the system reports in front (Robolectric keeps no task list). */
	public static void front(ComponentName top) {
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = top;
		shadowOf((ActivityManager) AgentApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
	}

	/** A message of those JSON fields to the logged-in user, sent from the sender's socket through the relay; waits until done. */
	public static void relay(String sender, String fields, Callable<Boolean> done) throws Exception {
		WebSocketClient assistant = new WebSocketClient(new URI(StandInServer.chatUrl() + "?username=" + sender)) {
			public void onOpen(ServerHandshake h) {
			}

			public void onMessage(String m) {
			}

			public void onClose(int c, String r, boolean remote) {
			}

			public void onError(Exception e) {
			}
		};
		assertTrue(assistant.connectBlocking(10, TimeUnit.SECONDS));
		try {
			assistant.send("{\"sendto\":\"h:" + AgentApp.getInstance().getUserInfo().username + "\"," + fields + "}");
			waitFor(done);
		} finally {
			assistant.closeBlocking();
		}
	}

	/**
	 * The assistant's notice of that order (taked 4), then a tap on its row: the order's hub, once the
	 * rights the server gives (OrderLogic) stand beside the built-in ones.
	 */
	public static EopCustomerDetailsActivity hub(String message, String orderId) throws Exception {
		NotificationActivity notices = notice(message, orderId, "4");
		tap(JcSession.row((ListView) notices.findViewById(R.id.xlv), R.id.tv_notification, message).findViewById(R.id.tv_notification));
		EopCustomerDetailsActivity hub = Robolectric.buildActivity(EopCustomerDetailsActivity.class,
				shadowOf(notices).getNextStartedActivity()).setup().get();
		ViewGroup actions = (ViewGroup) hub.findViewById(R.id.ll_power);
		waitFor(() -> actions.getChildCount() > 3);
		return hub;
	}

	/** Taps the hub's 更多 (its last action) and the right of that name in the list it pops up, the row that list lays out. */
	public static void more(Activity hub, String name) {
		ViewGroup actions = (ViewGroup) hub.findViewById(R.id.ll_power);
		tap(actions.getChildAt(actions.getChildCount() - 1));
		ListView rights = (ListView) shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popiml);
		tap(JcSession.row(rights, R.id.tv_cuspop, name).findViewById(R.id.ll_cuspop));
	}

	/** Taps the hub's action of that name: one of its first three buttons, else the one under 更多. */
	public static void action(EopCustomerDetailsActivity hub, String name) {
		ViewGroup actions = (ViewGroup) hub.findViewById(R.id.ll_power);
		for (int i = 0; i < actions.getChildCount() - 1; i++) {
			if (name.equals(((TextView) actions.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString())) {
				tap(actions.getChildAt(i));
				return;
			}
		}
		more(hub, name);
	}

	/**
	 * A finger on the view: down and up at the centre of where it is laid out, dispatched to its window, as a
	 * user taps, once a scrolling form or list that holds it has brought it into the window, and the time a press
	 * shows; fails if the view is not shown or has no size (the tap then reaches nothing).
	 */
	public static void tap(View view) {
		// the frame that lays the view out drawn first (a layout asked for in the last answer waits for it)
		shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
		for (long t = System.currentTimeMillis(); !view.isLaidOut() && System.currentTimeMillis() - t < 10000;) {
			// a screen just opened under load: its first layout's frame comes some frames later
			shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		assertTrue("not shown", view.isShown());
		assertTrue("0 px", view.getWidth() > 0 && view.getHeight() > 0);
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		Rect shown = new Rect();
		if (!view.getGlobalVisibleRect(shown)) {
			// a layout that the last answer asked for moved it out of its scrolling parent's sight: scrolled once laid out
			shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
			view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
			shadowOf(Looper.getMainLooper()).idle();
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		if (view.getGlobalVisibleRect(shown) && !shown.contains((int) x, (int) y)) {
			x = shown.exactCenterX(); // the finger lands on the part that shows, not on what lies beyond its parent's edge
			y = shown.exactCenterY();
		}
		long t = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// a list answers a tapped row once its pressed state has shown (AbsListView posts the item click that late)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
	}

	/**
	 * The words drawn with their dialog, alone (its window's background is transparent): shown, on an opaque colour
	 * of the dialog's own at a contrast of at least 4.5:1 (a translucent text colour as it shows on it), whatever screen
	 * lies beneath (native graphics).
	 */
	public static void assertReadable(TextView words) {
		assertTrue(words.isShown() && words.getWidth() > 0 && words.getHeight() > 0);
		View dialog = words.getRootView();
		Bitmap drawn = Bitmap.createBitmap(dialog.getWidth(), dialog.getHeight(), Bitmap.Config.ARGB_8888);
		dialog.draw(new Canvas(drawn));
		int[] at = new int[2];
		words.getLocationInWindow(at);
		Map<Integer, Integer> colours = new HashMap<>();
		for (int x = at[0]; x < at[0] + words.getWidth(); x++) {
			for (int y = at[1]; y < at[1] + words.getHeight(); y++) {
				colours.merge(drawn.getPixel(x, y), 1, Integer::sum);
			}
		}
		int behind = Collections.max(colours.entrySet(), Map.Entry.comparingByValue()).getKey();
		assertEquals(words.getText() + ": nothing of the dialog's own behind it", 0xff, Color.alpha(behind));
		int ink = over(words.getCurrentTextColor(), behind);
		assertTrue(words.getText() + ": no glyph drawn", colours.containsKey(ink));
		assertTrue(words.getText() + ": contrast", contrast(ink, behind) >= 4.5f);
	}

	/** A colour drawn on an opaque one: what shows (itself, if opaque; a translucent text colour blends in). */
	private static int over(int colour, int behind) {
		float a = Color.alpha(colour) / 255f;
		return Color.rgb(Math.round(Color.red(colour) * a + Color.red(behind) * (1 - a)),
				Math.round(Color.green(colour) * a + Color.green(behind) * (1 - a)),
				Math.round(Color.blue(colour) * a + Color.blue(behind) * (1 - a)));
	}

	/** The contrast ratio of two colours (their relative luminances, as WCAG gives it). */
	private static float contrast(int one, int other) {
		float a = Color.luminance(one), b = Color.luminance(other);
		return (Math.max(a, b) + 0.05f) / (Math.min(a, b) + 0.05f);
	}

	/**
	 * The icon drawn with its window (native graphics): shown, its commonest colour at a contrast of at least 3:1 on the
	 * opaque colour commonest in a 4 px ring around it.
	 */
	public static void assertSeen(View icon) {
		assertTrue(icon.isShown() && icon.getWidth() > 0 && icon.getHeight() > 0);
		View window = icon.getRootView();
		Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(drawn));
		int[] at = new int[2];
		icon.getLocationInWindow(at);
		Map<Integer, Integer> inside = new HashMap<>(), around = new HashMap<>();
		for (int x = Math.max(0, at[0] - 4); x < Math.min(drawn.getWidth(), at[0] + icon.getWidth() + 4); x++) {
			for (int y = Math.max(0, at[1] - 4); y < Math.min(drawn.getHeight(), at[1] + icon.getHeight() + 4); y++) {
				boolean in = x >= at[0] && x < at[0] + icon.getWidth() && y >= at[1] && y < at[1] + icon.getHeight();
				(in ? inside : around).merge(drawn.getPixel(x, y), 1, Integer::sum);
			}
		}
		int mark = Collections.max(inside.entrySet(), Map.Entry.comparingByValue()).getKey();
		int behind = Collections.max(around.entrySet(), Map.Entry.comparingByValue()).getKey();
		assertEquals("nothing opaque around the icon", 0xff, Color.alpha(behind));
		assertTrue(String.format("icon #%08x on #%08x", mark, behind), contrast(mark, behind) >= 3f);
	}

	/** openMain for the given H account, then a tap on 我的 (the fourth tab, PersonFragment). */
	public static MainActivity mine(String user, String password) {
		MainActivity main = openMain(user, password);
		tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(3));
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * 申请验收's time picker (the hubs' PickWindow) turned by finger to that day, its year and month too where the day
	 * is their first, and to the hour of that row of 09 12 15 18, at :00.
	 */
	public static void pickTime(View picker, Calendar day, int hourRow) {
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		String hour = date + " " + new String[] {"09", "12", "15", "18"}[hourRow];
		if (date.endsWith("-01-01")) {
			turn(picker, R.id.lv_year, day.get(Calendar.YEAR) - 1990, date.substring(0, 4));
		}
		if (date.endsWith("-01")) {
			turn(picker, R.id.lv_month, day.get(Calendar.MONTH), date.substring(0, 7));
		}
		turn(picker, R.id.lv_day, day.get(Calendar.DATE) - 1, date);
		turn(picker, R.id.lv_hour, hourRow, hour);
		turn(picker, R.id.lv_minute, 0, hour + ":00");
	}

	/**
	 * A finger on the wheel (a PickWindow's date part or list): pushed down past its first row, then up to that row, held
	 * and let go; waits until the wheel has settled and the picker's choice, as far as shown reaches, has turned (to
	 * shown, unless it showed it).
	 */
	public static void turn(View picker, int id, int row, String shown) {
		View wheel = picker.findViewById(id);
		TextView time = (TextView) picker.findViewById(R.id.tv_showselect);
		String before = time.getText().toString();
		int[] at = new int[2];
		wheel.getLocationInWindow(at);
		float x = at[0] + wheel.getWidth() / 2f, y = at[1] + wheel.getHeight() / 2f, far = 10 * wheel.getHeight();
		float up = row * wheel.getHeight() / 7f; // seven rows show
		long t = SystemClock.uptimeMillis();
		wheel.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, y + far, 0));
		wheel.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, y + far - up, 0));
		wheel.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, y + far - up, 0));
		String was = before.substring(0, Math.min(before.length(), shown.length()));
		waitFor(() -> time.getText().toString().startsWith(shown) || !time.getText().toString().startsWith(was));
	}
}
