package com.ralnenix.utils;

import android.util.Base64;

public class XmlBase64
{
	/**
	 * Base64 on one line, with no line breaks, so it can stand in a query.
	 */
	public static String encode(byte[] data)
	{
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
