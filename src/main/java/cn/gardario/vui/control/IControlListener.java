/*
 * Callbacks a remote-control client reports through: machine start and stop, finished control,
 * volume and channel commands, custom server data, disconnects, connection results, IP checks and
 * scanner results.
 */
package cn.gardario.vui.control;

import cn.gardario.vui.util.ControlKey;

public interface IControlListener {
    public void onStartMachine();

    public void onStopMachine();

    public void onControlDone(ControlKey key);

    public void onVolumeDone(String value, String arg);

    public void onChannelDone(String value, String arg);

    public void onReceivedCustomDataFromServer(String data);

    public void onDisconnect();

    public void onConnectResult(int result);

    public void onTestEnd();

    public void onCheckResult(String ip, boolean flag);

    public void onScannerResult(String identifyName, String server);

}
