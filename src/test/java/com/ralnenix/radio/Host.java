package com.ralnenix.radio;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.MainDC;
import com.ralnenix.engine.PlayMp3Engine;
import com.ralnenix.engine.PlayWmaEngine;
import com.ralnenix.model.RadioModel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import com.ralnenix.stubs.Wav;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device's part under Robolectric: the SD card, the bound player services, and starting the
 * app the way the launcher does.
 */
public class Host
{
	/**
	 * Removes what an earlier run left on the card, so the app starts as on its first run. The
	 * database file stays, since the app keeps it open for the whole process: its rows go.
	 */
	public static void wipe()
	{
		delete(new File("/sdcard/ChinaRadio/music"));
		delete(new File("/sdcard/ChinaRadio/lrc"));
		if (new File("/sdcard/ChinaRadio/tldb.db").exists())
		{
			// Flag 0 is OPEN_READWRITE.
			android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase("/sdcard/ChinaRadio/tldb.db", null, 0);
			for (String table : new String[] { "localaudios", "downings", "CLASSIFICATION", "RADIO", "reserveings" })
				db.delete(table, null, null);
			// Emptying sqlite_sequence restarts the AUTOINCREMENT ids, so ids are as on a first
			// run.
			db.delete("sqlite_sequence", null, null);
			db.close();
		}
	}

	private static void delete(File f)
	{
		// listFiles gives null for a plain file or a missing path, which ends the recursion there.
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		// Files go first, so each folder is empty when its own turn comes. A missing path is
		// skipped without error.
		f.delete();
	}

	/** Starts the replacement server, mounts the card with free space and binds both player services to their real binders. */
	public static void prepare(boolean cardMounted)
	{
		try
		{
			com.ralnenix.stubs.StubServer.start();
		}
		catch (Exception e)
		{
			// A server that fails to start fails the test at setup, not later in the test.
			throw new AssertionError(e);
		}
		// The path exists even when the card is reported removed.
		new File("/sdcard").mkdirs();
		ShadowEnvironment.setExternalStorageState(cardMounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// Asked for every data source the app hands to a media player.
		ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		wma = Robolectric.buildService(PlayWmaEngine.class).create();
		mp3 = Robolectric.buildService(PlayMp3Engine.class).create();
		// The services are created here, not by the app. Binding from the app then returns these
		// binders.
		bind(app, PlayWmaEngine.class, wma.get().onBind(new Intent(app, PlayWmaEngine.class)));
		bind(app, PlayMp3Engine.class, mp3.get().onBind(new Intent(app, PlayMp3Engine.class)));
	}

	private static ServiceController<PlayWmaEngine> wma;
	private static ServiceController<PlayMp3Engine> mp3;

	/**
	 * Ends playback and destroys the player services, so nothing of a test plays on into the next;
	 * an app that never reached its main screen has nothing playing.
	 */
	public static void release()
	{
		if (Application.mainManager == null || Application.mainManager.mainDC == null)
			return;
		Application.playManager.playModel.state = 4;
		wma.destroy();
		mp3.destroy();
	}

	/**
	 * What the device's media player finds in a local file of the stand-ins' format: its length.
	 * A file without the WAV header (a recording of a stream from its middle) holds the PCM of the
	 * replacement server's only stream, at that stream's byte rate.
	 */
	private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source)
	{
		// No music folder counts as no files, and the method returns null.
		File[] files = new File("/sdcard/ChinaRadio/music").listFiles();
		for (File f : files == null ? new File[0] : files)
			if (DataSource.toDataSource(f.getPath()).equals(source))
			{
				try (java.io.FileInputStream in = new java.io.FileInputStream(f))
				{
					// Reads up to 44 bytes, the size of a canonical WAV header. A shorter file
					// gives a shorter array.
					byte[] header = in.readNBytes(44);
					int headerSize = Wav.isHeader(header) ? 44 : 0;
					if (headerSize == 0)
						header = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/data/tone.wav"));
					// Milliseconds are the PCM bytes times 1000 over the byte rate: 32 000 bytes
					// at 16 000 bytes/s give 2000. The long length keeps the product from
					// overflowing.
					return new ShadowMediaPlayer.MediaInfo((int) ((f.length() - headerSize) * 1000 / Wav.byteRate(header)), 0);
				}
				catch (java.io.IOException e)
				{
					throw new AssertionError(e);
				}
			}
		return null;
	}

	private static void bind(android.app.Application app, Class<?> service, android.os.IBinder binder)
	{
		// Only an intent naming this service class gets this binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
				new ComponentName(app, service), binder);
	}

	/** Starts the activity and waits until the main screen is on top. */
	public static ActivityController<Application> start()
	{
		ActivityController<Application> controller = Robolectric.buildActivity(Application.class).setup();
		// The condition checks mainDC before comparing, since the main screen is only set once it
		// has been built.
		waitFor(() -> Application.mainManager.mainDC != null && top() == Application.mainManager.mainDC, 20000);
		return controller;
	}

	/** Runs the main looper, letting worker threads post back, until the condition holds. */
	public static void waitFor(BooleanSupplier condition, long timeoutMillis)
	{
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean())
		{
			// The deadline is in wall-clock time, while the looper runs on its own clock.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Moves the looper clock 100 ms each round. The real sleep gives worker threads time
			// to post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		// Runs whatever the last round posted for the current time.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets a screen slide end. */
	public static void settle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	public static BaseDC top()
	{
		// Throws if the current view is not a BaseDC.
		return (BaseDC) Application.appEngine.getContentView().getCurrentView();
	}

	/** The text of the latest toast, "" when none was shown. */
	public static String toast()
	{
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (toast == null)
			return "";
		// A toast with its own view yields the texts of that view; otherwise it yields its plain
		// text.
		return toast.getView() != null ? texts(toast.getView()) : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** Taps a view of the screen on top, as a user does: taps closer than 500 ms apart are dropped. */
	public static void tap(int id)
	{
		View v = top().findViewById(id);
		try
		{
			// 550 ms keeps the tap past the 500 ms window even right after an earlier tap.
			Thread.sleep(550);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
		v.performClick();
		settle();
	}

	/** Finds the station by search and taps it. */
	public static void play(String name)
	{
		tap(R.id.m_search);
		ListView results = (ListView) top().findViewById(R.id.listView);
		waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0, 10000);
		// No break, so every row with that name is clicked.
		for (int i = 0; i < results.getAdapter().getCount(); i++)
			if (((RadioModel) results.getAdapter().getItem(i)).name.equals(name))
				results.performItemClick(null, i, i);
		settle();
	}

	/** Presses back until the main screen is on top. */
	public static void backToMain()
	{
		do
		{
			// Calls the activity's handler directly rather than dispatching the key.
			Application.application.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			settle();
		}
		while (!(top() instanceof MainDC));
	}

	/** The texts a user sees in a view, in order. */
	public static String texts(View v)
	{
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b)
	{
		// A hidden view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Each non-empty text is followed by " | ", the last one too: "A | B | ".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), b);
	}
}
