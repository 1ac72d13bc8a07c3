package com.ralnenix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.radio.Application;
import com.ralnenix.radio.Configs;
import com.ralnenix.radio.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class Utils
{
	/** Below this much free space the card counts as full. */
	private static final long	MIN_FREE_BYTES	= 10L * 1024 * 1024;

	public static boolean isSDCard()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSDCardFree()
	{
		try
		{
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// The long methods keep large cards from overflowing int. 10 MB is 10,485,760 bytes;
			// any failure reads as full.
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() > MIN_FREE_BYTES;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isNetworkValidate()
	{
		// Reads Application.application, so this must not run before that field is set.
		ConnectivityManager manager = (ConnectivityManager) Application.application.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The device id, or null when there is none or it may not be read. */
	public static String getIMEI(Context context)
	{
		try
		{
			// Without the phone state permission this throws SecurityException, which reads as
			// null.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** The SIM's subscriber id, or null when there is none or it may not be read. */
	public static String getIMSI(Context context)
	{
		try
		{
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** The operator from the IMSI prefix: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 none. */
	public static int getSimType()
	{
		String imsi = getIMSI(Application.application);
		if (imsi == null)
			return 0;
		// Any other prefix, foreign SIMs included, gives 0.
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"))
			return 1;
		if (imsi.startsWith("46001"))
			return 2;
		if (imsi.startsWith("46003"))
			return 3;
		return 0;
	}

	public static void showToast(Context context, CharSequence text)
	{
		View layout = LayoutInflater.from(context).inflate(R.layout.toast, null);
		((TextView) layout.findViewById(R.id.toast)).setText(text);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/** All bytes of the stream, or null when reading fails. */
	public static byte[] getData(InputStream in)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int rc;
			// read returns -1 at the end of the stream. The stream is left open for the caller to
			// close.
			while ((rc = in.read(buff)) > 0)
			{
				out.write(buff, 0, rc);
			}
			return out.toByteArray();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/** Signature of a poster API request: md5 over its parameters as key and value, sorted by key. */
	public static String orderMap(Map<String, String> map)
	{
		StringBuilder builder = new StringBuilder();
		// TreeMap sorts keys in String order, upper case before lower; {"b":"2","a":"1"} hashes
		// "a1b2". A null key throws, and a null value appends "null".
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet())
		{
			builder.append(entry.getKey()).append(entry.getValue());
		}
		// 32 upper-case hex characters.
		return MD5.md5Lower(builder.toString()).toUpperCase();
	}

	/** Today as a day stamp, "yyyy-MM-dd". */
	public static String getCurrentTime()
	{
		// A new SimpleDateFormat per call, since one instance is not thread-safe; the default time
		// zone applies.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static String returnNowTime()
	{
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public static String returnNowTimeFormat()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** Days from the first "yyyy-MM-dd" date to the second; 0 when either cannot be read. */
	public static int returnCalculateDays(String from, String to)
	{
		try
		{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// Both dates parse to local midnight, so a span over a forward clock change is an hour
			// short and truncates one day low. Negative when to comes before from.
			long days = (format.parse(to).getTime() - format.parse(from).getTime()) / (24L * 60 * 60 * 1000);
			return (int) days;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/** Seconds as "mm:ss". */
	public static String formatSeconds(int seconds)
	{
		// Minutes are not capped at 59: 3725 gives "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/** The file extension of a path or URL, without the dot; "" when there is none. */
	public static String buildFileType(String path)
	{
		if (path == null)
			return "";
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		// The dot must follow the last slash: "a.b/c" gives "", "x.mp3" gives "mp3", and
		// "a.mp3?x=1" gives "mp3?x=1".
		return dot > slash ? path.substring(dot + 1) : "";
	}

	public static long getTempFileLength(String path)
	{
		File file = new File(path);
		// A missing file reads as length 0, like an empty one.
		return file.exists() ? file.length() : 0;
	}

	public static boolean deleteFile(String path)
	{
		// False when the file is missing or cannot be deleted; no exception.
		return new File(path).delete();
	}

	public static boolean deleteTempFile(String path)
	{
		return deleteFile(path);
	}

	public static boolean isFileExist(String path)
	{
		return path != null && new File(path).exists();
	}

	/** Loads the poster sid kept in preferences, making and keeping one the first time. */
	public static void doDefaultTaoBaoSid(Context context)
	{
		// The same file as Configs.PREFERENCES, opened by its literal name.
		android.content.SharedPreferences sp = context.getSharedPreferences("ralnenix_radio_user_config", Context.MODE_PRIVATE);
		String sid = sp.getString("sid", null);
		if (sid == null)
		{
			// 32 hex characters once the dashes are dropped.
			sid = UUID.randomUUID().toString().replace("-", "");
			// Committed before use, so the same sid survives restarts.
			sp.edit().putString("sid", sid).commit();
		}
		Configs.TAOBAO_SID_DEFAULT = sid;
	}
}
