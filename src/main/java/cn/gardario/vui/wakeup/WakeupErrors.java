/*
 * Maps wakeup error codes to ErrorUtil objects with a Chinese message. Codes -1001 to -1008 each
 * have their own text, and any other code keeps its number with a generic message, so the result
 * is never null.
 */
package cn.gardario.vui.wakeup;

import cn.gardario.common.util.ErrorUtil;

public class WakeupErrors {
	public static ErrorUtil createError(int errorType) {
		ErrorUtil error;
		switch(errorType) {
		case -1001:
			error = new ErrorUtil(-1001,"语音唤醒录音设备开启失败");
			break;
		case -1002:
			error = new ErrorUtil(-1002,"语音唤醒录音异常");
			break;
		case -1003:
			error = new ErrorUtil(-1003,"语音唤醒录音停止");
			break;
		case -1004:
			error = new ErrorUtil(-1004,"语音唤醒初始化模型失败");
			break;
		case -1005:
			error = new ErrorUtil(-1005,"语音唤醒传入唤醒命令失败");
			break;
		case -1006:
			error = new ErrorUtil(-1006,"语音唤醒识别异常");
			break;
		case -1007:
			error = new ErrorUtil(-1007,"语音唤醒识别停止");
			break;
		case -1008:
			error = new ErrorUtil(-1008,"语音唤醒检测到系统无更多的空间");
			break;
		default:
			error = new ErrorUtil(errorType,"未知错误");
			break;
		}
		return error;
	}
}
