/*
 * Captures mono 16-bit microphone audio at 44100 Hz and feeds it to the native decoder. A recorder
 * thread pushes each chunk it reads into a shared synchronized list. A decode thread drains that
 * list and joins chunks into packages of at least package_len samples. It then calls Decode16bit
 * followed by CurrentPower. Results other than 0 and -1 go both to a bounded queue read by
 * ReadResult and, as a FINDDATA_MSG message, to the handler. The shared isRecording flag keeps
 * both threads running, and Stop clears it.
 */
package com.ralrazo.sound;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class IGSounCodecHelper {
	/**
	 * Single shared instance, created by the first getInstance call.
	 */
	private static IGSounCodecHelper m_instance = null;
	public static int FINDDATA_MSG = 3;
	public static int SIGNALVAL_MSG = 4;
	public static int frequence = 44100;// 录制频率
	private volatile boolean isRecording = false;// 是否录音的标记
	private Thread recordSoundThread = null;// 录音线程
	/**
	 * Samples per decode package; the recorder thread resets it to 66150 (1.5 seconds at 44100 Hz)
	 * when it starts.
	 */
	private int package_len = 88200;
	/**
	 * Chunks needed to fill one package, rounded up; the recorder caps the shared list at twice
	 * this many.
	 */
	private int pack_count = 1;
	
	private int bufferSize = 4096;
	int sound_buffersize = bufferSize*2;
	int package_buffersize = package_len;
	/**
	 * Tail carried over after a failed decode: 44100 samples, one second of audio.
	 */
	int pre_buffersize = frequence;
	Handler handler = null;
	public boolean bDebuging = false;

	private List<short[]> sounddatas = Collections.synchronizedList(new ArrayList<short[]>());
	/**
	 * Holds at most 10 result strings; put blocks the decode thread when it is full until
	 * ReadResult takes one.
	 */
	private ArrayBlockingQueue<String> strResults = new ArrayBlockingQueue<String>(
			10);

	public CRalraZoSoundCodec decoder = new CRalraZoSoundCodec();

	public static IGSounCodecHelper getInstance() {
		if (m_instance == null) {
			m_instance = new IGSounCodecHelper();
		}
		return m_instance;
	}

	protected IGSounCodecHelper() {
	}

	public void setHandler(Handler h) {
		this.handler = h;
	}

	/**
	 * Checks the size first, so it returns an empty string instead of blocking when nothing is
	 * queued.
	 */
	public String ReadResult() {
		if (strResults.size() > 0)
			try {
				return strResults.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		return "";
	}

	public static void DumpToFile(String filepath, short[] wavbuf) {

		try {
			// 转换为小端字节序列
			byte[] soundbuf = new byte[wavbuf.length * 2];
			for (int j = 0; j < wavbuf.length; j++) {
				soundbuf[j * 2] = (byte) (wavbuf[j] & 0x00ff);
				soundbuf[j * 2 + 1] = (byte) ((wavbuf[j] >> 8) & 0x00ff);
			}

			String filename = filepath + "/pcm_";
			// Writes to the first unused name from pcm_0.pcm to pcm_99.pcm; if all 100 exist,
			// nothing is written.
			for (int i = 0; i < 100; i++) {
				File pcmFile = new File(filename + i + ".pcm");
				if (pcmFile.exists())
					continue;
				FileOutputStream fsFileOutputStream = new FileOutputStream(
						pcmFile);
				try {
					fsFileOutputStream.write(soundbuf);
				} finally {
					fsFileOutputStream.close();
				}
				break;
			}

		} catch (Exception ex) {
			System.out.print(ex.getMessage());
		}
	}

	public void StartDecode(Handler h) {
		handler = h;
		// A call while already recording only swaps the handler; no new threads start.
		if (!isRecording) {
			isRecording = true;// 设置状态为正在录音
			recordSoundThread = new Thread(new Runnable() {
				public void run() {
					sound_buffersize = AudioRecord.getMinBufferSize(frequence,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					// bufferSize becomes the larger of 4096 and the platform minimum.
					if(bufferSize<sound_buffersize)
						bufferSize = sound_buffersize;
					AudioRecord record = new AudioRecord(
							MediaRecorder.AudioSource.MIC, frequence,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT, bufferSize);
					record.startRecording();
					sound_buffersize = sound_buffersize/2;
	            	
	            	package_len = 66150;
					// With bufferSize 4096: 66150 / 4096 = 16 remainder 614, so pack_count is 17.
					pack_count = package_len / bufferSize
							+ ((package_len % bufferSize == 0) ? 0 : 1);
					short[] buffer = new short[bufferSize];
					while (isRecording) {
						int bufferReadResult = record.read(buffer, 0,
								buffer.length);
						// A negative read is an error code, and that pass is skipped.
						if (bufferReadResult < 0)
							continue;
						short[] readedbuf = new short[bufferReadResult];
						System.arraycopy(buffer, 0, readedbuf, 0, bufferReadResult);
						// With pack_count 17, oldest chunks are dropped until at most 34 remain
						// before adding, which bounds memory when decoding falls behind.
						while(sounddatas.size() > pack_count*2)
						{
							sounddatas.remove(0);
						}
						sounddatas.add(readedbuf);
					}
					record.stop();
					record.release();
				}
			}, "AudioRecorder Thread");
			recordSoundThread.start();// 启动录音线程

			// 解码线程
			Thread decodeThread = new Thread(new Runnable() {
				public void run() {
					ArrayList<short[]> datas = new ArrayList<short[]>();
					while (isRecording) {
						try {
							// 如果没有数据，则等待50ms
							if (sounddatas.size() == 0) {
								Thread.sleep(50);
								continue;
							}

							short[] datapack = sounddatas.remove(0);
							datas.add(datapack);
							int len = getlen(datas);
							// Chunks keep accumulating until their total reaches package_len, so a
							// package can overshoot by part of a chunk.
							if (len < package_len)
								continue;

							// 生成解码要使用的缓存
							short[] decodingdata = new short[len];

							// 把缓存队列中的数据拼接成解码数据
							int curindex = 0;
							while (datas.size() > 0) {
								datapack = datas.remove(0);
								System.arraycopy(datapack, 0, decodingdata,
										curindex, datapack.length);
								curindex += datapack.length;
							}

							TimeElapse tElapse = new TimeElapse();
							// 开始解码
							tElapse.Start();
							int nResult = decoder.Decode16bit(decodingdata);
							double dbpower = decoder.CurrentPower();
							tElapse.Stop();
							Integer resultValue = nResult;
							DecimalFormat formatter = new DecimalFormat(
									"0.000000");
							String strInfo = resultValue.toString() + ":"
									+ formatter.format(dbpower) + "-"
									+ tElapse.ElapseTime();

							// 解码失败时，把末尾的数据拷贝出来，
							// 加入缓存队列，用于下一次解码
							if (nResult == 0 || nResult == -1) {
								// len is at least 66150, so the last 44100 samples always exist;
								// they become the first chunk of the next package.
								short[] predata = new short[pre_buffersize];
								System.arraycopy(decodingdata,
										decodingdata.length - pre_buffersize,
										predata, 0, pre_buffersize);
								datas.add(predata);

							}

							// 解码出有效数据
							if (nResult != 0 && nResult != -1) {
								Date dt = new Date();
								Calendar cal = Calendar.getInstance();
								cal.set(2013, 11, 25, 0, 0, 0);
								Date dtfrom = cal.getTime();
								// Valid results are dropped once the current time reaches the
								// fixed cutoff built above.
								if (!dt.before(dtfrom))
									continue;
								
								strResults.put(strInfo);
								Message msg1 = new Message();
								msg1.what = IGSounCodecHelper.FINDDATA_MSG;
								msg1.arg1 = resultValue;
								// arg1 carries only the decoded value; the text with power and
								// elapsed time stays in strResults.
								handler.sendMessage(msg1);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			});
			decodeThread.start();
		}
	}

	/**
	 * Total sample count over all chunks; an empty list gives 0.
	 */
	public static int getlen(ArrayList<short[]> ary) {
		int len = 0;
		for (int i = 0; i < ary.size(); i++) {
			len += ary.get(i).length;
		}
		return len;
	}

	/**
	 * Both threads leave their loops after the current pass; the recorder then stops and is released.
	 */
	public void Stop() {
		isRecording = false;
	}

}
