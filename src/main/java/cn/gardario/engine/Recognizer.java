/*
 * Wraps one speech engine, chosen by RecognizerConfig.recognizerType (mixed, online-only or
 * offline-only), and turns its listener events, delivered through the adapter classes, into
 * ResultCallback calls. A session starts with startRecognition; the engine then reports volume,
 * recording start and stop, partial online results (collected in netResult), the offline result
 * (held in fixResult) and end events. At the online end the callback's getValue may answer; if it
 * returns nothing and netRetry is on, a NetRecognitionTask sends the text onward. The task's reply
 * comes back through PvrCallbackAdapter and the main Handler. After construction exactly one
 * engine field is non-null, or none for an unknown type.
 */
package cn.gardario.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.gardario.asr.fix.pro.USCFixRecognizer;
import cn.gardario.asr.mix.BaseMixRecognizer;
import cn.gardario.asr.mix.pro.USCMixRecognizer;
import cn.gardario.asr.mix.pro.USCRecognizerListener;
import cn.gardario.asrfix.ErrorCodeMapper;
import cn.gardario.common.USCError;
import cn.gardario.common.util.ErrorUtil;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.PrivatePreference;
import cn.gardario.preference.RecognizerConfig;
import cn.gardario.pro.USCRecognizer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Recognizer {
    /**
     * Settings passed to the NetRecognitionTask built in onNetEnd; they stay empty until their
     * setters run.
     */
    private String pvrAppKey = "";
    private String pvrSecret = "";
    private String pvrServerUrl = "";
    private String udid = "";
    private String appVersion = "";
    private String history = "";
    private String latitude = "";
    private String longitude = "";
    private String city = "";
    private String pvrContext;
    private String pvrExtraKey = null;
    private String pvrExtraValue = null;

    /**
     * The constructor sets at most one of these three, and the methods pick the engine by testing
     * which one is non-null.
     */
    USCMixRecognizer mixRecognizer = null;
    USCFixRecognizer fixRecognizer = null;
    USCRecognizer uscRecognizer = null;

    private Context context;
    private Handler mainHandler;
    /**
     * Follow-up network task from the latest onNetEnd; it is ended on stop, cancel, a new onNetEnd
     * and release.
     */
    private NetRecognitionTask netTask = null;
    /**
     * When false, onFixEnd skips onEventWithCode and onNetEnd starts no network task.
     */
    private boolean netRetry = true;
    private String type;
    /**
     * Online text accumulated across onNetResult calls, and below it the offline text from
     * onFixResult; startRecognition clears both.
     */
    private String netResult = "";
    private String fixResult = "";
    private String mode;
    /**
     * Volatile because the loader threads and the listener methods read it without taking
     * setCallback's lock.
     */
    volatile ResultCallback callback = null;
    /**
     * Read and written only under this object's monitor, in setCallback and onModelLoaded.
     */
    private boolean modelLoaded = false;

    public Recognizer(Context context, String appKey, String pvrAppKey, String pvrSecret, String pvrServerUrl) {
        this.pvrAppKey = pvrAppKey;
        this.pvrSecret = pvrSecret;
        this.pvrServerUrl = pvrServerUrl;
        // Loads the shared RecognizerConfig first, because the type, domain, VAD timeouts, sample
        // rate and recording folder are read from it below.
        PrivatePreference.init(context);
        RecognizerConfig.loadRecognizerConfig();

        this.context = context;
        mainHandler = new Handler(context.getMainLooper());

        // The type string picks the engine. An unmatched type leaves all engines null, so
        // startRecognition reports an unsupported mode and the other engine calls do nothing.
        if (RecognizerConfig.recognizerType.equals("RECOGNIZER_TYPE_MIX")) {
            uscRecognizer = null;
            fixRecognizer = null;
            mixRecognizer = new USCMixRecognizer(context, appKey);
            LogUtil.d("Recognizer", "mix sdk version:" + USCMixRecognizer.getVersion());

            if (RecognizerConfig.recognizerDomain != null
                && !RecognizerConfig.recognizerDomain.equals("")) {
                mixRecognizer.setNetEngine(RecognizerConfig.recognizerDomain);
            }

            // mixListener is already set at this point: Java runs field initializers before the
            // constructor body, whatever their position in the class.
            mixRecognizer.setListener(mixListener);
            mixRecognizer.setOption(3, false);
            // The model loads on its own thread while the remaining settings below are applied;
            // onModelLoaded reports when loading completes.
            new MixModelLoader(this).start();

            mixRecognizer.setVADTimeout(RecognizerConfig.vadTimeoutBeforeTalk,
                RecognizerConfig.vadTimeoutAfterTalk);
            mixRecognizer.setSampleRate(RecognizerConfig.recordingSampleRate);
            mixRecognizer.setNetGetResultTimeout(RecognizerConfig.netGetResultTimeout);
        } else if (RecognizerConfig.recognizerType.equals("RECOGNIZER_TYPE_USC")) {
            mixRecognizer = null;
            fixRecognizer = null;
            uscRecognizer = new USCRecognizer(context, appKey);
            LogUtil.d("Recognizer", "usc sdk version:" + USCRecognizer.getVersion());

            if (RecognizerConfig.recognizerDomain != null
                && !RecognizerConfig.recognizerDomain.equals("")) {
                uscRecognizer.setEngine(RecognizerConfig.recognizerDomain);
            }

            uscRecognizer.setListener(uscListener);
            uscRecognizer.setVADTimeout(RecognizerConfig.vadTimeoutBeforeTalk,
                RecognizerConfig.vadTimeoutAfterTalk);
            uscRecognizer.setSampleRate(RecognizerConfig.recordingSampleRate);
            uscRecognizer.setTimeout(RecognizerConfig.netGetResultTimeout);
        } else if (RecognizerConfig.recognizerType.equals("RECOGNIZER_TYPE_FIX")) {
            uscRecognizer = null;
            mixRecognizer = null;
            fixRecognizer = new USCFixRecognizer(context, appKey);
            LogUtil.d("Recognizer", "fix sdk version:" + USCFixRecognizer.getVersion());
            fixRecognizer.setOption(3, false);
            new FixModelLoader(this).start();

            fixRecognizer.setListener(fixListener);
            fixRecognizer.setVADTimeout(RecognizerConfig.vadTimeoutBeforeTalk,
                RecognizerConfig.vadTimeoutAfterTalk);
        }

        // Re-applies the configured recording folder so the new engine captures audio; an empty
        // folder changes nothing.
        setRecordingPath(RecognizerConfig.recordingFolder);
    }

    /**
     * Each adapter holds this instance and turns engine events into calls on the package-private
     * handlers below.
     */
    private USCRecognizerListener mixListener = new MixListenerAdapter(this);

    private cn.gardario.pro.USCRecognizerListener uscListener = new UscListenerAdapter(this);

    private cn.gardario.asr.fix.pro.USCRecognizerListener fixListener = new FixListenerAdapter(this);

    private MessageListener pvrListener = new PvrCallbackAdapter(this);

    /**
     * Logs the error and forwards it with its type: 2 for engine end errors, 3 for an unsupported
     * mode in startRecognition.
     */
    private void reportNetError(int errorType, ErrorUtil error) {
        LogUtil.e("Recognizer", "onNetEnd:error " + error);
        if (this.callback != null) {
            this.callback.onErrorCode(errorType, error);
        }
    }

    void updateVolume(int volume) {
        if (this.callback != null) {
            this.callback.onState(volume);
        }
    }

    /**
     * Ends the offline part. On success the stored fixResult goes to onEvent(2); the callback's
     * getConfig then turns it into the text passed to onEventWithCode(2), but only when netRetry
     * is on.
     */
    void onFixEnd(USCError error) {
        LogUtil.d("Recognizer", "onFixEnd");
        if (error == null) {
            if (callback != null) {
                callback.onEvent(2, fixResult);
                final String str = callback.getConfig(type, fixResult);
                if (netRetry) {
                    callback.onEventWithCode(2, str);
                }
            }
        } else {
            LogUtil.e("Recognizer", "onFixResult:error " + error);

            // Outside the offline-only configuration, an uninitialised local engine is not treated
            // as an error. The callback gets the same calls as an empty success, except that
            // onEventWithCode runs even when netRetry is off.
            if (!"RECOGNIZER_TYPE_FIX".equals(RecognizerConfig.recognizerType)
                && error.code == ErrorCodeMapper.ERROR_LOCAL_UNINIT) {
                callback.onEvent(2, "");
                callback.getConfig(type, "");
                callback.onEventWithCode(2, "");
            } else {
                if (callback != null) {
                    // Engine codes are shifted down by 1000000, so a code of 1000005 is reported
                    // as 5.
                    callback.onErrorCode(2, new ErrorUtil(error.code - 1000000,
                        error.msg));
                }
            }
        }
    }

    /**
     * Saves the captured audio chunks as one file: a 44-byte header followed by the raw chunks in
     * list order.
     */
    private void writePcmFile(String path, List list) {
        BufferedOutputStream bufferedOutputStream = null;
        FileOutputStream fileOutputStream = null;

        // The first pass totals the chunk lengths, because the header needs the data size before
        // any data is written; null chunks count as zero.
        int size = 0;

        if (list != null && list.size() > 0) {

            byte[] bytes = null;

            synchronized (list) {
                for (int i = 0; i < list.size(); i++) {
                    bytes = (byte[]) list.get(i);
                    if (bytes != null) {
                        size += bytes.length;
                    }
                }
            }
        }

        // WAV header for 16 kHz, mono, 16-bit PCM
        WavHeader header = new WavHeader();
        // The RIFF size is the 36 header bytes after the size field plus the data, so 3200 bytes
        // of audio give 3236.
        header.riffSize = 36 + size;
        header.fmtSize = 16;
        header.bitsPerSample = 16;
        header.channels = 1;
        header.audioFormat = 1;
        header.sampleRate = 16000;
        // blockAlign = 1 * 16 / 8 = 2 bytes per frame, and byteRate = 2 * 16000 = 32000 bytes per
        // second.
        header.blockAlign = (short) (header.channels * header.bitsPerSample / 8);
        header.byteRate = header.blockAlign * header.sampleRate;
        header.dataSize = size;

        byte[] wavHeader = null;
        try {
            wavHeader = header.toBytes();
        } catch (IOException e) {

        }

        File file;
        // The extension records whether a complete 44-byte header was produced: .wav if it was,
        // .pcm otherwise.
        if (wavHeader == null || wavHeader.length != 44) {
            file = new File(path, buildFileName("pcm"));
        } else {
            file = new File(path, buildFileName("wav"));
        }
        // Creates the folder on first use; the result of mkdirs is not checked, so a failure shows
        // up as the FileNotFoundException below.
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }

        try {
            // With append set to false, an existing file with the same second-resolution name is
            // overwritten.
            fileOutputStream = new FileOutputStream(file, false);

            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(wavHeader, 0, wavHeader.length);

            if (list != null && list.size() > 0) {

                synchronized (list) {
                    byte[] bytes = null;

                    for (int i = 0; i < list.size(); i++) {
                        bytes = (byte[]) list.get(i);
                        bufferedOutputStream.write(bytes);
                    }
                }
            }
            LogUtil.d("Recognizer", "writePcmFile: " + file.getName());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each partial result is passed on alone through onResult and also appended to netResult,
     * which onNetEnd later hands over as the full text; last is only logged.
     */
    void onNetResult(String result, boolean last) {
        LogUtil.d("Recognizer", "onNetResult:result " + result + ",last " + last);
        this.netResult = (this.netResult + result);
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }

    /**
     * Notifies the callback through onCancel, then saves the recording only when a recording
     * folder is configured.
     */
    void onRecordingStop(List<byte[]> audio) {
        LogUtil.d("Recognizer", "onRecordingStop");
        if (this.callback != null) {
            this.callback.onCancel();
        }
        if (TextUtils.isEmpty(RecognizerConfig.recordingFolder)) {
            return;
        }

        // The mixed and offline engines hold captured audio behind getOption(10), which
        // setRecordingPath enables; the online engine hands it over as the audio argument instead.
        // Each list is copied before it is written.
        if (this.mixRecognizer != null) {
            List<byte[]> options = (List) this.mixRecognizer
                    .getOption(10);
            if (options != null && options.size() > 0) {
                writePcmFile(RecognizerConfig.recordingFolder, new ArrayList(options));
            }
        } else if (this.fixRecognizer != null) {
            List<byte[]> options = (List) this.fixRecognizer
                    .getOption(10);
            if (options != null && options.size() > 0) {
                writePcmFile(RecognizerConfig.recordingFolder, new ArrayList(options));
            }
        } else if (audio != null && audio.size() > 0 && this.uscRecognizer != null) {
            writePcmFile(RecognizerConfig.recordingFolder, new ArrayList(audio));
        }
    }

    /**
     * Joins the candidates with newlines and appends the score on its own line, so ["a", "b"] with
     * 0.8 gives a, b and 0.8 on three lines. A newline is added only once str is non-empty, so an
     * empty first candidate adds none. Null results leave fixResult unchanged, and onFixEnd
     * delivers whatever is stored.
     */
    void onFixResult(List<String> results, float score) {
        LogUtil.d("Recognizer", "onFixResult");
        if (results != null) {
            String str = "";
            for (int i = 0; i < results.size(); i++) {
                if (!TextUtils.isEmpty(str)) {
                    str += "\n";
                }
                str += results.get(i);
            }
            setFixResult(str + "\n" + String.valueOf(score));
        }
    }

    /**
     * On success the accumulated netResult goes to onEvent(1) and then to the callback's getValue,
     * and a non-empty answer is delivered as onEventWithCode(1, ...). An empty answer, or no
     * callback at all, starts a NetRecognitionTask when netRetry is on. That task's reply later
     * arrives through PvrCallbackAdapter, postOnlinePvrResult and ResultPostTask as the same
     * event.
     */
    void onNetEnd(USCError error) {
        LogUtil.d("Recognizer", "onNetEnd");
        String str = "";
        if (error == null) {
            if (callback != null) {
                callback.onEvent(1, netResult);
                str = callback.getValue(type, netResult);
            }
            if (TextUtils.isEmpty(str)) {
                if (netRetry) {
                    // Only one follow-up task is kept: any earlier task is finished before its
                    // replacement is created.
                    if (netTask != null) {
                        netTask.finish();
                    }
                    String sendData;
                    // Option 17 is read from whichever engine exists and sent along with the text.
                    // A null value becomes an empty string, and the offline-only configuration
                    // always sends an empty string.
                    if (mixRecognizer != null) {
                        sendData = (String) mixRecognizer
                                .getOption(17);
                    } else if (uscRecognizer != null) {
                        sendData = (String) uscRecognizer
                                .getOptionValue(17);
                    } else {
                        sendData = "";
                    }
                    if (null == sendData) {
                        sendData = "";
                    }

                    netTask = new NetRecognitionTask(pvrListener, netResult, pvrServerUrl, pvrAppKey,
                            pvrSecret, udid, appVersion, history, latitude, longitude, city,
                            sendData, pvrContext, pvrExtraKey, pvrExtraValue);

                    netTask.start();
                }
            } else {
                if (callback != null) {
                    callback.onEventWithCode(1, str);
                }
            }
        } else if (!"RECOGNIZER_TYPE_USC".equals(RecognizerConfig.recognizerType)
                && error.code == -10001) {
            // Outside the online-only configuration, code -10001 is reported as an empty online
            // result rather than as an error.
            callback.onEvent(1, "");
        } else {
            reportNetError(2, new ErrorUtil(error.code - 1000000, error.msg));
        }
    }

    void onUploadUserData(USCError error) {
        if (error != null) {
            Log.e("Recognizer", "onUploadUserData:error " + error.toString());
        }
    }

    final void onRecordingStart() {
        LogUtil.d("Recognizer", "onRecordingStart");
        if (this.callback != null) {
            this.callback.onStop();
        }
    }

    final void onVADTimeout() {
        LogUtil.d("Recognizer", "onVADTimeout");
        if (this.callback != null) {
            this.callback.onFinish();
        }
    }

    /**
     * Sends a broadcast carrying a pause command on the music service command action; nothing
     * checks whether any receiver acts on it.
     */
    private void pauseMusicPlayer() {
        Intent intent = new Intent();
        intent.setAction("com.android.music.musicservicecommand.pause");
        intent.putExtra("command", "pause");
        context.sendBroadcast(intent);
    }

    private void setFixResult(String string) {
        this.fixResult = string;
        LogUtil.d("Recognizer", "onFixResult:result " + this.fixResult);
    }

    /**
     * A single shared formatter with second resolution, used for recording file names.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
        "yyyy_MM_dd_HH_mm_ss", Locale.getDefault());

    /**
     * Names take the form year_month_day_hour_minute_second.extension, so two recordings made
     * within the same second get the same name.
     */
    private String buildFileName(String extension) {
        String str = "";

        str += dateFormat.format(new Date(System.currentTimeMillis()));
        str += "." + extension;

        return str;
    }

    /**
     * Maps the configured engine type to the mode string that startRecognition accepts for that
     * engine; an unknown type falls back to MODE_ONLINE.
     */
    public String getModeName() {
        if ("RECOGNIZER_TYPE_MIX".equals(RecognizerConfig.recognizerType))
            return "MODE_MIX";

        if ("RECOGNIZER_TYPE_USC".equals(RecognizerConfig.recognizerType))
            return "MODE_ONLINE";

        if ("RECOGNIZER_TYPE_FIX".equals(RecognizerConfig.recognizerType))
            return "MODE_OFFLINE";

        return "MODE_ONLINE";
    }

    public synchronized void setCallback(ResultCallback callback) {
        this.callback = callback;
        // A model that finished loading before the callback was set is reported to it now.
        if (modelLoaded && callback != null) {
            callback.onStart();
        }
    }

    /**
     * Called by the model loaders: the callback set by then gets onStart, once; one set later gets
     * it from setCallback.
     */
    synchronized void onModelLoaded() {
        modelLoaded = true;
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * Option 200 carries the domain to the online or mixed engine; in the offline-only
     * configuration nothing happens.
     */
    public void setDomain(String domain) {
        LogUtil.d("Recognizer", "new usc domain:" + domain);
        if (this.uscRecognizer != null)
            this.uscRecognizer.setOption(200, domain);
        else if (this.mixRecognizer != null)
            this.mixRecognizer.setOption(200, domain);
    }

    public void setLocation(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Each call starts a new thread, so the engine upload runs off the caller's thread, and calls
     * made in quick succession may finish in any order.
     */
    public void setNetUserData(final Map userData) {
        new Thread(new NetUserDataTask(this, userData)).start();
    }

    /**
     * Read when onFixEnd and onNetEnd run, so it affects sessions that end after this call.
     */
    public void setNetRetry(boolean retry) {
        this.netRetry = retry;
    }

    /**
     * Unlike cancelRecognition, this ends the network task with stopTask rather than finish before
     * stopping the active engine.
     */
    public void stopRecognition() {
        LogUtil.d("Recognizer", "stopRecognition");
        if (this.netTask != null) {
            this.netTask.stopTask();
            this.netTask = null;
        }
        if (this.mixRecognizer != null) {
            this.mixRecognizer.stop();
        } else if (this.uscRecognizer != null) {
            this.uscRecognizer.stop();
        } else {
            if (this.fixRecognizer != null)
                this.fixRecognizer.stop();
        }
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    /**
     * Passes a key/value pair to the mixed or offline engine; in the online-only configuration it
     * does nothing.
     */
    public void setUserData(String key, String value) {
        if (mixRecognizer != null) {
            mixRecognizer.setUserData(key, value);
        } else if (fixRecognizer != null) {
            fixRecognizer.setUserData(key, value);
        }
    }

    /**
     * Finishes and drops the follow-up network task, then cancels the active engine.
     */
    public void cancelRecognition() {
        LogUtil.d("Recognizer", "cancelRecognition");
        if (this.netTask != null) {
            this.netTask.finish();
            this.netTask = null;
        }
        if (this.mixRecognizer != null) {
            this.mixRecognizer.cancel();
        } else if (this.uscRecognizer != null) {
            this.uscRecognizer.cancel();
        } else {
            if (this.fixRecognizer != null)
                this.fixRecognizer.cancel();
        }
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Stores mode and type for the end handlers, clears both result buffers, then starts the
     * engine if it supports the mode. The mixed engine switches to its online, offline or mixed
     * engine according to the mode; the online engine accepts only MODE_ONLINE, and the offline
     * engine only MODE_OFFLINE. Any other combination reports error type 3 with code -100001 and
     * an unsupported-mode message, and starts nothing.
     */
    public void startRecognition(String mode, String type) {

        LogUtil.d("Recognizer", "startRecognition: mode " + mode + ",type " + type);
        // Music is paused before the mode is checked, so an unsupported mode still pauses it.
        pauseMusicPlayer();
        this.mode = mode;
        this.type = type;
        this.fixResult = "";
        this.netResult = "";
        if (this.mixRecognizer != null) {

            if ("MODE_ONLINE".equals(this.mode)) {
                this.mixRecognizer.setOption(BaseMixRecognizer.OPTION_SET_ENGINE, BaseMixRecognizer.ENGINE_ONLINE);
            } else if ("MODE_OFFLINE".equals(this.mode)) {
                this.mixRecognizer.setOption(BaseMixRecognizer.OPTION_SET_ENGINE, BaseMixRecognizer.ENGINE_FIX);
            } else if ("MODE_MIX".equals(this.mode)) {
                this.mixRecognizer.setOption(BaseMixRecognizer.OPTION_SET_ENGINE, BaseMixRecognizer.ENGINE_MIX);
            } else {
                reportNetError(3, new ErrorUtil(-100001, "该语音识别模式不支持"));
                return;
            }

            LogUtil.d("Recognizer", "recognizer start");
            this.mixRecognizer.start();
            LogUtil.d("Recognizer", "recognizer start end");
            return;
        } else if (this.uscRecognizer != null) {
            if ("MODE_ONLINE".equals(this.mode)) {
                this.uscRecognizer.start();
            } else {
                reportNetError(3, new ErrorUtil(-100001, "该语音识别模式不支持"));
                return;
            }
        } else if (this.fixRecognizer != null) {
            if ("MODE_OFFLINE".equals(this.mode)) {
                this.fixRecognizer.start();
            } else {
                reportNetError(3, new ErrorUtil(-100001, "该语音识别模式不支持"));
                return;
            }
        } else {
            reportNetError(3, new ErrorUtil(-100001, "该语音识别模式不支持"));
            return;
        }
    }

    /**
     * A running network task is finished first, so its result is dropped rather than posted to
     * the cleared mainHandler. The online engine has no release call here.
     */
    public void release() {
        if (this.netTask != null)
            this.netTask.finish();
        this.mainHandler = null;

        if (mixRecognizer != null) {
            this.mixRecognizer.setListener(null);
            this.mixListener = null;
            this.mixRecognizer.release();
        } else if (uscRecognizer != null) {
            this.uscRecognizer.setListener(null);
            this.uscListener = null;
        } else if (fixRecognizer != null) {
            this.fixRecognizer.setListener(null);
            this.fixListener = null;
            this.fixRecognizer.release();
        }

    }

    public void setHistory(String history) {
        this.history = history;
    }

    /**
     * Cancels the running session, then replays the online end path with the given text as if the
     * engine had produced it: onEvent(1), then getValue, then either a direct onEventWithCode or a
     * new network task.
     */
    public void restartOnline(String type, String result) {
        cancelRecognition();
        this.mode = "MODE_ONLINE";
        this.type = type;
        this.netResult = result;
        onNetEnd(null);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPvrExtra(String key, String value) {
        this.pvrExtraKey = key;
        this.pvrExtraValue = value;
    }

    /**
     * Stores the folder in the shared RecognizerConfig, so it governs onRecordingStop for every
     * instance, and turns on audio capture in the active engine; an empty path leaves both the
     * folder and capture unchanged.
     */
    public void setRecordingPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            RecognizerConfig.recordingFolder = path;

            if (this.mixRecognizer != null) {
                this.mixRecognizer.setOption(10, true);
            } else if (this.uscRecognizer != null) {
                this.uscRecognizer.setRecordingDataEnable(true);
            } else if (this.fixRecognizer != null) {
                fixRecognizer.setOption(10, true);
            }
        }
    }

    public void setPvrContext(String pvrContext) {
        this.pvrContext = pvrContext;
    }

    /**
     * Moves the network reply onto the main thread through mainHandler, where ResultPostTask
     * delivers it.
     */
    void postOnlinePvrResult(String result) {
        LogUtil.d("Recognizer", "handOnlinePVRResult:result " + result);
        this.mainHandler.post(new ResultPostTask(this, result));
    }

}
