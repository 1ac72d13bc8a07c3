package com.ralnenix.radio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import org.json.JSONObject;

/**
 * Settings shared by the whole app: server hosts, the check-in state the server sets, the
 * station icons and what is kept in preferences.
 */
public class Configs
{
	/** host[:port] of each service, no scheme; 3 is the content service, 6 the user service. */
	public static String[]	HostName1						= { "localhost", "localhost", "localhost", "localhost", "localhost", "localhost", "localhost" };
	public static String[]	HostName2						= { "localhost", "localhost", "localhost", "localhost", "localhost", "localhost", "localhost" };

	/** JSON text of app type, version and uid, sent as "common" with every request. */
	public static String	typeAndVsersion					= "{}";

	public static boolean	isCheckin						= false;
	public static boolean	isLogin							= false;
	/** Cleared only by a successful purchase. */
	public static boolean	isBill							= true;
	public static boolean	isDebug							= false;

	public static int		poster							= 0;
	public static String	wapUrl							= null;

	public static String	u_ShowPopStr					= "";
	public static String	u_Url							= "";
	public static String	u_Discribe						= "";
	public static boolean	isUpdate						= false;
	public static boolean	isForceUpdate					= false;

	/** No billing number exists, so SMS purchase stays unavailable. */
	public static boolean	isSMS							= false;
	public static String[]	SMSinfo							= {};
	public static int		SMSBillFirst					= 0;
	public static int		SMSBillNumber					= 0;
	public static String	SMSnumber						= "";
	public static String	SMSString						= "";

	public static String	TAOBAO_SID_DEFAULT				= "";

	public static final String SETTING_SWITCHOFF_INTENT_ACTION = "com.ralnenix.radio.SETTING_SWITCHOFF";

	/** Station icons; a model's icon is an index here, and the last one is "more". */
	public static int[]		images							= { R.drawable.icon01, R.drawable.icon02, R.drawable.icon03, R.drawable.icon04,
			R.drawable.icon05, R.drawable.icon06, R.drawable.icon07, R.drawable.icon08, R.drawable.icon09, R.drawable.icon10, R.drawable.icon11,
			R.drawable.icon12, R.drawable.icon13, R.drawable.icon14, R.drawable.icon15, R.drawable.icon16, R.drawable.icon17, R.drawable.icon18,
			R.drawable.icon19, R.drawable.icon20, R.drawable.icon21, R.drawable.icon22, R.drawable.icon23, R.drawable.icon24, R.drawable.icon25,
			R.drawable.icon26, R.drawable.icon27, R.drawable.icon28, R.drawable.icon29, R.drawable.icon30, R.drawable.icon31, R.drawable.icon32,
			R.drawable.icon33, R.drawable.icon34, R.drawable.icon35, R.drawable.icon36, R.drawable.icon37, R.drawable.icon38, R.drawable.icon39,
			R.drawable.icon40, R.drawable.icon41, R.drawable.icon42, R.drawable.icon43, R.drawable.icon44, R.drawable.icon45, R.drawable.more };

	/** Calendar months for months 1 to 12. */
	public static int[]		Month							= { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };

	/**
	 * All preferences share this file; Utils.doDefaultTaoBaoSid opens it by the same literal name,
	 * so a rename must change both.
	 */
	private static final String PREFERENCES = "ralnenix_radio_user_config";

	public static void initTypeAndVsersion(Context context)
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("apptype", "android");
			// Used when the package has no versionName.
			String version = "1.0";
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (info.versionName != null)
				version = info.versionName;
			json.put("version", version);
			// "" until setCustomId stores a uid.
			json.put("uid", context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("uid", ""));
			typeAndVsersion = json.toString();
		}
		catch (Exception e)
		{
			// On failure typeAndVsersion keeps its previous text.
			e.printStackTrace();
		}
	}

	public static void updateUidToTypeAndVsersion(String uid)
	{
		try
		{
			// The current text is parsed so the other keys are kept and only uid changes; "{}"
			// becomes {"uid":...}. Text that does not parse is left as it is.
			JSONObject json = new JSONObject(typeAndVsersion);
			json.put("uid", uid);
			typeAndVsersion = json.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Only stores the uid; the sent text changes through updateUidToTypeAndVsersion.
	 */
	public static void setCustomId(Context context, String uid)
	{
		// commit writes before returning, blocking the caller until the file is saved.
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("uid", uid).commit();
	}

	public static float getVolume(Context context)
	{
		// Full volume, 1.0, until one is stored.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getFloat("volume", 1.0f);
	}

	public static void setVolume(Context context, float volume)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putFloat("volume", volume);
		editor.commit();
	}
}
