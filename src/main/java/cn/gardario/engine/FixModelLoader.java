package cn.gardario.engine;

/**
 * Loads the offline model off the calling thread, then signals readiness through callback.onStart.
 */
class FixModelLoader extends Thread {
    final Recognizer owner;

    FixModelLoader(Recognizer paramRecognizer) {
        this.owner = paramRecognizer;
    }

    @Override
    public void run() {
        super.run();
        owner.fixRecognizer.loadModel();
        owner.modelLoaded = true;
        ResultCallback callback = owner.callback;
        if (callback != null) {
            // The callback is read after loading, so one set during the load still gets onStart;
            // one set later gets it from setCallback.
            callback.onStart();
        }
    }
}
