/*
 * Routes the mixed engine's listener events into Recognizer. Offline results and the offline end
 * go to the fix handlers, and online partial results and the online end go to the net handlers.
 * Recording start and stop, volume, VAD timeout and user-data upload status are forwarded as well.
 * The offline result is only stored until onFixEnd delivers it.
 */
package cn.gardario.engine;

import cn.gardario.asr.mix.pro.USCRecognizerListener;
import cn.gardario.common.USCError;

import java.util.List;

class MixListenerAdapter
    implements USCRecognizerListener
{
    final Recognizer owner;

    MixListenerAdapter(Recognizer owner)
    {
        this.owner = owner;
    }

    public void onFixEnd(USCError error)
    {
        this.owner.onFixEnd(error);
    }

    public void onFixResult(List results, float score)
    {
        this.owner.onFixResult(results, score);
    }

    public void onNetEnd(USCError error)
    {
        this.owner.onNetEnd(error);
    }

    public void onNetResult(String result, boolean last)
    {
        this.owner.onNetResult(result, last);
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
        // Null audio is passed here: the mixed engine's recording is fetched through getOption(10)
        // instead.
        this.owner.onRecordingStop(null);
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
