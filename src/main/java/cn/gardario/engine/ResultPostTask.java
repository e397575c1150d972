/*
 * Runs on the main thread to deliver a network follow-up result as onEventWithCode(1, text), if a
 * callback is set.
 */
package cn.gardario.engine;

class ResultPostTask implements Runnable {
    final Recognizer owner;
    final String text;

    ResultPostTask(Recognizer owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        if (owner.callback != null) {
            owner.callback
                        .onEventWithCode(1, text);
        }
    }
}
