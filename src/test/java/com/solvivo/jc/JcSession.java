package com.solvivo.jc;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.activity.MainActivity;
import com.solvivo.jc.db.AuthDBInfo;
import com.solvivo.jc.entity.CustomersListBean;
import com.solvivo.jc.login.ui.LoginActivity;
import com.solvivo.jc.manager.AuthDBManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import standin.StandInServer;

/** Test support for J: its login through the login screen and waiting on the main looper. */
public final class JcSession {

	private JcSession() {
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
	 * Lets the requests a screen still has in flight answer before the test ends, so their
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
	 * Waits until the home tab's first load (GetAuths) has stored the user's rights, as a user
	 * sees the home page before tapping another tab.
	 */
	public static void awaitHome(Context context) {
		final AuthDBManager auths = new AuthDBManager(context);
		waitFor(() -> !auths.getEnabledAuthList().isEmpty());
	}

	/**
	 * Taps the home page's icon of the given window (PowersUtils' window ID of a right) once the
	 * user's rights are drawn; returns the Intent it starts (null when the role has no such icon).
	 */
	public static Intent tapIcon(Activity main, int windowId) {
		awaitHome(main);
		HSession.awaitAnswers(); // both of the home's GetAuths loads (onViewCreated's, onResume's) rebuild the icon pages
		waitFor(() -> main.findViewById(R.id.gv) != null && ((GridView) main.findViewById(R.id.gv)).getCount() > 0);
		GridView icons = (GridView) main.findViewById(R.id.gv);
		for (int i = 0; i < icons.getCount(); i++) {
			if (((AuthDBInfo) icons.getAdapter().getItem(i)).getWindowID() == windowId) {
				if (i < icons.getFirstVisiblePosition() || i > icons.getLastVisiblePosition()) {
					icons.setSelection(i); // scrolls the grid on to the icon, as a user does
					shadowOf(Looper.getMainLooper()).idle();
				}
				HSession.tap(icons.getChildAt(i - icons.getFirstVisiblePosition()));
				return shadowOf(main).getNextStartedActivity();
			}
		}
		return null;
	}

	/** Logs j_demo in through J's login screen; returns the Intent it starts the main screen with. */
	public static Intent login() {
		return login("j_demo", "jpass123");
	}

	/** Logs the given J account in through J's login screen; returns the Intent of the main screen. */
	public static Intent login(String user, String password) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		final Toast before = ShadowToast.getLatestToast();
		HSession.tap(login.findViewById(R.id.btn_login));
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != before);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertNotNull("login did not open the main screen", next);
		return next;
	}

	/** The account's login and its main screen, once the home tab has loaded, on 我的 (the fourth tab, PersonFragment). */
	public static MainActivity mine(String user, String password) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login(user, password)).setup().get();
		awaitHome(main);
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(3));
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The records the stand-in server keeps under that store, as JSON. */
	public static String store(String name) throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/" + name).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The rows of a list's own adapter (header and footer views aside). */
	public static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a;
	}

	/** The row of a 客户 tab's list (CustomersListBean rows) whose owner has that name, or -1. */
	public static int rowOf(ListView orders, String owner) {
		ListAdapter rows = orders == null ? null : rows(orders);
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			if (owner.equals(((CustomersListBean.Orderlist) rows.getItem(i)).yzownername)) {
				return i;
			}
		}
		return -1;
	}

	/** The row a list has laid out (one of its children) whose view textId shows that text, once it shows; scrolls on to it as a user does. */
	public static View row(ListView list, int textId, String text) {
		return rowWhere(list, r -> r.findViewById(textId) instanceof TextView && text.equals(((TextView) r.findViewById(textId)).getText().toString()));
	}

	/** The laid-out row whose texts (as texts gives them) begin with that text, the list scrolled on to it as a user does. */
	public static View rowStartingWith(ListView list, String text) {
		return rowWhere(list, r -> texts(r).startsWith(text + "|"));
	}

	/** The first row the list has laid out that matches, once one does; scrolls on a row at a time as a user does. */
	public static View rowWhere(ListView list, Predicate<View> matches) {
		final View[] found = new View[1];
		waitFor(() -> {
			for (int i = 0; found[0] == null && i < list.getChildCount(); i++) {
				found[0] = matches.test(list.getChildAt(i)) ? list.getChildAt(i) : null;
			}
			if (found[0] == null && list.getChildCount() > 0 && list.getLastVisiblePosition() < list.getCount() - 1) {
				list.setSelection(Math.max(list.getLastVisiblePosition(), list.getFirstVisiblePosition() + 1)); // a row taller than the list: the next
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The item a bar (HorizontalListView: one row of items in a scroll view) has laid out whose view textId shows that text, once it shows. */
	public static View item(View bar, int textId, String text) {
		final ViewGroup items = (ViewGroup) ((ViewGroup) bar).getChildAt(0);
		final View[] found = new View[1];
		waitFor(() -> {
			for (int i = 0; found[0] == null && i < items.getChildCount(); i++) {
				View v = items.getChildAt(i).findViewById(textId);
				found[0] = v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? items.getChildAt(i) : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * What the list shows of each row, laid out as the list is scrolled through one row at a time (a row may be
	 * taller than the list): the texts of those views joined by a space, for each row whose first one is shown;
	 * the list is left at its top.
	 */
	public static List<String> shown(ListView list, int... textIds) {
		List<String> rows = new ArrayList<String>();
		for (int at = 0; at < list.getCount(); at++) {
			list.setSelection(at);
			shadowOf(Looper.getMainLooper()).idle();
			View row = list.getChildAt(at - list.getFirstVisiblePosition());
			StringBuilder texts = new StringBuilder();
			for (int id : textIds) {
				View text = row == null ? null : row.findViewById(id);
				if (text instanceof TextView && text.isShown()) {
					texts.append(texts.length() > 0 ? " " : "").append(((TextView) text).getText());
				} else if (id == textIds[0]) {
					break;
				}
			}
			if (texts.length() > 0) {
				rows.add(texts.toString());
			}
		}
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		return rows;
	}

	public static int count(ListView list) {
		ListAdapter a = rows(list);
		return a == null ? 0 : a.getCount();
	}

	/** The button showing text in a view tree (a dialog's decor view), or null. */
	public static Button findButton(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** An InputDialog's text field: the first view of its content. */
	public static EditText inputField(Dialog input) {
		return (EditText) ((ViewGroup) ((ViewGroup) input.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/** The texts of a view tree's TextViews, each followed by '|'. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
