/*
 * Sends one text SMS through the default SmsManager and reports whether the send call went through
 * without an exception.
 */
package com.ralnenix.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

public class CDMAUtils 
{
	public static boolean sendSMS(Context c,String toNumber,String message,String SENT_SMS_ACTION,String DELIVERED_SMS_ACTION)
	{
		boolean rs=false;
		try 
		{
			
			SmsManager smsManager = SmsManager.getDefault();  
	    	PendingIntent mPI = PendingIntent.getBroadcast(c, 0, new Intent(SENT_SMS_ACTION), 0);  
	    	PendingIntent  deliverPI = PendingIntent.getBroadcast(c, 0, new Intent(DELIVERED_SMS_ACTION),0);  
	    	smsManager.sendTextMessage(toNumber, null, message, mPI, deliverPI);
	    	// true only means the message was handed off; sent and delivered results arrive later
	    	// as broadcasts for the two given actions.
	    	rs=true;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
    	return rs;
	}
}
