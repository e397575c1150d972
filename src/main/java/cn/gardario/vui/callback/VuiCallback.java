package cn.gardario.vui.callback;

import cn.gardario.common.util.ErrorUtil;

/**
 * 识别回调接口。
 */
public interface VuiCallback {

    /**
     * 开始识别
     */
    public void onStart();

    /**
     * 识别过程中音频音量回调
     *
     * @param volume 音量大小
     * @param data 数据
     */
    public void onProgress(long volume, long data);

    /**
     * 识别过程中发生错误
     *
     * @param errorUtil 错误信息
     */
    public void onError(ErrorUtil errorUtil);

    /**
     * 识别结果
     *
     * @param text 识别结果字符串
     */
    public void onResult(String text);

    /**
     * 包括识别结果以及识别结果JSON串
     *
     * @param text 识别结果字符串
     * @param json 识别结果JSON串
     */
    public void onResultDetail(String text, String json);

    /**
     * 识别结束
     */
    public void onFinish();

}
