/*
 * Builds a timestamped log entry from a message string or a map and serializes it as one JSON
 * object for LogDataTable.
 */
package cn.gardario.analytics.event;

import java.util.HashMap;

import org.json.JSONObject;

import cn.gardario.analytics.util.Encoder;

public class TimedEvent extends BaseEvent {

    public TimedEvent(String channel, String key, String msg) {
        timestamp = System.currentTimeMillis();
        type = channel;//log type
        // trim would throw NullPointerException on a null name; EventRecorder's isValidEvent
        // rejects null before this point.
        event = key.trim();//Event name
        content = Encoder.encode(msg);//Event content
    }

    public TimedEvent(String channel, String label, HashMap map) {
        timestamp = System.currentTimeMillis();
        type = channel;
        event = label.trim();//Event name;
        content = Encoder.encode((new JSONObject(map)).toString());
    }

    public String toJson() {
        // 格式 {"tm":12345678,"tp":"channel","et":"label","ct":"content"}
        return "{\"tm\":" + timestamp + ",\"tp\":" + JSONObject.quote(type) + ",\"et\":" + JSONObject.quote(event) + ",\"ct\":\"" + content + "\"}";
    }
}
