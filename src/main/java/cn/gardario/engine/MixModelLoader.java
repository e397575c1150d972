package cn.gardario.engine;

/**
 * Loads the mix model off the calling thread, then reports readiness through callback.onStart.
 */
class MixModelLoader extends Thread {
    final Recognizer owner;

    MixModelLoader(Recognizer paramRecognizer) {
        this.owner = paramRecognizer;
    }

    @Override
    public void run() {
        super.run();
        owner.mixRecognizer.loadModel();
        owner.modelLoaded = true;
        ResultCallback callback = owner.callback;
        if (callback != null) {
            // The callback is read after loading, so one set during the load still gets onStart;
            // one set later gets it from setCallback.
            callback.onStart();
        }
    }
}
