/*
 * Exercises the local library and the local player against recordings written onto the card before
 * the app starts. setUp clears the card and writes three recording files with matching rows (ids
 * 11 and 13 as wma, 12 as mp3). It also inserts a fourth row, id 14, that has no file, then starts
 * the app and opens the library screen. Each test drives the screens through Host. It reads
 * playback from the player state and from the PCM bytes counted by the audio listener.
 */
package com.ralnenix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.dc.LocalDC;
import com.ralnenix.dc.PlayLocalDC;
import com.ralnenix.engine.LocalEngine;
import com.ralnenix.model.LocalModel;
import com.ralnenix.stubs.ShadowNetWorkEngine;
import com.ralnenix.widgets.TlcySeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

/** Job 12: the local library and the local player. */
@RunWith(RobolectricTestRunner.class)
public class LocalTest
{
	private Application app;
	/**
	 * Counts the PCM bytes written to any audio track during the test; tests compare it before and
	 * after a wait to tell sound from silence.
	 */
	private final AtomicInteger pcm = new AtomicInteger();
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> pcm.addAndGet(data.length);

	@Before
	public void setUp() throws Exception
	{
		Host.wipe();
		new File("/sdcard/ChinaRadio/music").mkdirs();
		Host.prepare(true);
		// The listener is added on the shadow class, not on one track, so tearDown must remove it
		// or later tests would keep counting into this instance.
		ShadowAudioTrack.addAudioDataListener(listener);
		// Files and rows exist before the app starts, so the library screen finds them the first
		// time it opens.
		recording(11, "wma", 6000);
		recording(12, "mp3", 40);
		recording(13, "wma", 6000);
		// Row 14 has a path but no file on the card.
		LocalModel gone = model(14, "wma");
		LocalEngine.insert(gone);
		app = Host.start().get();
		Host.tap(R.id.m_local);
	}

	@After
	public void tearDown()
	{
		Host.release();
		ShadowAudioTrack.removeAudioDataListener(listener);
	}

	private static LocalModel model(int id, String type)
	{
		LocalModel lm = new LocalModel();
		lm.id = id;
		lm.name = "录音" + id;
		lm.path = "/sdcard/ChinaRadio/music/" + id + "." + type;
		lm.lrcPath = "";
		// packageSize is one marker byte plus one packet of PCM, which matches what recording
		// writes for each packet.
		lm.headerSize = ShadowNetWorkEngine.HEADER;
		lm.packageSize = ShadowNetWorkEngine.PCM_PER_PACKET + 1;
		lm.bitRate = 16000;
		return lm;
	}

	/** A recording as the player writes it: the stream's header, then packets. */
	private static void recording(int id, String type, int packets) throws Exception
	{
		// Packets cycle through the first seven packet-sized slices of PCM after the header, so
		// tone.wav must hold at least HEADER plus seven packets.
		byte[] wav = Files.readAllBytes(Paths.get("stubs/data/tone.wav"));
		LocalModel lm = model(id, type);
		try (FileOutputStream out = new FileOutputStream(lm.path))
		{
			out.write(wav, 0, ShadowNetWorkEngine.HEADER);
			for (int i = 0; i < packets; i++)
			{
				out.write(0x82);
				out.write(wav, ShadowNetWorkEngine.HEADER + (i % 7) * ShadowNetWorkEngine.PCM_PER_PACKET, ShadowNetWorkEngine.PCM_PER_PACKET);
			}
		}
		LocalEngine.insert(lm);
	}

	private static ListView list()
	{
		return (ListView) Host.top().findViewById(R.id.listview);
	}

	private static String text(int id)
	{
		return ((TextView) Host.top().findViewById(id)).getText().toString();
	}

