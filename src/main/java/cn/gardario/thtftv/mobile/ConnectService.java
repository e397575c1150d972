/*
 * A bound service that owns one RecognizerTalk and the control operate taken from it. Activities
 * call the do* methods, and talk and control callbacks come back as broadcasts whose action is
 * ACTION plus a suffix. mConnectStatus tracks the link: doConnect sets connecting, onConnectResult
 * sets connected or disconnected, and doDisConnect and onDisconnect set disconnected. Everything
 * is created in onCreate and released in onDestroy.
 */
package cn.gardario.thtftv.mobile;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.gardario.common.util.ErrorUtil;
import cn.gardario.vui.control.IControlListener;
import cn.gardario.vui.control.IControlOperate;
import cn.gardario.vui.recognizer.IRecognizerTalkListener;
import cn.gardario.vui.recognizer.RecognizerTalk;
import cn.gardario.vui.util.ControlKey;

/**
 * Holds the phone side of the TV link (a RecognizerTalk in the control role, as the app's settings
 * select) and reports its events to MainActivity as cn.gardario.voicetv.* broadcasts.
 */
public class ConnectService extends Service implements IControlListener, IRecognizerTalkListener
{
	/**
	 * Prefix of every broadcast action; for example, ACTION + "talk.result" gives
	 * "cn.gardario.voicetv.talk.result".
	 */
	public static final String ACTION = "cn.gardario.voicetv.";
	public static final int STATUS_DISCONNECTED = 0;
	public static final int STATUS_CONNECTED = 1;
	public static final int STATUS_CONNECTING = 2;

	private final IBinder mBinder = new LocalBinder();
	private RecognizerTalk mTalk;
	private IControlOperate mControl;
	private int mConnectStatus = STATUS_DISCONNECTED;

	public class LocalBinder extends Binder
	{
		/**
		 * Returns this service object itself, so a client bound in the same process calls its
		 * methods directly.
		 */
		public ConnectService getLocalService()
		{
			return ConnectService.this;
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		mTalk = new RecognizerTalk(this);
		mTalk.setListener(this);
		// The control operate comes from the talk, so both share one link, and both listeners
		// point at this service.
		mControl = (IControlOperate) mTalk.getControlOperate();
		mControl.setControlListener(this);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	@Override
	public void onDestroy()
	{
		// Stops scanning and disconnects before the talk that owns the control is released.
		mControl.stopScanner();
		mControl.disconnect();
		mTalk.release();
		super.onDestroy();
	}

	public int getConnectStatus()
	{
		return mConnectStatus;
	}

	public void doStartScanner()
	{
		mControl.startScanner();
		// The start broadcast goes out right after the scan is requested, not when a device is
		// found.
		send(new Intent(ACTION + "start.scanner"));
	}

	public void doStopScanner()
	{
		mControl.stopScanner();
	}

	public void doConnect(String ip)
	{
		// The state turns to connecting at once; only onConnectResult or onDisconnect changes it
		// later.
		mConnectStatus = STATUS_CONNECTING;
		mControl.connect(ip);
	}

	public void doDisConnect()
	{
		mControl.disconnect();
		// Set here directly, without waiting for onDisconnect.
		mConnectStatus = STATUS_DISCONNECTED;
	}

	public void doControl(ControlKey key)
	{
		mControl.doControl(key);
	}

	public void doLaunch()
	{
		mControl.startMachine();
	}

	public void doTalkStart()
	{
		mTalk.start();
	}

	public void doTalkStop()
	{
		mTalk.stop();
	}

	public void doTalkCancel()
	{
		mTalk.cancel();
	}

	private void send(Intent intent)
	{
		sendBroadcast(intent);
	}

	private void send(String action)
	{
		send(new Intent(ACTION + action));
	}

	@Override
	public void onConnectResult(int result)
	{
		// A result of 0 means connected and any other value counts as disconnected; the raw result
		// also goes along as the "result" extra.
		mConnectStatus = result == 0 ? STATUS_CONNECTED : STATUS_DISCONNECTED;
		send(new Intent(ACTION + "connectresult").putExtra("result", result));
	}

	@Override
	public void onDisconnect()
	{
		mConnectStatus = STATUS_DISCONNECTED;
		send("disconnect");
	}

	@Override
	public void onScannerResult(String ip, String name)
	{
		// Each found host is broadcast separately, with its address and name as extras.
		send(new Intent(ACTION + "scanner.result").putExtra("scanner_host", ip).putExtra("device_name", name));
	}

	@Override
	public void onReceivedCustomDataFromServer(String data)
	{
		// The broadcast carries no extras.
		send("receiver.msg");
	}

	@Override
	public void onTalkStart()
	{
		send("talk.start");
	}

	@Override
	public void onTalkStop()
	{
		send("talk.stop");
	}

	@Override
	public void onTalkCancel()
	{
		send("talk.cancel");
	}

	@Override
	public void onTalkError(ErrorUtil error)
	{
		// An error sends two broadcasts: first one with the error code, then a session exception
		// notice.
		send(new Intent(ACTION + "talk.error").putExtra("error", error.code));
		send("MSG_SESSION_EXCEPTION");
	}

	@Override
	public void onTalkResult(String text)
	{
		send(new Intent(ACTION + "talk.result").putExtra("talk_result", text));
	}

	@Override
	public void onVolumeUpdate(int volume)
	{
		send(new Intent(ACTION + "volume.update").putExtra("volume", volume));
	}

	/**
	 * The remaining callbacks are required by the two interfaces but broadcast nothing.
	 */
	@Override
	public void onTalkRecordingStart()
	{
	}

	@Override
	public void onTalkProtocal(String result)
	{
	}

	@Override
	public void onUserDataCompile()
	{
	}

	@Override
	public void onUserDataCompileDone()
	{
	}

	@Override
	public void onStartMachine()
	{
	}

	@Override
	public void onStopMachine()
	{
	}

	@Override
	public void onControlDone(ControlKey key)
	{
	}

	@Override
	public void onVolumeDone(String value, String arg)
	{
	}

	@Override
	public void onChannelDone(String value, String arg)
	{
	}

	@Override
	public void onTestEnd()
	{
	}

	@Override
	public void onCheckResult(String ip, boolean flag)
	{
	}
}
