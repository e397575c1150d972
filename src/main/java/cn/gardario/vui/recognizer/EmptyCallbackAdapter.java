package cn.gardario.vui.recognizer;

import cn.gardario.vui.callback.VuiMarker;

/**
 * Holds a reference to the talk object and implements no callbacks.
 */
class EmptyCallbackAdapter implements VuiMarker{
	
	final RecognizerTalk recognizerTalk;

	EmptyCallbackAdapter(RecognizerTalk talk)
	{
		super();
		recognizerTalk = talk;
	}

}
