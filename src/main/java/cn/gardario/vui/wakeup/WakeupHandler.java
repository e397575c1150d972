/*
 * Hands each message to a MessageListener on the thread whose Looper the handler is bound to;
 * without a listener, messages are dropped.
 */
package cn.gardario.vui.wakeup;

import android.os.Handler;
import android.os.Message;

public class WakeupHandler extends Handler {
	private MessageListener listener;
	
	public WakeupHandler(MessageListener listener) {
		this.listener = listener;
	}
	
	public void handleMessage(Message msg) {
		if(listener != null) {
			listener.dispatch(msg);
		}
	}
}
