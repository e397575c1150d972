/*
 * Records microphone audio on its own thread for a consumer that reads the queue passed to the
 * constructor. run opens the recorder through startCapture. It then reads into one reusable buffer
 * and enqueues a copy of each non-empty read until requestStop sets the volatile flag or
 * detachListener clears the listener. Finally it stops and releases the recorder in finally. Each
 * callback first copies the listener field to a local, so a concurrent detach cannot null it
 * between the check and the call.
 */
package cn.gardario.vui.wakeup;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cn.gardario.common.util.LogUtil;

import java.util.concurrent.BlockingQueue;

/**
 * Captures 16 kHz mono 16-bit PCM from the voice recognition source on its own thread and puts
 * chunks of up to 1200 bytes on the shared queue until stopped or the listener is detached.
 */
public class RecordingThread extends Thread {

	private volatile boolean stopRequested = false; // 请求停止
	private static int sampleRate = 16000; // 采样率
	private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT; // 参数配置
	/**
	 * 4800 * 4 = 19200 bytes is 0.6 s at 16 kHz 16-bit mono (32000 bytes per second); the static
	 * block raises it to the platform minimum if that is larger.
	 */
	private static int bufferSize = 4800 * 4; // 参数配置
	private RecordingListener listener = null;
	private AudioRecord audioRecord = null;
	private BlockingQueue audioQueue = null;
	static {
		int minBufSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		if (bufferSize < minBufSize)
			bufferSize = minBufSize;
	}

	public RecordingThread(BlockingQueue queue) {
		audioQueue = queue;
	}

	/**
	 * On a failed initialization this reports an error and returns false, but the recorder stays
	 * in the field so run's finally still releases it.
	 */
	private boolean startCapture() {
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate, channelConfig,
				audioFormat, bufferSize);
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			RecordingListener l = listener;
			if (l != null) {
				l.onRecordingError();
			}

			return false;
		} else {
			audioRecord.startRecording();
			RecordingListener l = listener;
			if (l != null) {
				LogUtil.d("RecordingThread","startRecording");
				l.onRecordingStart();
			}

			return true;
		}
	}

	public void requestStop() {
		LogUtil.d("RecordingThread","recording is asked to stop");
		stopRequested = true;
	}

	public void setListener(RecordingListener listener) {
		this.listener = listener;
	}

	/**
	 * Clearing the listener also ends the read loop and suppresses later callbacks,
	 * onRecordingStop included.
	 */
	public void detachListener() {
		requestStop();
		listener = null;
	}

	@Override
	public void run() {
		LogUtil.d("RecordingThread","RecordingThread -> run");
		boolean failed = false;
		try {
			if (startCapture()) {
				LogUtil.d("RecordingThread","RecordingThread -> start");
				// 1200 bytes is 600 samples, about 37.5 ms of audio per read.
				byte[] audioBuffer = new byte[1200];
				byte[] queueBufer;
				while (!stopRequested) {
					if (null == listener) {
						break;
					}

					int bytesRead = audioRecord.read(audioBuffer, 0,
							audioBuffer.length);
					if (bytesRead > 0) {
						// Each chunk gets a fresh array because audioBuffer is overwritten by the
						// next read. Only the bytes read are copied.
						queueBufer = new byte[bytesRead];
						System.arraycopy(audioBuffer, 0, queueBufer, 0,
								bytesRead);
						synchronized (queueBufer) {
							audioQueue.add(queueBufer);
						}
					}
				}
				LogUtil.d("RecordingThread","recording stopped");
			}
		} catch (Exception e) {
			failed = true;
		} finally {
			// stop is only called on an initialized recorder, while release runs whenever one was
			// created.
			if (null != audioRecord && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				audioRecord.stop();
			}
			if (null != audioRecord) {
				audioRecord.release();
				audioRecord = null;
				RecordingListener l = listener;
				if (l != null) {
					l.onRecordingStop();
				}
			}
		}

		// This runs after the finally block, so a listener sees onRecordingStop before
		// onRecordingError.
		if (failed) {
			RecordingListener l = listener;
			if (l != null) {
				l.onRecordingError();
			}
		}
	}

}
