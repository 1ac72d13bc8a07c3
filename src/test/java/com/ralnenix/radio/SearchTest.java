/*
 * Robolectric tests of the start-up check-in, the update dialog, keyword search, empty search, the
 * two error toasts and the "more" tile of a category. setUp resets the static check-in fields so
 * each test sees a fresh check-in; most tests start the activity themselves, through search() or
 * directly. The expected station names, counts and settings are the answers the local test server
 * gives.
 */
package com.ralnenix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ralnenix.dc.SearchDC;
import com.ralnenix.model.RadioModel;
import com.ralnenix.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 4, 5 and 17: check-in at start, search, category search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest
{
	private Application app;

	@Before
	public void setUp()
	{
		Host.wipe();
		// Configs fields are static and outlive a test within the same JVM, so they are reset here
		// before the next start.
		Configs.isCheckin = false;
		Configs.poster = 0;
		Host.prepare(true);
	}

	@After
	public void tearDown()
	{
		Host.release();
		// Restores element 3 of both host arrays, which the unreachable-server test changes; being
		// static, the change would otherwise reach later tests.
		Configs.HostName1[3] = Configs.HostName2[3] = "localhost";
	}

	private ListView results()
	{
		return (ListView) Host.top().findViewById(R.id.listView);
	}

	private List<String> names()
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < results().getAdapter().getCount(); i++)
			names.add(((RadioModel) results().getAdapter().getItem(i)).name);
		return names;
	}

	/** Opens search from the main screen, which lists every station, then searches text. */
	private void search(String text)
	{
		// Each search starts the activity itself, and keeps it in app for the toast strings.
		app = Host.start().get();
		Host.tap(R.id.m_search);
		assertTrue(Host.top() instanceof SearchDC);
		Host.waitFor(() -> results().getAdapter() != null, 10000);
		((EditText) Host.top().findViewById(R.id.searchname)).setText(text);
		// Keeping the old adapter lets the wait end only when the search has installed a new one,
		// even when the new one has as many rows.
		final android.widget.ListAdapter before = results().getAdapter();
		Host.tap(R.id.searcherbutton);
		Host.waitFor(() -> results().getAdapter() != before, 10000);
	}

	@Test
	public void checkinAtStartTakesTheServersSettings()
	{
		Host.start();
		Host.waitFor(() -> Configs.isCheckin, 10000);
		// poster becomes 1 and wapUrl is built on localhost with the default sid, both taken from
		// the check-in answer.
		assertEquals(1, Configs.poster);
		assertTrue(Configs.wapUrl.startsWith("http://localhost/wap/index.html?sid=" + Configs.TAOBAO_SID_DEFAULT));
	}

	@Test
	public void anOptionalUpdateShowsTheUpdateDialog()
	{
		// Makes the server's check-in answer announce an update; the dialog is expected while
		// check-in still completes.
		StubServer.updateFlag = 1;
		app = Host.start().get();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Shadows.shadowOf(dialog).getMessage().toString().startsWith(app.getString(R.string.userTipNewVersion1)));
		assertTrue(Configs.isCheckin);
	}

	@Test
	public void keywordSearchListsTheMatchesAndTheIndexJumps()
	{
		search("音乐");
		// assertEquals on lists also fixes the order of the matches.
		assertEquals(List.of("音乐之声", "经典音乐", "北京音乐"), names());
		GridView index = (GridView) Host.top().findViewById(R.id.indexGridView);
		assertEquals("B", index.getAdapter().getItem(2));
		// Clicking the index cell at position 2, labelled "B", is expected to select row 2,
		// "北京音乐".
		index.performItemClick(null, 2, 2);
		Host.settle();
		assertEquals(2, results().getSelectedItemPosition());
	}

	@Test
	public void emptyTextListsAllStations()
	{
		search("");
		// An empty search is expected to list all seven stations the server holds.
		assertEquals(7, names().size());
	}

	@Test
	public void aSearchTheServerFailsGivesTheSearchErrorToast()
	{
		search("没有这个台");
		assertEquals(0, names().size());
		assertTrue(Host.toast().contains(app.getString(R.string.searcherror)));
	}

	@Test
	public void anUnreachableServerGivesTheNetworkErrorToast()
	{
		// Port 9 on localhost is expected to refuse the connection, which must give the
		// networkerror toast.
		Configs.HostName1[3] = Configs.HostName2[3] = "localhost:9";
		search("音乐");
		assertTrue(Host.toast().contains(app.getString(R.string.networkerror)));
	}

	@Test
	public void theMoreTileListsItsCategorysStations()
	{
		app = Host.start().get();
		GridView grid = (GridView) Host.top().findViewById(R.id.gridview);
		String category = ((RadioModel) grid.getAdapter().getItem(0)).info;
		grid.performItemClick(null, 0, 0);
		Host.settle();
		assertTrue(Host.top() instanceof SearchDC);
		Host.waitFor(() -> results().getAdapter() != null && results().getAdapter().getCount() > 0, 10000);
		// The first tile's info names its category, and which of three is shown at start is not
		// fixed, so the expected list is chosen from it: "国际", "地方", or otherwise the music
		// stations.
		assertEquals(category.equals("国际") ? List.of("环球资讯", "外语学习") : category.equals("地方") ? List.of("都市之声", "交通广播")
				: List.of("音乐之声", "经典音乐", "北京音乐"), names());
	}
}
