/*
 * Test driver for HomeActivity. start builds the activity through setup, and every action that can
 * start work (tap, menu, press, back, recreate) ends with settle, which pumps the main looper
 * until the pager exists and Browse has no unfinished load. page finds the pager's fragments by
 * tag, and rows and text turn list rows into strings for assertions.
 */
package com.renlelix.woyp.library;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would: starts HomeActivity through its lifecycle, waits for the startup
 * steps and list loads that run on other threads, taps, reads what the screen shows.
 */
class Screen {
	/**
	 * Kept for lifecycle calls. activity is replaced after each recreate, so fragments are always
	 * looked up through the current one.
	 */
	final ActivityController<HomeActivity> controller;
	HomeActivity activity;

	Screen(ActivityController<HomeActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	/** Starts the launcher activity and lets its startup steps and the Browse list finish. */
	static Screen start() {
		Screen screen = new Screen(Robolectric.buildActivity(HomeActivity.class).setup());
		screen.settle();
		return screen;
	}

	/** Runs the main looper until the pager is built and no Browse load is running. */
	Screen settle() {
		until("the app to settle", () -> activity.pager != null && browse() != null
				&& (browse().loadTask == null || browse().loadTask.getStatus() == AsyncTask.Status.FINISHED));
		return this;
	}

	void until(String what, BooleanSupplier done) {
		// Polls for up to 20 seconds of real time. Each round advances the main looper's clock by
		// 20 ms, running what is due, then sleeps 5 ms so background threads can post their
		// results.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	Screen recreate() {
		controller.recreate();
		activity = controller.get();
		return settle();
	}

	@SuppressWarnings("unchecked")
	<T> T page(int position) {
		// Pages are found by the tag "android:switcher:<pager id>:<position>". A page not yet
		// created gives null, and the unchecked cast fails only where the caller uses the result.
		return (T) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	BrowseFragment browse() {
		return page(0);
	}

	FoodItemFragment foodItem() {
		return page(1);
	}

	FavoritesFragment favorites() {
		return page(2);
	}

	/** The text of each row the list shows, its lines joined by " | ". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(text(list.getChildAt(i)));
		return rows;
	}

	static String text(View view) {
		// A TextView gives its text, and a group joins its children's non-empty text with " | ",
		// so a two-line group row reads "Fruits and Fruit Juices | 3".
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder text = new StringBuilder();
		ViewGroup group = (ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			String line = text(group.getChildAt(i));
			if (line.length() > 0)
				text.append(text.length() > 0 ? " | " : "").append(line);
		}
		return text.toString();
	}

	/** Taps the row at this position and lets what it starts finish. */
	Screen tap(ListView list, int position) {
		// Children are indexed from the first visible row. An off-screen row gives a null view,
		// but the click still carries the position and id.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return settle();
	}

	/** Taps the action bar item whose title this is. */
	Screen menu(String title) {
		// Idling first lets pending work update the action bar before its shown, clickable views
		// are searched by content description.
		idle();
		View item = find(activity.getWindow().getDecorView(), title);
		assertNotNull("no action bar item " + title, item);
		item.performClick();
		return settle();
	}

	static View find(View view, String description) {
		if (view.isShown() && view.isClickable() && description.contentEquals(String.valueOf(view.getContentDescription())))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), description);
				if (found != null)
					return found;
			}
		return null;
	}

	Screen back() {
		// A full press needs both events, since Back is acted on at the key release.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return settle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the dialog on top and lets what it starts finish. */
	Screen press(int button) {
		dialog().getButton(button).performClick();
		return settle();
	}

	void idle() {
		// Runs only what is already due, without advancing the clock as until does.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String tabs() {
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < activity.actionBar.getTabCount(); i++)
			tabs.append(i > 0 ? ", " : "").append(activity.actionBar.getTabAt(i).getText());
		return tabs.toString();
	}
}
