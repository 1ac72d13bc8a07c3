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
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("ralnenix_radio_user_config", 0).edit().clear().commit();
	}

	@After
	public void tearDown()
	{
		Host.release();
	}

	/** Starts, plays a station and opens the posters from its player. */
	private PostersDC openPosters()
	{
		app = Host.start().get();
		Host.waitFor(() -> Configs.isCheckin && Configs.poster == 1, 10000);
		Host.tap(R.id.m_search);
		ListView results = (ListView) Host.top().findViewById(R.id.listView);
		Host.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0, 10000);
		results.performItemClick(null, 0, 0);
		Host.settle();
		Host.waitFor(() -> Application.playManager.playModel.state == 2, 10000);
		Host.tap(R.id.po_poster);
		PostersDC posters = (PostersDC) Host.top();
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
		swipe(posters.pGallery, posters.getData().size() - 1);
		Host.waitFor(() -> posters.getData().size() == 3, 10000);
		Host.waitFor(() -> PosterManager.imgs_posters.containsKey(posters.getData().get(0).get(0).getBigImage()), 10000);
		ImageView cover = (ImageView) posters.pGallery.getSelectedView().findViewById(R.id.p_img01);
		assertNotNull(cover.getDrawable());
	}
}
