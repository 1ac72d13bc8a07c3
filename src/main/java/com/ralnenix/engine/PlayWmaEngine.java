/*
 * Plays a radio or local audio source by decoding compressed frames into a ring of PCM slots and
 * feeding those slots to an Android AudioTrack. Frames arrive either from protocol engine
 * callbacks (streams) or from decodeLocal reading a local file on the download thread, whose
 * looper handles message 0 (start a stream) and message 1 (play a local file). A second thread,
 * started by initPlayer, drains full slots into the AudioTrack, optionally appends the matching
 * compressed bytes to a recording file, and runs a one-minute inactivity watchdog. Both sides
 * share pcmInfo, pcmBuffer, dzBuffer and pcmInPointer. setManager and setCallBack must be called
 * before start, and all status is reported through numbered messages on the callback Handler.
 */
package com.ralnenix.engine;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.ralnenix.manager.PlayManager;
import com.ralnenix.model.DrInfoModel;
import com.ralnenix.model.LocalModel;
import com.ralnenix.mp3.MP3;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.protocol.NetWorkEngineCallBack;
import com.ralnenix.utils.LogInfo;
import com.ralnenix.utils.Utils;
import com.jalvibex.audiotrack.Wmadecode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * A bound service: clients get the instance through ListenBinder and drive it with start, pause,
 * play, seekTo and the stop methods.
 */
public class PlayWmaEngine extends Service implements NetWorkEngineCallBack {

	PlayManager manager;
	Handler callback;
	

	/**
	 * Per-slot size factor of dzBuffer, the store of compressed frames used for recording: each
	 * slot is frame length times this value.
	 */
	private final int multipleDz = 10;// 增加的倍数
	/**
	 * Size factor of a PCM slot relative to one compressed frame. It is 50 for WMA; the MP3 path
	 * sets 5, but there it only appears in log text.
	 */
	private int multiple = 50;// 增加的倍数

	/**
	 * Number of ring slots: 10 for WMA, 100 for the MP3 path.
	 */
	private int frameBufferNum = 10;// 多少帧缓存

	/**
	 * Header bytes kept so startRecord can write them at the top of a non-MP3 recording.
	 */
	byte[] headerBuffer;
	Wmadecode wmaDecoder;

	/**
	 * Handler on the download thread; it exists only after that thread has run Looper.prepare.
	 */
	Handler downHandler;

	/**
	 * pcmTemp receives one decoded frame; pcmBuffer holds frameBufferNum slots of pcmTemp.length
	 * bytes each; dzBuffer holds the compressed frame for each slot.
	 */
	byte[] pcmTemp;
	byte[] pcmBuffer;
	byte[] dzBuffer;

	/**
	 * Next slot the producer fills; it wraps modulo frameBufferNum.
	 */
	int pcmInPointer = 0;
	int[] decodeRs;

	/**
	 * Per slot: [0] is 1 when the slot holds unplayed PCM, [1] is the compressed length, [2] is
	 * the PCM length. Null means idle, and the player thread skips its work.
	 */
	int[][] pcmInfo;
	AudioTrack iAudioTrack;
	/**
	 * True while the player thread is feeding the AudioTrack; it is set once more than half the
	 * slots are full.
	 */
	public boolean isPrepared = false;
	FileInputStream iReadStream;
	File iReadFile;
	byte[] iDrBuf;

	/**
	 * Count of reconnect attempts after a protocol failure; callBackState allows three before
	 * reporting failure.
	 */
	int tryFlag = 0;
	DrInfoModel iStInfo = new DrInfoModel();
	/**
	 * Volume between 0 and 1, scaled by AudioTrack.getMaxVolume when play() resumes.
	 */
	float volume = 1.0f;

	/**
	 * Time of the last progress message, used to throttle updateProgress to one message per 400
	 * ms.
	 */
	long iTimeTemp = 0;

	private File recordFile = null;
	private FileOutputStream recordStream = null;
	private boolean isRecord = false;
	private int nowPlayingId = -1;

	int decodeNum = 0;

	/**
	 * Time of the last producer activity; 0 disables the watchdog in the player thread.
	 */
	long forTimeOut = 0;
	
	/**
	 * Pending seek as a percentage of the file; while it is nonzero, the player thread stops
	 * draining slots.
	 */
	int seekTo = 0;
	MP3 mp3Decoder;
	
