package com.ralnenix.utils;

import java.security.MessageDigest;

public class MD5
{
	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of text; null when the digest is not available.
	 */
	public static String md5Lower(String text)
	{
		try
		{
			// Null text throws inside the try, so null in gives null out.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest)
			{
				// & 0xff makes the byte unsigned so %02x gives exactly two digits; 16 bytes give
				// 32 characters.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
