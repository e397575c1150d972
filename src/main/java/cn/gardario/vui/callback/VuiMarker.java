package cn.gardario.vui.callback;

/**
 * Update operations: check for an update, download it and install it; events go to the VuiCallback
 * set as listener.
 */
public interface VuiMarker {

	void setUpdateListener(Object listener);

	void update();

	void download();

	void install();
}
