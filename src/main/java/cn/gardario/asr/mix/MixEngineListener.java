/*
 * Receives the online engine's callbacks for a BaseMixRecognizer and updates its package-visible
 * state. Results, volume and VAD timeout go straight to the mix listener. The end status stores
 * the final text and marks the online side as ended. Engine status is passed on as the user data
 * upload result, and the other callbacks do nothing.
 */
package cn.gardario.asr.mix;

import cn.gardario.asr.UscRecognizerCallback;

class MixEngineListener implements UscRecognizerCallback {
	final BaseMixRecognizer owner;
	
	MixEngineListener(BaseMixRecognizer recognizer) {
		owner = recognizer;
	}


    @Override
    public void onResult(String result, boolean isLast) {
        if (owner.listener != null) {
            owner.listener.onNetResult(result, isLast);
        }
    }

    @Override
    public void onPartialStatus(int status) {
    	owner.lastResult = owner.netEngine.getResultText();
        // In online-only mode a nonzero status also cancels the local engine; in mix mode the
        // local engine keeps running.
        if (status != 0 && BaseMixRecognizer.ENGINE_ONLINE == owner.engineType) {
        	owner.fixEngine.cancel();
        }
        owner.netEnded = true;
        if (owner.listener != null) {
            owner.listener.onNetEnd(owner.errors.toUscErrorRawCode(status));
        }
    }

    @Override
    public void onSessionEnd() {
    }

	@Override
	public void prependSilence() {
		
	}

	@Override
	public void cacheAudioData(boolean vad, byte[] data, int offset, int length) {
		
	}

	@Override
	public void notifyStart() {
		
	}

	@Override
	public void onPrepare() {
		
	}

	@Override
	public void onEngineStatus(int status) {
		owner.onUserDataUploaded(status);
	}

	@Override
	public void onUpdateVolume(int volume) {
    	if (owner.listener != null) {
    		owner.listener.onUpdateVolume(volume);
    	}
	}

	@Override
	public void onVADTimeout() {
    	if (owner.listener != null) {
    		owner.listener.onVADTimeout();
    	}
	}

	@Override
	public void onRecognizerStart() {
	}

}
