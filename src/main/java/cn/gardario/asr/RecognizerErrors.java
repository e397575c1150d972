package cn.gardario.asr;

import cn.gardario.common.USCError;

/**
 * Turns engine codes into USCError; code 0 is success and gives null.
 */
public class RecognizerErrors
{
	/**
	 * Codes outside this table give a null message, so USCError prints "code;null".
	 */
	public String lookupMessage(int code)
	{
		switch (code)
		{
		case -6:
			return "说话时间超长";
		case -10001:
			return "网络连接失败";
		case -20001:
			return "服务器返回错误";
		case -61001:
			return "录音设备打开失败";
		case -61002:
			return "录音异常";
		default:
			return null;
		}
	}

	/**
	 * Identity here, so toUscError and toUscErrorRawCode give the same code.
	 */
	public int normalizeError(int code)
	{
		return code;
	}

	public USCError toUscError(int code)
	{
		if (code == 0)
			return null;

		code = normalizeError(code);
		return new USCError(code, lookupMessage(code));
	}

	/**
	 * Keeps the engine's own code; the message is that of its family.
	 */
	public USCError toUscErrorRawCode(int code)
	{
		if (code == 0)
			return null;

		return new USCError(code, lookupMessage(normalizeError(code)));
	}
}
