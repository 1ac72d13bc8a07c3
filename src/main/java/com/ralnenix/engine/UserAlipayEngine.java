/*
 * Stand-in for the payment plug-in's client: the plug-in cannot be had, so no payment is ever
 * made and every purchase stays unpaid.
 */
package com.ralnenix.engine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

public class UserAlipayEngine
{
	/**
	 * Only checked for presence; nothing in it is called.
	 */
	private static final String	PLUGIN_PACKAGE	= "com.alipay.android.app";

	private Context				context;

	public UserAlipayEngine(Context context)
	{
		this.context = context;
	}

	/** Whether the pay plug-in's package is installed. */
	public boolean isMobile_spExist()
	{
		try
		{
			// Flags 0 ask only whether the package exists.
			context.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/** No payment is started: the purchase stays unpaid. */
	public boolean pay(Handler handler, int money)
	{
		// money is not used; false means no payment was started.
		return false;
	}

	/** Nothing to install from here. */
	public void installAlipay()
	{
	}

	public void cancle()
	{
	}
}
