/*
 * Base for components that turn asynchronous recognizer events into callbacks. Subclasses post an
 * id, optionally with data, and the embedded MessageDispatchHandler later calls the matching
 * abstract method on the Handler's thread. Because the handler is created in a field initializer,
 * the subclass must be constructed on a thread that has a Looper.
 */
package cn.gardario.asr;

import android.os.Handler;
import android.os.Message;

public abstract class MessageHandlerBase {
	/**
	 * MessageDispatchHandler.handleMessage dispatches on these ids.
	 */
	protected static final int MSG_FLAG = 1;
	protected static final int MSG_TIMEOUT = 2;
	protected static final int MSG_STOP = 3;
	protected static final int MSG_REQUEST = 11;
	protected static final int MSG_FINISH = 12;
	protected static final int MSG_VOLUME = 13;
	protected static final int MSG_END = 14;
	protected static final int MSG_START = 15;
	protected static final int MSG_SIGNAL = 21;
	protected static final int MSG_ENGINE_MODE = 22;
	protected static final int MSG_PREPARE = 23;
	protected static final int MSG_STATUS = 24;

	/**
	 * One handler per instance, so this object's messages are queued in the order they are posted.
	 */
	private Handler handler = new MessageDispatchHandler(this);

	protected void postMessage(int id) {
		if (handler != null)
			handler.sendEmptyMessage(id);
	}

	protected void postMessageWithData(int id, Object data) {
		// obtainMessage puts data in msg.obj, where the dispatcher casts it according to the id.
		if (handler != null)
			handler.obtainMessage(id, data).sendToTarget();
	}

	protected abstract void onFlagChanged(boolean flag);

	protected abstract void onTimeout();

	protected abstract void onStop();

	protected abstract void onRequest(RecognizerResult result);

	protected abstract void onFinish();

	protected abstract void onVolume(int volume);

	protected abstract void onEnd();

	protected abstract void onStarted();

	protected abstract void onPrepare();

	protected abstract void onSignal();

	protected abstract void onEngineMode(int mode);
	
	protected abstract void onStatus(int status);

	/**
	 * Receives ids that have no dedicated callback, and also MSG_STATUS after onStatus has run.
	 */
	protected abstract void handleOtherMessage(Message message);
}
