/*
 * Forwards the online-only engine's listener events to Recognizer. Its end and results go to the
 * net handlers, so the online result path in onNetEnd applies. Unlike the other adapters, it
 * passes recorded audio to onRecordingStop, which writes it to a file when a recording folder is
 * set.
 */
package cn.gardario.engine;

import cn.gardario.common.USCError;
import cn.gardario.pro.USCRecognizerListener;

import java.util.List;

class UscListenerAdapter
    implements USCRecognizerListener
{
    final Recognizer owner;

    UscListenerAdapter(Recognizer owner)
    {
        this.owner = owner;
    }

    public void onEnd(USCError error)
    {
        this.owner.onNetEnd(error);
    }

    public void onRecognizerStart()
    {
        this.owner.onRecordingStart();
    }

    public void onRecordingStop(List audio)
    {
        this.owner.onRecordingStop(audio);
    }

    public void onResult(String result, boolean last)
    {
        this.owner.onNetResult(result, last);
    }

    public void onSpeechStart()
    {
    }

    public void onUpdateVolume(int volume)
    {
        this.owner.updateVolume(volume);
    }

    public void onUploadUserData(USCError error)
    {
        this.owner.onUploadUserData(error);
    }

    public void onVADTimeout()
    {
        this.owner.onVADTimeout();
    }
}
