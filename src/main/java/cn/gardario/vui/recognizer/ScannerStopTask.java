/*
 * Runnable that stops the UPnP client and then the IP scanner, reading both fields when it runs;
 * ControlOperateImpl.stopScanner checks that both are non-null before starting it.
 */
package cn.gardario.vui.recognizer;

class ScannerStopTask implements Runnable {
	
	final ControlOperateImpl controlOperate;

	ScannerStopTask(ControlOperateImpl controlOperateImpl) {
		controlOperate = controlOperateImpl;
	}

	@Override
	public void run() {
		controlOperate.recognizerTalk.mUpnpClient.stop();
		controlOperate.recognizerTalk.mIPScanner.stop();
	}

}
