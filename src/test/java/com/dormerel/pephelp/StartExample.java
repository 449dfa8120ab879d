/*
 * Starts the app from its launcher entry against a content server that serves the content.dir
 * folder when that property is set, or a new empty temp folder otherwise. It then prints the
 * server setting and the visible text of the first screen as an indented tree, and the @After
 * method stops the server.
 */
package com.dormerel.pephelp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormerel.pephelp.common.Constants;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: starts the app the way Android does (the launcher activity that the manifest
 * declares), with the content stand-in serving a folder and the server setting pointing at it, and
 * prints what the first screen shows after the splash.
 * Run: mvn -B -q test -Dtest=StartExample [-Dcontent.dir=FOLDER]
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@After
	public void stop() throws Exception {
		TestApp.stop();
	}

	@Test
	public void start() throws Exception {
		String dir = System.getProperty("content.dir");
		TestApp.prepare(dir != null ? Path.of(dir) : Files.createTempDirectory("content"));
		HomeGroupActivity activity = TestApp.launch();
		System.out.println("First screen of " + activity.getClass().getSimpleName() + " (server "
				+ Constants.serverUrl + "):");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// Depth-first walk: a view that isn't VISIBLE is skipped together with all its children,
		// non-empty TextView text is printed, and each level adds one space of indent.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + " ");
			}
		}
	}
}
