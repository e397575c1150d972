/*
 * Adds separate end and result callbacks for the online engine and an end callback for the local
 * engine.
 */
package cn.gardario.asr.mix;

import cn.gardario.asr.BasicRecognizerListener;
import cn.gardario.common.USCError;

public interface MixRecognizerListener extends BasicRecognizerListener {
    public void onNetEnd(USCError error);

    public void onNetResult(String result, boolean isLast);

    public void onFixEnd(USCError error);
}
