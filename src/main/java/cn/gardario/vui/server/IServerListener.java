package cn.gardario.vui.server;

import cn.gardario.vui.util.ControlKey;

/**
 * Server-side callbacks: start errors, control connections, and the commands and custom data the
 * control side sends.
 */
public interface IServerListener {
	public void onError(int code, String message);

	public void onConnectClient(String client);

	public void onDisconnectClient(String client);

	public void onStartMachine();

	public void onStopMachine();

	public void onControlDone(ControlKey key);

	/**
	 * Value and argument come as raw strings; parsing them is left to the listener.
	 */
	public void onVolumeDone(String value, String arg);

	public void onChannelDone(String value, String arg);

	public void onReceivedCustomDataFromControl(String data);
}