	/**
	 * Stops any current playback without a callback, then queues work on the download thread.
	 * Pending messages 0 and 1 are removed first, so only one start request waits there.
	 */
	public void start() {

		 manager.protocolEngine.callBack = this;
		iStInfo.resume();
		if (isPlaying()) {
			stopNotCallBack();
		}
		// Streams are opened by message 0. Local files need the header size, frame length and bit
		// rate that the manager has already parsed into wmaInfo.
		if (manager.playModel.isStream) {
			if (downHandler.hasMessages(0))
				downHandler.removeMessages(0);
			if (downHandler.hasMessages(1))
				downHandler.removeMessages(1);

			downHandler.sendEmptyMessage(0);
		}else
		{
			iStInfo.frameLen=manager.wmaInfo.frameLen;
			iStInfo.headerSize=manager.wmaInfo.headerSize;
			iStInfo.bitRate=manager.wmaInfo.bitRate;
			iStInfo.iFileRecvLength=new File(manager.playModel.url).length();
			// A file no longer than its header, or an unknown header size of 0, has nothing to
			// decode and is reported as failure (34).
			if (iStInfo.iFileRecvLength > iStInfo.headerSize&&iStInfo.headerSize!=0) {
				if (downHandler.hasMessages(0))
					downHandler.removeMessages(0);
				if (downHandler.hasMessages(1))
					downHandler.removeMessages(1);

				downHandler.sendEmptyMessage(1);
			}else
			{
				callback.sendEmptyMessage(34);
			}
		}
	}

	/**
	 * Called by the protocol engine with the stream header. It resets WMA buffer sizing, then
	 * builds the decoder and the AudioTrack through decodeInit.
	 */
	@Override
	public void callBackHeader(byte[] frameBuf, int nheaderlen, int iChannel,
			int nSmpRate, int bitRate) {
		if (frameBuf == null || nheaderlen <= 0 || nheaderlen > frameBuf.length) {
			LogInfo.LogOut("------------header error!-----------");
			return;
		}
		iStInfo.headerSize = nheaderlen;
		iStInfo.channelNum = iChannel;
		iStInfo.smpRate = nSmpRate;
		iStInfo.bitRate = bitRate;

		// Resetting multiple and frameBufferNum undoes any MP3 sizing left from callBackFlvFrame,
		// and it must happen before pcmInfo is sized.
		headerBuffer = new byte[nheaderlen];

		multiple = 50;
		frameBufferNum = 10;
		pcmInfo = new int[frameBufferNum][3];

		System.arraycopy(frameBuf, 0, headerBuffer, 0, nheaderlen);

		decodeInit(frameBuf, nheaderlen);
	}

