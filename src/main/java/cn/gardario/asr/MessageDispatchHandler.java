/*
 * Routes messages posted by MessageHandlerBase to the matching abstract callback, on the thread of
 * the Looper this Handler was bound to at construction. Each id expects a fixed type in msg.obj:
 * Boolean for MSG_FLAG, RecognizerResult for MSG_REQUEST, Integer for volume, engine mode and
 * status.
 */
package cn.gardario.asr;

import android.os.Handler;
import android.os.Message;

import static cn.gardario.asr.MessageHandlerBase.*;

class MessageDispatchHandler extends Handler
{
	final MessageHandlerBase owner;

	MessageDispatchHandler(MessageHandlerBase owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case MSG_FLAG:
			// A payload of another type, or a null one, throws inside handleMessage.
			owner.onFlagChanged(((Boolean)msg.obj).booleanValue());
			break;
		case MSG_TIMEOUT:
			owner.onTimeout();
			break;
		case MSG_STOP:
			owner.onStop();
			break;
		case MSG_REQUEST:
			owner.onRequest((RecognizerResult)msg.obj);
			break;
		case MSG_FINISH:
			owner.onFinish();
			break;
		case MSG_VOLUME:
			owner.onVolume(((Integer)msg.obj).intValue());
			break;
		case MSG_END:
			owner.onEnd();
			break;
		case MSG_START:
			owner.onStarted();
			break;
		case MSG_PREPARE:
			owner.onPrepare();
			break;
		case MSG_SIGNAL:
			owner.onSignal();
			break;
		case MSG_ENGINE_MODE:
			owner.onEngineMode(((Integer)msg.obj).intValue());
			break;
		case MSG_STATUS:
			owner.onStatus(((Integer)msg.obj).intValue());
			// falls through to the generic handler
		default:
			owner.handleOtherMessage(msg);
		}
	}
}
