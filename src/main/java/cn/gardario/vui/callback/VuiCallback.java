package cn.gardario.vui.callback;

import cn.gardario.common.util.ErrorUtil;

/**
 * 在线更新回调接口。
 */
public interface VuiCallback {

    /**
     * 开始检测更新
     */
    public void onUpdateStart();

    /**
     * 更新文件下载进度回调
     *
     * @param downloaded 已下载字节数
     * @param total 文件总字节数
     */
    public void onDownloadProgress(long downloaded, long total);

    /**
     * 检测更新或下载过程中发生错误
     *
     * @param errorUtil 错误信息
     */
    public void onError(ErrorUtil errorUtil);

    /**
     * 更新文件下载完成
     *
     * @param path 文件路径
     */
    public void onDownloadComplete(String path);

    /**
     * 有可用的更新
     *
     * @param version 新版本号
     * @param change 更新说明
     */
    public void onUpdateAvailable(String version, String change);

    /**
     * 开始下载更新文件
     */
    public void onDownloadStart();

}
