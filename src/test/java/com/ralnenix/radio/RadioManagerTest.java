/*
 * Robolectric tests of the station manager: making, renaming and deleting categories, then
 * selecting, re-iconing, deleting and playing the stations of one category. Each test drives the
 * screens through the static helpers, which look up whatever screen Host.top() currently shows, so
 * they must be called in screen order. Each result is checked three ways: on screen, in the
 * in-memory lists of Application.mainManager, and as rows in the app's SQLite file, read through
 * count(). setUp wipes and prepares the environment, starts the activity and blocks until
 * Configs.isCheckin is true; tearDown releases it.
 */
package com.ralnenix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.dc.MainDC;
import com.ralnenix.dc.PlayOnlineDC;
import com.ralnenix.dc.RadioDC;
import com.ralnenix.model.ClassificationModel;
import com.ralnenix.model.RadioModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 10 and 11: the station manager's categories and the stations of a category. */
@RunWith(RobolectricTestRunner.class)
public class RadioManagerTest
{
	/**
	 * The started activity, kept for resolving string resources in the toast assertions.
	 */
	private Application app;

	@Before
	public void setUp()
	{
		Host.wipe();
		Host.prepare(true);
		app = Host.start().get();
		// Tests begin only once Configs.isCheckin has become true; 10000 is the limit handed to
		// Host.waitFor.
		Host.waitFor(() -> Configs.isCheckin, 10000);
	}

	@After
	public void tearDown()
	{
		Host.release();
	}

	private static void back()
	{
		// Sends the BACK key straight to the activity's onKeyDown instead of through a view; the
		// settle afterwards lets the screen change apply before the next lookup.
		Application.application.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle();
	}

	private static ListView list()
	{
		// The category screen and the station screen both use R.id.listView, so which list this
		// returns depends on the screen on top.
		return (ListView) Host.top().findViewById(R.id.listView);
	}

