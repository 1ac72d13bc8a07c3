/*
 * Downloads one song at a time over HTTP to a file on the SD card, resuming from a partial file
 * with a Range header. setNewDownLoad picks the model and sets the resume offset. NewStart then
 * clears stop and wakes run(), which calls HttpConnect. HttpConnect resolves the URL, through
 * GetUrlEngine when the model has none, opens the connection and reads the total length from
 * Content-Range. ReadBuff then streams the bytes in chunks into .tmp, or .tmp2 in play mode, and a
 * full non-play download is renamed, added to the local list and followed by
 * DL_Mag.onDownloadNext. stopHttpAsyn only sets flags, and the run loop does the stop work, so
 * stop, stopFlag, isThreadOver and DL_model.state are shared between the caller's thread and the
 * loop.
 */
package com.ralnenix.engine;

import android.net.Proxy;
import android.os.Handler;

import com.ralnenix.manager.DownManager;
import com.ralnenix.model.DownModel;
import com.ralnenix.radio.Application;
import com.ralnenix.utils.HttpUtils;
import com.ralnenix.utils.LogInfo;
import com.ralnenix.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;

public class DownEngine extends Thread {

	/**
	 * 正在请求的模型
	 */
	private DownModel DL_model;
	private String RangeStr;
	private byte[] buffer = null;
	private int IsPlay = -1;// IsPlay:0非播放过程中下载 1播放过程中预下载
	HttpURLConnection conn;
	InputStream inputStream;
	/**
	 * Set to 1 once requestUrl is ready and to 10 when it cannot be had; NewStart resets it to 0,
	 * and HttpConnect connects only when it is 1.
	 */
	private byte GetUrlTRUE;// 获取播放地址返回值
	private String SongUrl;
	private URL requestUrl;
	private String[] SongInfo;
	/**
	 * Counts retries after exceptions in getSongData; it is reset to 0 once a stream opens or
	 * after the fourth retry.
	 */
	private int connFlag;
	/**
	 * stop starts true, so run() idles until the first NewStart; ReadBuff sets file_Finish and
	 * HttpConnect consumes it.
	 */
	private boolean stop = true, file_Finish;
	public boolean isThreadOver = true; // 下载线程结束标志
	private int ReturnType = 0;
	/**
	 * Id of the model when the transfer began; the loops compare it with DL_model.id so they drop
	 * out when setNewDownLoad swaps the model mid-transfer, and stopHttpSyn sets it to 0.
	 */
	private int downingId = 0;
	DownManager DL_Mag;
	/**
	 * -1 after NewStart lets run() start a transfer, 2 from stopHttpAsyn asks run() to do the stop
	 * work, and 0 marks that work as done.
	 */
	private byte stopFlag;
	private int connectionNum;
	private static final int MAX_LENGTH = 8192;
	/**
	 * Holds the time of the last progress repaint, so that repaints happen at most once every 500
	 * ms.
	 */
	private long lastPaint = 0;
	/**
	 * NewStart sets it and HttpConnect clears it first thing, so each NewStart triggers a single
	 * pass.
	 */
	private boolean isChange;

	private Handler callback;
	private FileOutputStream iFileStream;

	/**
	 * run() executes on a new Thread wrapping this object; it idles because stop starts true.
	 */
	public DownEngine(DownManager m, int isplay,Handler h) {
		DL_Mag = m;
		IsPlay = isplay;
		callback=h;
		new Thread(this).start();
	}

