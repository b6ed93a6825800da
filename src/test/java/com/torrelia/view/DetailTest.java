/*
 * Tests the title detail screen: its info fields, the videos tab with its sort menu, the quality
 * dialog that a video's stream answer opens, the players it starts, and the retry view for a
 * rejected request. Helpers build the screen with the same extras the grids put, read rows through
 * the adapter, and wait for dialogs, because answers arrive from background tasks and only show
 * once AppDriver runs the main looper. The videos tab's fragment is found by the tag
 * FragmentPagerAdapter gives page 1 of the pager, so tests can call its quality dialog and
 * listener directly.
 */
package com.torrelia.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelia.AppDriver;
import com.torrelia.adapter.CategoryAdapter2;
import com.torrelia.androidbox.R;
import com.torrelia.config.AppState;
import com.torrelia.lib.MyPlayerPro;
import com.torrelia.network.DataRequestManager;
import com.torrelia.util.AppUtils;
import com.torrelia.util.UrlParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/** Opens the detail screen with the extras the grids put, once its videos arrived. */
	static FrmDetailContent openDetail(String id, String name, String block, String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmDetailContent.class);
		intent.putExtra("ID", id);
		intent.putExtra("NAME", name);
		intent.putExtra("IMAGE", AppDriver.server().baseUrl() + "/img/" + id + ".png");
		intent.putExtra("BLOCK", block);
		intent.putExtra("TYPE", type);
		FrmDetailContent detail = Robolectric.buildActivity(FrmDetailContent.class, intent).setup().get();
		// Returns only once at least one video is listed, so callers can tap rows at once.
		AppDriver.waitUntil("the videos", () -> videos(detail).getCount() > 0);
		return detail;
	}

	static GridView videos(Activity detail) {
		return (GridView) detail.findViewById(R.id.grid_content);
	}

	static String row(GridView grid, int position) {
		// Builds a fresh item view from the adapter, so rows are read whether or not they are on
		// screen.
		View v = grid.getAdapter().getView(position, null, grid);
		return ((TextView) v.findViewById(R.id.txt_video_title)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shows(Menu menu, int id, int drawable) {
		return AppDriver.shows(menu.findItem(id).getIcon(), drawable);
	}

	/** Taps a video and returns the quality dialog the stream answer opens. */
	static AlertDialog tapVideo(Activity detail, int position) {
		videos(detail).performItemClick(null, position, position);
		AppDriver.waitUntil("the quality dialog", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is an AlertDialog too, so the loading dialog shown while the stream
			// is fetched must be skipped, as must a dialog that is already closed.
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MovieListFragment videosTab(FrmDetailContent detail) {
		return (MovieListFragment) detail.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
	}

	@Test
	public void detailInfoVideosAndSort() {
		FrmHomeTorreliaApp home = AppDriver.startApp();
		((ListView) home.findViewById(R.id.listview_drawer)).performItemClick(null, 1, 1);
		// A one-element array lets the lambda keep the grid it found, for use after the wait.
		GridView[] shows = { null };
		AppDriver.waitUntil("the TV shows", () -> (shows[0] = (GridView) home.findViewById(R.id.grid_category)).getCount() > 3);
		assertEquals("201", ((CategoryAdapter2) shows[0].getAdapter()).getCategory(3).getID()); // newest updates first
		shows[0].performItemClick(null, 3, 3);
		FrmDetailContent detail = AppDriver.next(home, FrmDetailContent.class);
		AppDriver.waitUntil("the videos", () -> videos(detail).getCount() == 3);

		assertEquals("Harbor Lights", text(detail, R.id.name_film_content));
		assertEquals("2017", text(detail, R.id.txtyear));
		assertEquals("8.0", text(detail, R.id.txtimdb));
		assertEquals("Completed", text(detail, R.id.txtstatus));
		assertEquals("Drama, Mystery", text(detail, R.id.txtgenres));
		assertEquals("Life and secrets in a busy fishing harbour.", text(detail, R.id.descrip));
		GridView videos = videos(detail);
		assertEquals("Episode 1", row(videos, 0));
		assertEquals("Episode 3", row(videos, 2));

		// The second tab is selected before the menu is built, so the menu reflects that tab.
		detail.getActionBar().selectTab(detail.getActionBar().getTabAt(1));
		Menu menu = AppDriver.optionsMenu(detail);
		assertTrue(menu.findItem(R.id.menu_sort).isVisible());
		// The icon starts as something other than sortaz; each tap reverses the listed videos and
		// swaps the icon on the same menu object, sortaz for the reversed order and sort for the
		// original.
		assertFalse(shows(menu, R.id.menu_sort, R.drawable.sortaz));
		AppDriver.tapMenuItem(detail, menu, R.id.menu_sort);
		assertTrue(shows(menu, R.id.menu_sort, R.drawable.sortaz));
		assertEquals("Episode 3", row(videos, 0));
		assertEquals("Episode 1", row(videos, 2));
		AppDriver.tapMenuItem(detail, menu, R.id.menu_sort);
		assertTrue(shows(menu, R.id.menu_sort, R.drawable.sort));
		assertEquals("Episode 1", row(videos, 0));
	}

	@Test
	public void playQualityChoice() {
		FrmDetailContent detail = openDetail("203", "Blue Meadow", "0", "1");
		// In title 203 the second video has no stream, which only shows a toast; the first video
		// has two qualities.
		videos(detail).performItemClick(null, 1, 1);
		AppDriver.waitUntil("the no-stream note",
				() -> "Sorry, Don't have stream.".equals(ShadowToast.getTextOfLatestToast()));

		AlertDialog dialog = tapVideo(detail, 0);
		assertArrayEquals(new CharSequence[] { "Video 720p", "Video 360p" }, shadowOf(dialog).getItems());
		// Picking 360p and then the positive button starts the built-in player with that link, the
		// video's id and its title.
		shadowOf(dialog).clickOnItem(1);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		String url = AppDriver.server().baseUrl() + "/media/2031_360.mp4";
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(MyPlayerPro.class.getName(), play.getComponent().getClassName());
		assertEquals(url, play.getStringExtra("VIDEO"));
		assertEquals("2031", play.getStringExtra("ID"));
		assertEquals("Episode 1", play.getStringExtra("NAME"));

		// The same dialog, still holding the 360p choice, now opens a chooser around a VIEW intent
		// for that link.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
		assertEquals("video/*", view.getType());
	}

	@Test
	public void playExternalPlayer() {
		Map<String, String> config = AppDriver.server().config;
		String required = config.get("require_app_player"), link = config.get("link_app_player");
		String saved = AppState.playerAppLink;
		// These config values are read during startApp, so they are set before it; the {base}
		// placeholder is replaced by the server's base URL, as the final assertion shows.
		config.put("require_app_player", "1");
		config.put("link_app_player", "{base}/player.apk");
		try {
			AppDriver.startApp();
			FrmDetailContent detail = openDetail("101", "The Silver Harbor", "0", "0");
			AlertDialog dialog = tapVideo(detail, 0);
			// With a required player app, only the positive button stays visible.
			assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
			assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
			click(dialog, AlertDialog.BUTTON_POSITIVE);
			Intent external = shadowOf(detail).getNextStartedActivity();
			assertEquals("com.example.videoplayer.PlayerActivity", external.getComponent().getClassName());
			// The external player receives the link and the video title joined by ##.
			assertEquals(AppDriver.server().baseUrl() + "/media/1011_720.mp4##Full movie", external.getDataString());

			// the player is not installed: the config's note, whose OK opens link_app_player
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			// With checkActivities on, starting an activity that nothing resolves fails, which is
			// how the app sees that the player is missing and shows its note instead.
			click(dialog, AlertDialog.BUTTON_POSITIVE);
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
			AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Video Player", shadowOf(note).getTitle().toString());
			assertEquals("Please install the video player to watch this title.", shadowOf(note).getMessage().toString());
			click(note, AlertDialog.BUTTON_NEGATIVE);
			assertEquals(AppDriver.server().baseUrl() + "/player.apk", shadowOf(detail).getNextStartedActivity().getDataString());
		} finally {
			// The config and the AppState statics set from it are put back for later tests.
			config.put("require_app_player", required);
			config.put("link_app_player", link);
			AppState.requireAppPlayer = false;
			AppState.playerAppLink = saved;
		}
	}

	@Test
	public void qualityLinkSplit() {
		FrmDetailContent detail = openDetail("101", "The Silver Harbor", "0", "0");
		MovieListFragment list = videosTab(detail);

		// The link string alternates URL and quality, separated by #; each pair becomes an item
		// labelled Video <quality>p, in order.
		list.showQualityDialog("1011", "http://h/a.mp4#1080#http://h/b.mp4#720#http://h/c.mp4#360", "Full movie", detail);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "Video 1080p", "Video 720p", "Video 360p" }, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(2);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://h/c.mp4", shadowOf(detail).getNextStartedActivity().getStringExtra("VIDEO"));

		list.showQualityDialog("1011", "http://h/d.mp4#480", "Full movie", detail);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "Video 480p" }, shadowOf(dialog).getItems());
		// With no item picked, the positive button plays the only entry.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://h/d.mp4", shadowOf(detail).getNextStartedActivity().getStringExtra("VIDEO"));
	}

	@Test
	public void qualityDialogTakesLinksWithoutQuality() {
		FrmDetailContent detail = openDetail("101", "The Silver Harbor", "0", "0");
		MovieListFragment list = videosTab(detail);
		// A link with no # is offered as is and plays on the positive button.
		list.showQualityDialog("1011", "http://h/e.mp4", "Full movie", detail);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://h/e.mp4", shadowOf(detail).getNextStartedActivity().getStringExtra("VIDEO"));

		// A trailing URL with no quality after it is left out of the list.
		list.showQualityDialog("1011", "http://h/f.mp4#720#http://h/g.mp4", "Full movie", detail);
		assertArrayEquals(new CharSequence[] { "Video 720p" }, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	@Test
	public void wrongSidShowsRetry() {
		FrmDetailContent detail = openDetail("101", "The Silver Harbor", "0", "0");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// The params are built as for the real content request of title 101, then the parameter at
		// index 2 is replaced by a sid hashed from a different string, so the request carries a
		// wrong sid.
		UrlParams.fillContentList(params, "101");
		params.set(2, new BasicNameValuePair("sid", AppUtils.md5("content102cthd")));
		// Passing the videos tab's own listener sends the rejected answer to that fragment, which
		// shows its retry view and the No Data text.
		DataRequestManager.getInstance(detail).fetchData("", videosTab(detail).mCatalogListener, params);
		View retry = detail.findViewById(R.id.Rela_retry_frm_listvideo);
		AppDriver.waitUntil("the retry view", () -> retry.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.txtIsEmpty_frmDecs).getVisibility());
		assertEquals("No Data", text(detail, R.id.txtIsEmpty_frmDecs));

		// Retry makes the fragment load again; once its answer lands, the retry and loading views
		// are both gone and the empty text is hidden.
		detail.findViewById(R.id.btretry_frm_listvideo).performClick();
		View loading = detail.findViewById(R.id.relati_progress_video);
		AppDriver.waitUntil("the reload", () -> retry.getVisibility() == View.GONE && loading.getVisibility() == View.GONE);
		assertEquals(View.GONE, detail.findViewById(R.id.txtIsEmpty_frmDecs).getVisibility());
	}
}
