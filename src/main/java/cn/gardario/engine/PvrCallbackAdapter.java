/*
 * Receives the outcome of the follow-up network task: errors go straight to the callback as error
 * type 1, and messages are posted to the main thread through postOnlinePvrResult.
 */
package cn.gardario.engine;

import cn.gardario.common.util.ErrorUtil;

class PvrCallbackAdapter
    implements MessageListener
{
    final Recognizer owner;

    PvrCallbackAdapter(Recognizer owner)
    {
        this.owner = owner;
    }

    public void onError(ErrorUtil error)
    {
        if (this.owner.callback != null)
            this.owner.callback.onErrorCode(1, error);
    }

    public void onMessage(String result)
    {
        this.owner.postOnlinePvrResult(result);
    }
}
