/*
 * Fetches poster listings, poster pictures, channel lists and linked item details from a signed
 * REST gateway on background threads, and reports each result to a caller-supplied Handler as a
 * message. The list methods start one named thread each, kept in threads. That thread calls a
 * synchronized request method that rebuilds the shared params, map and hc fields, then hands the
 * response to a parse method that fills model objects. Picture downloads run as separate threads
 * in ths and write files into a cache folder, recording their paths in PosterManager's static
 * maps. stopThread cancels threads by group, and each thread checks its flag so it sends no
 * message after being interrupted.
 */
package com.ralnenix.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Process;

import com.ralnenix.manager.PosterManager;
import com.ralnenix.model.BaoBeiDescModel;
import com.ralnenix.model.PosterModel;
import com.ralnenix.model.PostersChanelModel;
import com.ralnenix.model.PostersModel;
import com.ralnenix.radio.Application;
import com.ralnenix.utils.HttpUtils;
import com.ralnenix.utils.LogInfo;
import com.ralnenix.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each worker thread sends its result to manager, so the Handler decides which thread consumes it;
 * the request methods share mutable fields and are all synchronized on this instance.
 */
public class PosterEngine {
	/**
	 * Keys into threads; each names one kind of background request, so a new request of a kind
	 * replaces the map entry of the earlier one.
	 */
	public static String POSTERS = "posters";
	public static String POSTER = "poster";
	public static String POSTER_CHANEL = "poster_chanel";
	public static String POSTERSIMG = "postersImg";
	public static String POSTERIMG = "posterImg";
	public static String POSTERBUY = "posterBuy";
	/**
	 * Form fields of the request being built; cleared and refilled by every synchronized request
	 * method.
	 */
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	HttpParams httpParameters = new BasicHttpParams();
	HttpClient hc = null;
	/**
	 * Same parameters as params minus sign, handed to Utils.orderMap to produce the sign value.
	 */
	Map<String, String> map = new HashMap<String, String>();
	HttpEntity entity = null;
	/**
	 * BasicResponseHandler returns the body as a String and throws for status codes of 300 and
	 * above, which the callers catch and turn into an empty or unparsed result.
	 */
	ResponseHandler<String> responseHandler = new BasicResponseHandler();
	/**
	 * Static, so the last grid position requested is shared by every PosterEngine instance.
	 */
	private static int firCom = -1;
	/** The same guard for the single-picture form, apart from the grid's. */
	private int firPoster = -1;
	
	{
		// Every DefaultHttpClient below is built from httpParameters, so each gateway request gets
		// a 10 second connect and read timeout.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
	}

	/**
	 * Running list threads by key; stopThread looks them up here to interrupt them.
	 */
	Map<String, Thread> threads;
	/**
	 * Picture download threads; a copy-on-write list lets a thread remove itself while another
	 * thread iterates over the list to interrupt it.
	 */
	List<Thread> ths;
	Handler manager = null;

	/**
	 * The handler must be non-null for any worker to send its result, since each run checks
	 * manager first.
	 */
	public PosterEngine(Handler handler) {
		this.manager = handler;
		threads = new HashMap<String, Thread>();
		ths = new CopyOnWriteArrayList<Thread>();
	}

	/**
	 * Starts a thread that records the daily startup visit, fetches one page of posters, groups
	 * them into lists of four and sends them with MSG_POSTERS_ADD_DATA_END; the list is sent even
	 * if empty after a failure.
	 */
	public void getPostersList(final int page) {
		LogInfo.LogOut("getPostersList", "getPostersList");
		Thread t = new Thread() {
			// Set by interrupt so a cancelled thread sends nothing even if its network call still
			// returns.
			boolean flag = false;

			@Override
			public void run() {
				if ((manager != null) && (threads != null)) {
					List<List<PostersModel>> posters = new ArrayList<List<PostersModel>>();
					try {
						// connFirst runs before the list request so the startup visit is reported
						// at most once per value of Utils.getCurrentTime.
						connFirst();
						String result = getTaoBaoPostersList(page);
						parsePostersResult(result, posters);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!flag) {
						PosterEngine.this.manager.sendMessage(PosterEngine.this.manager.obtainMessage(PosterManager.MSG_POSTERS_ADD_DATA_END, posters));
						
					}
					// The thread drops its own entry when done, so stopThread only finds threads
					// that are still registered.
					threads.remove(POSTERS);

				}
				super.run();
			}

			@Override
			public void interrupt() {
				flag = true;
				super.interrupt();
			}
		};
		// The entry is stored before start, so the remove at the end of run always follows this
		// put.
		threads.put(POSTERS, t);
		t.start();

	}