	/**
	 * 改变连接URL
	 * 
	 * @param m
	 */
	public void setNewDownLoad(DownModel m) {
		LogInfo.LogOut("\tsetNewDownLoad  1  " + m.id + " isPlay=" + IsPlay
				+ " isThreadOver=" + isThreadOver);
		DL_model = m;
		int flag = 0;
		// In play mode the old .tmp2 is removed and the previous transfer gets time to end: flag
		// rises once per second and the loop breaks when it passes 10, so it waits at most 11
		// seconds.
		if (IsPlay==1) {
			Utils.deleteFile("/sdcard/ChinaRadio/music/" + DL_model.id + ".tmp2");

			while (!isThreadOver) {
				try {
					LogInfo.LogOut("\t\tstopHttpSyn  flag  " + flag);
					Thread.sleep(1000);
					flag++;
					if (flag > 10) {
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (Utils.isSDCardFree()) {
			GetFilesize();
	        NewStart();
		}else {
			callback.sendEmptyMessage(12);
		}
        
		LogInfo.LogOut("\tsetNewDownLoad  2  " + m.id);
	}

	/**
	 * 根据SD卡文件是否存在来设置断点位置
	 */
	private void GetFilesize() {
		// The resume point is the size of the partial .tmp file. It is used below as the start of
		// the HTTP Range header. Play-time downloads write a fresh .tmp2, so they start at 0.
		File f = new File("/sdcard/ChinaRadio/music/" + DL_model.id + ".tmp");
		if (IsPlay == 0 && f.exists()) {
			DL_model.position = (int) f.length();// 断点位置,已经下载的位置
		} else {
			DL_model.position = 0;
		}
	}

	/**
	 * 获取播放地址
	 * 
	 * @return 未取得歌曲信息或已停止时为null
	 */
	private String getUrl() {
		// Returns null when no song info came back or the engine is stopped, and "" otherwise even
		// on failure; the real outcome is left in GetUrlTRUE.
		String result = null;
		if (DL_model!=null&&DL_model.id != 0) {
			SongInfo = GetUrlEngine.getSongUrl(DL_model.id);
		}
		if (SongInfo == null) {
			GetUrlTRUE = 10;
		} else {
			if (stop) {
				GetUrlTRUE = 10;
				return null;
			}
			if (SongInfo != null) {
				// "0" sends the user to payment and a value longer than 10 characters is used as
				// the URL; any other value leaves GetUrlTRUE at 0, so HttpConnect takes the error
				// path.
				if (SongInfo[1].equals("0")) {
					GetUrlTRUE = 10;
					DL_Mag.GoToPay();
				} else if (SongInfo[1].length() > 10) {
					try {

						SongUrl = SongInfo[1];
						requestUrl = new URL(SongUrl);
						if (SongInfo[2] != null) {
							DL_model.lrcUrl = SongInfo[2];
						}
						DL_model.url = SongUrl;
						GetUrlTRUE = 1;

					} catch (MalformedURLException e) {
						GetUrlTRUE = 10;
						e.printStackTrace();
					}
				}
			} else {
				GetUrlTRUE = 10;
			}
			result = "";
		}
		return result;
	}

	/**
	 * 开始连接
	 * 
	 */
	private void HttpConnect() {
		isChange = false;
		if (stop) {
			return;
		}
		// Records which model this pass serves, so a later setNewDownLoad can be detected.
		downingId = DL_model.id;
		if (DL_model != null) {
			if (DL_model.url == null) {
				String url = getUrl();
				if (url == null) {
					GetUrlTRUE = 10;
				}
			} else {
				try {
					if (DL_model != null && DL_model.url != null) {
						requestUrl = new URL(DL_model.url);
						GetUrlTRUE = 1;
					} else {
						GetUrlTRUE = 10;
					}

				} catch (MalformedURLException e) {
					GetUrlTRUE = 10;
					e.printStackTrace();
				}
			}
		} else {
			GetUrlTRUE = 10;
		}

		try {
			if (GetUrlTRUE == 1) {
				getSongData();
				// Continues only if the model was not swapped during connecting; ReturnType 404
				// here comes from GetHttpHeadInfo finding no usable Content-Range.
				if (!stop && downingId == DL_model.id) {
					GetHttpHeadInfo();
					if (ReturnType != 404) {
						ReadBuff();
					} else {
						onError();
					}
				}
			} else {
				//获取地址失败
				onError();
			}
			disconnection();
		} catch (Exception e) {
			e.printStackTrace();
			onError();
		}
		if (file_Finish) {
			file_Finish = false;
			ReName();
			addLocal();
			isThreadOver = true;
			DL_Mag.onDownloadNext();
		} else if (IsPlay == 1) {
			// A play-time transfer that ended or was switched lets setNewDownLoad go on at once.
			isThreadOver = true;
		}
	}

	/**
	 * 连接获取数据
	 * 
	 */
	private void getSongData() {
		try {
			if (requestUrl == null||stop) {
				return;
			}
			// Counts the connection attempts since the last good answer, including those redone by
			// isWmlPage. That method gives up once the count reaches 4.
			connectionNum++;
			// When not on Wi-Fi and the platform reports a default proxy host, the request goes
			// through that HTTP proxy.
			String  proxyHost = Proxy.getDefaultHost();
			if (HttpUtils.isWifi()) {
				conn = (HttpURLConnection) requestUrl.openConnection();
			} else if (proxyHost != null) {
				java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
						Proxy.getDefaultHost(), Proxy.getDefaultPort()));
				conn = (HttpURLConnection) requestUrl
						.openConnection(p);
			} else {
				conn = (HttpURLConnection) requestUrl.openConnection();
			}
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Accept-Language", "zh-cn");
			conn.setRequestProperty("Accept-Encoding", "");
			conn.setRequestProperty("User-Agent", "Android; Linux 2.6; Webkit");

			// 设置开始请求的位置
			RangeStr = "bytes=" + DL_model.position + "-";

			conn.setRequestProperty("Range", RangeStr);

			// 得到输入流
			inputStream = conn.getInputStream();
			connFlag = 0;
			isWmlPage();
		} catch (Exception e) {
			// Each exception with connFlag 0 to 3 makes another recursive call, so there is one
			// attempt plus four retries before it gives up.
			if (connFlag < 4) {
				if (!stop) {
					connFlag++;
					getSongData();
				}
			} else {
				connFlag = 0;
				e.printStackTrace();
				//这里可能文件已经下载完，比较服务器文件大小与本地文件大小
				if (IsPlay == 0) {
					if (DL_model.position <= 0 || e == null
							|| e.toString().toLowerCase()
									.indexOf("filenotfound")<=-1) {
						onError();
						return;
					}
					if (DL_model.url != null) {
						int filesize = HttpUtils.getFileLength(DL_model.url);
						if (filesize == DL_model.position
								&& (filesize == Utils
										.getTempFileLength("/sdcard/ChinaRadio/music/"
												+ DL_model.id + ".tmp") || filesize == Utils
										.getTempFileLength("/sdcard/ChinaRadio/music/"
												+ DL_model.id
												+ "."
												+ Utils.buildFileType(DL_model.url)))) {
							ReName();
							addLocal();
							DL_Mag.onDownloadNext();
						}else {
							onError();
						}
					}else {
						onError();
					}
				}
			}
		}
	}

	private void onError() {
		// Does nothing once stopped, because the stop path sets its own state; otherwise the model
		// is marked with state 4.
		if (!stop) {
			DL_model.state = 4;
			DL_Mag.paintDC();

			disconnection();
			isThreadOver = true;
			if (!Utils.isSDCardFree()) {
				callback.sendEmptyMessage(12);
			}else {
				// The non-play queue advances unless SongInfo[1] was "0", the case in which getUrl
				// already called GoToPay.
				if (IsPlay==0) {
					if (SongInfo==null) {
						DL_Mag.onDownloadNext();	
					} else {
						if (!SongInfo[1].equals("0")) {
							DL_Mag.onDownloadNext();
						}
					}
				}
			}
		}
	}

	/**
	 * 如果是wml页或者返回状态大于等于400，数据提重新请求
	 * 
	 * @throws IOException
	 */
	private void isWmlPage() throws IOException {
		if (stop) {
			return;
		}
		String contentType = conn.getContentType();
		boolean isError = false;
		if (contentType != null && (contentType.contains("wml")
				|| contentType.contains("WML") || contentType.contains("Wml"))) {
			isError = true; // 如果是wml页或者返回状态大于等于400，数据提重新请求
		} else {
			ReturnType = conn.getResponseCode();// 返回状态大于等于400就跳过这个文件，获取下一个
			if (ReturnType >= 400) {
				isError = true; // 如果是wml页或者返回状态大于等于400，数据提重新请求
			}
		}
		// Retries through getSongData, which raises connectionNum each time; at 4 the count resets
		// and the download fails.
		if (isError) {
			disconnection();
			if (connectionNum < 4) {
				getSongData();
			} else {
				connectionNum = 0;
				onError();
			}
		} else {
			connectionNum = 0;
		}
	}

	/**
	 * 取出文件的长度
	 */
	private void GetHttpHeadInfo() {
		try {
			// "Content-Range" -> bytes 186000-11318399/11318400
			String strContent_Range = conn.getHeaderField("Content-Range");
			// 獲取文檔的大小
			if (stop) {
				return;
			}
			// Parsing "bytes 186000-11318399/11318400" yields "186000-11318399/11318400", then
			// "11318399/11318400", then "11318400"; a missing header throws NullPointerException,
			// which the catch turns into ReturnType 404.
			int i = strContent_Range.indexOf(" ") + 1;
			strContent_Range = strContent_Range.substring(i);
			strContent_Range = strContent_Range.substring(strContent_Range
					.indexOf("-") + 1);
			strContent_Range = strContent_Range.substring(strContent_Range
					.indexOf("/") + 1);
			// duration holds the total byte count; it is taken from the header only when still
			// unknown and is then passed to DL_Mag.Updata.
			if (DL_model.duration <= 0) {
				DL_model.duration = Integer.parseInt(strContent_Range);
				DL_Mag.Updata(DL_model);
			}
		} catch (Exception e) {
			ReturnType = 404;
			e.printStackTrace();
		}
	}

	/**
	 * 缓冲数据
	 */
	private void ReadBuff() {

		int http_BeginIndex = 0;
		int httpSizeFlag = 0;
		int reads;
		int bufferLen = 0;
		int readbufferSize = 0;

		// 文件总大小
		int fileSize = DL_model.duration;
		// The buffer size is the smaller of the total length and 8192; a total of 0 fails at once.
		bufferLen = fileSize;

		if (bufferLen > MAX_LENGTH) {
			bufferLen = MAX_LENGTH;
		}

		buffer = new byte[bufferLen];

		if (bufferLen == 0) {
			onError();
			return;
		}

		try {
			while (true) {
				if (stop) {
					break;
				}
				if (DL_model.id != downingId) {
					break;
				}
				if (inputStream == null) {
					break;
				}
				DL_model.state = 1;
				// Reads into the free tail of the buffer, so short reads accumulate until it is
				// full.
				reads = inputStream.read(buffer, http_BeginIndex,
						(buffer.length - http_BeginIndex));
				if (reads == 0) {
					this.sleep(100);
					continue;
				}
				// The stream ended early: the bytes not yet saved still go to the file.
				if (reads == -1) {
					SaveToFile(buffer, http_BeginIndex);
					break;
				}

				// 累加位置
				http_BeginIndex += reads;

				// 累加数据长度
				DL_model.position += reads;

				// This is the absolute position including any resumed offset, so it can be
				// compared directly with the total length.
				readbufferSize = DL_model.position;

				if (httpSizeFlag == 0 && readbufferSize > 14) {
					// 获取文件头看是不是wml网页
					httpSizeFlag = 1;
				}
				// 缓冲区满或文件读完时保存到文件
				if (!stop && DL_model.id == downingId
						&& (http_BeginIndex == buffer.length || readbufferSize == fileSize)) {
					if (readbufferSize == fileSize) {
						SaveToFile(buffer, http_BeginIndex);
					} else {
						SaveToFile(buffer, buffer.length);
					}
					if (DL_model.id == downingId
							&& Math.abs(System.currentTimeMillis()
									- lastPaint) > 500) {
						lastPaint = System.currentTimeMillis();
						if (IsPlay == 0) {
							DL_Mag.paintDC();
						} else {
							DL_Mag.paintPlayDC(DL_model);
						}
					}
					Thread.sleep(100);
					if (readbufferSize != fileSize) {
						http_BeginIndex = 0;
					} else {
						break;
					}
				}
			}

			// Only non-play downloads are marked finished, and only at their full length; a short
			// one fails and keeps its .tmp. Play-time .tmp2 files are never renamed here.
			if (IsPlay == 0) {
				if (!stop && DL_model.id == downingId) {
					if (DL_model.position == fileSize) {
						file_Finish = true;
					} else {
						onError();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			onError();
		}
	}

	/**
	 * 添加到本地列表
	 * 
	 */
	private void addLocal() {
		Application.localManager.addLocal(DL_model);
		DL_Mag.AddLocal(DL_model);
	}

	/**
	 * 保存文件
	 * 
	 * @param buff
	 * @param len
	 */
	private void SaveToFile(byte[] buff, int len) {
		if (!stop) {
			try {
				// The stream opens lazily in append mode, so a resumed .tmp grows, and it stays
				// open across calls until disconnection or ReName closes it.
				if (iFileStream == null) {
					if (IsPlay==1) {
						iFileStream = new FileOutputStream("/sdcard/ChinaRadio/music/"
								+ DL_model.id + ".tmp2", true);
					} else {
						iFileStream = new FileOutputStream("/sdcard/ChinaRadio/music/"
								+ DL_model.id + ".tmp", true);
					}
				}
				// Writes the first len bytes of the engine's buffer field.
				iFileStream.write(buffer, 0, len);
				iFileStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
				onError();
			}
		}
	}

	/**
	 * 文件下载完毕，将对应的.tmp改成对应的文件类型后缀
	 */
	private void ReName() {
		try {
			if (iFileStream != null) {
				iFileStream.close();
				iFileStream = null;
			}
			// The new extension comes from Utils.buildFileType applied to the download URL.
			File file = new File("/sdcard/ChinaRadio/music/" + DL_model.id
					+ ".tmp");
			file.renameTo(new File("/sdcard/ChinaRadio/music/" + DL_model.id
					+ "." + Utils.buildFileType(DL_model.url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭流和链接
	 */
	private void disconnection() {
		try {
			if (iFileStream != null) {
				iFileStream.close();
				iFileStream = null;
			}
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}

			if (conn != null) {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * run() holds this monitor while HttpConnect runs, so a call made from another thread waits
	 * until the current pass returns; notify wakes the wait(1000) in run().
	 */
	private synchronized void NewStart() {
		GetUrlTRUE = 0;
		stop = false;
		isChange = true;
		stopFlag = -1;
		isThreadOver = false;
		DL_model.state = 3;
		DL_Mag.paintDC();
		this.notify();
	}

	public void run() {
		while (true) {
			synchronized (this) {
				if (stop) {
					try {
						if (stopFlag == 2) {
							stopHttpAsyn1();
						}
						// wait releases the monitor so NewStart can enter; the loop rechecks after
						// notify or after one second.
						this.wait(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (stopFlag == -1) {
					if (isChange) {
						HttpConnect();
					}
				}
			}
		}
	}

	/**
	 * Only sets flags: the read loop sees stop and exits, and run() then calls stopHttpAsyn1 on
	 * its own thread.
	 */
	public void stopHttpAsyn() {
		stop = true;
		stopFlag = 2;
	}

	/**
	 * 异步调用
	 */
	private void stopHttpAsyn1() {
		// Clearing the flag first makes the stop work run once per request.
		stopFlag = 0;
		if (DL_model != null) {
			DL_model.state = 5;
			if (IsPlay == 0) {
				DL_Mag.paintDC();
			}
			disconnection();
			stopHttpSyn();
		}
	}

	/**
	 * 真的停在这里
	 */
	private void stopHttpSyn() {
		// Takes the model from state 5 to 0; play mode discards its .tmp2, while non-play mode
		// repaints and moves the queue on.
		DL_model.state = 0;
		if (IsPlay == 0) {
			DL_Mag.paintDC();
		} else {
			Utils.deleteFile("/sdcard/ChinaRadio/music/" + DL_model.id + ".tmp2");
		}
		LogInfo.LogOut("stopHttpSyn.isThreadOver=true");
		isThreadOver = true;
		downingId = 0;
		if (IsPlay == 0) {
			DL_Mag.onDownloadNext();
		}
	}

	public DownModel getDL_model() {
		return DL_model;
	}

}
