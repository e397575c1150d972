/*
 * Operations a remote-control client offers: naming itself, checking one IP or a list, scanning,
 * connecting and disconnecting, starting and stopping the machine, and sending control keys,
 * volume, channel or custom data to the server.
 */
package cn.gardario.vui.control;

import cn.gardario.vui.util.ControlKey;

import java.util.ArrayList;

public interface IControlOperate {

    public void setName(String name);

    public void startCheckIp(String ip);

    public void stopCheckIp();

    public void startCheckIps(ArrayList ips);

    public void stopCheckIps();

    public void setControlListener(Object controlListener);

    public void startMachine();

    public void stopMachine();

    public void doControl(ControlKey key);

    public void doVolume(String value, String arg);

    public void doChannel(String value, String arg);

    public void disconnect();

    public void sendCustomDataToServer(String data);

    public void connect(String ip);

    public void startScanner();

    public void stopScanner();
}
