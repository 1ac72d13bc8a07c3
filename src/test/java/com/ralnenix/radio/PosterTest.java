/*
 * Exercises the poster screens reached from a playing station's player: the paged grid, the
 * channel list, and a single poster with its goods and buy page. It also covers saving a picture
 * and the radio switch. openPosters starts the app, plays the first search result and opens the
 * grid, and openPoster then taps a cover. The feeds, images and buy link come from the replacement
 * server. Tests wait on loaded data, except the duplicate check, which waits a fixed second.
 */
package com.ralnenix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.dc.PosterBuyDC;
import com.ralnenix.dc.PosterChanelDC;
import com.ralnenix.dc.PosterDC;
import com.ralnenix.dc.PostersDC;
import com.ralnenix.manager.PosterManager;
import com.ralnenix.model.RadioModel;
import com.ralnenix.widgets.PostersGallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

/** Job 14: posters from the player. */
@RunWith(RobolectricTestRunner.class)
public class PosterTest
{
	private Application app;

	@Before
	public void setUp() throws Exception
	{
		Host.wipe();
		Host.prepare(true);
		// Clears the app's stored preferences so that a choice made in an earlier test does not
		// carry over.
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("ralnenix_radio_user_config", 0).edit().clear().commit();
	}

	/**
	 * Leaves the poster screens: the grid at its last page asks for one more page on every layout,
	 * and the next test's looper would run that loop on with this test's windows.
	 */
	@After
	public void tearDown()
	{
		// app is set only once openPosters has started the app; before that there are no poster
		// screens to leave.
		if (app != null)
			Host.backToMain();
		Host.release();
	}

