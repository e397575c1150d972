package cn.gardario.analytics.event;

import cn.gardario.analytics.util.Md5Util;

public class RequestSigner {
    public String networkType;
    public String deviceId;
    public String appKey;
    public String packageName;
    public String os;
    public String sdkVersion;
    public String appVersion;

    /**
     * The signature is the MD5 of the fields in this fixed order; appVersion is not included.
     */
    public String sign() {
        String s = networkType + packageName + deviceId + appKey + os + sdkVersion;
        return Md5Util.md5(s);
    }
}
