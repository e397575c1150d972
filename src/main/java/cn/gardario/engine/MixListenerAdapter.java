package cn.gardario.engine;

import cn.gardario.asr.mix.pro.USCRecognizerListener;
import cn.gardario.common.USCError;

import java.util.List;

/**
 * Forwards mix engine events to Recognizer. This engine's recording stop gives no audio list,
 * because Recognizer reads its audio through option 10.
 */
class MixListenerAdapter
    implements USCRecognizerListener
{
    final Recognizer owner;

    MixListenerAdapter(Recognizer paramRecognizer)
    {
        this.owner = paramRecognizer;
    }

    public void onFixEnd(USCError paramUSCError)
    {
        this.owner.onFixEnd(paramUSCError);
    }

    public void onFixResult(List paramList, float paramFloat)
    {
        this.owner.onFixResult(paramList, paramFloat);
    }

    public void onNetEnd(USCError paramUSCError)
    {
        this.owner.onNetEnd(paramUSCError);
    }

    public void onNetResult(String paramString, boolean paramBoolean)
    {
        this.owner.onNetResult(paramString, paramBoolean);
    }

    public void onRecognizerStart()
    {
        this.owner.onRecordingStart();
    }

    /**
     * Left empty on purpose; Recognizer has no handler for this event.
     */
    public void onRecordingDataStart()
    {
    }

    public void onRecordingStop()
    {
        this.owner.onRecordingStop(null);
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
