/*
 * Drains audio chunks from the queue shared with the capture thread, optionally saves them to a
 * .pcm file and feeds them to the wakeup engine. Engine results of the form "<command>,<score>"
 * that score above -8 go to the result listener, and every non-empty result is also written to a
 * .txt file. The loop ends when finishRecognition has been called and the queue is empty, when the
 * listener is cleared, on cancel, or on an exception, which is reported as -1006.
 */
package cn.gardario.vui.wakeup;

import android.content.Context;
import android.text.TextUtils;

import cn.gardario.common.FileTool;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.RecordingFiles;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class RecognitionThread extends Thread {
	private WakeupFlags flags = new WakeupFlags();
	private WakeUpEngine engine = null;
	private boolean cancelled = false;
	private BlockingQueue audioQueue = null;
	private FileOutputStream fosPcm = null;
	private FileOutputStream fosTxt = null;
	private RecognitionListener resultListener = null;
	private String saveName = "";
	private String savePath = "";
	private volatile boolean stopping = false;
	boolean disableSave = false;

	public RecognitionThread(Context context, WakeUpEngine engine, BlockingQueue audioQueue) {
		super();
		this.engine = engine;
		this.audioQueue = audioQueue;
		// ready is static, so this sets the one class-wide flag.
		flags.ready = true;
		// A null or empty recording directory turns off both .pcm and .txt saving for this thread.
		disableSave = TextUtils.isEmpty(RecordingFiles.recordingDirectory);
		if (!disableSave) {
			saveName = RecordingFiles.currentHourString();
		}
	}

	/** Lets the thread finish once the audio queue has been drained. */
	public void finishRecognition() {
		this.stopping = true;
	}

	/**
	 * Appends a '#' after each wakeup word, e.g. [a, b] gives "a#b#". It returns true only when
	 * engine.start returns 0; otherwise -1005 goes to the listener.
	 */
	private boolean initEngine() {
		boolean needBreak = true;
		String commKeyword = "";
		if (RecordingFiles.wakeupList != null && RecordingFiles.wakeupList.size() > 0) {
			for (int i = 0; i < RecordingFiles.wakeupList.size(); i++) {
				commKeyword += RecordingFiles.wakeupList.get(i) + "#";
			}
		}
		int mstart = engine.start("", commKeyword, "");
		LogUtil.d("RecognitionThread", "Wakeup Command:" + commKeyword);
		if (mstart != 0) {
			LogUtil.d("RecognitionThread", "recogniton -> start error=" + mstart);
			if (resultListener != null) {
				resultListener.onError(-1005);
			}
		}else{
			LogUtil.d("RecognitionThread", "init RECOGNIZER_OK");
			needBreak = false;
		}
		return !needBreak;
	}

	public void setResultListener(RecognitionListener listener) {
		this.resultListener = listener;
	}

	public void clearListener() {
		this.resultListener = null;
	}

	public void cancel() {
		cancelled = true;
	}

	public void stopEngine() {
		if (engine != null) {
			int mstop = engine.stop();
			LogUtil.d("RecognitionThread", "mstop = " + mstop);
			engine.release();
		}
	}

	public boolean isListenerCleared() {
		return resultListener == null;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void run() {
		// The streams are opened before the engine starts, so the finally block closes them on
		// every exit, including a failed start.
		if (!disableSave) {
			fosPcm = RecordingFiles.openRecordingStream(saveName, ".pcm", true);
			fosTxt = RecordingFiles.openRecordingStream(saveName, ".txt", true);
			savePath = RecordingFiles.currentDateTime();
		}
		
		try {
			if(!initEngine()) {
				return;
			}
			
			while (true) {
				// The 200 ms timeout lets the loop re-check the stop, clear and cancel flags while
				// no audio arrives.
				byte[] bytesInput = (byte[]) audioQueue.poll(200, TimeUnit.MILLISECONDS);
				if (bytesInput != null) {
					if (!disableSave) {
						fosPcm.write(bytesInput, 0, bytesInput.length);
					}
					if (RecordingFiles.recordingEnabled && engine != null) {
						int feed_wake = engine.feedAudio(bytesInput, bytesInput.length);
						if (feed_wake >= 0) {
							String commResult = engine.getResult();
							if (!TextUtils.isEmpty(commResult)) {
								LogUtil.e("RecognitionThread","commResult = " + commResult);
								if (!disableSave && FileTool.isSDCardExists()) {
									try {
										RecordingFiles.currentDateTime();
										String succStr = "--->succ" +" "+"WakeUpSuccCommand="+commResult+"\n";
										fosTxt.write(succStr.getBytes("UTF-8"));
									} catch (Exception e) {
									}
								}
								// result format: "<command>,<score>"
								String[] values = commResult.split(",");
								// E.g. "hi,-5.2" delivers "hi", while "hi,-9" or a command
								// containing a comma is dropped; a non-numeric score throws and
								// ends the thread with -1006.
								if (values != null && values.length == 2 && !TextUtils.isEmpty(values[1]) && (Float.parseFloat(values[1]) > -8)) {
									// Read once into a local, so a clearListener from another
									// thread between the check and the call can't cause a null
									// dereference.
									RecognitionListener listener = resultListener;
									if (listener != null) {
										listener.onResult(values[0]);
									}
								}
							}
						}
					}
				}
				// Waiting for an empty queue means chunks queued before capture stopped are still
				// recognized; the engine is stopped here but not released.
				if (stopping && audioQueue.size() == 0) {
					LogUtil.d("RecognitionThread", "recogniton -> break");
					if (fosPcm != null) {
						LogUtil.d("RecognitionThread", "fosPcm close");
						fosPcm.close();
					}
					if (fosTxt != null) {
						LogUtil.d("RecognitionThread", "fosTxt close");
						fosTxt.close();
					}
					if (engine != null) {
						engine.stop();
					}
					break;
				}
				// A cleared listener ends the loop without stopping the engine, which
				// startRecognition hands to the next thread.
				if (this.isListenerCleared()) {
					break;
				}
				if (this.isCancelled()) {
					this.stopEngine();
					break;
				}
			}
		} catch (Exception e) {
			LogUtil.e("RecognitionThread", e.getMessage());
			LogUtil.e("RecognitionThread", "recogniton -> exception");
			RecognitionListener listener = resultListener;
			if (listener != null) {
				listener.onError(-1006);
			}
		} finally {
			try {
				if (fosPcm != null) {
					fosPcm.close();
				}
				if (fosTxt != null) {
					fosTxt.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
