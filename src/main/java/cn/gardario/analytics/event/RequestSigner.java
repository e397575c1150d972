package cn.gardario.analytics.event;

import cn.gardario.analytics.util.Md5Util;

public class RequestSigner {
    public String userId;
    public String appKey;
    public String deviceId;
    public String nonce;
    public String macAddress;
    public String channel;
    public String secret;

    /**
     * The signature is the MD5 of the fields in this fixed order; secret is not included.
     */
    public String sign() {
        String s = userId + nonce + appKey + deviceId + macAddress + channel;
        return Md5Util.md5(s);
    }
}
