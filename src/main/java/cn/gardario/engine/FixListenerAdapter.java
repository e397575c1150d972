/*
 * Forwards the offline (fix) engine's listener events to the owning Recognizer, which turns them
 * into ResultCallback calls. onResult only stores the joined text in the Recognizer, and onEnd
 * then delivers it or reports the error.
 */
package cn.gardario.engine;

import cn.gardario.asr.fix.pro.USCRecognizerListener;
import cn.gardario.common.USCError;

import java.util.List;

class FixListenerAdapter
    implements USCRecognizerListener
{
    final Recognizer owner;

    FixListenerAdapter(Recognizer owner)
    {
        this.owner = owner;
    }

    public void onEnd(USCError error)
    {
        this.owner.onFixEnd(error);
    }

    public void onRecognizerStart()
    {
        this.owner.onRecordingStart();
    }

    public void onRecordingDataStart()
    {
    }

    public void onRecordingStop()
    {
        // Passes null audio, because Recognizer reads the offline engine's captured recording
        // itself through getOption(10).
        this.owner.onRecordingStop(null);
    }

    public void onResult(List results, float score)
    {
        this.owner.onFixResult(results, score);
    }

    public void onUpdateVolume(int volume)
    {
        this.owner.updateVolume(volume);
    }

    public void onVADTimeout()
    {
        this.owner.onVADTimeout();
    }
}
