/*
 * Runs on its own thread, started by setNetUserData. It copies the caller's map of Integer keys to
 * lists into a new map and hands that map to whichever engine exists: the mixed engine's
 * setNetUserData or the online engine's setUserData. The offline-only configuration receives
 * nothing.
 */
package cn.gardario.engine;

import cn.gardario.common.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class NetUserDataTask implements Runnable {
    final Recognizer owner;
    final Map userData;

    NetUserDataTask(Recognizer owner, Map userData) {
        this.owner = owner;
        this.userData = userData;
    }

    @Override
    public void run() {
        Map lastData = new HashMap();
        if (userData != null) {

            // The caller's map is locked only while the new map is built, so the engine call runs
            // without the lock; a caller that changes the map concurrently must lock on it too.
            synchronized (userData) {
                Iterator keys = userData.keySet().iterator();
                while (keys.hasNext()) {
                    Integer key = (Integer) keys.next();
                    List list = (List) userData.get(key);
                    if (list != null && list.size() >= 1000) {
                        lastData.put(key, list.subList(0, 999));
                    } else {
                        lastData.put(key, list);
                    }
                }
            }
        }

        if (owner.mixRecognizer != null) {
            LogUtil.d("Recognizer", "mUscMixRecognizer setNetUserData begin");
            owner.mixRecognizer.setNetUserData(lastData);
            LogUtil.d("Recognizer", "mUscMixRecognizer setNetUserData end");
        } else if (owner.uscRecognizer != null) {
            LogUtil.d("Recognizer", "mUscRecognizer setNetUserData begin");
            owner.uscRecognizer.setUserData(lastData);
            LogUtil.d("Recognizer", "mUscRecognizer setNetUserData end");
        }
    }
}
