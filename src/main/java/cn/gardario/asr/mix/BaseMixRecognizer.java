/*
 * Runs a local recognizer, the inherited fixEngine, and an online UscRecognizer on the same audio,
 * chosen per session by engineType: mix runs both, online turns local fixing off, and fix runs
 * only the local side. Recorded audio goes through the base class first and is then passed to the
 * online engine. netEnded and fixEnded track which side is still active: start clears both, then
 * marks any side that will not run as ended, and onFixEnded, cancel and MixEngineListener set them
 * back to true. Option ids that the base class does not handle fall through to engine selection,
 * last result text and server configuration.
 */
package cn.gardario.asr.mix;

import android.content.Context;

import cn.gardario.asr.AsrConfig;
import cn.gardario.asr.AsrLogger;
import cn.gardario.asr.UscRecognizerCallback;
import cn.gardario.asr.UscRecognizer;
import cn.gardario.asrfix.ErrorCodeMapper;
import cn.gardario.asrfix.FixRecognizerBase;

import java.util.Map;

public class BaseMixRecognizer extends FixRecognizerBase {
    public static final int ENGINE_MIX = 0;
    public static final int ENGINE_ONLINE = 1;
    public static final int ENGINE_FIX = 2;
    /**
     * Private option ids: 17 reads the last online result text, and 200 passes a server string to
     * AsrConfig.
     */
    private static final int OPTION_RESULT_TEXT = 17;
    private static final int OPTION_ENGINE_NAME = 200;
    public static final int OPTION_SET_ENGINE = 1;
    MixRecognizerListener listener;
    UscRecognizer netEngine;
    /**
     * Both flags start true, so a recognizer that has never started reports both sides as ended.
     */
    boolean netEnded = true;
    private boolean fixEnded = true;
    private UscRecognizerCallback netListener = new MixEngineListener(this);

    String lastResult = "";
    /**
     * Holds one of the ENGINE_ constants and is read only in start, so a change takes effect from
     * the next session.
     */
    int engineType = 0;

    public BaseMixRecognizer(Context context, String userTag) {
        super(context, userTag);
        netEngine = new UscRecognizer(context);
        netEngine.setUserTag(userTag);
        netEngine.setResultListener(netListener);
    }

    public void setListener(MixRecognizerListener mixListener) {
        super.setBaseListener(mixListener);
        listener = mixListener;
    }

    @Override
    public Object getOption(int id) {
        // The base class gets the first chance at every id, and only a null from it falls back to
        // the ids below.
        Object result = super.getOption(id);
        if (result == null) {
            if (OPTION_SET_ENGINE == id) {
                result = engineType;
            } else if (OPTION_RESULT_TEXT == id) {
                result = lastResult;
            } else {
                result = null;
            }
        }
        return result;
    }

    @Override
    public boolean setOption(int id, Object value) {
        if (super.setOption(id, value)) {
            return true;
        }

        if (OPTION_SET_ENGINE == id) {
            // The value must be an Integer: another type throws ClassCastException, and null
            // throws NullPointerException on unboxing.
            int type = (Integer) value;
            switch (type) {
                case ENGINE_MIX:
                case ENGINE_ONLINE:
                case ENGINE_FIX:
                    engineType = type;
                    return true;
                default:
                    AsrLogger.error("USCMixRecognizer.setOption unkown value "
                            + type);
                    return false;
            }
        } else if (OPTION_ENGINE_NAME == id) {
        	if (AsrConfig.getInstance().parseServer((String) value)) {
        		return true;
        	} else {
        		AsrLogger.error("USCMixRecognizer::setOption value error" + value);
        		return false;
        	}
        }


        return false;
    }

	@Override
	protected void onRecordingData(boolean vad, byte[] data, int offset, int length) {
		super.onRecordingData(vad, data, offset, length);
		netEngine.onAudioData(vad, data, offset, length);
	}

	@Override
    protected void onRecognizerStarted() {
        // If both sides have already ended when the start callback arrives, the session is
        // cancelled instead of announced.
        if (fixEnded && netEnded) {
            cancel();
        } else if (listener != null) {
            listener.onRecognizerStart();
        }
    }

	@Override
    protected void onFixEnded(int code) {
        fixEnded = true;
        if (listener != null) {
            listener.onFixEnd(errors.toUscErrorRawCode(code));
        }
        // Success and ERROR_LOCAL_UNINIT leave the online side running, while any other local
        // failure also cancels the online session and reports the same code as its end.
        if (code != ErrorCodeMapper.ERROR_LOCAL_UNINIT && code != 0) {
            netEnded = true;
            netEngine.cancelRecognition();
            if (listener != null) {
                listener.onNetEnd(errors.toUscErrorRawCode(code));
            }
        }
    }

    /**
     * The local engine owns the recorder, so the end of recording also ends the online engine's
     * audio.
     */
    @Override
    protected void onRecordingStopped() {
        if (!netEnded) {
            netEngine.stopRecognition();
        }
    }

    /**
     * The online engine's user data upload ended with this code, 0 on success.
     */
    protected void onUserDataUploaded(int code) {
    }

    protected int getNetVolume() {
        return netEngine.getVolume();
    }

    public int setFixUserData(Map user) {
        return applyUserData(user);
    }

    public void setNetUserData(Map userdata) {
        netEngine.uploadUserData(userdata);
    }

    public void setNetGetResultTimeout(int timeout) {
        netEngine.setTimeout(timeout);
    }
    
    public void setSampleRate(int rate) {
    	netEngine.getParams().setSampleRate(rate);
    }

    public boolean setNetEngine(String engineName) {

    	if (AsrConfig.getInstance().setDomain(engineName)) {
    		return true;
    	} else {
    		AsrLogger.error("setNetEngine::error: unkown param " + engineName);
    		return false;
    	}

    }

    public boolean isNetEnd() {
        return netEnded;
    }

    public boolean isFixEnd() {
        return fixEnded;
    }

    @Override
    public void start() {
    	// The flags are cleared first and the switch then marks the side that will not run, so
    	// ENGINE_ONLINE ends with netEnded false and fixEnded true.
    	lastResult = "";
        netEnded = false;
        fixEnded = false;

        switch (engineType) {
            case ENGINE_MIX:
                fixEngine.setFixEnabled(true);
                netEngine.restartRecognition();
            break;

            case ENGINE_ONLINE:
                fixEngine.setFixEnabled(false);
                netEngine.restartRecognition();
                fixEnded = true;
            break;

            case ENGINE_FIX:
            default:
                fixEngine.setFixEnabled(true);
                netEnded = true;
            break;

        }

        // The base start runs in every mode, after the flags and the online engine are set up.
        super.start();
    }

    @Override
    public void writePcmData(byte data[], int offset, int length) {
        super.writePcmData(data, offset, length);
    }

    @Override
    public void cancel() {
        // The flags are set before either engine is cancelled, so isNetEnd and isFixEnd report
        // true from here on.
        netEnded = true;
        fixEnded = true;
        fixEngine.cancel();
        netEngine.cancelRecognition();
    }

    @Override
    public void stop() {
        // Stop leaves both flags unchanged; netEnded and fixEnded turn true only when each side
        // reports its end.
        fixEngine.stop();
        netEngine.stopRecognition();
    }

}
