/*
 * Writes info-level Android logs only while Configs.isDebug is set, skipping null text; the
 * one-argument form uses a fixed tag.
 */
package com.ralnenix.utils;

import android.util.Log;

import com.ralnenix.radio.Configs;

public class LogInfo 
{
	public static void LogOut(String Tag,String info)
	{
		if(Configs.isDebug)
		{
			if(info!=null&&Tag!=null)
			{
				Log.i(Tag,info);
			}
		}
		
	}
	public static void LogOut(String  info)
	{
		if(Configs.isDebug)
		{
			if(info!=null)
				Log.i("ChinaRadio",info);
		}
	}
	
	public static void saveRequest(String request)
	{
	}
	
	public static void saveRequestBytes(String request,byte[] data)
	{
	}
    

}
