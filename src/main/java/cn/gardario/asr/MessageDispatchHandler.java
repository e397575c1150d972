package cn.gardario.asr;

import android.os.Handler;
import android.os.Message;

class MessageDispatchHandler extends Handler
{
	final MessageHandlerBase owner;

	/**
	 * The no-arg Handler constructor binds to the calling thread's Looper, so the owner must be
	 * built on a thread that has one.
	 */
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
		// Each case casts msg.obj to the type its id expects; a wrong payload type throws
		// ClassCastException here.
		case 1:
			owner.onFlagChanged(((Boolean)msg.obj).booleanValue());
			break;
		case 2:
			owner.onTimeout();
			break;
		case 3:
			owner.onStop();
			break;
		case 11:
			owner.onRequest((RecognizerResult)msg.obj);
			break;
		case 12:
			owner.onFinish();
			break;
		case 13:
			owner.onVolume(((Integer)msg.obj).intValue());
			break;
		case 14:
			owner.onEnd();
			break;
		case 15:
			owner.onStarted();
			break;
		case 23:
			owner.onPrepare();
			break;
		case 21:
			owner.onSignal();
			break;
		case 22:
			owner.onEngineMode(((Integer)msg.obj).intValue());
			break;
		// MSG_STATUS alone also reaches handleOtherMessage.
		case 24:
			owner.onStatus(((Integer)msg.obj).intValue());
			// falls through to the generic handler
		default:
			owner.handleOtherMessage(msg);
		}
	}
}
