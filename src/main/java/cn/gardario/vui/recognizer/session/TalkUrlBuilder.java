package cn.gardario.vui.recognizer.session;

import java.util.HashMap;

public class TalkUrlBuilder {

	/**
	 * 构建服务端请求
	 * @param url 业务网关地址
	 * @param appKey 应用标识
	 * @param appSign  用于签名算法验签的密钥
	 * @param udid 用户唯一标识
	 * @param version 版本号
	 * @param gps 地理位置
	 * @param v 接口版本号
	 * @param text 需要理解的语义
	 * @param history 历史
	 * @return url地址，text为空时返回空串
	 */
	public static String buildTalkUrl( String url, String appKey,String appSign,String udid,String version,String gps,String v,String text,String history){
		// Empty text means there is nothing to ask for, so callers must treat "" as no request.
		if(text==null||text.equals("")){//需要理解的语句
			return "";
		}
		//组织参数
		HashMap<String, String> hs = new HashMap<String, String>();
		hs.put("appKey", appKey);
		hs.put("method", "iss.getTalk");
		hs.put("v", v);
		hs.put("udid", udid);
		hs.put("gps", gps);
		hs.put("version", version);
		hs.put("text", text);
		hs.put("history", history);
		// 增加签名字段
		hs.put("appSig", SignUtil.sign(hs, appSign));
		return SignUtil.buildUrl(url, hs);  
	}
	
	
}
