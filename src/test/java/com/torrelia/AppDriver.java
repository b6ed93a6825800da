package com.torrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.Menu;
import android.view.Window;

import com.torrelia.androidbox.R;
import com.torrelia.backend.BackendServer;
import com.torrelia.backend.LocalBackendApp;
import com.torrelia.view.FrmHomeTorreliaApp;
import com.torrelia.view.FrmSplash;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Drives the app as a user does: start at the splash, follow the screens it opens, wait for the server's answers. */
public final class AppDriver {
	private static final Map<String, String> CONFIG = new LinkedHashMap<String, String>(server().config);

	public static BackendServer server() {
		return LocalBackendApp.server;
	}

	/** Puts the server's config back as data.json has it, for tests that change it. */
	public static void restoreConfig() {
		server().emptyConfig = false;
		server().config.clear();
		server().config.putAll(CONFIG);
	}

	/** Runs the main looper until the condition holds; answers come from background tasks. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Taps a dialog button; the dialog hands the tap on through the main looper. */
	public static void tap(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches the app at its launcher screen and returns the home screen the splash opens. */
	public static FrmHomeTorreliaApp startApp() {
		FrmSplash splash = Robolectric.buildActivity(FrmSplash.class).setup().get();
		waitUntil("the splash to open the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		return next(splash, FrmHomeTorreliaApp.class);
	}

	/** Builds the screen that `from` started last, checking that it is of the given class. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps a drawer row of the home screen and returns the fragment it shows. */
	public static Fragment openSection(FrmHomeTorreliaApp home, int row) {
		ListView drawer = (ListView) home.findViewById(R.id.listview_drawer);
		drawer.performItemClick(drawer.getChildAt(row), row, row);
		shadowOf(Looper.getMainLooper()).idle();
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The user comes back to a screen (from one it opened): it pauses and resumes. */
	public static void returnTo(Activity activity) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first text of each item view an adapter view shows, in order. */
	public static List<String> texts(AdapterView<?> list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(firstText(list.getAdapter().getView(i, null, list)));
		}
		return texts;
	}

	private static String firstText(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = firstText(((ViewGroup) view).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	/** Scrolls an expandable list to the child row with this text and taps it. */
	public static void tapRow(ExpandableListView list, String text) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (text.equals(adapter.getChild(g, c))) {
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					list.setSelection(flat);
					shadowOf(Looper.getMainLooper()).idle();
					View row = list.getChildAt(flat - list.getFirstVisiblePosition());
					assertEquals(text, firstText(row));
					row.performClick();
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
			}
		}
		fail("no row " + text);
	}

	/** Keeps the static fields of the given classes; running the result puts them back. */
	public static Runnable keepStatics(Class<?>... types) {
		final Map<Field, Object> kept = new HashMap<Field, Object>();
		for (Class<?> type : types) {
			for (Field f : type.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					kept.put(f, ReflectionHelpers.getStaticField(f));
				}
			}
		}
		return () -> kept.forEach((f, value) -> ReflectionHelpers.setStaticField(f, value));
	}

	/**
	 * The screen's options menu as the window builds it; ABS wraps it and hands it to the screen and
	 * its shown fragments. Pending menu rebuilds run first, so this menu is the one the screen keeps.
	 */
	public static Menu optionsMenu(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Taps an item of that menu as the window does. */
	public static void tapMenuItem(Activity activity, Menu menu, int id) {
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a drawable on screen (menu icon, button image) was loaded from that resource. */
	public static boolean shows(Drawable drawable, int resource) {
		return drawable.getConstantState()
				== RuntimeEnvironment.getApplication().getResources().getDrawable(resource).getConstantState();
	}
}
