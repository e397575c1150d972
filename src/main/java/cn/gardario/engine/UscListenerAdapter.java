package cn.gardario.engine;

import cn.gardario.common.USCError;
import cn.gardario.pro.USCRecognizerListener;

import java.util.List;

/**
 * Forwards online engine events. onEnd maps to onNetEnd, and the recorded audio comes straight
 * from the engine.
 */
class UscListenerAdapter
    implements USCRecognizerListener
{
    final Recognizer owner;

    UscListenerAdapter(Recognizer paramRecognizer)
    {
        this.owner = paramRecognizer;
    }

    public void onEnd(USCError paramUSCError)
    {
        this.owner.onNetEnd(paramUSCError);
    }

    public void onRecognizerStart()
    {
        this.owner.onRecordingStart();
    }

    public void onRecordingStop(List paramList)
    {
        this.owner.onRecordingStop(paramList);
    }

    public void onResult(String paramString, boolean paramBoolean)
    {
        this.owner.onNetResult(paramString, paramBoolean);
    }

    /**
     * Speech start is ignored; recording start is reported through onRecognizerStart.
     */
    public void onSpeechStart()
    {
    }

    public void onUpdateVolume(int paramInt)
    {
        this.owner.updateVolume(paramInt);
    }

    public void onUploadUserData(USCError paramUSCError)
    {
        this.owner.onUploadUserData(paramUSCError);
    }

    public void onVADTimeout()
    {
        this.owner.onVADTimeout();
    }
}
