/*
 * Drives wakeup detection: initEngine copies the models and creates the engine, and
 * startRecognition launches a RecordingThread that fills a shared audio queue and a
 * RecognitionThread that drains it. Thread events come back through three relay objects that post
 * handler messages, which WakeupMessageDispatcher turns into WakeupCallback calls on the thread
 * that built this object. Call setCallback before initEngine to see onWakeupStart, and call
 * setAppId and setCommandWords before startRecognition, because the new thread reads their values
 * when it is built and started.
 */
package cn.gardario.vui.wakeup;

import android.content.Context;
import android.text.TextUtils;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.PrivatePreference;
import cn.gardario.preference.RecordingFiles;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class WakeupRecognizer {
	/**
	 * One queue is reused by every thread pair and is never cleared here.
	 */
	private BlockingQueue audioQueue = new LinkedBlockingQueue();
	RecognitionThread recognitionThread = null;
	RecordingThread captureThread = null;
	WakeupCallback callback = null;
	private WakeUpEngine engine = null;
	private Context context = null;
	private FileOutputStream stream = null;
	private WakeupHandler handler;
	
	boolean running = false;
	/**
	 * Field initializers run before the constructor body, so handler stays null until the
	 * constructor's last line; the post methods check for that.
	 */
	private MessageListener messageListener = new WakeupMessageDispatcher(this);
	private RecordingListener recordingListener = new RecordingEventRelay(this);
	private RecognitionListener resultListener = new RecognitionResultRelay(this);
	
	public WakeupRecognizer(Context ctx) {
		this.context = ctx;
		PrivatePreference.init(this.context);
		RecordingFiles.init(this.context);
		// Handler's no-argument constructor binds to this thread's Looper, so construction needs a
		// Looper thread, and dispatching happens there.
		handler = new WakeupHandler(messageListener);
	}
	
	void postEmptyMessage(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}
	
	final void postMessage(int what, Object obj) {
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}
	
	/**
	 * The models have to be copied before init can read them from workDir. If the copy fails,
	 * -1004 is reported and engine stays unset.
	 */
	public void initEngine() {
		String workDir = RecordingFiles.wakeupDirectory;
		boolean initRet = WakeupModelData.getInstance().initModels(context);
		if(initRet) {
			engine = new WakeUpEngine();
			int result = engine.init(workDir, (short)0);
			// Only -1 counts as failure; any other return enables audio feeding in
			// RecognitionThread.
			if(result == -1) {
				if(callback != null) {
					callback.onError(WakeupErrors.createError(-1004));//初始化模型失败
				}
				engine.release();
			}else{
				RecordingFiles.recordingEnabled = true;
				if(callback != null) {
					callback.onWakeupStart();
				}
			}
		} else if(callback != null) {
			callback.onError(WakeupErrors.createError(-1004));//初始化模型失败
		}
	}

	public void setCallback(WakeupCallback callback) {
		this.callback = callback;
	}
	
	public void setAppId(String appid){
		if (!TextUtils.isEmpty(appid)) {
			RecordingFiles.recordingDirectory = appid;
		}
	}
	
	public void setCommandWords(List words) {
		if(words != null && words.size()>0) {
			RecordingFiles.setWakeupList(words);
		}
	}
	
	/**
	 * running only turns true once recording has actually started, so two quick calls can each
	 * start a pair of threads. Old threads are detached so that they stop delivering events.
	 * Without an engine (init not done or failed) it reports -1004 and starts nothing.
	 */
	public void startRecognition() {
		LogUtil.d("WakeUpRecognizer", "Recognizer-->start");
		if (engine == null) {
			if(callback != null) {
				callback.onError(WakeupErrors.createError(-1004));
			}
		} else if (!running) {
			if (recognitionThread != null) {
				recognitionThread.clearListener();
			}
			if (captureThread != null) {
				captureThread.detachListener();
			}
			
			recognitionThread = new RecognitionThread(context, engine, this.audioQueue);
			recognitionThread.setResultListener(resultListener);
			recognitionThread.start();
			captureThread = new RecordingThread(this.audioQueue);
			captureThread.setListener(recordingListener);
			captureThread.start();
		}
	}

	/**
	 * Does nothing until recording has actually started; after that, capture is asked to stop, and
	 * recognition ends once the queue drains.
	 */
	public void stopRecognition() {
		LogUtil.d("WakeUpRecognizer", "stop");
		if (running) {
			if (captureThread != null) {
				captureThread.requestStop();
			}
			if (recognitionThread != null) {
				recognitionThread.finishRecognition();
			}
		}
	}

	/**
	 * The recognition thread checks cancel once per loop pass, so it stops and releases the engine
	 * after its current poll of at most 200 ms.
	 */
	public void release() {
		LogUtil.d("WakeUpRecognizer", "release");
		if (recognitionThread != null) {
			recognitionThread.cancel();
		}
	}
}