	/**
	 * Downloads the big cover image of every poster in group position that is not cached yet, one
	 * thread per image, after interrupting all earlier picture threads; each thread sends
	 * MSG_POSTERS_REFRESH when done unless cancelled.
	 */
	public void getThePositionPosters(final int position, final List<List<PostersModel>> posters) {
		// Skips out-of-range or repeated positions, but position 0 always passes: with firCom at
		// 3, a call for 3 does nothing, while a call for 0 runs even if 0 was the last one asked
		// for.
		if ((position < 0 || position >= posters.size() || firCom == position) && position != 0) {

		} else {
			try {

				// Only one group's downloads run at a time; older threads are interrupted, which
				// also closes their connections.
				if ((ths != null) && (ths.size() != 0)) {
					try {
						Iterator<Thread> it = ths.iterator();
						while (it.hasNext()) {
							Thread t = it.next();
							if (t.isAlive()) {
								t.interrupt();
							}

						}
						ths.clear();
					} catch (Exception e) {

					}

				}
				// Set before the threads start, so each thread can compare its own position to the
				// latest one and skip work if a newer group was asked for.
				firCom = position;
				int size = posters.get(position).size();
				for (int i = 0; i < size; i++) {
					// Images whose url already has a cache path get no thread at all.
					if (!PosterManager.imgs_posters.containsKey(posters.get(position).get(i).getBigImage())) {
					final	String url = posters.get(position).get(i).getBigImage();
						Thread t = new Thread() {

							// Kept on the thread so interrupt can disconnect it from another
							// thread.
							HttpURLConnection conn = null;
							boolean flag = false;
							int pos = 0;
							// Marks the thread cancelled, closes any open connection and then
							// interrupts; the flag stops the refresh message at the end of run.
							@Override
							public void interrupt() {
								flag = true;
								if (conn != null) {
									conn.disconnect();
									conn = null;
								}
								super.interrupt();
							}

							@Override
							public void run() {
								// Lowers the priority so downloads compete less with the thread
								// that handles messages.
								Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
								pos=position;
								try {
									LogInfo.LogOut("getThePositionPosters", url);
									// A thread for an older group, or one already cancelled, skips
									// the download but still removes itself from ths.
									if ((!flag) && (pos == firCom)) {
										// Folder is made with mkdir, so it is only created when
										// its parent directory already exists; otherwise opening
										// the file below fails and is caught.
										File file = new File("/sdcard/ChinaRadio/cache");
										if (!file.exists()) {
											file.mkdir();
										}
										InputStream is = null;
										FileOutputStream fos = null;
										// The labelled try lets the cached case jump straight to
										// the finally block and the notification.
										download: try {
											// already cached: skip the download but still notify
											if (PosterManager.imgs_posters.get(url)!=null) {
												break download;
											}
											URL mURL = new URL(url);
											conn = (HttpURLConnection) mURL.openConnection();
											// First connect waits 3000 ms; the loop checks the
											// status up to three times, calls connect after each
											// non-200 check and raises the timeout to 5000 ms
											// before the third call; a 200 ends it early.
											conn.setConnectTimeout(3000);
											try {
												conn.connect();
												for(int i=0;i<3;i++){
													if(conn.getResponseCode()==200){
														break;
													}
													if(i==2){
														conn.setConnectTimeout(5000);
													}
													conn.connect();
												}
											} catch (Exception e) {
												// Same status loop, run when the first connect
												// threw; if it throws again the outer catch logs it
												// and no file is written.
												for(int i=0;i<3;i++){
													if(conn.getResponseCode()==200){
														break;
													}
													if(i==2){
														conn.setConnectTimeout(5000);
													}
													conn.connect();
												}
											}
											is = conn.getInputStream();
											// File is named by the current time in milliseconds; a
											// leftover file with the same name is deleted before
											// writing.
											File file1 = new File(file, System.currentTimeMillis() + ".jpg");
											if (file1.exists()) {
												file1.delete();
											}
											String path = file1.getAbsolutePath();
											fos = new FileOutputStream(file1);
											byte[] b;
											// The cache path is recorded only after the whole body
											// was read and written, so a failed read leaves the
											// url uncached and a later call retries it.
											if ((fos != null) && (is != null) && ((b = Utils.getData(is)) != null)) {
												fos.write(b);
												fos.flush();
												PosterManager.imgs_posters.put(url, path);
											}
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											try {
												if (is != null) {
													is.close();
												}
												if (fos != null) {
													fos.close();
												}
												if (conn != null) {
													conn.disconnect();
													conn = null;
												}
											} catch (IOException e) {
												e.printStackTrace();
											}

										}
									}
									// Removes itself whether or not it downloaded, so ths holds
									// only threads still working.
									ths.remove(this);
									if (!flag) {
										PosterEngine.this.manager.sendEmptyMessage(PosterManager.MSG_POSTERS_REFRESH);
									}
									super.run();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						};
						ths.add(t);
						t.start();

					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Starts a thread that fetches the channel list and sends it, possibly empty, with
	 * MSG_CHANEL_ADD_DATA_END unless interrupted.
	 */
	public void getPosterChanels() {
		LogInfo.LogOut("getPosterChanels", "getPosterChanels");
		Thread t = new Thread() {
			boolean flag = false;

			@Override
			public void run() {
				if ((manager != null) && (threads != null)) {
					List<PostersChanelModel> data = new ArrayList<PostersChanelModel>();
					try {
						getTaoBaoPosterChanelList(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!flag) {
						PosterEngine.this.manager.sendMessage(PosterEngine.this.manager.obtainMessage(PosterManager.MSG_CHANEL_ADD_DATA_END, data));
					}

				}
				// Unlike the other list threads, the entry is removed even when manager or threads
				// was null.
				threads.remove(POSTER_CHANEL);
				super.run();
			}

			@Override
			public void interrupt() {
				flag = true;
				super.interrupt();
			}
		};
		threads.put(POSTER_CHANEL, t);
		t.start();

	}

	/**
	 * Starts a thread that loads the pictures of one poster, sends them at once, then fills their
	 * linked items in place and sends refresh messages so the view can redraw with the added
	 * detail.
	 */
	public void getPosterList(final String posterId) {
		LogInfo.LogOut("getPosterList", "getPosterList");
		Thread t = new Thread() {
			boolean flag = false;

			@Override
			public void run() {
				if ((manager != null) && (threads != null)) {
					List<PosterModel> posters = new ArrayList<PosterModel>();
					try {
						String result = getTaoBaoPosterList(posterId.trim());
						parsePosterResult(result, posters);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!flag) {
						// The list is sent before its items are filled; the later calls change the
						// same objects, so the receiver sees the items once the refresh messages
						// arrive.
						PosterEngine.this.manager.sendMessage(PosterEngine.this.manager.obtainMessage(PosterManager.MSG_POSTER_ADD_DATA_END, posters));
						// Adds item ids to each picture's bbs by matching picture ids;
						// convertToCommodity then needs those ids to request the item details.
						PosterEngine.this.getTaoBaoPosterCommodityList(posterId, posters);
						convertToCommodity(posters);
					}
					// Checked again because an interrupt can arrive during the item requests
					// above.
					if (!flag) {
						PosterEngine.this.manager.sendEmptyMessage(PosterManager.MSG_POSTER_REFRESH);
						// A second refresh 500 ms later follows the immediate one.
						PosterEngine.this.manager.sendMessageDelayed(PosterEngine.this.manager.obtainMessage(PosterManager.MSG_POSTER_REFRESH),500);
					}

				}
				threads.remove(POSTER);
				super.run();
			}

			@Override
			public void interrupt() {
				flag = true;
				super.interrupt();
			}
		};
		threads.put(POSTER, t);
		t.start();

	}

	/**
	 * Single-picture form of getThePositionPosters with a guard of its own and the same cancellation
	 * of earlier downloads. This one caches into imgs instead of imgs_posters and sends message 10
	 * when done.
	 */
	public void getThePositionPoster(final int position, final List<PosterModel> poster) {
		// Same guard as the grid form: position 0 always passes, other positions are skipped when
		// out of range or equal to firPoster.
		if ((position < 0 || position >= poster.size() || firPoster == position) && position != 0) {

		} else {
			try {
				// Interrupts every thread in ths, including grid downloads, since both forms share
				// the one list.
				if ((ths != null) && (ths.size() != 0)) {

					Iterator<Thread> it = ths.iterator();
					while (it.hasNext()) {
						Thread t = it.next();
						if (t.isAlive()) {
							t.interrupt();
						}

					}
					ths.clear();
				}
				firPoster = position;
				// Only the picture at position is downloaded, and only if its url has no cache
				// entry yet.
				if (!PosterManager.imgs.containsKey(poster.get(position).getImgUrl())) {

					Thread t = new Thread() {

						HttpURLConnection conn = null;
						boolean flag = false;
						int pos = 0;
						@Override
						public void interrupt() {
							flag = true;
							if (conn != null) {
								conn.disconnect();
								conn = null;
							}
							super.interrupt();
						}

						@Override
						public void run() {
							Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
							pos=position;
							try {
								// Skips the download when cancelled or when a newer position
								// replaced firPoster before this thread ran.
								if ((!flag) && (pos == firPoster)) {
									File file = new File("/sdcard/ChinaRadio/cache");
									if (!file.exists()) {
										file.mkdir();
									}
									// Reads the model from the caller's list inside run, so the
									// list must still hold position when the thread runs.
									PosterModel model = poster.get(position);
									InputStream is = null;
									FileOutputStream fos = null;
									download: try {
										// already cached: skip the download but still notify
										if (PosterManager.imgs.get(model.getImgUrl())!=null) {
											break download;
										}
										String url = model.getImgUrl();
										URL mURL = new URL(url);
										conn = (HttpURLConnection) mURL.openConnection();
										conn.setConnectTimeout(3000);
										try {
											conn.connect();
											for(int i=0;i<3;i++){
												if(conn.getResponseCode()==200){
													break;
												}
												if(i==2){
													conn.setConnectTimeout(5000);
												}
												conn.connect();
											}
										} catch (Exception e) {
											for(int i=0;i<3;i++){
												if(conn.getResponseCode()==200){
													break;
												}
												if(i==2){
													conn.setConnectTimeout(5000);
												}
												conn.connect();
											}
										}
										is = conn.getInputStream();
										// Same naming and status loop as the grid download; the
										// path goes into PosterManager.imgs only after the data
										// was written.
										File file1 = new File(file, System.currentTimeMillis() + ".jpg");
										if (file1.exists()) {
											file1.delete();
										}
										String path = file1.getAbsolutePath();
										fos = new FileOutputStream(file1);
										byte[] b;
										if ((fos != null) && (is != null) && ((b = Utils.getData(is)) != null)) {
											fos.write(b);
											fos.flush();
											PosterManager.imgs.put(model.getImgUrl(), path);
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										try {
											if (is != null) {
												is.close();
											}
											if (fos != null) {
												fos.close();
											}
											if (conn != null) {
												conn.disconnect();
												conn = null;
											}
										} catch (IOException e) {
											e.printStackTrace();
										}

									}
								}
								// Removes itself and, unless cancelled, sends MSG_POSTER_REFRESH
								// even when nothing was downloaded.
								ths.remove(this);
								if (!flag) {
									PosterEngine.this.manager.sendEmptyMessage(PosterManager.MSG_POSTER_REFRESH);
								}
								super.run();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					};
					ths.add(t);
					t.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Requests one page of up to 100 posters for the saved channel and returns the raw body, or an
	 * empty string on any failure.
	 */
	public synchronized String getTaoBaoPostersList(int page) {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		if (map == null) {
			map = new HashMap<String, String>();
		}
		params.clear();
		map.clear();

		// Channel id comes from saved preferences; an empty or missing value falls back to "9".
		String channelId = Application.application.getSharedPreferences("ralnenix_radio_user_config", Context.MODE_APPEND)
				.getString("chanel_id", "");
		if (channelId == null || channelId.trim().equals("")) {
			channelId = "9";
		}
		// Timestamp is formatted as yyyy-MM-dd HH:mm:ss in the device's local time and goes into
		// both the signed map and the form.
		CharSequence ch = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date());
		String date = ch.toString();
		// map mirrors every form field except sign, and orderMap reads it, so a field added to the
		// request belongs in both.
		map.put("method", "taobao.huabao.posters.get");
		map.put("timestamp", date);
		map.put("app_key", "YOUR_APP_KEY");
		map.put("v", "2.0");
		map.put("sign_method", "md5");
		map.put("channel_id", channelId);
		map.put("format", "json");
		map.put("page_size", "100");
		map.put("page_no", page + "");
		HttpPost request = new HttpPost("http://gw.api.taobao.com/router/rest");
		params.add(new BasicNameValuePair("method", "taobao.huabao.posters.get"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("app_key", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("v", "2.0"));
		// sign is computed after map is complete; adding to map after this line would not change
		// the signature.
		params.add(new BasicNameValuePair("sign", Utils.orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("channel_id", channelId));
		params.add(new BasicNameValuePair("page_size", "100"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("page_no", page + ""));
		String responseBody = "";
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
			try {
				// The previous client is shut down and replaced by a new one built with the 10
				// second timeouts before each request.
				if (hc != null) {
					hc.getConnectionManager().shutdown();
					hc=null;
				}

			} catch (Exception e) {
			} finally {
				hc = new DefaultHttpClient(httpParameters);
			}
			responseBody = hc.execute(request, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseBody;
	}

	/**
	 * Fetches the channel list and parses it straight into data; the return value is null in every
	 * case.
	 */
	private synchronized String getTaoBaoPosterChanelList(List<PostersChanelModel> data) {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		if (map == null) {
			map = new HashMap<String, String>();
		}
		params.clear();
		try {
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
		} catch (Exception e) {

		} finally {
			hc = new DefaultHttpClient(httpParameters);
		}
		map.clear();
		String channelId = Application.application.getSharedPreferences("ralnenix_radio_user_config", Context.MODE_APPEND)
				.getString("chanel_id", "");
		if (channelId == null || channelId.trim().equals("")) {
			channelId = "9";
		}
		CharSequence ch = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date());
		String date = ch.toString();
		map.put("method", "taobao.huabao.channels.get");
		map.put("timestamp", date);
		map.put("app_key", "YOUR_APP_KEY");
		map.put("v", "2.0");
		map.put("sign_method", "md5");
		map.put("channel_id", channelId);
		map.put("format", "json");
		HttpPost request = new HttpPost("http://gw.api.taobao.com/router/rest");
		params.add(new BasicNameValuePair("method", "taobao.huabao.channels.get"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("app_key", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("v", "2.0"));
		params.add(new BasicNameValuePair("sign", Utils.orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("channel_id", channelId));
		params.add(new BasicNameValuePair("format", "json"));
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
			String responseBody = hc.execute(request, responseHandler);
			// Parsing happens inside the try, so a failed request leaves data as it was.
			parsePostersChanel(responseBody, data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Fetches the pictures of one poster; a null id gives an empty string without any request, and
	 * failures give an empty body.
	 */
	public synchronized String getTaoBaoPosterList(String posterId) {
		if (posterId == null) {
			return "";
		}
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		if (map == null) {
			map = new HashMap<String, String>();
		}
		params.clear();
		try {
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
		} catch (Exception e) {

		} finally {
			hc = new DefaultHttpClient(httpParameters);
		}
		map.clear();
		CharSequence ch = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date());
		String date = ch.toString();
		map.put("method", "taobao.huabao.poster.get");
		map.put("timestamp", date);
		map.put("app_key", "YOUR_APP_KEY");
		map.put("v", "2.0");
		map.put("sign_method", "md5");
		map.put("format", "json");
		map.put("poster_id", posterId.trim());
		HttpPost request = new HttpPost("http://gw.api.taobao.com/router/rest");
		params.add(new BasicNameValuePair("method", "taobao.huabao.poster.get"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("app_key", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("v", "2.0"));
		params.add(new BasicNameValuePair("sign", Utils.orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("poster_id", posterId.trim()));
		String responseBody = "";
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
			responseBody = hc.execute(request, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseBody;
	}

	/**
	 * Fetches the item ids linked to a poster's pictures and adds them to the matching models; the
	 * returned string is the parser's result, which is null in every case.
	 */
	public synchronized String getTaoBaoPosterCommodityList(String posterId, List<PosterModel> posters) {
		if (posterId == null) {
			return "";
		}
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		if (map == null) {
			map = new HashMap<String, String>();
		}
		params.clear();
		try {
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
		} catch (Exception e) {

		} finally {
			hc = new DefaultHttpClient(httpParameters);
		}
		map.clear();
		CharSequence ch = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date());
		String date = ch.toString();
		map.put("method", "taobao.huabao.poster.goodsinfo.get");
		map.put("timestamp", date);
		map.put("app_key", "YOUR_APP_KEY");
		map.put("v", "2.0");
		map.put("sign_method", "md5");
		map.put("format", "json");
		map.put("poster_id", posterId.trim());
		LogInfo.LogOut("posterId", "posterId");
		HttpPost request = new HttpPost("http://gw.api.taobao.com/router/rest");
		params.add(new BasicNameValuePair("method", "taobao.huabao.poster.goodsinfo.get"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("app_key", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("v", "2.0"));
		params.add(new BasicNameValuePair("sign", Utils.orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("poster_id", posterId.trim()));
		String responseBody = "";
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
			responseBody = hc.execute(request, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The body is parsed even when empty, in which case JSON parsing throws inside
		// parseTaoBaoCommodity and is caught there, leaving posters unchanged.
		return parseTaoBaoCommodity(responseBody, posters);
	}

	/**
	 * Requests the full details of every linked item in batches of up to 20 ids, copying them into
	 * the models, then removes items that got no title or picture.
	 */
	protected synchronized void convertToCommodity(List<PosterModel> posters) {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		if (map == null) {
			map = new HashMap<String, String>();
		}
		// One timestamp is computed before the loop and reused for every batch.
		CharSequence ch = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date());
		String date = ch.toString();
		// A null list means no item ids at all, and the method returns before removeNull runs.
		List<String> strs = getCommodityIdParam(posters);
		if (strs == null) {
			return;
		}
		for (int i = 0; i < strs.size(); i++) {
			params.clear();
			try {
				if (hc != null) {
					hc.getConnectionManager().shutdown();
				}
			} catch (Exception e) {

			} finally {
				// Each batch gets a fresh client, which the finally block shuts down after the
				// batch.
				hc = new DefaultHttpClient(httpParameters);
			}
			map.clear();
			map.put("method", "taobao.taobaoke.items.convert");
			map.put("timestamp", date);
			map.put("app_key", "YOUR_APP_KEY");
			map.put("v", "2.0");
			map.put("sign_method", "md5");
			map.put("format", "json");
			map.put("fields",
					"num_iid,title,nick,pic_url,price,click_url,commission,commission_rate,commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume ");
			map.put("pid", "YOUR_PID");
			map.put("num_iids", strs.get(i));
			LogInfo.LogOut("strs.get(i)", strs.get(i));
			HttpPost request = new HttpPost("http://gw.api.taobao.com/router/rest");
			params.add(new BasicNameValuePair("method", "taobao.taobaoke.items.convert"));
			params.add(new BasicNameValuePair("timestamp", date));
			params.add(new BasicNameValuePair("app_key", "YOUR_APP_KEY"));
			params.add(new BasicNameValuePair("v", "2.0"));
			params.add(new BasicNameValuePair("sign", Utils.orderMap(map)));
			params.add(new BasicNameValuePair("sign_method", "md5"));
			params.add(new BasicNameValuePair("format", "json"));
			params.add(new BasicNameValuePair("fields",
					"num_iid,title,nick,pic_url,price,click_url,commission,commission_rate,commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume "));
			params.add(new BasicNameValuePair("pid", "YOUR_PID"));
			params.add(new BasicNameValuePair("num_iids", strs.get(i)));
			String responseBody = "";
			try {
				entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);
				responseBody = hc.execute(request, responseHandler);
				// A failed batch is logged and skipped; later batches still run.
				parseCommodity(responseBody, posters);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (hc != null) {
					hc.getConnectionManager().shutdown();
				}
			}
		}
		// Runs after all batches so only items the detail calls never filled are dropped.
		removeNull(posters);
	}

	/**
	 * Parses a posters response into lists of four PostersModel; a missing key or bad number ends
	 * parsing, keeping the groups added so far.
	 */
	public void parsePostersResult(String result, List<List<PostersModel>> posters) {
		if ((result != null) && (posters != null)) {
			try {
				JSONObject jsonObject = new JSONObject(result.toString().trim());
				JSONArray jsonArray = (JSONArray) jsonObject.getJSONObject("huabao_posters_get_response").getJSONObject("posters").getJSONArray("poster");
				// k counts the next slot in the current group: it starts at 1 and reaches 5 after
				// the fourth poster, which closes the group and resets it.
				int k = 1;
				List<PostersModel> list = new ArrayList<PostersModel>();
				for (int i = 0; i < jsonArray.length(); i++) {
					PostersModel pm = new PostersModel();
					int id = Integer.parseInt(jsonArray.getJSONObject(i).getString("id"));
					pm.setId(id);
					String str1 = jsonArray.getJSONObject(i).getString("created");
					pm.setCreate(str1);
					String str2 = jsonArray.getJSONObject(i).getString("modified");
					pm.setModified(str2);
					String str3 = jsonArray.getJSONObject(i).getString("title");
					pm.setTitle(str3);
					String str4 = jsonArray.getJSONObject(i).getString("short_title");
					pm.setShort_title(str4);
					String str5 = jsonArray.getJSONObject(i).getString("tags");
					pm.setTags(str5);
					String str7 = jsonArray.getJSONObject(i).getString("weight");
					pm.setWeight(str7);
					// cover_urls holds comma-separated urls: the first is used as the small image,
					// the second as the big one; a value with no comma throws and ends the parse.
					String[] str8 = jsonArray.getJSONObject(i).getString("cover_urls").split(",");
					pm.setSmallImage(str8[0]);
					pm.setBigImage(str8[1]);
					int hits = Integer.parseInt(jsonArray.getJSONObject(i).getString("hits"));
					pm.setHits(hits);
					int channel_id = Integer.parseInt(jsonArray.getJSONObject(i).getString("channel_id"));
					pm.setChannel_id(channel_id);
					list.add(pm);
					// posters are grouped four per page
					if (++k == 5) {
						posters.add(list);
						list = new ArrayList<PostersModel>();
						k = 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses channels into data; a null body fails when converting and again at parsing, both
	 * caught, so data stays unchanged.
	 */
	private void parsePostersChanel(String responseBody, List<PostersChanelModel> data) {
		if (data == null) {
			return;
		}
		String str = null;
		try {
			str = new String(responseBody.getBytes("UTF-8"), "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {

			// Line breaks are replaced by dots before parsing the body.
			JSONObject jsonObject = new JSONObject(str.replaceAll("\n", ".").replaceAll("\r", ".").replaceAll("\n\r", "."));
			JSONArray jsonArray = (JSONArray) jsonObject.getJSONObject("huabao_channels_get_response").getJSONObject("channels").getJSONArray("poster_channel");
			for (int i = 0; i < jsonArray.length(); i++) {
				PostersChanelModel pcm = new PostersChanelModel();
				String str1 = jsonArray.getJSONObject(i).getString("cn_name");
				pcm.setName(str1);
				// desc is optional; a JSON null leaves the model's description unset.
				if (!jsonArray.getJSONObject(i).isNull("desc")) {
					String desc = jsonArray.getJSONObject(i).getString("desc");
					pcm.setDesc(desc);
				}
				String id = jsonArray.getJSONObject(i).getString("id");
				pcm.setId(id);
				data.add(pcm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses the pictures of one poster into PosterModel entries, each with an empty item list
	 * that later calls fill.
	 */
	public void parsePosterResult(String result, List<PosterModel> posters) {
		if (result != null) {
			if (posters == null) {
				posters = new ArrayList<PosterModel>();
			}
			try {
				JSONObject jsonObject = new JSONObject(result.toString());
				JSONArray jsonArray = (JSONArray) jsonObject.getJSONObject("huabao_poster_get_response").getJSONObject("pics").getJSONArray("poster_picture");
				for (int i = 0; i < jsonArray.length(); i++) {
					PosterModel pm = new PosterModel();
					String id = jsonArray.getJSONObject(i).getString("id");
					pm.setId(id);
					// Line-break tags become newlines, then only the text before the first "--" is
					// kept: "Red coat--note" becomes "Red coat".
					String desc = jsonArray.getJSONObject(i).getString("desc").replaceAll("<br/>", "\n");
					if (desc.contains("--")) {
						desc = desc.split("--")[0];
					}

					pm.setDesc(desc);
					String imgUrl = jsonArray.getJSONObject(i).getString("url");
					pm.setImgUrl(imgUrl);
					// Each picture gets its own empty list so the item parsers can add to it.
					List<BaoBeiDescModel> bbs = new ArrayList<BaoBeiDescModel>();
					pm.setBbs(bbs);
					posters.add(pm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Links each item id to the picture whose trimmed id equals the item's pic_id, and copies the
	 * item's short title onto that picture.
	 */
	private String parseTaoBaoCommodity(String result, List<PosterModel> posters) {
		if ((result == null) || (posters == null)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(result.toString());
			JSONArray jsonArray = (JSONArray) jsonObject.getJSONObject("huabao_poster_goodsinfo_get_response").getJSONObject("goodsinfolist")
					.getJSONArray("poster_goods_info");
			LogInfo.LogOut("result", result + "");
			for (int i = 0; i < jsonArray.length(); i++) {
				BaoBeiDescModel bb = new BaoBeiDescModel();
				String id = jsonArray.getJSONObject(i).getString("num_id");
				bb.setId(id);
				String pic_id = jsonArray.getJSONObject(i).getString("pic_id");
				// Only the first matching picture gets the item; items with no matching picture
				// are dropped.
				for (int j = 0; j < posters.size(); j++) {
					if ((posters.get(j).getId() != null) && (posters.get(j).getId().trim().equals(pic_id))) {

						posters.get(j).getBbs().add(bb);

						String shortTitle = jsonArray.getJSONObject(i).getString("short_title");
						posters.get(j).setShort_title(shortTitle);
						break;
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies the details of each converted item into every BaoBeiDescModel with the same id,
	 * across all pictures.
	 */
	private void parseCommodity(String result, List<PosterModel> posters) {
		if ((result == null) || (posters == null)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result.toString());
			LogInfo.LogOut("result" + result);
			JSONArray jsonArray = (JSONArray) jsonObject.getJSONObject("taobaoke_items_convert_response").getJSONObject("taobaoke_items").getJSONArray(
					"taobaoke_item");
			for (int i = 0; i < jsonArray.length(); i++) {
				BaoBeiDescModel bb = new BaoBeiDescModel();
				String id = jsonArray.getJSONObject(i).getString("num_iid");
				bb.setId(id);
				// There is no break, so an id linked to several pictures fills all of them.
				for (int j = 0; j < posters.size(); j++) {
					for (int j2 = 0; j2 < posters.get(j).getBbs().size(); j2++) {
						if (posters.get(j).getBbs().get(j2).getId().equals(bb.getId())) {
							// getString throws when a field is missing, which ends the parse and
							// leaves later items unfilled, so removeNull drops them.
							String click_url = jsonArray.getJSONObject(i).getString("click_url");
							posters.get(j).getBbs().get(j2).setClick_url(click_url);

							String pic_url = jsonArray.getJSONObject(i).getString("pic_url");
							posters.get(j).getBbs().get(j2).setPic_url(pic_url);

							String price = jsonArray.getJSONObject(i).getString("price");
							posters.get(j).getBbs().get(j2).setPrice(price);

							String title = jsonArray.getJSONObject(i).getString("title");
							posters.get(j).getBbs().get(j2).setTitle(title);
						
							String location = jsonArray.getJSONObject(i).getString("item_location");
							posters.get(j).getBbs().get(j2).setLocation(location);

							String seller_credit_score = jsonArray.getJSONObject(i).getString("seller_credit_score");
							posters.get(j).getBbs().get(j2).setSeller_credit_score(seller_credit_score);

							String volume = jsonArray.getJSONObject(i).getString("volume");
							posters.get(j).getBbs().get(j2).setVolume(volume);

							String shop_click_url = jsonArray.getJSONObject(i).getString("shop_click_url");
							posters.get(j).getBbs().get(j2).setShop_click_url(shop_click_url);

							String commission = jsonArray.getJSONObject(i).getString("commission");
							posters.get(j).getBbs().get(j2).setCommission(commission);

							String commission_num = jsonArray.getJSONObject(i).getString("commission_num");
							posters.get(j).getBbs().get(j2).setCommission_num(commission_num);

							String commission_rate = jsonArray.getJSONObject(i).getString("commission_rate");
							posters.get(j).getBbs().get(j2).setCommission_rate(commission_rate);

							String commission_volume = jsonArray.getJSONObject(i).getString("commission_volume");
							posters.get(j).getBbs().get(j2).setCommission_volume(commission_volume);

							String nick = jsonArray.getJSONObject(i).getString("nick");
							posters.get(j).getBbs().get(j2).setNick(nick);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true when the stored request_time is empty or differs from Utils.getCurrentTime,
	 * meaning the startup visit has not been recorded for the current value.
	 */
	public static boolean isFirst() {
		boolean flag = false;
		try {
			LogInfo.LogOut("isFirst", "connFirst start..");
			SharedPreferences sp = Application.application.getSharedPreferences("UserSession", Context.MODE_APPEND);

			String r_t = sp.getString("request_time", "");

			String t = Utils.getCurrentTime();
			LogInfo.LogOut("isFirst", "request_time:(" + r_t + ") time:(" + t + ")");
			// An exception before this point returns false, so a failure is treated as already
			// recorded.
			if ((r_t != null) && (t != null) && (!r_t.trim().equals("")) && (r_t.trim().equals(t.trim()))) {
				return flag;
			}
			flag = true;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Returns true when the visit is already recorded; after calling getUV it returns false
	 * whatever getUV returned, and an exception also gives false.
	 */
	public static boolean connFirst() {
		boolean flag = false;
		try {
			if (!isFirst()) {
				return true;
			}
			getUV();
		} catch (Exception e) {
			return flag;
		}
		LogInfo.LogOut("connFirst complete..");

		return flag;
	}

	/**
	 * Sends the startup visit request with the device identifiers and stores the current time on
	 * status 200, which makes isFirst return false until that time value changes.
	 */
	public static boolean getUV() {
		try {

			LogInfo.LogOut("connFirst", "connFirst connect..");
			String imei = Utils.getIMEI(Application.application);
			String imsi = Utils.getIMSI(Application.application);
			// A null IMEI is replaced by a fixed value, and a null IMSI by the IMEI.
			if (imei == null) {
				imei = "000000000000001";
			}
			if (imsi == null) {
				imsi = imei;
			}
			URL mURL = new URL("http://m.taobao.com/syscheck.htm?ttid=400000_YOUR_APP_KEY@tianlai_android_1.0.0" + "&imei=" + imei + "&imsi=" + imsi
					+ "&clt_act=startup");
			HttpURLConnection conn = null;
			// Off Wi-Fi the request goes through the system's default HTTP proxy when one is set;
			// otherwise it connects directly.
			if (HttpUtils.isWifi()) {
				conn = (HttpURLConnection) mURL.openConnection();
			} else {
				String host = android.net.Proxy.getDefaultHost();
				if (host != null) {
					java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(android.net.Proxy.getDefaultHost(), android.net.Proxy
							.getDefaultPort()));
					conn = (HttpURLConnection) mURL.openConnection(p);
				} else {
					conn = (HttpURLConnection) mURL.openConnection();
				}
			}
			conn.setConnectTimeout(5000);

			conn.connect();
			int code = conn.getResponseCode();
			LogInfo.LogOut("connFirst", "connFirst responseCode=" + code);

			if (conn.getResponseCode() == 200) {

				ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
				byte[] buff = new byte[512];
				int rc = 0;
				// The body is only read for the log; the success is what matters.
				while ((rc = conn.getInputStream().read(buff, 0, 512)) > 0) {
					swapStream.write(buff, 0, rc);
				}
				byte[] in_b = swapStream.toByteArray();
				LogInfo.LogOut("connFirst", "connFirst rs=" + new String(in_b));

				// request_time is written only on status 200, so a failed visit is retried on the
				// next list request.
				SharedPreferences sp = Application.application.getSharedPreferences("UserSession", Context.MODE_APPEND);
				String t = Utils.getCurrentTime();
				sp.edit().putString("request_time", t).commit();

				return true;

			}
			LogInfo.LogOut("connFirst", "connFirst rs=null");
		} catch (Exception e) {

			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Joins all item ids of all pictures into comma-separated strings of at most 20 ids; 45 ids
	 * give batches of 20, 20 and 5, and no ids give null.
	 */
	private List<String> getCommodityIdParam(List<PosterModel> posters) {
		StringBuilder stringBuilder;
		List<String> strs;
		int k = 0;
		if (posters != null) {
			stringBuilder = new StringBuilder();
			strs = new ArrayList<String>();
		} else {
			return null;
		}
		// ids are sent in comma separated batches of 20
		for (int i = 0; i < posters.size(); i++) {
			for (int j = 0; j < posters.get(i).getBbs().size(); j++) {
				// A full batch is closed only when a further id arrives, so exactly 20 ids stay
				// for the check after the loop.
				if (k == 20) {
					// substring drops the trailing comma left by the last append.
					strs.add(stringBuilder.toString().substring(0, stringBuilder.length() - 1));
					stringBuilder = new StringBuilder();
					k = 0;
				}
				stringBuilder.append(posters.get(i).getBbs().get(j).getId() + ",");
				k++;
			}
		}
		if (k > 0) {
			strs.add(stringBuilder.toString().substring(0, stringBuilder.length() - 1));
		}
		if (strs.size() <= 0) {
			strs = null;
		}
		return strs;
	}

	/**
	 * Removes items with a missing or blank title or a missing picture url, and sends the first
	 * item kept with MSG_POSTER_GET_WAP_CACHE.
	 */
	private void removeNull(List<PosterModel> posters) {
		boolean flag = false;
		for (int i = 0; i < posters.size(); i++) {
			if (posters.get(i).getBbs() == null) {
				continue;
			}
			for (int j = 0; j < posters.get(i).getBbs().size(); j++) {
				if ((posters.get(i).getBbs().get(j).getTitle() == null) || posters.get(i).getBbs().get(j).getTitle().trim().equals("")
						|| (posters.get(i).getBbs().get(j).getPic_url() == null)) {
					posters.get(i).getBbs().remove(j);
					// Stepping back after a removal revisits the index the next item shifted into.
					j--;
				} else {
					// flag makes the message go out once per call, for the first kept item in list
					// order.
					if (!flag) {
						LogInfo.LogOut("removeNull.i:" + i + " j:" + j);
						try {
							manager.sendMessage(manager.obtainMessage(PosterManager.MSG_POSTER_GET_WAP_CACHE, posters.get(i).getBbs().get(j)));
						} catch (Exception e) {
							e.printStackTrace();
						}
						flag = true;
					}
				}
			}
		}

	}

	/**
	 * Cancels work by group: floor 1 the poster list, floor 2 the single poster, floor 0
	 * everything including picture downloads; any other value only resets the guards and the
	 * client.
	 */
	public void stopThread(int floor) {
		// After a cancel, the same positions may be asked for again.
		firCom = -1;
		firPoster = -1;
		// The shared client is dropped; the next request method builds a new one.
		try {
			if (hc != null) {
				hc.getConnectionManager().shutdown();
				hc = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {

				if (threads != null) {
					if (floor == 1) {
						Thread t = threads.get(POSTERS);
						if (t != null) {
							if (t.isAlive()) {
								t.interrupt();
							}
							threads.remove(POSTERS);
						}
						Thread t1 = threads.get(POSTERSIMG);
						if (t1 != null) {
							if (t1.isAlive()) {
								t1.interrupt();
							}
							threads.remove(POSTERSIMG);
						}

					} else if (floor == 2) {
						// Floors 1 and 2 leave ths alone, so picture downloads keep running until
						// their own position check stops them.
						Thread t = threads.get(POSTER);
						if (t != null) {
							if (t.isAlive()) {
								t.interrupt();
							}
							threads.remove(POSTER);
						}
						Thread t1 = threads.get(POSTERIMG);
						if (t1 != null) {
							if (t1.isAlive()) {
								t1.interrupt();
							}
							threads.remove(POSTERIMG);
						}

					} else if (0 == floor) {
						// Every registered thread is interrupted, and the map is cleared after the
						// picture threads are stopped too.
						Set<Entry<String, Thread>> sets = threads.entrySet();
						for (Iterator<Entry<String, Thread>> it = sets.iterator(); it.hasNext();) {
							Entry<String, Thread> entry = it.next();
							Thread t = entry.getValue();
							if (t.isAlive()) {
								t.interrupt();
							}
						}
						if (ths != null) {
							Iterator<Thread> it = ths.iterator();
							while (it.hasNext()) {
								Thread tt = it.next();
								if (tt != null) {
									if (tt.isAlive()) {
										tt.interrupt();
									}

								}
							}
							ths.clear();
						}
						threads.clear();
					}

				}

			} catch (Exception e) {

			}

		}
	}

}
