/*
 * Thread that runs the wake-up engine's initEngine off the caller's thread; it works only after
 * start() is called.
 */
package cn.gardario.vui.recognizer;

class WakeupInitThread extends Thread {
	
	final RecognizerTalk recognizerTalk;

	WakeupInitThread(RecognizerTalk talk)
	{
		super();
		recognizerTalk = talk;
	}

	@Override
	public void run() {
		// With no Runnable target, Thread.run does nothing, so this call has no effect.
		super.run();
		recognizerTalk.mWakeUpRecognizer.initEngine();
	}

}