	/** Taps the checkbox of row position of the list on top. */
	private static void check(int position) throws Exception
	{
		Host.settle();
		ListView list = list();
		Thread.sleep(550);
		// getChildAt counts only visible rows, so the adapter position is shifted by the first
		// visible one: position 3 with row 1 first visible gives child 2. A row scrolled out of
		// view gives null here.
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.checkbox).performClick();
		Host.settle();
	}

	/** Types name into the name dialog and taps OK. */
	private static void name(String name)
	{
		// The name dialog is taken as the latest dialog shown, so a button that opens it must have
		// been tapped just before.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.name)).setText(name);
		dialog.findViewById(R.id.addok).performClick();
		Host.settle();
	}

	private static void confirm()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
	}

	private static int count(String sql)
	{
		// The database file is opened read-only afresh on each call and both handles are closed on
		// return; the query must yield one row whose first column is an integer, as count(*) does.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase("/sdcard/ChinaRadio/tldb.db", null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery(sql, null))
		{
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	private static List<String> tabs()
	{
		List<String> names = new ArrayList<String>();
		// Reads the in-memory category list, not the database; the tests pair it with count() to
		// check both stores.
		for (ClassificationModel cm : Application.mainManager.classificationModels)
			names.add(cm.name);
		return names;
	}

	/** Plays the station found by search and adds it to the category at index. */
	private static void favourite(String station, int index)
	{
		Host.tap(R.id.m_search);
		ListView results = list();
		// Waits until the search list has at least one row before scanning it by name.
		Host.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0, 10000);
		// Every row whose name equals station is clicked, so duplicates are each clicked in turn.
		for (int i = 0; i < results.getAdapter().getCount(); i++)
			if (((RadioModel) results.getAdapter().getItem(i)).name.equals(station))
				results.performItemClick(null, i, i);
		Host.settle();
		Host.tap(R.id.playerFavorite);
		// Picks the category by its position in the favourite dialog's list; the tests then read
		// the category id from classificationModels at the same index.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		Host.settle();
		// Presses back until the main screen is on top, so the next helper starts from there; this
		// loops for as long as it never gets there.
		while (!(Host.top() instanceof MainDC))
			back();
	}

	@Test
	public void categoriesAreCreatedRenamedAndDeleted() throws Exception
	{
		Host.tap(R.id.m_radio);
		assertTrue(Host.top() instanceof RadioDC);

		Host.tap(R.id.newclasses);
		// A blank name is expected to be refused with the addeclassficationrror toast, and "音乐"
		// with the adderror toast, leaving the three categories there at start.
		name("  ");
		assertTrue(Host.toast().contains(app.getString(R.string.addeclassficationrror)));
		Host.tap(R.id.newclasses);
		name("音乐");
		assertTrue(Host.toast().contains(app.getString(R.string.adderror)));
		assertEquals(3, tabs().size());

		Host.tap(R.id.newclasses);
		name("我的收藏");
		// A new category is expected at index 3, after the three present at start.
		assertEquals("我的收藏", tabs().get(3));
		assertEquals(1, count("select count(*) from CLASSIFICATION where name = '我的收藏'"));

		// Marks row 3, the new category, so that rename and delete act on it.
		check(3);
		Host.tap(R.id.rename);
		name("收藏夹");
		assertEquals("收藏夹", tabs().get(3));
		assertEquals(1, count("select count(*) from CLASSIFICATION where name = '收藏夹'"));

		back();
		favourite("音乐之声", 3);
		int id = Application.mainManager.classificationModels.get(3).id;
		// A favourite station is stored as a RADIO row whose parentid is its category's id.
		assertEquals(1, count("select count(*) from RADIO where parentid = " + id));

		Host.tap(R.id.m_radio);
		check(3);
		Host.tap(R.id.del);
		confirm();
		Thread.sleep(300);
		assertFalse(tabs().contains("收藏夹"));
		// After the confirmed delete, both the category row and every station row under it are
		// expected gone.
		assertEquals(0, count("select count(*) from CLASSIFICATION where id = " + id));
		assertEquals(0, count("select count(*) from RADIO where parentid = " + id));
	}

	@Test
	public void stationsOfACategoryAreSelectedDeletedGivenIconsAndPlayed() throws Exception
	{
		favourite("音乐之声", 0);
		favourite("都市之声", 0);
		int category = Application.mainManager.classificationModels.get(0).id;
		Host.tap(R.id.m_radio);
		list().performItemClick(null, 0, 0);
		Host.settle();
		// Two stations in category 0 means the category held none before, which the wipe in setUp
		// provides.
		assertEquals(2, list().getAdapter().getCount());

		Host.tap(R.id.allsel);
		// allsel sets, and nosel clears, the checked field of every station model in the list.
		assertTrue(((RadioModel) list().getAdapter().getItem(0)).checked && ((RadioModel) list().getAdapter().getItem(1)).checked);
		Host.tap(R.id.nosel);
		assertFalse(((RadioModel) list().getAdapter().getItem(0)).checked || ((RadioModel) list().getAdapter().getItem(1)).checked);

		// Row 1 is "都市之声", added second; the test expects its id to be 103 and that of "音乐之声" to
		// be 101.
		check(1);
		Host.tap(R.id.reicon);
		GridView icons = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		Thread.sleep(550);
		// Grid position 5 is expected to become the station's icon value 5, checked in the list,
		// in the cache for the category and in the RADIO table.
		icons.performItemClick(null, 5, 5);
		Thread.sleep(300);
		Host.settle();
		assertEquals(5, ((RadioModel) list().getAdapter().getItem(1)).icon);
		assertTrue(Application.mainManager.cache.get(category).stream().anyMatch(rm -> rm.id == 103 && rm.icon == 5));
		assertEquals(1, count("select count(*) from RADIO where radioid = 103 and icon = 5"));

		// Tapping row 1 again clears its mark and row 0 is marked, so delsecond removes only
		// "音乐之声".
		check(1);
		check(0);
		Host.tap(R.id.delsecond);
		confirm();
		Thread.sleep(300);
		assertEquals(1, list().getAdapter().getCount());
		for (RadioModel rm : Application.mainManager.cache.get(category))
			assertTrue(rm.id != 101);
		assertEquals(0, count("select count(*) from RADIO where radioid = 101"));

		Thread.sleep(550);
		list().performItemClick(null, 0, 0);
		Host.settle();
		assertTrue(Host.top() instanceof PlayOnlineDC);
		assertEquals("都市之声", ((TextView) Host.top().findViewById(R.id.playerTitle)).getText().toString());
		ImageView playerIcon = (ImageView) Host.top().findViewById(R.id.playerRadioIcon);
		// The player's icon must come from Configs.images at the station's icon value, here index
		// 5.
		assertEquals(Configs.images[5], Shadows.shadowOf(playerIcon.getDrawable()).getCreatedFromResId());
	}
}
