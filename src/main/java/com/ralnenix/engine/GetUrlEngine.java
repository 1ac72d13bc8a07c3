/*
 * Runs the radio content requests on AsyncTask background threads and reports each outcome to the
 * owner's Handler as a numbered message, with any result attached as the message object. getUrl
 * and getMp3List cancel a still-running task of their kind before starting a new one, and cacel
 * cancels any of the three held tasks that has not finished. Server replies are caret-separated
 * fields grouped into tilde-separated items. The menu task turns a reply into seven per-day
 * program lists, the program task turns a counted reply into DownModel items, and the static
 * getSongUrl resolves a song's stream and lyric addresses.
 */
package com.ralnenix.engine;

import android.os.AsyncTask;
import android.os.Handler;

import com.ralnenix.model.DownModel;
import com.ralnenix.model.ProgramModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.Configs;
import com.ralnenix.utils.HttpUtils;
import com.ralnenix.utils.Json;
import com.ralnenix.utils.LogInfo;
import com.ralnenix.utils.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GetUrlEngine
{
	Handler handler;
	getUrlTask urlTask;
	getProgramsTask progTask;
	getMenuTask menuTask;
	/**
	 * The plain separators are used with indexOf and string joining. The escaped forms are for
	 * String.split, which takes a regular expression in which ^, $ and * have special meanings.
	 */
	public static final String IO_Attr = "^";
	public static final String Sp_Item = "~";
	public static final String Sp_Item1="\\~";
	public static final String Sp_StEd = "$";
	public static final String Sp_Attr = "\\^";
	public static final String Sp_Pro = "\\*";
	/**
	 * Cancels with interruption allowed. A null field means no task of that kind has started, and
	 * a finished task is left alone.
	 */
	public void cacel()
	{
		if(urlTask!=null&&!urlTask.isFinished())
		{
			urlTask.cancel(true);
		}
		if(menuTask!=null&&!menuTask.isFinished())
		{
			menuTask.cancel(true);
		}
		if(progTask!=null&&!progTask.isFinished())
		{
			progTask.cancel(true);
		}
	}
	public GetUrlEngine(Handler handler)
	{
		this.handler = handler;
	}
	/**
	 * The task sends 21 before it starts, then 22 with the address or "0", or 23 on failure. A
	 * throw while creating or starting the task sends 23 at once, so the caller sees one failure
	 * code either way.
	 */
	public void getUrl(int userId)
	{
		try
		{
			if (urlTask != null && !urlTask.isFinished())
			{
				urlTask.cancel(true);
			}
			urlTask = new getUrlTask();
			urlTask.execute(String.valueOf(userId));
		} catch (Exception e)
		{
			e.printStackTrace();
			LogInfo.LogOut("getUrlException:" + e.getMessage());
			handler.sendEmptyMessage(23);
		}
	}
	public void submitTime(int userId,int time)
	{
		// Times of 10 or less are not submitted.
		if(time>10)
		{
			submitTimeTask stTask = new submitTimeTask();
			stTask.execute(String.valueOf(userId),String.valueOf(time));
		}
	}
	public void getProgramMenu(int x,String Info)
	{
	}
	/**
	 * Follows the same replace-and-start pattern as getUrl. A throw here sends 45, the same code
	 * the task sends when no reply arrives.
	 */
	public void getMp3List(int userId)
	{
		try
		{
			if (progTask != null && !progTask.isFinished())
			{
				progTask.cancel(true);
			}
			progTask = new getProgramsTask();
			progTask.execute(String.valueOf(userId));
		} catch (Exception e)
		{
			e.printStackTrace();
			LogInfo.LogOut("getMp3ListException:" + e.getMessage());
			handler.sendEmptyMessage(45);
		}
	}
	/**
	 * Parses and formats in the default time zone. It is shared by every call to returnChangeDate.
	 */
	SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMdd");
	/**
	 * Returns {year, month, day} for the date x days away, where x may be negative. Month and year
	 * roll over as the calendar does: day 30 of a 31-day month plus 3 gives day 2 of the next
	 * month. Unparseable text throws ParseException.
	 */
	public int[] returnChangeDate(String date,int x) throws ParseException
	{
		
		int[] nextData = new int[3];
		Date d = sdf.parse(date);
		// The shift is a fixed 86,400,000 ms per day.
		d.setTime(d.getTime()+x*24*60*60*1000);
		String dateS = sdf.format(d);
		// The formatted text is always eight digits, so fixed substrings split it. parseInt drops
		// leading zeros, so "05" becomes 5.
		nextData[0] = Integer.parseInt(dateS.substring(0,4));
		nextData[1] = Integer.parseInt(dateS.substring(4,6));
		nextData[2] = Integer.parseInt(dateS.substring(6,8));
		return nextData;
	}
	/**
	 * The result holds one program list per day, with slot 0 for today, or null on failure.
	 * Failures have already been reported from the background thread before null is returned.
	 */
	class getMenuTask extends AsyncTask<String,String,ArrayList<ProgramModel>[]>
	{
		@Override
		protected ArrayList<ProgramModel>[] doInBackground(String... params)
		{
			String Info = null;
				String url = null;
				// Makes up to three attempts with half-second pauses. A "-1" reply is retried the
				// same way as null.
				for(int i=0;i<3;i++)
				{
					Info = HttpUtils.getServerString(url);
					if (Info != null && !Info.equals("-1"))
					{
						break;
					} else
					{
						try
						{
							Thread.sleep(500);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			ArrayList<ProgramModel>[] week = new ArrayList[7];
				// A "-1" left after the last attempt is folded into null so that one branch
				// handles both.
				if (Info != null && Info.equals("-1"))
				{
					Info = null;
				}

			if (Info == null)
			{
				handler.sendEmptyMessage(26);
				week = null;
			} else if (Info.equals("0"))
			{
				handler.sendEmptyMessage(28);
				week = null;
			} else
			{
				long begintime = System.currentTimeMillis();
				// A reply with no caret has no fields and is treated as a failure.
				int len = Info.indexOf(IO_Attr);
				if (len==-1)
				{
					week = null;
					handler.sendEmptyMessage(26);
				} else
				{// 获得一周，解析每一天，然后解析每一个节目包含的所有节目
					// The header item holds, in order: today's year, month and day; a second year,
					// month and day; the flag; and the first program's id, name, download flag,
					// and start and end times as H:M.
					String[] InfoS = Info.split(Sp_Item1);

					String[] todayInfo = InfoS[0].split(Sp_Attr);
					try
					{
						String year = todayInfo[0];
						String month = todayInfo[1];
						String day = todayInfo[2];
						String nyear = todayInfo[3];
						String nmonth = todayInfo[4];
						String nday = todayInfo[5];
					 int  havems = Integer.parseInt(todayInfo[6]);
						ProgramModel pm = new ProgramModel();
						pm.id = Integer.parseInt(todayInfo[7]);
						pm.name = todayInfo[8];
						pm.year = Integer.parseInt(year);
						pm.month = Integer.parseInt(month);
						pm.day = Integer.parseInt(day);
						pm.downFlag = Integer.parseInt(todayInfo[9]);
						pm.hour = Integer.parseInt(todayInfo[10].split(":")[0]);
						pm.mins = Integer.parseInt(todayInfo[10].split(":")[1]);
						pm.endHour = Integer.parseInt(todayInfo[11].split(":")[0]);
						pm.endMins = Integer.parseInt(todayInfo[11].split(":")[1]);
						// Message 27 carries both dates as "y-m-d y-m-d", unpadded, and is sent
						// before the lists are built.
						handler.sendMessage(handler.obtainMessage(27,year+"-"+month+"-"+day+" "+nyear+"-"+nmonth+"-"+nday));
						ArrayList<ProgramModel> day1 = new ArrayList<ProgramModel>();
						day1.add(pm);
						
						
						// nid is the index of the day currently being filled.
						int nid = 0;
						// Only when the flag is 1 does the first program sit in slot 0. Either way
						// today's list is stored in slot 0 by the next six-field record, and the
						// later days follow it.
						if(havems==1)
						{
							week[0] = day1;
						}
						
						// A six-field item opens a new day: the current list is stored at
						// week[nid], nid advances, and the item's first field is not read. Any
						// other item is a further program added to the current day. For example,
						// items header, P, P, D, P put the header program and both P's into
						// week[0], then D and the last P into week[1].
						for (int i = 1; i < InfoS.length; i++)
						{
							String[] programs = InfoS[i].split(Sp_Attr);
							if (programs.length == 6)
							{
								week[nid] = day1;
								nid++;
								day1 = new ArrayList<ProgramModel>();
								 pm = new ProgramModel();
								pm.id = Integer.parseInt(programs[1]);
								pm.name = programs[2];
								pm.downFlag = Integer.parseInt(programs[3]);
								pm.hour = Integer.parseInt(programs[4].split(":")[0]);
								pm.mins = Integer.parseInt(programs[4].split(":")[1]);
								pm.endHour = Integer.parseInt(programs[5].split(":")[0]);
								pm.endMins = Integer.parseInt(programs[5].split(":")[1]);
								pm.year = Integer.parseInt(year);
								pm.month = Integer.parseInt(month);
								// The day number is today's day plus nid, while year and month
								// stay today's.
								pm.day = Integer.parseInt(day) + nid;
								day1.add(pm);
							} else
							{
								 pm = new ProgramModel();
								pm.id = Integer.parseInt(programs[0]);
								pm.name = programs[1];
								pm.downFlag = Integer.parseInt(programs[2]);
								pm.hour = Integer.parseInt(programs[3].split(":")[0]);
								pm.mins = Integer.parseInt(programs[3].split(":")[1]);
								pm.endHour = Integer.parseInt(programs[4].split(":")[0]);
								pm.endMins = Integer.parseInt(programs[4].split(":")[1]);
								pm.year = Integer.parseInt(year);
								pm.month = Integer.parseInt(month);
								pm.day = Integer.parseInt(day) + nid;
								day1.add(pm);
								// The final day is stored here, because no later six-field item
								// will store it.
								if (i == InfoS.length - 1)
								{
									week[nid]=day1;
								}
							}
						}
						long endtime = System.currentTimeMillis();
						LogInfo.LogOut("GetMenu", "time=" + (endtime - begintime));
					} catch (Exception e)
					{
						e.printStackTrace();
						handler.sendEmptyMessage(26);
						week = null;
					}
				}

			}
			return week;
		}
		public boolean isFinished()
		{
			return getStatus() == AsyncTask.Status.FINISHED;
		}
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before the background work starts.
			handler.sendEmptyMessage(24);
		}

		@Override
		protected void onPostExecute(ArrayList<ProgramModel>[] result)
		{
			// Sends 25 with the week array only on success; failures already sent their own codes.
			if (result != null)
			{
				handler.sendMessage(handler.obtainMessage(25, result));
			}
		}
	}

	class getUrlTask extends AsyncTask<String, String, String>
	{
		public boolean isFinished()
		{
			return getStatus() == AsyncTask.Status.FINISHED;
		}

		/**
		 * Returns null on failure. It returns "0" when the user is billed after check-in or when
		 * the reply's limit is nonzero. Otherwise it returns the stream address.
		 */
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// Check-in runs only once per process state: when Configs.isCheckin is already
				// set, billing is not checked again here.
				if (!Configs.isCheckin) {
					Application.userManager.checkUser();
					if (!Configs.isCheckin) {
						return null;
					}
					if(Configs.isBill)
					{
						return "0";
					}
				}
				String rs = null;
				Json json = new Json(0);
				json.put("type", 2);
				json.put("radioid", Integer.parseInt(params[0]));
				// The JSON text is appended directly to the action path.
				rs = HttpUtils.getServerString(3, "/tlcy/content/radioservice.action" + json.toString(), null);

				if (rs != null && !rs.equals("-1")) {
					Json json1 = new Json(rs);
					// Requires a nonzero result and a limit of 0 to yield the address.
					if (json1.getInt("result") != 0) {
						if (json1.getInt("limit") == 0) {
							rs = json1.getString("url");
						} else {
							rs = "0";
						}
					}else
					{
						rs = null;
					}
				} else
				{
					rs = null;
				}

				return rs;

			} catch (Exception e)
			{
				// Any exception, such as a malformed JSON reply, ends as null and therefore as
				// message 23.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			handler.sendEmptyMessage(21);
		}

		@Override
		protected void onPostExecute(String s)
		{
			// A null result sends 23. Any other value, the address or "0", goes out with 22.
			if (s == null)
				handler.sendEmptyMessage(23);
			else
			{
				handler.sendMessage(handler.obtainMessage(22, s));
			}
		}
	}

	/**
	 * Does blocking network and file work on the caller's thread. It returns {songId, stream
	 * address, lyric address or null} or null.
	 */
	public static String[] getSongUrl(int songId){
		String[] rs = null;
		try
		{
			String url = null;
			String rsString = null;
			for(int i=0;i<3;i++){
				rsString = HttpUtils.getServerString(url);
				LogInfo.LogOut("onItemStateClicked", "start new download....url=" + url);
				if (rsString != null && !rsString.equals("-1"))
				{
					break;
				} else
				{
					try
					{
						Thread.sleep(500);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			
			// The "^$" suffix keeps trailing empty fields from being dropped by split; a null
			// reply counts as "-1", a failure.
			rsString=(rsString == null ? "-1" : rsString)+IO_Attr+Sp_StEd;
			// For example, "1^1^a^b" with the suffix splits into [1, 1, a, b, $].
			String[] rs0 = rsString.split(Sp_Attr);
			if(rsString.equals("-1"+IO_Attr+Sp_StEd))
			{
				rs = null;
			}else if(rs0.length>=3&&rs0[0].equals("1")&&rs0[1].equals("1"))
			{
				rs = new String[3];
				rs[0] = String.valueOf(songId);
				rs[1] = rs0[2];
				rs[2] = rs0[3];
				if (!rs[1].toLowerCase().startsWith("http://")) 
				{
					rs[1] = "http://" + rs[1];
				}
				// Lyric addresses of five characters or fewer count as absent. A longer one is
				// downloaded to a file named by songId, unless that file already exists, so a
				// cached lyric is reused.
				if(rs[2].length()>5)
				{
					if (!rs[2].toLowerCase().startsWith("http://")) 
					{
						rs[2] = "http://" + rs[2];
					}
					String path = "/sdcard/ChinaRadio/lrc/"+songId+"."+Utils.buildFileType(rs[2]);
					File lrcFile = new File(path);
					if(!lrcFile.exists()){
						HttpUtils.getServerString(rs[2], path);
					}
				}else
				{
					rs[2] = null;
				}
			}else
			{
				// Any other reply is passed through as-is: "0^msg" gives {id, "0", "msg"}.
				rs = new String[3];
				rs[0] = String.valueOf(songId);
				rs[1] = rs0[0];
				rs[2] = rs0[1];
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			LogInfo.LogOut("dataException:" + e.getMessage());
			rs = null;
		}
		return rs;
	}


	class submitTimeTask extends AsyncTask<String,String,String>
	{
		@Override
		protected String doInBackground(String... arg0)
		{
			return null;
		}
		
	}
	/**
	 * Reports from the background thread: 45 when no usable reply arrives after three attempts,
	 * otherwise 46 with a list of DownModel that may be empty.
	 */
	class getProgramsTask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... arg0)
		{
			String rs = null;
			String url = null;
			for(int i=0;i<3;i++){
				rs = HttpUtils.getServerString(url);
				if (rs != null && !rs.equals("-1"))
				{
					break;
				}else
				{
					try
					{
						Thread.sleep(500);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			
	        if (rs == null || rs.equals("-1"))
			{
				handler.sendEmptyMessage(45);
			}else
			{
				ArrayList<DownModel> downProgram = new ArrayList<DownModel>();
				try{
					// The reply is count^item~item…, each item being three caret fields. For
					// example, "2^5^A^x~7^B^y" gives items 5 "A" and 7 "B", and the third field is
					// not read.
					int x = rs.indexOf(IO_Attr);
					int num = Integer.parseInt(rs.substring(0, x));
					if(num>0){
						String[]  mp3s = rs.substring(x+1).split(Sp_Item);
						// When the item count differs from num, nothing is added. Items without
						// exactly three fields are skipped.
						if(mp3s.length==num)
						{
							DownModel dm = null;
							String[] mp3 = null;
							for(int i=0;i<num;i++)
							{
								mp3 = mp3s[i].split(Sp_Attr);
								if(mp3.length==3)
								{
									dm = new DownModel();
									dm.id = Integer.parseInt(mp3[0]);
									dm.name = mp3[1];
									downProgram.add(dm);
								}
								
							}
							
						}
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(46, downProgram));
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}
		public boolean isFinished() {
			return getStatus() == AsyncTask.Status.FINISHED;
		}
	}
}
