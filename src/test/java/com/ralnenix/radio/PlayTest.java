/*
 * Exercises online playback. Each test starts the app on a wiped card, finds a station by search,
 * and checks the player's status text, the player state and the PCM bytes counted by the audio
 * listener. The tests cover play, the mp3 decoding path, stop and restart, and a station the
 * server refuses. They also cover recording to a file that joins the local list, adding a
 * favourite, and reopening the player from the main screen.
 */
package com.ralnenix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnenix.dc.PlayOnlineDC;
import com.ralnenix.model.ClassificationModel;
import com.ralnenix.stubs.ShadowNetWorkEngine;
import com.ralnenix.model.RadioModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;

import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 6, 7, 8, 9 and 13: online playback, stop and restart, record, favourite, the player screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest
{
	private Application app;
	private final AtomicInteger pcm = new AtomicInteger();
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> pcm.addAndGet(data.length);

	@Before
	public void setUp()
	{
		Host.wipe();
		// Reset before the start so that the wait below sees this run's check-in, not a flag left
		// over from an earlier test.
		Configs.isCheckin = false;
		Host.prepare(true);
		ShadowAudioTrack.addAudioDataListener(listener);
		app = Host.start().get();
		Host.waitFor(() -> Configs.isCheckin, 10000);
	}

	@After
	public void tearDown()
	{
		ShadowAudioTrack.removeAudioDataListener(listener);
		Host.release();
	}

	private String status()
	{
		return ((TextView) Host.top().findViewById(R.id.playerStatus)).getText().toString();
	}

	private String[] states()
	{
		// Index 2 is the text the tests expect while playing, and index 4 the text after a stop.
		return app.getResources().getStringArray(R.array.playerStatus);
	}

	@Test
	public void tappingAStationPlaysItsStream()
	{
		Host.play("音乐之声");
		assertTrue(Host.top() instanceof PlayOnlineDC);
		assertEquals("音乐之声", ((TextView) Host.top().findViewById(R.id.playerTitle)).getText().toString());
		// 16000 bytes of PCM shows that the stream was really decoded, not just that the screen
		// opened.
		Host.waitFor(() -> pcm.get() > 16000, 15000);
		assertEquals(states()[2], status());
	}

	@Test
	public void aStationOnTheMp3PathPlaysThroughTheMp3Decoder()
	{
		Host.play("经典音乐");
		Host.waitFor(() -> pcm.get() > 16000, 15000);
		assertEquals(states()[2], status());
		// The model's filetype records which decoder the station went through.
		assertEquals("mp3", Application.playManager.playModel.filetype);
	}

	@Test
	public void stopAndRestartChangeTheStatusAndTheSound() throws Exception
	{
		Host.play("音乐之声");
		Host.waitFor(() -> pcm.get() > 0, 15000);
		Host.tap(R.id.playerOnlineStart);
		assertEquals(states()[4], status());
		// The first sleep lets writes already queued finish; the second shows that no more PCM
		// arrives once stopped.
		Thread.sleep(800);
		int stopped = pcm.get();
		Thread.sleep(800);
		assertEquals(stopped, pcm.get());

		Host.tap(R.id.playerOnlineStart);
		Host.waitFor(() -> pcm.get() > stopped + 8000, 15000);
		assertEquals(states()[2], status());
	}

	@Test
	public void aStationTheServerLimitsDoesNotPlay() throws Exception
	{
		Host.play("外语学习");
		// There is no state to wait for here, so the test waits a fixed 2 s, then checks that
		// neither sound nor the playing state appeared.
		Thread.sleep(2000);
		Host.settle();
		assertEquals(0, pcm.get());
		assertTrue(Application.playManager.playModel.state != 2);
	}

	@Test
	public void recordingWritesTheFileAndAddsItToTheLocalList() throws Exception
	{
		Host.play("音乐之声");
		Host.waitFor(() -> Application.playManager.playModel.state == 2, 15000);
		Host.tap(R.id.playerRecord);
		int id = Application.playManager.playModel.recordId;
		// While recording is on, the start button leaves playback running: the state stays 2.
		Host.tap(R.id.playerOnlineStart);
		assertEquals(2, Application.playManager.playModel.state);
		Thread.sleep(1500);
		Host.tap(R.id.playerRecord);
		File file = new File("/sdcard/ChinaRadio/music/" + id + ".wma");
		// A file longer than the header means the recording wrote at least part of a packet.
		assertTrue(file.length() > ShadowNetWorkEngine.HEADER);
		Host.waitFor(() -> Application.localManager.queryLocalList().size() == 1, 5000);
		assertEquals(file.getPath(), Application.localManager.queryLocalList().get(0).path);
		try (Cursor c = db().rawQuery("select count(*) from localaudios", null))
		{
			c.moveToFirst();
			assertEquals(1, c.getInt(0));
		}
	}

	private static SQLiteDatabase db()
	{
		return SQLiteDatabase.openDatabase("/sdcard/ChinaRadio/tldb.db", null, SQLiteDatabase.OPEN_READONLY);
	}

	@Test
	public void favouritePutsTheStationInTheChosenCategory()
	{
		Host.play("音乐之声");
		Host.tap(R.id.playerFavorite);
		ClassificationModel chosen = Application.mainManager.classificationModels.get(2);
		// chosen is read before the click, so it names the category at index 2 that the dialog
		// offers.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Host.settle();
		// The cache is matched with a model that carries only id 101, the id expected for the
		// station played.
		assertTrue(Application.mainManager.cache.get(chosen.id).contains(station(101)));
		try (Cursor c = db().rawQuery("select parentid from RADIO where radioid = 101", null))
		{
			assertTrue(c.moveToFirst());
			assertEquals(chosen.id, c.getInt(0));
		}
	}

	private static RadioModel station(int id)
	{
		RadioModel rm = new RadioModel();
		rm.id = id;
		return rm;
	}

	@Test
	public void thePlayButtonOpensThePlayerOnTheCurrentStation()
	{
		Host.play("音乐之声");
		Host.waitFor(() -> pcm.get() > 0, 15000);
		Host.backToMain();
		Host.tap(R.id.m_play);
		// m_play reopens the player on the station that is still playing, with no new search.
		assertTrue(Host.top() instanceof PlayOnlineDC);
		assertEquals("音乐之声", ((TextView) Host.top().findViewById(R.id.playerTitle)).getText().toString());
		assertEquals(states()[2], status());
	}
}