	/** Starts, plays a station and opens the posters from its player. */
	private PostersDC openPosters()
	{
		app = Host.start().get();
		// Waits until check-in has finished and has set poster to 1.
		Host.waitFor(() -> Configs.isCheckin && Configs.poster == 1, 10000);
		Host.tap(R.id.m_search);
		ListView results = (ListView) Host.top().findViewById(R.id.listView);
		Host.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0, 10000);
		// Any station will do, so the first result is taken.
		results.performItemClick(null, 0, 0);
		Host.settle();
		Host.waitFor(() -> Application.playManager.playModel.state == 2, 10000);
		Host.tap(R.id.po_poster);
		PostersDC posters = (PostersDC) Host.top();
		// Returns only once the grid holds at least one page of posters.
		Host.waitFor(() -> posters.getData() != null && posters.getData().size() > 0, 10000);
		return posters;
	}

	/** Moves to the page at position, as swiping there does (without the slide, which never ends on a stopped clock). */
	private static void swipe(android.widget.Gallery gallery, int position)
	{
		gallery.setSelection(position);
		Host.settle();
	}

	@Test
	public void theGridShowsTheChannelsCoversAndLoadsMoreAtItsEnd()
	{
		PostersDC posters = openPosters();
		assertEquals("女人画报：春装新品", posters.getData().get(0).get(0).getTitle());
		// Reaching the last page makes the grid ask for one more page; waiting for three pages
		// confirms that it arrived.
		swipe(posters.pGallery, posters.getData().size() - 1);
		Host.waitFor(() -> posters.getData().size() == 3, 10000);
		// The cover appears only after its big image is in the shared image cache, which is keyed
		// by that image's address.
		Host.waitFor(() -> PosterManager.imgs_posters.containsKey(posters.getData().get(0).get(0).getBigImage()), 10000);
		ImageView cover = (ImageView) posters.pGallery.getSelectedView().findViewById(R.id.p_img01);
		assertNotNull(cover.getDrawable());
	}

	@Test
	public void theChannelListChangesTheGrid() throws Exception
	{
		PostersDC posters = openPosters();
		Host.tap(R.id.pChanel);
		assertTrue(Host.top() instanceof PosterChanelDC);
		ListView channels = (ListView) Host.top().findViewById(R.id.pc_list);
		Host.waitFor(() -> channels.getAdapter().getCount() == 2, 10000);
		channels.performItemClick(null, 0, 0);
		Host.waitFor(() -> Host.top() == posters, 10000);
		// After the channel switch there is no count to wait for, so loads get a fixed second
		// before the pages are checked.
		Thread.sleep(1000);
		Host.settle();
		// The sum of page sizes equals the number of distinct ids only when no poster repeats: two
		// pages of 6 with one repeat give 12 against 11.
		assertEquals(posters.getData().stream().mapToLong(List::size).sum(), posters.getData().stream().flatMap(List::stream).map(p -> p.getId()).distinct().count());

		Host.tap(R.id.pChanel);
		ListView again = (ListView) Host.top().findViewById(R.id.pc_list);
		Host.waitFor(() -> again.getAdapter().getCount() == 2, 10000);
		again.performItemClick(null, 1, 1);
		// The second channel holds one page, whose first poster has id 201, and the title shows
		// that channel's name.
		Host.waitFor(() -> Host.top() == posters && posters.getData().size() == 1, 10000);
		assertEquals(201, posters.getData().get(0).get(0).getId());
		assertEquals("男人", posters.title.getText().toString());
	}

	/** Taps the top left cover of the grid's page: its poster opens with its pictures. */
	private PosterDC openPoster(PostersDC posters)
	{
		Host.waitFor(() -> posters.sign >= 0, 10000);
		PostersGallery gallery = posters.pGallery;
		// Down, a one pixel move and up at (10, 10) act as a tap on the top left cover, not a
		// swipe of the gallery.
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 11, 10, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Host.settle();
		PosterDC poster = (PosterDC) Host.top();
		// The poster is ready once both pictures are listed and the first one has its image.
		Host.waitFor(() -> poster.getData() != null && poster.getData().size() == 2 && poster.getData().get(0).getImg() != null, 10000);
		return poster;
	}

	@Test
	public void aPosterShowsItsPicturesCaptionAndGoodsAndABuyPage()
	{
		PosterDC poster = openPoster(openPosters());
		assertEquals("1001", poster.getData().get(0).getId());
		assertTrue(((TextView) poster.findViewById(R.id.pl_title)).getText().toString().startsWith("嫩绿风衣"));

		Host.waitFor(() -> poster.getData().get(0).getBbs().size() == 2 && poster.getData().get(0).getBbs().get(0).getClick_url() != null, 10000);
		// Tapping the second picture keeps the poster screen on top.
		poster.mGallery.performItemClick(null, 1, 1);
		Host.settle();
		assertTrue(Host.top() instanceof PosterDC);
		Host.tap(R.id.poster_open);
		ListView goods = (ListView) poster.findViewById(R.id.poster_list);
		// The goods list is checked once the first good's picture is cached, by which time its
		// adapter has been filled.
		Host.waitFor(() -> PosterManager.imgs.containsKey(poster.getData().get(0).getBbs().get(0).getPic_url()), 10000);
		assertEquals(2, goods.getAdapter().getCount());
		// Titles arrive as HTML, so decoding drops the markup before the comparison.
		assertEquals("春季嫩绿风衣", android.text.Html.fromHtml(poster.getData().get(0).getBbs().get(0).getTitle()).toString());

		goods.performItemClick(null, 0, 0);
		Host.settle();
		assertTrue(Host.top() instanceof PosterBuyDC);
		WebView page = (WebView) Host.top().findViewById(R.id.buy_webView);
		Host.waitFor(() -> Shadows.shadowOf(page).getLastLoadedUrl() != null, 10000);
		String url = Shadows.shadowOf(page).getLastLoadedUrl();
		// The buy page URL carries the good's item id 5001, the default sid from Configs, and then
		// the device's imsi and imei.
		assertTrue(url, url.startsWith("http://gw.api.taobao.com/item/5001?sid=" + Configs.TAOBAO_SID_DEFAULT + "&imsi="));
		assertTrue(url.contains("&imei="));
	}

	@Test
	public void aLoadedPictureIsSavedAndTheRadioSwitchStopsAndStartsTheStation()
	{
		PosterDC poster = openPoster(openPosters());
		Host.tap(R.id.poster_savePic);
		// The save succeeds because openPoster waited for the picture to load.
		assertEquals("已成功保存到图库..", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// Saving inserts into the media store's external images table.
		assertTrue(Shadows.shadowOf(app.getContentResolver()).getInsertStatements().stream()
				.anyMatch(insert -> insert.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())));

		// The switch stops the station at once and sets the tag to PAUSE; a second tap starts it
		// again, which takes a wait before the state is 2.
		Host.tap(R.id.radio_switch);
		assertEquals(4, Application.playManager.playModel.state);
		assertEquals("PAUSE", poster.findViewById(R.id.radio_switch).getTag());
		Host.tap(R.id.radio_switch);
		Host.waitFor(() -> Application.playManager.playModel.state == 2, 10000);
		assertEquals("PLAY", poster.findViewById(R.id.radio_switch).getTag());
	}
}
