/*
 * Callback through which one Android Message is handed to a receiver.
 */
package cn.gardario.vui.wakeup;

import android.os.Message;

public interface MessageListener {
	public void dispatch(Message msg);
}
