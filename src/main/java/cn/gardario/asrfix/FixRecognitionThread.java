/*
 * Runs one recognition session on its own thread. Byte arrays passed to addAudio are queued, and
 * run feeds them to JniAsrFix while holding the engine's monitor, turning each feed status into
 * listener callbacks. A listener and an engine must be set before start, or run returns at once.
 * The loop ends when a stop is requested and the queue is empty, when detachListener clears the
 * listener, or on a negative feed error. On a loop exit the engine is stopped, and its final text
 * is delivered through onResult(text, true) followed by onReady.
 */
package cn.gardario.asrfix;

import cn.gardario.asr.AsrLogger;
import cn.gardario.asr.RecognizerCallback;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FixRecognitionThread extends Thread {
    private BlockingQueue audioQueue;
    private RecognizerCallback listener;
    private JniAsrFix asrFix;
    /**
     * Written by other threads and read on each pass of the loop, so it is volatile.
     */
    private volatile boolean stopRequested;
    /**
     * The poll timeout lets the loop wake every 200 ms to recheck the stop flag and the listener
     * even when no audio arrives.
     */
    private static long POLL_TIMEOUT_MS = 200L;
    private String grammar;
    /**
     * When true, status 2 from feedAudio fetches and delivers an interim result.
     */
    public boolean partialEnabled;

    public FixRecognitionThread(JniAsrFix asrFix, String grammar) {
        this.audioQueue = new LinkedBlockingQueue();

        this.listener = null;
        this.asrFix = null;

        this.stopRequested = false;

        this.grammar = "";
        this.partialEnabled = false;

        this.asrFix = asrFix;
        this.grammar = grammar;
    }

    private void logInfo(String msg) {
        AsrLogger.info("FixRecognitionThread " + msg);
    }

    private void logDebug(String msg) {
        AsrLogger.debug("FixRecognitionThread " + msg);
    }

    public void requestStop() {
        this.stopRequested = true;
    }

    public void setListener(RecognizerCallback listener) {
        this.listener = listener;
    }

    public void logError(String msg) {
        AsrLogger.error("FixRecognitionThread " + msg);
    }

    public void setPartialEnabled(boolean enabled) {
        this.partialEnabled = enabled;
    }

    public void addAudio(byte[] audio) {
        this.audioQueue.add(audio);
    }

    public void detachListener() {
        this.listener = null;
        this.stopRequested = true;
    }

    /**
     * With waitFinish true, the listener is dropped and a stop requested first, so no further
     * callbacks fire. The join then waits at most 39 seconds and returns even if the thread is
     * still running.
     */
    public void stopAndWait(boolean waitFinish) {
        if (waitFinish) {
            this.detachListener();
        }
        if (this.isAlive()) {
            try {
                this.join(39000);
                AsrLogger.debug("RecognitionThread::waitEnd()");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isStopRequested() {
        return this.stopRequested;
    }

    @Override
    public void run() {
        if (this.listener == null) {
            return;
        }
        if (this.asrFix == null) {
            return;
        }
        // The whole session holds the engine's monitor, so other code synchronizing on the same
        // JniAsrFix waits until this session ends.
        synchronized (this.asrFix) {
            int ret;

            ret = this.asrFix.startRecognition(this.grammar);
            // A negative start result skips the loop and is reported through onError after
            // normalization.
            if (ret >= 0) {
                byte[] buf;
                int feedResult;
                // Rechecked on every pass, so detachListener ends the loop without delivering a
                // final result.
                while (this.listener != null) {
                    try {
                        buf = (byte[]) this.audioQueue.poll(FixRecognitionThread.POLL_TIMEOUT_MS, TimeUnit.MILLISECONDS);

                        if (buf != null) {
                            feedResult = this.asrFix.feedAudio(buf, buf.length);
                            // Interim text is delivered only when partialEnabled is set and the
                            // fetched text is non-empty.
                            if (feedResult == 2) {
                                String partialResult = null;
                                if (this.partialEnabled) {
                                    partialResult = this.asrFix.fetchResult();
                                    // Copying the listener to a local keeps a concurrent
                                    // detachListener from nulling it between the check and the
                                    // call.
                                    RecognizerCallback callback = this.listener;
                                    this.logDebug("partial=" + partialResult);
                                    if (partialResult != null && partialResult.length() > 0) {
                                        if (callback != null) {
                                            callback.onResult(partialResult, false);
                                        }
                                    }
                                }
                                this.logDebug("recognize=" + feedResult);
                            }
                            else if (feedResult == 3) {
                                // Status 3 signals idle, and recognition keeps running.
                                RecognizerCallback callback = this.listener;
                                if (callback != null) {
                                    callback.onIdle();
                                    this.logDebug("onRecognitionVADTimeout");
                                }
                            }
                            else if (feedResult == -6) {
                                // Status -6 reports a speech timeout but does not end the loop.
                                RecognizerCallback callback = this.listener;
                                if (callback != null) {
                                    callback.onSpeechTimeout();
                                }
                                this.logInfo("max timeout");
                            }
                            else if (feedResult != 1 && feedResult < 0) {
                                // Any other negative status stops the engine and returns at once,
                                // so no final result or onReady follows the error.
                                this.asrFix.stopRecognition();

                                RecognizerCallback callback = this.listener;
                                if (callback != null) {
                                    callback.onError(JniAsrFix.normalizeErrorCode(feedResult));
                                }
                                this.logDebug("error=" + feedResult);
                                return;
                            }
                        }
                    }
                    catch (Exception e) {
                        // Exceptions from polling or from the engine are printed, and the loop
                        // carries on.
                        e.printStackTrace();
                    }
                    // A requested stop takes effect only once the queue is drained, so audio
                    // queued before requestStop still reaches the engine.
                    if (this.stopRequested && this.audioQueue.size() == 0) {
                        this.logInfo("recog break");
                        break;
                    }
                }

                // The engine is stopped before the final fetchResult so that the returned text is
                // the complete result.
                this.asrFix.stopRecognition();
                this.logInfo("recog stopped");

                String result = this.asrFix.fetchResult();
                this.logInfo("partial: " + result);

                RecognizerCallback callback = this.listener;
                if (callback != null) {
                    callback.onResult(result, true);
                    callback.onReady();
                }
            }
            else {
                this.logDebug("jac.start() error=" + ret);

                RecognizerCallback callback = this.listener;
                if (callback != null) {
                    callback.onError(JniAsrFix.normalizeErrorCode(ret));
                }
            }
        }
    }

    @Override
    public void start() {
        super.start();
    }
}
