/*
 * Loads the mixed engine's model on a separate thread, then calls onModelLoaded so the callback
 * gets onStart.
 */
package cn.gardario.engine;

class MixModelLoader extends Thread {
    final Recognizer owner;

    MixModelLoader(Recognizer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        super.run();
        owner.mixRecognizer.loadModel();
        owner.onModelLoaded();
    }
}