	/**
	 * Producer for streamed WMA: it decodes one frame and places its PCM into the next ring slot,
	 * waiting while that slot is still unplayed.
	 */
	@Override
	public void callBackFrame(byte[] frameBuf, int framelen) {

		try {

			if (frameBuf == null || framelen <= 0 || framelen > frameBuf.length) {
				LogInfo.LogOut("------------frame error!-----------");
				return;
			}

			// Buffers are sized lazily from the first frame. For a 1,000-byte frame, pcmTemp is
			// 50,000 bytes, pcmBuffer is 500,000 bytes and dzBuffer is 100,000 bytes.
			if (pcmTemp == null)
				pcmTemp = new byte[multiple * framelen];
			if (pcmBuffer == null)
				pcmBuffer = new byte[multiple * framelen * frameBufferNum];
			if (dzBuffer == null)
				dzBuffer = new byte[framelen * multipleDz*frameBufferNum];
			decodeNum++;
			// iDrBuf and frameLen are fixed by the first frame; later frames longer than that are
			// ignored by the check below.
			if (iDrBuf == null) {
				iDrBuf = new byte[framelen];
				iStInfo.frameLen = framelen;
			}

			if (iDrBuf.length >= framelen) {
				System.arraycopy(frameBuf, 0, iDrBuf, 0, framelen);
				int[] rs = wmaDecoder.Decode(iDrBuf, pcmTemp);

				// A frame is kept only if its PCM fits pcmTemp, the length is non-negative, the
				// decoder status is 1 and the first compressed byte is -126.
				if (pcmTemp.length > rs[0]
						&& !(rs[0] < 0 || rs[1] != 1 || frameBuf[0] != -126)) {
					int p = pcmInPointer;
					// The slot is claimed before the wait, so the pointer advances even while this
					// thread blocks on a full slot.
					pcmInPointer = (pcmInPointer + 1) % frameBufferNum;
					LogInfo.LogOut("decodeNum.offset=" + pcmTemp.length * p
							+ "\t\tlength=" + rs[0] + "\trs[1]=" + rs[1]
							+ "  decodeNum=" + decodeNum + "  p=" + p
							+ "  pcmInPointer=" + pcmInPointer + " pcmInfo["
							+ p + "][0]=" + pcmInfo[p][0]);

					// Blocks until the player thread clears the slot. Refreshing forTimeOut while
					// waiting keeps the watchdog from firing during long playback backlogs.
					while (pcmInfo[p][0] == 1) {
						try {
							forTimeOut = System.currentTimeMillis();
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					System.arraycopy(pcmTemp, 0, pcmBuffer, pcmTemp.length * p,
							rs[0]);
					// Compressed slots are spaced by the first frame's length, so the player
					// thread can find the bytes to record for slot p.
					System.arraycopy(frameBuf, 0, dzBuffer, iStInfo.frameLen
							* p, framelen);
					pcmInfo[p][0] = 1;// 标记可播放
					pcmInfo[p][1] = framelen;// 压缩数据长，用于录制
					pcmInfo[p][2] = rs[0];// pcm数据长，用于播放

					forTimeOut = System.currentTimeMillis();

				} else {
					LogInfo.LogOut("decodeNum.rs[0]=" + rs[0] + "  rs[1]="
							+ rs[1] + "  decodeNum=" + decodeNum);
					LogInfo.LogOut("------------frame error!-----------");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * State 2 from the protocol engine triggers a reconnect through start, unless playback state
	 * is 4.
	 */
	@Override
	public void callBackState(int state) {
		if (state == 2) {
			// With tryFlag at 0, 1 and 2, three retries happen. The fourth failure resets the
			// counter and sends 34.
			if (tryFlag < 3) {
				if (manager.playModel.state != 4) {
					tryFlag++;
					start();
				}
			} else {
				tryFlag = 0;
				if (manager.playModel.state != 4) {
					callback.sendEmptyMessage(34);// 失败
				}

			}
		}
	}

	/**
	 * Producer for MP3 frames. The first frame creates the MP3 decoder, replaces iStInfo with what
	 * it reports, and sizes a 100-slot ring; stop() nulls mp3Decoder so the next stream starts
	 * over.
	 */
	@Override
	public void callBackFlvFrame(byte[] frameBuf, int nframeLen) {
		try {
		if(mp3Decoder==null)
		{
			multiple = 5;
			frameBufferNum = 100;
			mp3Decoder = new MP3();
			iStInfo = mp3Decoder.init(frameBuf);
			
			// Frames are capped at 3,880 bytes. pcmTemp is 16 KiB, so pcmBuffer is 100 × 16,384 =
			// 1,638,400 bytes.
			iStInfo.frameLen=3880;
			
			dzBuffer = new byte[iStInfo.frameLen * frameBufferNum];
			iDrBuf = new byte[iStInfo.frameLen];
			
			pcmTemp = new byte[1024*16];
			pcmBuffer = new byte[frameBufferNum*1024*16];
			
			pcmInfo = new int[frameBufferNum][3];
			
			// A channel count of 1 gets a mono track with at least 8,192 bytes of buffer. Any
			// other count gets stereo with at least 16,384 bytes.
			if(iStInfo.channelNum==1)
			{
					int minBufferSize = AudioTrack.getMinBufferSize(iStInfo.smpRate,
							AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
					if (minBufferSize < 8192)
						minBufferSize = 8192;

					iAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, iStInfo.smpRate,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
						AudioTrack.MODE_STREAM);
			}else
			{
				int minBufferSize = AudioTrack.getMinBufferSize(iStInfo.smpRate,
						AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
				if (minBufferSize < 8192 * 2)
					minBufferSize = 8192 * 2;

				iAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, iStInfo.smpRate,
						AudioFormat.CHANNEL_CONFIGURATION_STEREO,
						AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
						AudioTrack.MODE_STREAM);
			}
				
		}
		decodeNum++;

		// Frames longer than 3,880 bytes, or longer than the array they arrive in, are dropped.
		if (nframeLen < 0 || nframeLen > frameBuf.length || nframeLen > iDrBuf.length) {
			LogInfo.LogOut("------------frame error!-----------");
			return;
		}

		System.arraycopy(frameBuf, 0, iDrBuf, 0, nframeLen);
		int[] rs = mp3Decoder.decode(iDrBuf,nframeLen,pcmTemp);
		// Unlike the WMA path, only a non-negative decoder status is required here.
		if (rs[1] >=0) {
			int p = pcmInPointer;
			pcmInPointer = (pcmInPointer + 1) % frameBufferNum;
			LogInfo.LogOut("decodeNum.offset=" + pcmTemp.length * p + "\t  length=" + rs[0] + "\trs[1]="
					+ rs[1] + "  decodeNum=" + decodeNum + "  p=" + p
					+ "  pcmInPointer=" + pcmInPointer + " pcmInfo["
					+ p + "][0]=" + pcmInfo[p][0]);

			// Same back-pressure as the WMA path: wait for the player to free the slot, keeping
			// the watchdog fed.
			while (pcmInfo[p][0] == 1) {
				forTimeOut = System.currentTimeMillis();
				Thread.sleep(2);
			}

			System.arraycopy(pcmTemp, 0, pcmBuffer, pcmTemp.length * p, rs[0]);
			System.arraycopy(frameBuf, 0, dzBuffer, iStInfo.frameLen * p, nframeLen);
			pcmInfo[p][0] = 1;// 标记可播放
			pcmInfo[p][1] = nframeLen;// 压缩数据长，用于录制
			pcmInfo[p][2] = rs[0];// pcm数据长，用于播放
			forTimeOut = System.currentTimeMillis();
		} else {
			LogInfo.LogOut("decodeNum.rs[0]=" + rs[0] + "  rs[1]=" + rs[1] + "  decodeNum=" + decodeNum);
			LogInfo.LogOut("------------frame error!-----------");
		}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		LogInfo.LogOut("channelNum="+iStInfo.channelNum+"  smpRate="+iStInfo.smpRate+" bitRate="+iStInfo.bitRate);
	}

	/**
	 * Consumer thread, looping every 20 ms for the life of the service. Any exception is printed
	 * and the loop continues.
	 */
	private void initPlayer() {
		Thread thread = new Thread() {
			public void run() {
				while (true) {
					try {
						// Buffering phase: playback starts only when more than half the slots are
						// full, so 6 of 10 for WMA or 51 of 100 for MP3. States 3 and above do not
						// start it.
						if (manager != null && pcmInfo != null
								&& !isPrepared
								&& manager.playModel.state < 3) {
							int num = 0;
							for (int i = 0; i < frameBufferNum
									&& pcmInfo != null; i++) {
								if (pcmInfo[i][0] == 1)
									num++;
							}
							if (num > (frameBufferNum / 2)) {
								isPrepared = true;
								callback.sendEmptyMessage(31);
								iAudioTrack.play();
							}
						}
						if (isPrepared) {
							int num = 0;
							// Slots are drained in index order 0 to n-1 on each pass. A pending
							// seek skips the pass entirely.
							for (int i = 0; i < frameBufferNum
									&& pcmInfo != null && seekTo==0; i++) {
								if (pcmInfo[i][0] == 1) {
									num++;
									// In streaming mode this write blocks until the AudioTrack
									// accepts the data, which paces the whole loop.
									int rs = iAudioTrack.write(pcmBuffer,
											pcmTemp.length * i, pcmInfo[i][2]);
									LogInfo.LogOut("play.rs=" + rs + "\t  i=" + i + "\t  offset=" + multiple * i
											+ "\t  length=" + pcmInfo[i][2]);
									// For local files, progress advances one compressed frame per
									// played slot, so iFileReaded tracks what has been heard
									// rather than what has been read.
									if (!manager.playModel.isStream && seekTo==0) {
										iStInfo.iFileReaded += iDrBuf.length;
										updateProgress();
									}
									// The compressed bytes of the slot go to the recording. A
									// write error sends 40 and ends recording.
									if (isRecord && recordFile != null
											&& recordStream != null) {
										try {
											recordStream.write(dzBuffer,
													iStInfo.frameLen * i,
													pcmInfo[i][1]);
										} catch (Exception e) {
											e.printStackTrace();
											callback.sendEmptyMessage(40);
											stopRecord();
										}
									}
									// Clearing the flag frees the slot for the producer that may
									// be waiting on it.
									pcmInfo[i][0] = 0;

								}
							}
							 
							// A stream with no full slots goes back to buffering: the track is
							// paused and 30 is sent until more than half the slots refill.
							if (num == 0 && manager.playModel.isStream) {
								isPrepared = false;
								iAudioTrack.pause();
								callback.sendEmptyMessage(30);
							}
						}
						// No producer activity for 60,000 ms stops playback and reports failure
						// (34).
						if (forTimeOut != 0) {
							if (System.currentTimeMillis() - forTimeOut > 1000 * 60) {
								LogInfo.LogOut("timeOut");
								PlayWmaEngine.this.stop();
								callback.sendEmptyMessage(34);
							}
						}
						Thread.sleep(20);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Sends 33 before tearing down, so the client hears of the stop first.
	 */
	public synchronized void stopAndCallBack() {
		callback.sendEmptyMessage(33);
		stop();
		LogInfo.LogOut("stop_callback");
	}

	/**
	 * Tears down playback: recording, the protocol engine, the AudioTrack and the file stream. It
	 * then drops all buffers and pcmInfo, which puts the player thread into its idle state.
	 */
	private void stop() {
		LogInfo.LogOut("stop_1");
		if (isRecord) {
			stopRecord();
		}
		isPrepared = false;
		manager.protocolEngine.stop();
		try {
			if (iAudioTrack != null) {
				iAudioTrack.stop();
				iAudioTrack.release();
			}
			iAudioTrack = null;
			if (iReadStream != null)
				iReadStream.close();
			// Waits 300 ms after releasing the track before the buffers are dropped.
			Thread.sleep(300);
		} catch (Exception e) {
			e.printStackTrace();
		}
		iReadFile = null;
		iReadStream = null;
		pcmTemp = null;
		pcmBuffer = null;
		dzBuffer = null;
		iDrBuf = null;
		forTimeOut = 0;
		pcmInPointer = 0;
		pcmInfo = null;
		seekTo=0;
		
		// Destroying and nulling the MP3 decoder makes the next FLV frame rebuild the MP3 ring.
		if(mp3Decoder!=null)
			mp3Decoder.Destroy();
		mp3Decoder=null;

		LogInfo.LogOut("stop_2");
	}

	public synchronized void stopNotCallBack() {
		stop();
		LogInfo.LogOut("stop_NotCallBack");
	}

	/**
	 * Mutes before pausing. Both only take effect once prepared.
	 */
	public synchronized void pause() {
		if (isPrepared && iAudioTrack != null) {
			try {
				iAudioTrack.setStereoVolume(0.0f, 0.0f);
				iAudioTrack.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void play() {
		if (isPrepared && iAudioTrack != null) {
			try {
				// Restores the stored volume scaled to the track's maximum, then reports playback
				// (31).
				iAudioTrack.setStereoVolume(
						volume * AudioTrack.getMaxVolume(), volume
								* AudioTrack.getMaxVolume());
				iAudioTrack.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
			callback.sendEmptyMessage(31);
		}
	}

	/**
	 * The value is stored for later play() calls but is applied here unscaled.
	 */
	public synchronized void setVolume(float value) {
		volume = value;
		if (isPrepared && iAudioTrack != null) {
			try {
				iAudioTrack.setStereoVolume(value, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only records the percentage; decodeLocal performs the seek on its next read, and the player
	 * thread pauses draining until then.
	 */
	public void seekTo(int per) {
		seekTo = per;
	}

	/**
	 * Reports 39 when Utils.isSDCardFree is false or the file cannot be created. Otherwise it
	 * recreates the file, writes the stream header unless the name ends in "mp3", and reports 38.
	 */
	public void startRecord(String recordFileString) {
		
		boolean rs=false;
		boolean isSDCARD = Utils.isSDCardFree();
		if(!isSDCARD){
			callback.sendEmptyMessage(39);
		}else{
		recordFile = new File(recordFileString);
		if (recordFile.exists()) {
			recordFile.delete();
		}
		try {
			recordFile.createNewFile();
			recordStream = new FileOutputStream(recordFile);
			if(!recordFileString.endsWith("mp3"))
				recordStream.write(headerBuffer);
			rs=true;
			isRecord = true;
		} catch (Exception e) {
			e.printStackTrace();
			rs=false;
		}
		if(rs)
			callback.sendEmptyMessage(38);
		else
			callback.sendEmptyMessage(39);
		}
	}

	/**
	 * Clears the flag first so the player thread stops writing, and reports 41. It then registers
	 * the recording as a local item built from the current play model and the stream's bit rate,
	 * header size and frame length.
	 */
	public void stopRecord() {
		isRecord = false;
		recordFile = null;

		callback.sendEmptyMessage(41);
		try {
			// Gives the player thread 100 ms to finish any write in progress before the stream is
			// closed.
			Thread.sleep(100);
			if (recordStream != null) {
				recordStream.flush();
				recordStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		recordStream = null;

		LocalModel recordModel = new LocalModel();
		recordModel.name = manager.playModel.recordName;
		recordModel.id = manager.playModel.recordId;
		recordModel.filetype=manager.playModel.filetype;
		recordModel.path = "/sdcard/ChinaRadio/music/" + recordModel.id + "." + manager.playModel.filetype;
		recordModel.lrcPath = "";
		recordModel.bitRate = iStInfo.bitRate;
		recordModel.headerSize = iStInfo.headerSize;
		recordModel.packageSize = iStInfo.frameLen;
		Application.localManager.addLocalFromRecord(recordModel);
	}

	/**
	 * Producer for local files, run on the download thread, so that thread handles no other
	 * message until this returns. It reads frame-sized chunks from iReadStream, handles seeks,
	 * decodes into the ring, and at the end reports completion based on playback state.
	 */
	private void decodeLocal() {

		nowPlayingId = manager.playModel.id;
		int iCountReaded = 0;// 有时读出一帧会小于iDrBuf.length，实际帧长度是iCountReaded + iReaded
		while (true) {
			LogInfo.LogOut("decode", "DecodeAndPlay.1.");
			try {
				// While paused (state 3) it polls every 200 ms without reading.
				if (manager.playModel.state == 3) {
					Thread.sleep(200);
					continue;
				}

				LogInfo.LogOut("decode", "DecodeAndPlay.2.headerSize="
						+ iStInfo.headerSize + " iFileRecvLength="
						+ iStInfo.iFileRecvLength);
				callback.sendEmptyMessage(31);// 开始播放
				LogInfo.LogOut("decode", "DecodeAndPlay.2.iFileReaded="
						+ iStInfo.iFileReaded + "  wmaBufSize="
						+ iStInfo.frameLen);
				// The inner loop runs only while state is 2 and both the track and the stream
				// exist. stop() nulling either of them ends it.
				while (manager.playModel.state == 2
						&& iAudioTrack != null && iReadStream != null) {
					int iReaded = iReadStream.read(iDrBuf, iCountReaded,
							iDrBuf.length - iCountReaded);

					if (iReaded == -1)
						break;
					LogInfo.LogOut("decode", "DecodeAndPlay.3.readBytesThis="
							+ iReaded + "  iFileReaded=" + iStInfo.iFileReaded
							+ "   iFileRecvLength=" + iStInfo.iFileRecvLength);
					try {
						// A seek reopens the file and skips the header plus a frame-aligned share
						// of the body. The ring is then emptied and a fresh frame is read.
						if (seekTo > 0) {
							iReadStream.close();
							iReadStream = new FileInputStream(iReadFile);

							int firstSkip = iStInfo.headerSize;
							// Example: a 1,000,000-byte file with a 5,000-byte header, 2,000-byte
							// frames and seekTo 50 gives 995,000 × 50 / 100 = 497,500, which
							// aligns down to 496,000, so the skip is 501,000.
							int secodSkip = (int)((iReadFile.length() - firstSkip) * seekTo / 100 / iStInfo.frameLen
									* iStInfo.frameLen);
							int skip = firstSkip + secodSkip;
							int skiped = 0;
							// Repeats the skip only while nothing has been skipped yet.
							while (skiped == 0)
								skiped += iReadStream.skip(skip - skiped);
							iStInfo.iFileReaded = firstSkip + secodSkip;

							// Clearing every slot discards audio from before the seek; the pointer
							// restarts at slot 0.
							for (int i = 0; i < pcmInfo.length; i++)
								pcmInfo[i][0] = 0;
							pcmInPointer = 0;
							seekTo = 0;
							iCountReaded = 0;
							iReaded = iReadStream.read(iDrBuf, iCountReaded,
									iDrBuf.length);
							// The end of the file (-1) ends playback like an empty read.
							if (iReaded <= 0) {
								break;
							}
						}
						// Short reads accumulate in iCountReaded. It reads again for the rest of
						// the frame, stops if the bytes reach the file length, and resets the
						// count once a full frame is assembled.
						if (iReaded != iDrBuf.length) {
							iCountReaded += iReaded;
							if (iCountReaded != iDrBuf.length
									&& iStInfo.iFileReaded + iCountReaded != iStInfo.iFileRecvLength)
								continue;
							else if (iStInfo.iFileReaded + iCountReaded == iStInfo.iFileRecvLength)
								break;
							else
								iCountReaded = 0;
						}

						LogInfo.LogOut("decode", "startDecode");

						decodeRs = wmaDecoder.Decode(iDrBuf, pcmTemp);
						int decodePCM = decodeRs[0];
						LogInfo.LogOut("decode", "decodeReturnPcmSize="
								+ decodeRs[0] + "  decodeReturnCode="
								+ decodeRs[1] + "  iWmaBuf[0]=" + iDrBuf[0]
								+ " iFileReaded=" + iStInfo.iFileReaded);
						// An out-of-range PCM length is reported to the client as message -2 with
						// diagnostic text; the frame may still be dropped below.
						if (pcmTemp.length <= decodePCM || decodePCM < 0) {
							callback.sendMessage(callback.obtainMessage(-2,
									"pcmTemp.length=" + pcmTemp.length
											+ "   decodeRs[0]=" + decodeRs[0]
											+ "  iFileReaded="
											+ iStInfo.iFileReaded));

							LogInfo.LogOut("decodeMaxErr" + "  iPcmBuf.length="
									+ pcmTemp.length + "   decodeRs[0]="
									+ decodeRs[0] + "  radioId="
									+ manager.playModel.id + "  time="
									+ Utils.returnNowTime());
						}

						// Same acceptance rule as streaming: decoder status 1 and first byte -126.
						// The whole frameLen is stored as the compressed length for recording.
						if (decodeRs[1] == 1 && iDrBuf[0] == -126
								&& decodePCM != pcmTemp.length) {
							int p = pcmInPointer;
							pcmInPointer = (pcmInPointer + 1) % frameBufferNum;
							LogInfo.LogOut("decodeNum.offset="
									+ pcmTemp.length * p + "\t  length="
									+ decodeRs[0] + "\trs[1]=" + decodeRs[1]
									+ "  decodeNum=" + decodeNum + "  p=" + p
									+ "  pcmInPointer=" + pcmInPointer
									+ " pcmInfo[" + p + "][0]=" + pcmInfo[p][0]);

							// Waits for the player thread to free the slot; the watchdog is not
							// refreshed here.
							while (pcmInfo[p][0] == 1) {
								try {
									Thread.sleep(2);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							System.arraycopy(pcmTemp, 0, pcmBuffer,
									pcmTemp.length * p, decodeRs[0]);
							System.arraycopy(iDrBuf, 0, dzBuffer,
									iStInfo.frameLen * p, iStInfo.frameLen);
							pcmInfo[p][0] = 1;// 标记可播放
							pcmInfo[p][1] = iStInfo.frameLen;// 压缩数据长，用于录制
							pcmInfo[p][2] = decodeRs[0];// pcm数据长，用于播放
						}

						LogInfo.LogOut("decode", "wirte to AudioTrack");

						// Leaves the loop when playback stops being state 2 or progress has passed
						// the known file length.
						if (!(manager.playModel.state == 2 && iStInfo.iFileReaded <= iStInfo.iFileRecvLength))
							break;
						Thread.sleep(20);
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
				}

				// A pause (state 3) also goes round again, to wait at the top until it ends.
				if (iStInfo.iFileReaded < iStInfo.iFileRecvLength
						&& (manager.playModel.state == 2 || manager.playModel.state == 3)
						&& iAudioTrack != null)

					continue;

			} catch (Exception io) {
				io.printStackTrace();
				callback.sendEmptyMessage(34);
			}

			LogInfo.LogOut("decode", "DecodeAndPlay.5.isPrepread="
					+ isPrepared
					+ "  manager.isNowPlayWma()="
					+ manager.isNowPlayWma()
					+ "  manager.playModel.state="
					+ manager.playModel.state
					+ "  manager.playModel.isStream="
					+ manager.playModel.isStream
					+ "   .iReade="
					+ iStInfo.iFileReaded
					+ "   iLength=" + iStInfo.iFileRecvLength);

			isPrepared = false;
			LogInfo.LogOut("decode", "nowPlayingId=" + nowPlayingId
					+ "  manager.playModel.id=" + manager.playModel.id);
			// Results are reported only if the manager is still playing WMA and the same item is
			// still current: 33 for state 4, 34 plus stop for state 5, and 6 otherwise.
			if (manager.isNowPlayWma() && nowPlayingId == manager.playModel.id) {

				 if (manager.playModel.state == 4)
					 callback.sendEmptyMessage(33);
				 else if (manager.playModel.state == 5){
					 callback.sendEmptyMessage(34);
					 stop();
				 }
				 else
				 callback.sendEmptyMessage(6);
			}
			LogInfo.LogOut("decode", "local Over!");
			break;
		}
	}

	/**
	 * Sends message 49 with arg1 as elapsed seconds and arg2 as total seconds. Any queued 49 is
	 * removed so only the latest value waits.
	 */
	private void updateProgress() {
		if (isPrepared && manager.playModel.state == 2 &&  Math.abs(System.currentTimeMillis() - iTimeTemp) > 400) {
			iTimeTemp = System.currentTimeMillis();
			if (callback.hasMessages(49))
				callback.removeMessages(49);
			callback.sendMessage(callback.obtainMessage(49, calcTimelength(iStInfo.iFileReaded), (int) iStInfo.iTimelength));
		}
	}

	/**
	 * States 1 to 3 count as playing; start stops these first.
	 */
	private synchronized boolean isPlaying() {
		return manager.playModel.state == 1 || manager.playModel.state == 2
				|| manager.playModel.state == 3;
	}

	public DrInfoModel getWmaInfo() {
		 return iStInfo;
	}

	/**
	 * Prepares a local file: it sizes the 10-slot ring from the manager-supplied frame length,
	 * validates the header length, opens the stream positioned after the header, and builds the
	 * decoder.
	 */
	void getLocalFileInfo() {
		try {

			multiple = 50;
			frameBufferNum = 10;
			pcmInfo = new int[frameBufferNum][3];
			pcmTemp = new byte[iStInfo.frameLen * multiple];
			pcmBuffer = new byte[iStInfo.frameLen * multiple * frameBufferNum];
			dzBuffer = new byte[iStInfo.frameLen * multipleDz*frameBufferNum];
			decodeNum++;
			iDrBuf = new byte[iStInfo.frameLen];

			iReadFile = new File(manager.playModel.url);

			headerBuffer = new byte[iStInfo.headerSize];

			iReadStream = new FileInputStream(iReadFile);
			// Reads the header and then one more byte to test where the first frame starts.
			iReadStream.read(headerBuffer);

			// read() returns 0 to 255, so subtracting 256 maps byte value 130 to -126, the same
			// signed value the decoder check expects. End of file gives -257.
			int check = iReadStream.read() - 256;
			if (check != -126) {
				iStInfo.headerSize = iStInfo.headerSize + 50;
				iStInfo.bitRate = iStInfo.bitRate / 8;
				headerBuffer = new byte[iStInfo.headerSize];
			}
			// When that byte does not match, the header is taken to be 50 bytes longer and the bit
			// rate is divided by 8. The stream is then reopened so the header is read again from
			// offset 0.
			iReadStream.close();
			iReadStream = null;

			iReadStream = new FileInputStream(iReadFile);// 后面会读多次，不间断
			int rs = iReadStream.read(headerBuffer);
			// A short header read means the file cannot be played, so 34 is sent.
			if (rs != iStInfo.headerSize) {
				callback.sendEmptyMessage(34);
				return;
			}
			iStInfo.iFileReaded = iStInfo.headerSize;

			decodeInit(headerBuffer, iStInfo.headerSize);

		} catch (Exception e) {
			e.printStackTrace();
			callback.sendEmptyMessage(34);
		}
	}

	/**
	 * Creates the WMA decoder from the header, which fills in the sample rate and channel count,
	 * then creates a matching AudioTrack and computes the total length. If the decoder throws, the
	 * previous values in iStInfo are kept.
	 */
	synchronized void decodeInit(byte[] headerBuffer, int headerNum) {

		try {
			LogInfo.LogOut("DecoderInit.readHeader=" + headerNum);

			// Single-element arrays act as out-parameters for the decoder constructor.
			int[] outInfo1 = new int[1];
			int[] outInfo2 = new int[1];
			wmaDecoder = new Wmadecode(headerBuffer, headerNum, outInfo1,
					outInfo2);
			iStInfo.smpRate = outInfo1[0];
			iStInfo.channelNum = outInfo2[0];
		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Mono gets at least 8,192 bytes of track buffer, and every other channel count is treated
		// as stereo with at least 16,384 bytes.
		if(iStInfo.channelNum==1)
		{
				int minBufferSize = AudioTrack.getMinBufferSize(iStInfo.smpRate,
						AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
				if (minBufferSize < 8192)
					minBufferSize = 8192;

				iAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, iStInfo.smpRate,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
					AudioTrack.MODE_STREAM);
		}else
		{
			int minBufferSize = AudioTrack.getMinBufferSize(iStInfo.smpRate,
					AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
			if (minBufferSize < 8192 * 2)
				minBufferSize = 8192 * 2;

			iAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, iStInfo.smpRate,
					AudioFormat.CHANNEL_CONFIGURATION_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
					AudioTrack.MODE_STREAM);
		}

		// Uses iFileRecvLength, so for streams it reflects whatever length was recorded at this
		// point.
		iStInfo.iTimelength = calcTimelength(iStInfo.iFileRecvLength);// 单位为秒
	}

	// 文件位置减去头长度后换算为秒
	private int calcTimelength(long position) {
		// Treats bitRate as bytes per second. Example: position 1,005,000, header 5,000 and
		// bitRate 16,000 give 62 seconds. A bitRate of 0 throws ArithmeticException.
		return (int) ((position - iStInfo.headerSize) / iStInfo.bitRate);
	}

	/**
	 * The download thread must be running before start() posts to downHandler, and the player
	 * thread idles until pcmInfo exists.
	 */
	public void onCreate() {
		LogInfo.LogOut("onCreate" + getClass().getName());
		initDown();
		initPlayer();
		LogInfo.LogOut("onCreateed");
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return new ListenBinder();
	}

	/**
	 * Hands bound clients the service instance itself.
	 */
	public class ListenBinder extends Binder {
		public PlayWmaEngine getService() {
			return PlayWmaEngine.this;
		}
	}
	
	public void setManager(PlayManager manager){
		this.manager=manager;
	}

	public void setCallBack(Handler callback) {
		this.callback=callback;		
	}

	/**
	 * Stops playback with a callback (33) before the service is destroyed.
	 */
	public void onDestroy() {
		stopAndCallBack();
		super.onDestroy();
	};
	
	
	/**
	 * Starts the download thread with its own looper. Message 0 opens a stream through the
	 * protocol engine, and message 1 plays a local file, blocking in decodeLocal.
	 */
	private void initDown()
	{
		Thread thread=new Thread(){
			public void run() {
				Looper.prepare();
				downHandler=new Handler(Looper.myLooper()){
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							// 播放类型换算为协议引擎的类型
							int serverType = manager.playModel.type;
							switch (serverType) {
							case 0:
							case 1:
								serverType = 2;
								break;
							case 2:
								serverType = 0;
								break;
							case 3:
								serverType = 1;
								break;
							case 4:
								serverType = 3;
								break;
							default:
								break;
							}

							if (serverType == 0 || serverType == 1) {
								if (tryFlag > 0) {
									manager.playModel.url = manager.playModel.url.toLowerCase();
									if (manager.playModel.url.startsWith("http")) {
										serverType = 1;
										manager.playModel.url = manager.playModel.url.replaceFirst("http", "rtsp");
									} else if (manager.playModel.url.startsWith("rtsp")) {
										serverType = 0;
										manager.playModel.url = manager.playModel.url.replaceFirst("rtsp", "http");
									}
								}
							}
							LogInfo.LogOut("url=" + manager.playModel.url + "  serverType=" + manager.playModel.type + "  type=" + serverType);
							manager.protocolEngine.start(manager.playModel.url,serverType);
							// Starts the watchdog clock, so a stream that never delivers a frame
							// is reported as failed after a minute.
							forTimeOut = System.currentTimeMillis();
							break;
						// Marks the play model as state 2 before decoding, because the loops in
						// decodeLocal run only while state is 2.
						case 1:
							manager.playModel.state = 2;
							getLocalFileInfo();
							decodeLocal();
							break;

						default:
							break;
						}
					}
				};
				Looper.loop();
			};
		};
		thread.start();
	}
}
