/*
 * Handles account requests. login and sendEmail call the server on the caller's thread and return
 * text taken from a caret-separated reply. register runs a background task whose outcome reaches
 * the callback Handler as messages 23, 24 and 26.
 */
package com.ralnenix.engine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.ralnenix.utils.HttpUtils;

public class LoginEngine {
	Handler callback;
	register asynRegister;
	Context context;
	/**
	 * A reply of "1^x" gives "success-x" and "0^x" gives "x". Any other first field, or a null or
	 * empty reply, gives "". Both the "1" and "0" cases need a second field.
	 */
	public  String login(String info)
	{
		String rs = HttpUtils.getServerString(info);
		String error="";
		if(rs!=null&&!rs.equals(""))
		{
			String[] userServer = rs.split("\\^");
			if(userServer[0].equals("1"))//logo成功
			{
				error = "success-"+userServer[1];
			}else if(userServer[0].equals("0"))//logo失败
			{
				error = userServer[1];
			}
			
		}
		return error;
	}
	/**
	 * Returns the second caret field whatever the first field is, or "" when there is none.
	 */
	public  String sendEmail(String info)
	{
		String rs = HttpUtils.getServerString(info);
		String error="";
		if(rs!=null&&!rs.equals(""))
		{
			String[] userServer = rs.split("\\^");
			if(userServer.length>1)
			{
				error = userServer[1];
			}
			
		}
		return error;
	}
	public LoginEngine(Handler handler,Context context)
	{
		this.callback = handler;
		this.context = context;
	}
	public void register(String userName,String password)
	{
		// A call while a registration is still running is ignored, not queued.
		if (asynRegister == null || asynRegister.isFinished())
		{  
			asynRegister = new register();
			asynRegister.execute(userName,password);
		}
	}
	public void cancel()
	{
		if (asynRegister != null && !asynRegister.isFinished())
		{
			asynRegister.cancel(true);
		}
	}
	private class register extends AsyncTask<String, String,String>{
		String username;
		@Override
		protected String doInBackground(String... arg0) {
			
			// The user name is kept for the success message sent in onPostExecute.
			username = arg0[0];
			String rString = "";
			String url = "";
			
			// Makes up to four attempts; a reply of two or more characters counts as usable. An
			// interrupt stops retrying, and the last reply is returned even when null or short.
			for (int i = 0; i < 4; i++) {
				rString = HttpUtils.getServerString(url);
				if (rString != null && rString.length()>=2) {
					break;
				} else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
			return rString;
		}
		
		public boolean isFinished() {
			return getStatus() == AsyncTask.Status.FINISHED;
		}
		@Override
	    protected void onPostExecute(String result) {
			String rString;
			// A null or short reply sends 23. Otherwise 24 carries the second field, and a first
			// field of "1" also sends 26 with the user name. A reply with no caret sends 24 with a
			// fixed notice.
			if(result==null||result.length()<2)
			{
				callback.sendEmptyMessage(23);
			}else
			{
				String[] rs = result.split("\\^");
				if(rs.length>1)
				{
					rString = rs[1];
					callback.sendMessage(callback.obtainMessage(24, rString));
					if(rs[0].equals("1"))
					{
						callback.sendMessage(callback.obtainMessage(26, username));
					}
				}else
				{
					rString = "服务器暂时不能注册";
					callback.sendMessage(callback.obtainMessage(24, rString));
				}
			}
			
			super.onPostExecute(result);
		}
	}
}
