package cn.gardario.vui.newchannel;

/**
 * Lets the caller carry the traffic: received data and connection states come in here, outgoing
 * data leaves through INewChannelListener.
 */
public interface INewChannelOperate {

	void parseReceiveData(String data);

	void stateChanged(int state);

	/**
	 * Typed as Object, so a wrong listener type is not caught at compile time.
	 */
	void setListener(Object listener);
}
