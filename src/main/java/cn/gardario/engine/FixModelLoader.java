/*
 * Loads the offline engine's model on its own thread, then calls onModelLoaded to notify the
 * callback.
 */
package cn.gardario.engine;

class FixModelLoader extends Thread {
    final Recognizer owner;

    FixModelLoader(Recognizer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        super.run();
        owner.fixRecognizer.loadModel();
        owner.onModelLoaded();
    }
}
