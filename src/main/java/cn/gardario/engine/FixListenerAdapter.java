package cn.gardario.engine;

import cn.gardario.asr.fix.pro.USCRecognizerListener;
import cn.gardario.common.USCError;

import java.util.List;

/**
 * Forwards offline engine events. onEnd maps to onFixEnd, and the audio is read through option 10
 * rather than passed in.
 */
class FixListenerAdapter
    implements USCRecognizerListener
{
    final Recognizer owner;

    FixListenerAdapter(Recognizer paramRecognizer)
    {
        this.owner = paramRecognizer;
    }

    public void onEnd(USCError paramUSCError)
    {
        this.owner.onFixEnd(paramUSCError);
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
        this.owner.onRecordingStop(null);
    }

    public void onResult(List paramList, float paramFloat)
    {
        this.owner.onFixResult(paramList, paramFloat);
    }

    public void onUpdateVolume(int paramInt)
    {
        this.owner.updateVolume(paramInt);
    }

    public void onVADTimeout()
    {
        this.owner.onVADTimeout();
    }
}