	private static int rows()
	{
		// Counts straight from the database file, apart from the app's list; both the database and
		// the cursor close on return.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase("/sdcard/ChinaRadio/tldb.db", null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("select count(*) from localaudios", null))
		{
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	private static void open(int position) throws Exception
	{
		// Waits past the 500 ms window in which a second tap is dropped, as Host.tap does.
		Thread.sleep(550);
		list().performItemClick(null, position, position);
		Host.settle();
	}

	@Test
	public void theLibraryListsRecordingsWhoseFilesExist()
	{
		assertTrue(Host.top() instanceof LocalDC);
		// Three, not four: the row for id 14, whose file is missing, is left out.
		assertEquals(3, list().getAdapter().getCount());
		assertEquals("录音11", ((LocalModel) list().getAdapter().getItem(0)).name);
		// The table also has three rows, so the missing file's row is deleted and not only hidden.
		assertEquals(3, rows());
	}

	@Test
	public void aWmaRecordingPlaysThroughItsDecoderAndTheControlsFollow() throws Exception
	{
		open(0);
		assertTrue(Host.top() instanceof PlayLocalDC);
		assertEquals("录音11", text(R.id.playerTitle));
		Host.waitFor(() -> pcm.get() > 20000, 10000);
		assertEquals("25:00", text(R.id.pl_count));

		Host.tap(R.id.playerLocalStartOrpause);
		// In these tests 3 is paused, 2 is playing and 4 is stopped.
		assertEquals(3, Application.playManager.playModel.state);
		// The first sleep lets writes already under way finish; the second shows that no more
		// arrive while paused.
		Thread.sleep(500);
		int paused = pcm.get();
		Thread.sleep(500);
		assertEquals(paused, pcm.get());
		Host.tap(R.id.playerLocalStartOrpause);
		// Resuming is proved by 20000 more bytes of sound, not by the state alone.
		Host.waitFor(() -> pcm.get() > paused + 20000, 5000);
		assertEquals(2, Application.playManager.playModel.state);

		Host.tap(R.id.playerLocalNext);
		assertEquals("录音12", text(R.id.playerTitle));
		Host.tap(R.id.playerLocalPrvs);
		assertEquals("录音11", text(R.id.playerTitle));
		// Waits for playback to start again after switching back, so the stop below acts on a
		// playing track.
		Host.waitFor(() -> Application.playManager.playModel.state == 2, 5000);

		Host.tap(R.id.playerLocalStop);
		assertEquals(4, Application.playManager.playModel.state);
		// Stopping also resets the elapsed time to zero.
		assertEquals("00:00", text(R.id.pl_current));
	}

	private static int seconds(String time)
	{
		int colon = time.indexOf(':');
		// Parses minutes and seconds, so "01:05" gives 65.
		return Integer.parseInt(time.substring(0, colon)) * 60 + Integer.parseInt(time.substring(colon + 1));
	}

	@Test
	public void anMp3RecordingPlaysThroughTheMediaPlayerAndSeeks() throws Exception
	{
		open(1);
		assertEquals("录音12", text(R.id.playerTitle));
		Host.waitFor(() -> Application.playManager.playModel.state == 2, 5000);
		Host.waitFor(() -> "00:10".equals(text(R.id.pl_count)), 5000);

		TlcySeekBar seekBar = (TlcySeekBar) Host.top().findViewById(R.id.playerSeekBar);
		// A release at half the bar's width seeks to 50 percent if downing is at least 50; on this
		// 10 second recording the elapsed time should then reach 5 s.
		seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, seekBar.getSeekWidth() / 2f, 1, 0));
		Host.waitFor(() -> seconds(text(R.id.pl_current)) >= 5, 5000);

		// Three taps check that the button toggles between paused and playing every time, not just
		// once.
		Host.tap(R.id.playerLocalStartOrpause);
		assertEquals(3, Application.playManager.playModel.state);
		Host.tap(R.id.playerLocalStartOrpause);
		assertEquals(2, Application.playManager.playModel.state);
		Host.tap(R.id.playerLocalStartOrpause);
		assertEquals(3, Application.playManager.playModel.state);
	}

