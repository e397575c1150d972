package cn.gardario.asr.fix.pro;

import cn.gardario.asr.BasicRecognizerListener;
import cn.gardario.common.USCError;

import java.util.List;

/**
 * Callbacks of the local engine; onResult gives the alternatives and their score, onEnd a null
 * error on success.
 */
public interface USCRecognizerListener extends BasicRecognizerListener {
	public void onEnd(USCError error);

	public void onRecordingStop();

	public void onResult(List results, float score);
}
