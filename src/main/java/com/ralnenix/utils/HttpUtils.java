/*
 * Fetches text over HTTP for the app: weaveUrl normalises an address, getServerString downloads
 * and decodes the body and can save the raw bytes, and the service overload retries across two
 * host tables. A static isHost flag, shared by all callers, remembers which table to try next.
 * isWifi decides whether the system's default proxy is used, and getFileLength asks for a content
 * length with up to three attempts.
 */
package com.ralnenix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import com.ralnenix.radio.Application;
import com.ralnenix.radio.Configs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	/**
	 * Starts on HostName1; it is flipped after each empty or failed answer and kept across calls.
	 */
	private static boolean isHost=true;
	public static URL weaveUrl(String aUrl) {
		URL requestUrl = null;
		try {
			aUrl = aUrl.replaceAll(" ", "");

			if (aUrl.startsWith("http://")) {
				aUrl = aUrl.substring(7);
			}

			aUrl = "http://" + aUrl;
			requestUrl = new URL(aUrl);
				
		} catch (Exception ee) {
			ee.printStackTrace();
			LogInfo.LogOut("weaveUrl-Exception:" + ee.toString());
		}
		return requestUrl;
	}

	public static String getServerString(String aurl) {
		return getServerString(aurl,null);
	}
	
	public static String getServerString(int service,String params,String savePath) {
		String rs="";
		// At most three tries, alternating tables: with isHost true and every try failing, the
		// order is HostName1, HostName2, HostName1, leaving isHost false. isEmpty covers both the
		// empty string and the null returned on an exception.
		for(int i=0;i<3;i++)
		{
			if(isHost)
				 rs= getServerString(Configs.HostName1[service]+params, savePath) ;
			else
				rs=  getServerString(Configs.HostName2[service]+params, savePath) ;
			
			if(TextUtils.isEmpty(rs) )
			 isHost=!isHost;
			else
				break;
		}
		
		return rs;
	}

	public static String getServerString(String aurl,String savePath) {
		String rsString = "";
		
		LogInfo.LogOut("request:  " + aurl.toString());
		java.net.URL url = HttpUtils.weaveUrl(aurl);
		
		if (url != null) {

			HttpURLConnection cn =null;
			try {

				String proxyHost = Proxy.getDefaultHost();
				// On Wi-Fi the connection is always direct; otherwise the default proxy is used
				// when the system reports one.
				if (HttpUtils.isWifi()) 
				{
					cn = (HttpURLConnection) url.openConnection();
				} 
				else if(proxyHost!=null)
				{
					java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP,new java.net.InetSocketAddress(Proxy.getDefaultHost(), Proxy.getDefaultPort()));   //创建Proxy
					cn = (HttpURLConnection) url.openConnection(p);
				}
				else 
				{ 
					cn = (HttpURLConnection) url.openConnection();
				}
				
				cn.setRequestProperty("Accept", "*/*");
				cn.setRequestProperty("Accept-Language", "zh-cn");
				cn.setRequestProperty("Accept-Encoding", "");
				
				
				cn.setConnectTimeout(1000 * 10);
				cn.setAllowUserInteraction(false);
				cn.setDoInput(true);
				cn.setDoOutput(true);
				cn.setReadTimeout(1000 * 50);
				
				
				cn.connect();
				int L = cn.getContentLength();// 消息的长度

				LogInfo.LogOut("getContentLength()=" + L);

				DataInputStream dStream = new DataInputStream(cn.getInputStream());

				ByteArrayOutputStream swapStream = new ByteArrayOutputStream();

				byte[] buff = new byte[512];
				int rc = 0;

				// Reads 512-byte chunks until read returns -1 (or 0), so the body is collected
				// whatever getContentLength reported.
				while ((rc = dStream.read(buff, 0, buff.length)) > 0) {
					swapStream.write(buff, 0, rc);
				}

				byte[] rs = swapStream.toByteArray();
				
				rsString = new String(rs, "utf8");

				rsString = rsString.replaceAll("\\r", ""); // 返回的结果中有\r
															// \r这种东西 加个过滤
				rsString = rsString.replaceAll("\\\\r", ""); // 返回的结果中有\r
																// \r这种东西 加个过滤
				
				if(savePath!=null)
				{
					File file=new File(savePath);
					// An existing file at savePath is left untouched; the raw bytes, taken before
					// the \r filtering, are written only when the file is new.
					if(!file.exists())
					{
						file.createNewFile();
						
						FileOutputStream stream=new FileOutputStream(file);
						stream.write(rs);
						stream.close();
					}
				}
				dStream.close();

			} catch (Exception ee) {
				ee.printStackTrace();
				// Disconnecting also closes the response stream left open by the failure.
				if (cn != null)
					cn.disconnect();
				// null marks a failure, unlike the empty string returned when weaveUrl gives no
				// URL.
				rsString = null;
				LogInfo.LogOut("dataException:" + ee.getMessage());
			}
			LogInfo.LogOut("return   " + rsString);
		}
		
		return rsString;

	}
	
	/***
	 * 查看当前网络
	 */
	public static boolean isWifi() {

		ConnectivityManager conMan = (ConnectivityManager) Application.application.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);    
		
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();     
		if (wifi == NetworkInfo.State.CONNECTED) 
		{
			LogInfo.LogOut("isWifi=true");
			return true;
		}
		else 
		{
			LogInfo.LogOut("isWifi=false");
			return false;
		}
	}
	
	public static int getFileLength(String url)
	{
		HttpURLConnection connection =null;
		
		String proxyHost = Proxy.getDefaultHost();
		
		int filelength=-1;
		// Retries only while the length is not positive (-1 when the server sends none); any
		// exception ends the loop, returning the last value seen.
		for(int i=0;i<3;i++)
		{
			try 
			{
				
				if(proxyHost!=null)
				{
					java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP,new java.net.InetSocketAddress(Proxy.getDefaultHost(), Proxy.getDefaultPort()));   //创建Proxy
					connection= (HttpURLConnection) new URL(url).openConnection(p);
				}
				else
				{
					 connection= (HttpURLConnection) new URL(url).openConnection();
				}
				
				connection.connect();
				
				filelength =connection.getContentLength();
				if(filelength>0)break;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				break;
			}
			finally
			{
				try 
				{
					connection.disconnect();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		
		return filelength;
	}
}
