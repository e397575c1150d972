/*
 * Declares server lifecycle, UPnP start and stop, sending custom data to a connected control, and
 * listener setup.
 */
package cn.gardario.vui.server;

public interface IServerOperate {

	void setName(String name);

	void startServer();

	void stopServer();
	
	void startUpnpServer();

	void stopUpnpServer();
	
	void sendCustomDataToControl(String customData);

	boolean hasControlConnected();
	
	void setServerListener(Object serverListener);
	
	String getServerIpAddress();
}
