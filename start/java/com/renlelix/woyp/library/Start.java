/*
 * Builds the app's screen through Screen and writes to standard output the tab list, the selected
 * tab's label and each row of the Browse list, indented two spaces.
 */
package com.renlelix.woyp.library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as Android would (the manifest's Application, then HomeActivity
 * through its lifecycle), lets the startup steps finish and prints what the screen shows. Not a
 * test: run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Screen screen = Screen.start();
		System.out.println("Tabs: " + screen.tabs() + " (selected: " + screen.activity.actionBar.getSelectedTab().getText() + ")");
		System.out.println("Browse:");
		// Screen.rows turns the Browse list into strings; it prints one line per row.
		for (String row : Screen.rows(screen.browse().list))
			System.out.println("  " + row);
	}
}
