/*
 * Builds signed request URLs. signWithExclusions sorts the parameter keys, places the "key=value&"
 * pairs between two copies of the key passed as appKey, hashes the text with SHA-1 and hex-encodes
 * the digest. buildUrl then appends every parameter, URL-encoded as UTF-8, as a query string.
 */
package cn.gardario.vui.recognizer.session;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignUtil {
	

	 /**
	  * Parameters follow the map's iteration order, which need not match the sorted order used for
	  * signing. A value that fails encoding is written as empty.
	  */
	 public static String buildUrl(String url,Map<String,String> params){
			StringBuilder builder = new StringBuilder();
			builder.append(url);
			builder.append("?");
			String linker = "";
			for(Map.Entry<String, String> entry:params.entrySet()){
				builder.append(linker);
				builder.append(entry.getKey()).append("=");
				String value = "";
				try{
					value = URLEncoder.encode(entry.getValue(),"UTF-8");
				}catch(UnsupportedEncodingException e){
					//ignore
				}
				builder.append(value);
				linker = "&";
			}
			return builder.toString();
	}
	 
	
	 /**
	  * 不添加排除字段
	 * @param hs
	 */
	public static String sign(Map<String,String> hs,String appKey){
	   return signWithExclusions(hs,null,appKey);
	}
	/**
	 * 消息摘要算法，用于签名
	 * @param hs 需要参与签名的所有key value，多个参数的情况下，会根据key字典排序
	 * @param exclusions 不参与签名的key
	 * @param appKey 应用密钥
	 */
	public static String signWithExclusions(Map<String,String> hs,List<String> exclusions,String appKey){
		try{
		StringBuilder builder =new StringBuilder();
		List<String> keys = new ArrayList<String>(hs.size());
		keys.addAll(hs.keySet());
		if(exclusions!=null&&exclusions.size()>0){
			for(String key:exclusions){
				keys.remove(key);
			}
		}
		Collections.sort(keys);
		// For {b=2, a=1} and key K the signed text is "K&a=1&b=2&K"; a null value appears as
		// "null".
		builder.append(appKey).append("&");
		for(String key:keys){
			builder.append(key).append("=").append(hs.get(key)).append("&");
		}
		// Any IOException, including the missing-algorithm error that sha1 wraps, yields an empty
		// signature.
		return toHex(sha1(builder.append(appKey).toString()));
		}catch(IOException e){
			e.printStackTrace();
			return "";
		}
	}
	
	 public static String toHex(byte[] bytes) {
		 StringBuilder build = new StringBuilder();
		 for(int i=0;i<bytes.length;i++){
			 // Masking with 0xFF avoids sign extension, and single digits get a leading zero, so
			 // byte -1 becomes "FF" and 10 becomes "0A": two uppercase characters per byte.
			 String value=Integer.toHexString(0xFF&bytes[i]);
			 if(value.length()==1){
				 build.append("0");
			 }
			 build.append(value.toUpperCase());
		 }
		 return build.toString();
	 }
	 
	 public static byte[] sha1(String value) throws IOException{
		 try{
		    MessageDigest md = MessageDigest.getInstance("SHA-1");
		    return md.digest(value.getBytes("UTF-8"));
		 }catch(GeneralSecurityException e){
			 throw new IOException(e.getMessage());
		 }
	 }
}
