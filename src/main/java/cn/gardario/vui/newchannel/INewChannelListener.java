/*
 * Receives outgoing channel data as a string, for the caller to carry.
 */
package cn.gardario.vui.newchannel;

public interface INewChannelListener {

	void onSetChannelData(String data);
}