	@Test
	public void anAmrRecordingPlaysAgainAfterItIsStopped() throws Exception
	{
		LocalModel amr = model(15, "amr");
		// The amr recording reuses the mp3 bytes under another extension. It joins the list the
		// way a finished recording does, at position 3 after the three from setUp.
		Files.copy(Paths.get("/sdcard/ChinaRadio/music/12.mp3"), Paths.get(amr.path));
		Application.localManager.addLocalFromRecord(amr);
		Host.settle();
		open(3);
		Host.waitFor(() -> Application.playManager.playModel.state == 2, 5000);
		Host.tap(R.id.playerLocalStop);
		assertEquals(4, Application.playManager.playModel.state);
		// After a stop, the same button must start playback again.
		Host.tap(R.id.playerLocalStartOrpause);
		Host.waitFor(() -> Application.playManager.playModel.state == 2, 5000);
	}

	@Test
	public void aRecordingOfAnMp3PathStationPlaysInTheLocalPlayer() throws Exception
	{
		Host.backToMain();
		Host.play("经典音乐");
		Host.waitFor(() -> Application.playManager.playModel.state == 2, 15000);
		// recordId is read while recording is on, and the recording's file is named from it with
		// the mp3 extension.
		Host.tap(R.id.playerRecord);
		String path = "/sdcard/ChinaRadio/music/" + Application.playManager.playModel.recordId + ".mp3";
		Thread.sleep(1500);
		Host.tap(R.id.playerRecord);
		Thread.sleep(1500);
		// Stops the online stream before the local player opens.
		Host.tap(R.id.playerOnlineStart);
		Host.backToMain();
		Host.tap(R.id.m_local);
		int row = 0;
		// The new recording's place in the list is not fixed, so it is found by its path.
		while (!((LocalModel) list().getAdapter().getItem(row)).path.equals(path))
			row++;
		String name = ((LocalModel) list().getAdapter().getItem(row)).name;
		open(row);
		assertEquals(name, text(R.id.playerTitle));
		Host.waitFor(() -> Application.playManager.playModel.state == 2, 5000);
		Host.waitFor(() -> seconds(text(R.id.pl_current)) > 0, 5000);
		assertEquals(name, text(R.id.playerTitle));
		// Expects 16000 bytes per second of recording: a 48000 byte file should show 3 s, and 2 or
		// 4 also pass.
		assertEquals(new File(path).length() / 16000, seconds(text(R.id.pl_count)), 1);
	}

	@Test
	public void deletingRemovesFilesAndRowsButNotThePlayingOne() throws Exception
	{
		// Plays row 2, the recording with id 13, then goes back to the list while it keeps
		// playing.
		open(2);
		Host.waitFor(() -> Application.playManager.playModel.state == 2, 5000);
		Host.top().findViewById(R.id.playerBack).performClick();
		Host.settle();
		assertTrue(Host.top() instanceof LocalDC);

		Host.tap(R.id.allSel);
		// With the playing recording selected, delete refuses with the cantdelinfo message and
		// removes nothing.
		Host.tap(R.id.del);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.cantdelinfo), Shadows.shadowOf(dialog).getMessage().toString());
		assertEquals(3, list().getAdapter().getCount());

		// noSel then allSel restores a full selection before row 2 is unchecked.
		Host.tap(R.id.noSel);
		Host.tap(R.id.allSel);
		((LocalModel) list().getAdapter().getItem(2)).checked = false;
		Host.tap(R.id.del);
		// With the playing recording out of the selection, the confirm dialog appears, and its
		// positive button deletes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for the table to shrink to one row, then checks the list, the two deleted files
		// and the playing one that was kept.
		Host.waitFor(() -> rows() == 1, 5000);
		assertEquals(1, list().getAdapter().getCount());
		assertFalse(new File("/sdcard/ChinaRadio/music/11.wma").exists());
		assertFalse(new File("/sdcard/ChinaRadio/music/12.mp3").exists());
		assertTrue(new File("/sdcard/ChinaRadio/music/13.wma").exists());
	}
}
