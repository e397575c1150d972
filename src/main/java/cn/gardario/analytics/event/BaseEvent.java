/*
 * Plain data holder for one log entry; TimedEvent fills and serializes these fields.
 */
package cn.gardario.analytics.event;

public class BaseEvent {
    public long timestamp;
    public String event;//事件标识符
    public String type;//日志类型
    public String content;//日志内容

}
