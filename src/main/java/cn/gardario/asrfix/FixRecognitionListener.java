/*
 * Callback contract for a recognition session, adding recording, result, error, cancel, progress
 * and end events to AudioListener.
 */
package cn.gardario.asrfix;

import cn.gardario.asr.AudioListener;

public interface FixRecognitionListener extends AudioListener {
    public void onRecordingStop();

    public void onError(int error);

    public void onResult(String result, boolean isLast);

    public void onCancel();

    public void onProgress(int progress);

    public void onRecordingStart();

    public void onRecognitionEnd();
}
