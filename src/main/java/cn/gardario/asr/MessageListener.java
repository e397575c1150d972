/*
 * Receives the Android messages that a recognizer posts to its handler.
 */
package cn.gardario.asr;

import android.os.Message;

public abstract interface MessageListener
{
	public abstract void onMessage(Message msg);
}
