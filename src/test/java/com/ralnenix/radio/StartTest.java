/*
 * Robolectric tests of start-up: the splash then main screen with three categories of one "更多..."
 * tile each, switching the grid by tab and arrows, the exit prompt on back, and the start without
 * a card. setUp only wipes, because each test calls Host.prepare itself, with false for the card
 * test. A grid switch is detected by the info of the first tile changing.
 */
package com.ralnenix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.GridView;

import com.ralnenix.dc.InitDC;
import com.ralnenix.dc.MainDC;
import com.ralnenix.model.RadioModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1, 2, 3 and 18: start, the main screen, switching category, back at the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@After
	public void tearDown()
	{
		Host.release();
	}

	@Before
	public void setUp()
	{
		Host.wipe();
	}

	private static String firstTile(MainDC main)
	{
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// The first tile's info names the category it belongs to, so a change shows that the grid
		// switched.
		return ((RadioModel) grid.getAdapter().getItem(0)).info;
	}

	@Test
	public void splashThenMainScreenWithBuiltInCategories()
	{
		Host.prepare(true);
		// Only create has run, so the splash screen must be on top before start, resume and
		// visible bring up the main screen.
		org.robolectric.android.controller.ActivityController<Application> c = Robolectric.buildActivity(Application.class).create();
		assertTrue(Host.top() instanceof InitDC);
		c.start().resume().visible();
		Host.waitFor(() -> Host.top() instanceof MainDC, 20000);

		MainDC main = (MainDC) Host.top();
		assertEquals(3, Application.mainManager.classificationModels.size());
		for (int i = 0; i < 3; i++)
		{
			// After a fresh start each category's cached tiles are a single "更多..." entry.
			java.util.List<RadioModel> tiles = Application.mainManager.cache.get(Application.mainManager.classificationModels.get(i).id);
			assertEquals(1, tiles.size());
			assertEquals("更多...", tiles.get(0).name);
		}
		assertTrue(Host.texts(main).contains("更多..."));
	}

	@Test
	public void tabsAndArrowsSwitchTheGrid() throws Exception
	{
		Host.prepare(true);
		Host.start();
		MainDC main = Application.mainManager.mainDC;
		Gallery tabs = (Gallery) main.findViewById(R.id.headgallery);
		String shown = firstTile(main);

		int current = tabs.getSelectedItemPosition();
		// The tab strip's position may run past the three categories, so it is mapped back with %
		// 3.
		assertEquals(Application.mainManager.classificationModels.get(current % 3), tabs.getSelectedItem());
		tabs.performItemClick(null, current + 1, 0);
		Host.settle();
		String next = firstTile(main);
		assertFalse(shown.equals(next));

		Thread.sleep(600);
		main.findViewById(R.id.right).performClick();
		Host.settle();
		String afterRight = firstTile(main);
		// The right arrow is only required to leave the grid unlike the one first shown, not
		// unlike the tab-switched one.
		assertFalse(afterRight.equals(shown));

		Thread.sleep(600);
		main.findViewById(R.id.left).performClick();
		Host.settle();
		assertFalse(firstTile(main).equals(afterRight));
	}

	@Test
	public void backOnTheMainScreenAsksToExit()
	{
		Host.prepare(true);
		Application app = Host.start().get();
		// BACK on the main screen is expected to raise the tipExit prompt while the main screen
		// stays on top.
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(app.getString(R.string.tipExit), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
		assertTrue(Host.top() instanceof MainDC);
	}

	@Test
	public void withoutCardTheStartShowsItsDialogAndNoMainScreen() throws Exception
	{
		Host.prepare(false);
		// setup() runs the full lifecycle; with no card the splash screen must stay on top and
		// show the tipNoSDCARD dialog.
		Application app = Robolectric.buildActivity(Application.class).setup().get();
		Thread.sleep(1500);
		Host.settle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.tipNoSDCARD)));
		assertTrue(Host.top() instanceof InitDC);
	}
}
