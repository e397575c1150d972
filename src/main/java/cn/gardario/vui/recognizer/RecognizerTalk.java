/*
 * Wraps a speech recognition engine, an optional wake-word engine, optional update and download
 * helpers, and a socket link between a control device and a server device, all switched on by
 * VuiConfig settings read in the constructor. A recognition request passes through startTalk.
 * startTalk picks an engine mode from the network mode, the current connectivity and the static
 * CPU check, resets the per-session result fields and starts the engine. The engine, wakeup,
 * update and socket callbacks are adapter objects built with this instance, and they call back
 * into the package-private onTalk* methods. Those methods notify IRecognizerTalkListener and, in
 * the control role, mirror each event over the socket. In the server role,
 * praseDataFromServerSocket decodes incoming frames and replays them as the same events. Grammar
 * data flows from setUserData or setCustomUserData into mGrammarStruct, then into mGrammarJsgf and
 * mGrammarData, and then into the engine through compileFixData.
 */
package cn.gardario.vui.recognizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.gardario.common.DataTool;
import cn.gardario.common.FileHelper;
import cn.gardario.common.download.DownloadCenter;
import cn.gardario.common.download.IDownloadListener;
import cn.gardario.common.net.Network;
import cn.gardario.common.update.IUpdateListener;
import cn.gardario.common.update.UpdateCenter;
import cn.gardario.common.util.ErrorUtil;
import cn.gardario.common.util.LogUtil;
import cn.gardario.engine.Recognizer;
import cn.gardario.engine.ResultCallback;
import cn.gardario.engine.grammar.Grammar;
import cn.gardario.preference.PrivatePreference;
import cn.gardario.preference.VuiConfig;
import cn.gardario.vui.callback.VuiCallback;
import cn.gardario.vui.callback.VuiMarker;
import cn.gardario.vui.control.IControlListener;
import cn.gardario.vui.control.IControlOperate;
import cn.gardario.vui.discovery.ClientConnection;
import cn.gardario.vui.discovery.IpScanner;
import cn.gardario.vui.discovery.IpTester;
import cn.gardario.vui.discovery.IpListTester;
import cn.gardario.vui.discovery.ReceiveCallback;
import cn.gardario.vui.discovery.RcClient;
import cn.gardario.vui.discovery.ScanListener;
import cn.gardario.vui.discovery.TcpServer;
import cn.gardario.vui.discovery.UpnpClient;
import cn.gardario.vui.discovery.UpnpServer;
import cn.gardario.vui.newchannel.INewChannelListener;
import cn.gardario.vui.newchannel.INewChannelOperate;
import cn.gardario.vui.recognizer.session.OnlinePvrThread;
import cn.gardario.vui.recognizer.session.ResultListener;
import cn.gardario.vui.server.IServerListener;
import cn.gardario.vui.server.IServerOperate;
import cn.gardario.vui.util.ControlKey;
import cn.gardario.vui.util.OldData;
import cn.gardario.vui.util.TransferData;
import cn.gardario.vui.wakeup.IWakeupListener;
import cn.gardario.vui.wakeup.IWakeupOperate;
import cn.gardario.vui.wakeup.WakeupCallback;
import cn.gardario.vui.wakeup.WakeupRecognizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 识别器类,封装本地识别、云端识别以及控制功能
 * 
 */
@SuppressWarnings({
        "deprecation", "rawtypes"
})
public class RecognizerTalk {
    public static final String TAG = "RecognizerTalk";

    public static final int RESULT_CONNECT_OK             = 0;

    public static final int RESULT_UNKNOWN_HOST           = 1;

    public static final int RESULT_CONNECT_TIMEOUT        = 2;

    // Message code posted to mHandler when the control side receives empty grammar text, so the
    // request can be retried after TIME_CONTROL_SEND_GRAMMAR_MESSAGE_DELAY.
    static final int MSG_CONTROL_SEND_GRAMMAR_MESSAGE_DELAY = 1;

    static final int MSG_CONTROL_SEND_GRAMMAR_DATA_MESSAGE_DELAY = 2;

    // Milliseconds, as sendEmptyMessageDelayed expects, so 10 * 1000 is a ten-second wait before
    // the grammar request is retried.
    private static final int TIME_CONTROL_SEND_GRAMMAR_MESSAGE_DELAY = 10 * 1000;

    // Error codes of this class lie in the -101001 to -101008 range. getErrorUtil gives a specific
    // message only for the three recognizer codes and the two update codes; every other code,
    // including the server codes, gets the generic unknown-error text.
    public static final int TALK_STATUS_ERROR_INIT_CANT_READY = -101001;

    public static final int TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK = -101002;

    public static final int TALK_STATUS_ERROR_RECOGNIZER_OFFLINE_NEED_NEON = -101003;

    public static final int MSG_SERVER_PORT_OCCUPY = -101004;

    public static final int MSG_SERVER_LAUNCHER_FAILURE = -101005;

    public static final int MSG_SERVER_SOCKET_CONNECT_FAILURE = -101006;

    public static final int UPDATE_SERVER_PROTOCAL_ERROR = -101007;

    public static final int UPDATE_ERROR_NO_SERVER_FILE_URL = -101008;

    public static final int NEW_CHANNEL_CONNECT = 1;

    public static final int NEW_CHANNEL_DISCONNECT = 2;

    public static final int NEW_CHANNEL_ERROR = 3;

    // Network modes compared by startTalk against mNetMode, which starts at NET_MODE_DEFAULT and
    // is replaced as-is by setNetMode.
    public static final String NET_MODE_DEFAULT = "DEFAULT";

    public static final String NET_MODE_OFFLINE_ONLY = "OFFLINE_ONLY";

    public static final String NET_MODE_ONLINE_ONLY = "ONLINE_ONLY";

    public static final String NET_MODE_WIFI_ONLINE_ONLY = "WIFI_ONLINE_ONLY";

    // Keys accepted by getOperate. Each one returns its operate object only when the matching
    // VuiConfig switch or role is active; OPERATE_GRAMMAR always yields null.
    public static final String OPERATE_CONTROL = "OPERATE_CONTROL";

    public static final String OPERATE_GRAMMAR = "OPERATE_GRAMMAR";

    public static final String OPERATE_NEW_CHANNEL = "OPERATE_NEW_CHANNEL";

    public static final String OPERATE_SERVER = "OPERATE_SERVER";

    public static final String OPERATE_UPDATE = "OPERATE_UPDATE";

    public static final String OPERATE_WAKEUP = "OPERATE_WAKEUP";

    /* 识别类型, 命令 */
    public static final String TYPE_COMMAND = "TYPE_COMMAND";

    /* 识别类型, 联系人 */
    public static final String TYPE_CONTACT = "TYPE_CONTACT";

    /* 识别类型,自由文本 */
    public static final String TYPE_FREETEXT = "TYPE_FREETEXT";

    /* 识别类型,应用 */
    public static final String TYPE_APP = "TYPE_APP";

    /* 识别类型,确认 */
    public static final String TYPE_CONFIRM = "TYPE_CONFIRM";

    // 语法数据定义
    public static final String TAG_APPS = "Apps";

    // Tag names serve as keys of the user-data maps and of mFixUserDataCache. setGrammarData also
    // matches them wrapped in angle brackets, such as "<Setting>", as section headers in control
    // grammar text.
    public static final String TAG_SETTING = "Setting";

    public static final String TAG_CONTACT = "Contact";

    public static final String TAG_SONG = "Song";

    public static final String TAG_SINGER = "Singer";

    public static final String TAG_VIDEO = "Video";

    public static final String TAG_CHANNEL = "Channel";

    /**
     * 通讯接口TAG
     */
    private static final String TAG_SOCKET_NAME = "NAME";

    // 语法文件名称
    private static String FILENAME_GRAMMAR_MG = "grammar.mg";

    /**
     * RecognizerTalk初始化语法缓存
     */
    private Map mFixUserDataCache = new HashMap();

    /**
     * 识别引擎,处理录音数据并获得识别结果
     */
    private Recognizer mRecognizer = null;

    /**
     * 识别类型,开放/本地/网络混合
     */
    String mRecognizerMode = "MODE_ONLINE";

    // Cleared together with the other result fields at each startTalk and putCustomText call, so
    // nothing from an earlier session carries into the next one.
    String mOnlineProtocal;

    String mOfflineProtocal;

    // onTalkResult() reads this and mOfflineResult, and mUseOfflineProtocal decides which of the
    // two is delivered.
    String mOnlineResult;

    String mOfflineResult;

    // Starts as false; the shown methods never read it.
    boolean mWakeupInitDone;

    /**
     * 默认识别结果标签
     */
    boolean mRecognizerOutput = false;

    /**
     * 判断是否采用本地协议
     */
    boolean mUseOfflineProtocal = true;

    /**
     * 开启VAD功能
     */
    boolean vadEnable = true;

    // Set to true by onTalkStart and back to false by onTalkStop, so it tracks whether a talk
    // session is between start and stop.
    boolean volumeEnable = false;

    /**
     * 当前语法数据
     */
    Grammar mGrammarStruct = null;

    /**
     * 唤醒识别引擎
     */
    WakeupRecognizer mWakeUpRecognizer = null;

    /**
     * 是否已经开始唤醒
     */
    boolean mWakeUpIsStart = false;

    /**
     * 是否正在停止唤醒
     */
    boolean mWakeUpIsStopping = false;

    /**
     * 唤醒运行中启动识别时,先暂时保存识别参数
     */
    String autoStart_type;

    // Together with autoStart_type, keeps the arguments of a startTalk call that arrived while
    // wakeup was running. needAutoStart marks that such a deferred start is waiting.
    String autoStart_lat;

    String autoStart_lng;

    String autoStart_city;

    // Starts empty; no shown method changes it.
    String mUpdateUrl = "";

    // Every onTalk* method null-checks this. Events raised before setListener are still mirrored
    // over the socket but are not reported locally.
    private IRecognizerTalkListener mTalkListener = null;

    /**
     * 控制事件监听接口
     */
    IControlListener mControlListener = null;

    /**
     * 远程控制操作回调事件
     */
    IServerListener mServerListener = null;

    // Held for the wakeup adapters; the shown methods never call it.
    IWakeupListener mWakeupListener = null;

    // When VuiConfig.vuiNewChannel is "ON", every outgoing socket frame goes to this listener's
    // onSetChannelData instead of a socket, in both roles.
    INewChannelListener mNewChannelListener;

    /**
     * 本地PVR线程
     */
    private OnlinePvrThread mLanPVRThread = null;

    /**
     * 在线更新
     */
    UpdateCenter mCommonUpdateCenter = null;

    /**
     * 更新文件下载
     */
    DownloadCenter mCommonDownloadCenter = null;

    // Held for the update adapters; the shown methods never call it.
    VuiCallback mUpdateListener = null;

    // Set once in the constructor. The asset reads, the grammar file path, receiver registration
    // and the install intent all depend on it.
    Context mContext = null;

    /**
     * 识别历史记录
     */
    private String mHistory = "";

    /**
     * 识别类型, 默认为命令
     */
    private String mRecognizerType = TYPE_COMMAND;

    /**
     * 通讯客户端
     */
    RcClient mClient = null;

    // This field and the two after it are network discovery helpers. initControl creates them only
    // in the control role, so they stay null on a server; setName calls into them without a null
    // check.
    IpTester mIpTest = null;

    IpListTester mIpTester = null;

    IpScanner mIPScanner = null;

    /**
     * 通讯服务端
     */
    TcpServer mServer = null;

    // The connection that delivered the most recent server-side frame. Replies such as grammar or
    // recognizer-type answers go back to it.
    ClientConnection mRcServer = null;

    UpnpClient mUpnpClient = null;

    UpnpServer mUpnpServer = null;

    /**
     * 是否已经建立连接
     */
    boolean hasControlConnected = false;

    // Set to true when startTalk defers itself because wakeup has to stop first. It is cleared as
    // soon as a startTalk call gets past the wakeup check.
    boolean needAutoStart = false;

    /**
     * 是否切换语法配置完成
     */
    boolean isLoadMode = false;

    /**
     * 固定语法数据是否已编译
     */
    boolean isCompileFixData = false;

    /**
     * 是否切换语法数据准备完成
     */
    boolean isDataReady = false;

    /**
     * 识别设置的语法文本/MG
     */
    private String mGrammarJsgf = "";

    /**
     * 识别设置的语法参数
     */
    private String mGrammarData = "";

    // Last grammar text received by the control side. It is also written to mControlGrammarMGFile
    // so setGrammarData can load it later.
    private String mControlGrammarMG = "";

    /**
     * 识别设置的语法参数
     */
    private String mControlGrammarData = "";

    /**
     * 控端语法文件
     */
    private String mControlGrammarMGFile = "";

    /**
     * 控端键值对
     */
    private HashMap mParam = new HashMap();

    /**
     * 网络模式
     */
    private String mNetMode = NET_MODE_DEFAULT;

    // Listens for connectivity changes. It is registered at the end of the constructor and
    // unregistered in release.
    private BroadcastReceiver mBroadcastReceiver = new NetworkChangeReceiver(this);

    // Receives the delayed grammar-retry messages posted by onControlGrammar.
    private Handler mHandler = new ProtocolMessageHandler(this);

    // The operate objects from here to mNewChannelOperate are built eagerly with this instance.
    // The getter methods hand them out only when the matching config switch or role is on.
    private VuiMarker mUpdateOperate = new UpdateOperateImpl(this);

    private IControlOperate mControlOperate = new ControlOperateImpl(this);

    private IServerOperate mServerOperate = new ServerOperateImpl(this);

    private IWakeupOperate mWakeupOperate = new WakeupOperateImpl(this);

    private INewChannelOperate mNewChannelOperate = new NewChannelAdapter(this);

    // Stored by setCurrentIndependentSession and also passed to the engine as its PVR context.
    private String mIndependentSessionService;

    // Static, so one checkCPUSupport call sets it for every instance. It stays true until that
    // check runs, and startTalk then allows offline modes.
    private static boolean isCPUSupport = true;
    
    /**
     * 识别回调实现,控制云端、本地识别状态
     */
    private ResultCallback mIRecognizerListener = new RecognizerTalkCallback(this);

    /**
     * 处理控端回调并返回结果
     */
    public ScanListener mSocketClientListener = new ControlCallback(this);

    /**
     * 处理服务端回调并返回结果
     */
    ReceiveCallback mSocketServerListener = new RecognizerSocketListener(this);

    /**
     * 唤醒回调
     */
    private WakeupCallback mWakeUpRecognitionListener = new WakeupListenerAdapter(this);

    /**
     * 在线更新回调
     */
    private IUpdateListener mCommonUpdateListener = new UpdateListenerAdapter(this);

    // Adapter that routes download progress and results back into this instance; it is given to
    // mCommonDownloadCenter in initUpdate.
    private IDownloadListener mCommonDownloadListener = new DownloadListenerAdapter(this);

    /**
     * 离线在线回调
     */
    private ResultListener mIPVRListener = new TalkListenerAdapter(this);

    // Turns a configured int array into a string character by character. Element i becomes
    // (char)(~data[i] - 2*i), so the bitwise complement is lowered by 0 for the first element, by
    // 2 for the second, by 4 for the third, and so on. A null array yields an empty string, which
    // then reaches the engine or update constructors unchanged.
    private static String DeEncrypt(int[] data) {
        if (data == null) {
            return "";
        }

        char[] szKey = new char[data.length];
        for (int i = 0; i < data.length; i++) {
            szKey[i] = (char) (~data[i] - i - i);
        }

        return new String(szKey);
    }

    // Does nothing before the engine exists or after release has nulled it. Callers such as
    // onTalkError can therefore call it unconditionally.
    private void cancelTalk() {
        if (mRecognizer != null) {
            mRecognizer.cancelRecognition();
        }
    }

    // Reduces a message to displayable text in three steps. First it cuts at the last literal
    // backslash-n pair; a pair at index 0 is ignored because the test is > 0. Next it deletes
    // tag-like tokens made of letters, digits, underscores and slashes. Then it drops every
    // character outside CJK ideographs, ASCII letters and digits, and the listed sentence
    // punctuation. Example: "<b>Hi, there!</b>" becomes "Hi, there!" after the tags go, then
    // "Hithere!" once the comma and the space are removed. Null or empty input returns "".
    static String cleanMessage(String text) {
        String retString = "";
        if (text == null || text.equals("")) {
            return retString;
        }
        int regBegin = text.lastIndexOf("\\n");
        retString = regBegin > 0 ? text.substring(0, regBegin) : text;
        retString = retString.replaceAll("<[a-zA-Z0-9_/]*>", "").trim();
        retString = retString.replaceAll("([^\u4e00-\u9fa5a-zA-Z0-9。？！.?!])", "").trim();
        return retString;
    }

    // Pushes the current grammar text and parameters to the engine. It runs only when isLoadMode
    // is set, data is ready and the data has not yet been compiled. setUserData and
    // setCustomUserData clear isCompileFixData to request a fresh compile, so repeated calls with
    // the same data return early.
    final void compileFixData() {
        LogUtil.d(TAG, "compileFixData" + " isLoadMode:" + isLoadMode + "; isDataReady: "
                + isDataReady + "; isCompileFixData:" + isCompileFixData);
        if (!isLoadMode) {
            return;
        }
        if (isCompileFixData || !isDataReady) {
            return;
        }

        if (mTalkListener != null) {
            mTalkListener.onUserDataCompile();
        }

        LogUtil.d(TAG, "jsgf:\n" + mGrammarJsgf);
        LogUtil.d(TAG, "data:\n" + mGrammarData);
        // The flag is set before the engine call. A nested call that arrives during setUserData
        // therefore returns early instead of compiling twice.
        isCompileFixData = true;
        if (mRecognizer != null) {
            mRecognizer.setUserData(mGrammarJsgf, mGrammarData);
        }
        LogUtil.d(TAG, "setUserData Finish");
        if (mTalkListener != null) {
            mTalkListener.onUserDataCompileDone();
        }
    }

    // Finds the first line that begins with "Features" and returns the trimmed text after its
    // colon. Example: "Features\t: half thumb neon" splits into two parts and yields "half thumb
    // neon". A line with more than one colon, or no Features line at all, yields "", which
    // isCPUSupport treats as supported.
    private String getCPUFeatures(String cpuinfo) {
        String retString = "";
        if (TextUtils.isEmpty(cpuinfo)) {
            return retString;
        }
        String[] lines = cpuinfo.split("\n");
        if (lines == null) {
            return retString;
        }
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith("Features")) {
                String[] key = line.split(":");
                if (key != null && key.length == 2) {
                    retString = key[1].trim();
                }
                break;
            }
        }

        return retString;
    }

    // Runs cat on /proc/cpuinfo as a child process and collects its standard output in 1 KB reads.
    // Any exception is only printed, so the caller may get partial or empty text. The finally
    // block closes the stream and destroys the process even when reading failed.
    private static String getCPUinfo() {
        ProcessBuilder pb = null;
        Process process = null;
        String retString = "";
        try {
            String[] args = new String[] {
                    "/system/bin/cat", "/proc/cpuinfo"
            };
            pb = new ProcessBuilder(args);
            process = pb.start();
            byte buffer[] = new byte[1024];
            InputStream is = process.getInputStream();
            int readLen = 0;
            while ((readLen = is.read(buffer)) != -1) {
                retString = retString + new String(buffer, 0, readLen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                try {
                    if (process.getInputStream() != null) {
                        process.getInputStream().close();
                    }
                    process.destroy();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return retString;
    }

    // Builds a new ErrorUtil on every call, so callers may change its fields. The
    // PROTOCAL_TALK_ERRORUTIL branch does this after asking for code 0, which falls to the default
    // case.
    final ErrorUtil getErrorUtil(int code) {
        ErrorUtil error;

        switch (code) {
            case TALK_STATUS_ERROR_INIT_CANT_READY:
                error = new ErrorUtil(TALK_STATUS_ERROR_INIT_CANT_READY, "识别引擎初始化失败");
                break;
            case TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK:
                error = new ErrorUtil(TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK,
                        "当前语音识别需要网络支持，请检查网络");
                break;
            case TALK_STATUS_ERROR_RECOGNIZER_OFFLINE_NEED_NEON:
                error = new ErrorUtil(TALK_STATUS_ERROR_RECOGNIZER_OFFLINE_NEED_NEON,
                        "离线语音识别不能正常工作，该设备CPU缺少指令集");
                break;
            case UPDATE_SERVER_PROTOCAL_ERROR:
                error = new ErrorUtil(UPDATE_SERVER_PROTOCAL_ERROR, "自动更新服务反馈异常");
                break;
            case UPDATE_ERROR_NO_SERVER_FILE_URL:
                error = new ErrorUtil(UPDATE_ERROR_NO_SERVER_FILE_URL, "没有指定更新文件，请先检测更新");
                break;

            default:
                error = new ErrorUtil(code, "未知错误");
                break;
        }
        return error;
    }

    /**
     * 根据不同版本,返回不同的protocal结构
     * 
     * @param innerResult
     * @param action
     */
    private String getProtocol(String innerResult, String action) {
        if ("1.0".equals(VuiConfig.nluVersion)) {
            return String
                    .format("[{\"rc\":\"0\",\"id\":\"test_id\",\"message\":\"{0}\",\"domain\":\"SETTING\","
                            + "\"hasAnswer\":false,\"semantic\":{\"intent\":{\"operator\":\"%1$s\","
                            + "\"operands\":\"%2$s\"}},\"unsupportedText\":\"很抱歉，暂不支持设置功能.\",\"history\":\"SETTING\"}]",
                            innerResult, action);
        } else {
            return String
                    .format("{\"rc\":0,\"text\":\"{0}\",\"service\":\"cn.yunzhisheng.setting\",\"code\":\"SETTING_EXEC\","
                            + "\"semantic\":{\"intent\":{\"operator\":\"%1$s\",\"operands\":\"%2$s\"}},\"history\":\"cn.gardario.setting\"}",
                            innerResult, action);
        }
    }
    
    private String getRecongnizerType() {
        return mRecognizerType;
    }

    // Builds the discovery and client helpers only in the control role, so a server never has
    // them. The IpTester receives the same port for both of its port arguments and the shared
    // mParam map. The control grammar file path resolves to the app files directory, then
    // "grammar", then grammar.mg.
    private void initControl() {
        if ("VUI_TYPE_CONTROL".equals(VuiConfig.vuiType)) {
            mIPScanner = new IpScanner(VuiConfig.projectVendor);
            mIPScanner.setListener(mSocketClientListener);

            mClient = new RcClient(VuiConfig.projectVendor);

            mIpTester = new IpListTester(VuiConfig.projectVendor);
            mIpTester.setListener(mSocketClientListener);

            mUpnpClient = new UpnpClient(mContext, VuiConfig.projectVendor);

            int vuiPort = VuiConfig.vuiSocketPort;
            mIpTest = new IpTester(VuiConfig.projectVendor, 5000, vuiPort, vuiPort, mParam);
            mIpTest.setListener(mSocketClientListener);
            mControlGrammarMGFile = mContext.getFilesDir().getAbsolutePath() + File.separator
                    + "grammar" + File.separator + FILENAME_GRAMMAR_MG;
        }
    }

    // The key, app key, secret and domain are all stored as int arrays and turned into strings
    // through DeEncrypt. The constructor calls this, and startTalk calls it again after release
    // has nulled the engine.
    private void initRecognizer() {
        mRecognizer = new Recognizer(mContext, DeEncrypt(VuiConfig.asrServiceKey),
                DeEncrypt(VuiConfig.pvrServiceAppKey), DeEncrypt(VuiConfig.pvrServiceSecret),
                DeEncrypt(VuiConfig.pvrServiceDomain));
        
        mRecognizer.setCallback(mIRecognizerListener);
        // The ASR domain is optional; when it is absent the engine keeps whatever default it has.
        if (VuiConfig.asrServiceDomain != null) {
            mRecognizer.setDomain(DeEncrypt(VuiConfig.asrServiceDomain));
        }
    }

    // Only the server role gets a TcpServer. In the control role mServer stays null, and setName
    // only touches it in the server role.
    private void initServer() {
        if ("VUI_TYPE_SERVER".equals(VuiConfig.vuiType)) {
            mServer = new TcpServer(VuiConfig.projectVendor);
        }
    }

    // Runs only when updateSwitch is "ON". The package, version and IMEI must already be loaded by
    // PrivatePreference.init, which the constructor calls first. The download path is updateFolder
    // with "update.apk" appended directly, so updateFolder has to end with a separator.
    private void initUpdate() {
        if ("ON".equals(VuiConfig.updateSwitch)) {
            mCommonUpdateCenter = new UpdateCenter();
            mCommonUpdateCenter.setListener(mCommonUpdateListener);
            if (VuiConfig.updateServerDomain != null) {
                mCommonUpdateCenter.setDomain(RecognizerTalk
                        .DeEncrypt(VuiConfig.updateServerDomain));
            }
            mCommonUpdateCenter.setVendor(VuiConfig.projectVendor);
            mCommonUpdateCenter.setType(VuiConfig.projectType);
            mCommonUpdateCenter.setPackage(PrivatePreference.PACKAGE);
            mCommonUpdateCenter.setVersion(PrivatePreference.VERSION);
            mCommonUpdateCenter.setUdid(PrivatePreference.IMEI);

            mCommonDownloadCenter = new DownloadCenter();
            mCommonDownloadCenter.setListener(mCommonDownloadListener);
            mCommonDownloadCenter.setFilePath(VuiConfig.updateFolder + "update.apk");
        }
    }

    // Wake words come from a comma-separated config value without trimming, so "hello,hi" becomes
    // ["hello", "hi"], while "hello, hi" keeps the leading space in the second word. Engine setup
    // then continues on a WakeupInitThread rather than on the calling thread.
    private void initWakeup() {
        if ("ON".equals(VuiConfig.wakeupSwitch)) {
            mWakeUpRecognizer = new WakeupRecognizer(mContext);
            mWakeUpRecognizer.setCallback(mWakeUpRecognitionListener);
            if (VuiConfig.wakeupCommand != null && !VuiConfig.wakeupCommand.equals("")) {
                List words = Arrays.asList(VuiConfig.wakeupCommand.split(","));
                mWakeUpRecognizer.setCommandWords(words); // 设置唤醒词
            }
            if (VuiConfig.wakeupRecordingFolder != null
                    && !VuiConfig.wakeupRecordingFolder.equals("")) {
                mWakeUpRecognizer.setAppId(VuiConfig.wakeupRecordingFolder);
            }
            new WakeupInitThread(this).start();
        }
    }

    // Points at the same file path that initUpdate gives the download center.
    // FLAG_ACTIVITY_NEW_TASK is needed because the stored context is not necessarily an Activity,
    // and Android requires that flag to start an activity from a non-Activity context.
    final void installUpdateApk() {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + VuiConfig.updateFolder + "update.apk"),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    // Treats empty feature text as supported. Padding the text with spaces makes the test a
    // whole-word match: "half neon" passes, while a token such as "neonx" alone does not.
    private boolean isCPUSupport(String cpuFeatures) {
        if (TextUtils.isEmpty(cpuFeatures)) {
            return true;
        }

        return (" " + cpuFeatures + " ").contains(" neon ");
    }
 
    // Control side only. Empty grammar text schedules a retry through mHandler ten seconds later.
    // Otherwise the text is kept, written to the control grammar file, and followed by a
    // PROTOCAL_GRAMMAR_DATA request to the server.
    private void onControlGrammar(String data) {
        if (!"VUI_TYPE_CONTROL".equals(VuiConfig.vuiType)) {
            return;
        }

        if (mClient == null) {
            return;
        }

        if (data == null || data.equals("")) {
            mHandler.sendEmptyMessageDelayed(MSG_CONTROL_SEND_GRAMMAR_MESSAGE_DELAY,
                    TIME_CONTROL_SEND_GRAMMAR_MESSAGE_DELAY);
        } else {
            mControlGrammarMG = data;
            FileHelper fileHelper = new FileHelper(mControlGrammarMGFile);
            try {
                fileHelper.writeToFile(mControlGrammarMG.getBytes("utf-8"), false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The file is written before the data request goes out. setGrammarData, which runs
            // when the data reply arrives, loads the grammar from this file and skips everything
            // if the file does not exist.
            sendClientSocketMessage(mClient, "PROTOCAL_GRAMMAR_DATA");
        }

    }

    // Control side only. A null payload becomes "". setGrammarData treats that as no data and
    // passes an empty map to setUserData, which rebuilds the grammar from the structure as it
    // stands.
    private void onControlGrammarData(String data) {
        if (!"VUI_TYPE_CONTROL".equals(VuiConfig.vuiType)) {
            return;
        }

        if (mClient == null) {
            return;
        }

        mControlGrammarData = (data == null) ? "" : data;

        setGrammarData(mControlGrammarData);
    }

    // Tells the peer first and then the local listener. The server-side PROTOCAL_CANCEL_TALK
    // branch calls this too, and there only the listener part runs.
    private void onTalkCancel() {
        if ("VUI_TYPE_CONTROL".equals(VuiConfig.vuiType) && mClient != null) {
            sendClientSocketMessage(mClient, "PROTOCAL_CANCEL_TALK", null);
        }

        if (mTalkListener != null) {
            mTalkListener.onTalkCancel();
        }
    }

    // Cancels the engine before reporting. In the control role the error travels as
    // "code;message", for example "-101002;" followed by the message text. That is the format the
    // server's PROTOCAL_TALK_ERRORUTIL branch splits apart again.
    final void onTalkError(ErrorUtil error) {
        LogUtil.d(TAG, "onTalkError error:" + error);
        cancelTalk();

        if ("VUI_TYPE_CONTROL".equals(VuiConfig.vuiType)) {
            String message = String.valueOf(error.code) + ";" + error.message;
            sendClientSocketMessage(mClient, "PROTOCAL_TALK_ERRORUTIL", message);
        }

        if (mTalkListener != null) {
            mTalkListener.onTalkError(error);
        }
    }

    // The three sentinel results become "", and "" is then replaced by
    // VuiConfig.onlineNoResultProtocol. The value of the "history" key is kept in mHistory, which
    // the next startTalk, putCustomText or PVR thread sends back to the service.
    final void onTalkProtocal(String protocol) {
        LogUtil.d(TAG, "onTalkProtocal:" + protocol);
        cancelTalk();

        if (protocol.equals("NO_RESULT")
                || protocol.equals("UNRELIABLE_RESULT")
                || protocol.equals("ERROR_RESULT")) {
            protocol = "";
        }

        String retString = (protocol == null || protocol.equals("")) ? VuiConfig.onlineNoResultProtocol
                : protocol;
        // Finds the "history" key, then the opening quote of its value, then the closing quote.
        // For {"history":"abc"} that yields "abc". A missing key or an empty value such as
        // "history":"" stores "UNKNOWN".
        int startPos = retString.indexOf("\"history\"");
        if (startPos >= 0) {
            startPos = retString.indexOf("\"",
                    startPos + "\"history\"".length());
            int endPos = retString.indexOf("\"",
                    startPos + "\"".length());
            if (endPos > startPos + "\"".length()) {
                mHistory = retString.substring(startPos + "\"".length(),
                        endPos);
            } else {
                mHistory = "UNKNOWN";
            }
        } else {
            mHistory = "UNKNOWN";
        }

        // A connected control device keeps the history but does not pass the protocol to its own
        // listener.
        if ("VUI_TYPE_CONTROL".equals(VuiConfig.vuiType) && mClient != null) {
            return;
        }

        if (mTalkListener != null) {
            mTalkListener.onTalkProtocal(retString);
        }
    }

    /**
     * 通知监听模块开始录音,可以进行自定义录音
     */
    final void onTalkRecordingStart() {
        LogUtil.d(TAG, "onTalkRecordingStart ");
        // Unlike onTalkStart, this does not check mClient; sendClientSocketMessage checks the
        // client itself, or uses the new channel.
        if ("VUI_TYPE_CONTROL".equals(VuiConfig.vuiType)) {
            sendClientSocketMessage(mClient, "PROTOCAL_START_RECORDING");
        }

        if (mTalkListener != null) {
            mTalkListener.onTalkRecordingStart();
        }
    }

    // Delivers a result only once mRecognizerOutput is true, taking the offline or the online
    // string according to mUseOfflineProtocal. An empty pick returns without any event. A sentinel
    // such as "NO_RESULT" passes that test and is then delivered as "", so the listener still
    // hears that recognition ended without text.
    final void onTalkResult() {
        LogUtil.d(TAG, "onTalkResult: offline:" + mOfflineResult + "; online:" + mOnlineResult
                + "; mRecognizerOutput:" + mRecognizerOutput + "; mUseOfflineProtocal:"
                + mUseOfflineProtocal);
        String retProtocol = "";
        if (mRecognizerOutput) {
            if (mUseOfflineProtocal) {
                retProtocol = TextUtils.isEmpty(mOfflineResult) ? "" : mOfflineResult;
            } else {
                retProtocol = TextUtils.isEmpty(mOnlineResult) ? "" : mOnlineResult;
            }
        }

        if (retProtocol == null || retProtocol.equals("")) {
            return;
        }

        if (retProtocol.equals("NO_RESULT")
                || retProtocol.equals("UNRELIABLE_RESULT")
                || retProtocol.equals("ERROR_RESULT")) {
            retProtocol = "";
        }

        onTalkResult(retProtocol);
    }

    // In the control role the final text is sent to the server as well as to the local listener.
    private void onTalkResult(String protocol) {
        LogUtil.d(TAG, "onTalkResult: result:" + protocol);
        if ("VUI_TYPE_CONTROL".equals(VuiConfig.vuiType)) {
            sendClientSocketMessage(mClient, "PROTOCAL_TALK_RESULT", protocol);
        }

        if (mTalkListener != null) {
            mTalkListener.onTalkResult(protocol);
        }
    }

    /**
     * 通知开始识别,可以更新界面状态揭示用户识别开始
     */
    private void onTalkStart() {
        LogUtil.d(TAG, "onTalkStart ");
        if ("VUI_TYPE_CONTROL".equals(VuiConfig.vuiType) && mClient != null) {
            sendClientSocketMessage(mClient, "PROTOCAL_START_TALK", null);
        }

        if (mTalkListener != null) {
            mTalkListener.onTalkStart();
        }

        // Set only after the listener is notified, so volume events from the start callback are
        // seen with the new state.
        volumeEnable = true;
    }

    /**
     * 通知结束识别,可以更新界面状态
     */
    private void onTalkStop() {
        if ("VUI_TYPE_CONTROL".equals(VuiConfig.vuiType) && mClient != null) {
            sendClientSocketMessage(mClient, "PROTOCAL_STOP_TALK", null);
        }

        if (mTalkListener != null) {
            mTalkListener.onTalkStop();
        }

        volumeEnable = false;
    }

    // The volume travels over the socket as a decimal string. The server's PROTOCAL_VOICE_VOLUME
    // branch parses it back and uses 0 when parsing fails.
    final void onVolumeUpdate(int volume) {
        if ("VUI_TYPE_CONTROL".equals(VuiConfig.vuiType) && mClient != null) {
            String message = String.valueOf(volume);
            sendClientSocketMessage(mClient, "PROTOCAL_VOICE_VOLUME", message);
        }

        if (mTalkListener != null) {
            mTalkListener.onVolumeUpdate(volume);
        }
    }

    /**
     * 处理控端从客户端socket返回的数据
     */
    final String praseDataFromClientSocket(String data) {
        // TransferData splits the frame into a type and a Base64 payload. The payload is decoded
        // with default flags as UTF-8; a decode failure leaves message null, and the type is still
        // dispatched. The type is returned so the caller can react further.
        String message = null;
        TransferData transcode = new TransferData();
        transcode.readString(data);
        String type = transcode.getType();
        String contentData = transcode.getData();
        if (contentData != null) {
            LogUtil.d(TAG, "praseDataFromClientSocket data " + contentData);
            try {
                byte[] decoded = Base64.decode(contentData, 0);

                message = new String(decoded, "utf8");
                LogUtil.d(TAG, " praseDataFromClientSocket dncoder data " + message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The recognizer type is replaced with whatever the server sent, including null when the
        // payload was missing.
        if (type.equals("PROTOCAL_RECOGNIZE_TYPE")) {
            // 给控端设置的识别器类型
            mRecognizerType = message;
        } else if (type.equals("PROTOCAL_GRAMMAR_MG")) {
            onControlGrammar(message);
        } else if (type.equals("PROTOCAL_GRAMMAR_DATA")) {
            onControlGrammarData(message);
        } else if (type.equals("PROTOCAL_CUSTOMER_DATA")) {
            mControlListener.onReceivedCustomDataFromServer(message);
        }

        return type;
    }

    /**
     * 处理服务端从客户端socket返回的数据
     * 
     * @param data
     *            收到的数据
     * @return type 返回消息类型
     */
    final String praseDataFromServerSocket(ClientConnection client, String data) {
        // The sending connection is remembered first, so every reply built below goes back to it.
        // Each frame is read twice: once as an old-style protocol field through OldData and once
        // as a TransferData type and payload. A non-empty old-style field overrides the
        // TransferData type through the numeric table below.
        mRcServer = client;
        ErrorUtil error = null;
        String type = null;
        String retString = "";
        
        OldData od = new OldData();
        od.readString(data);
        String protocal = od.getmProtocal();
        
        TransferData transcode = new TransferData();
        transcode.readString(data);
        type = transcode.getType();
        String contentData = transcode.getData();
        String message = null;
        if (contentData != null) {
            LogUtil.d(TAG, "praseDataFromServerSocket data " + contentData + "type :"
                    + type);
            try {
                byte[] decoded = Base64.decode(contentData, 0);
                message = new String(decoded, "utf8");
                LogUtil.d(TAG, " praseDataFromServerSocket dncoder data " + message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        LogUtil.w(TAG,
                "praseDataFromServerSocket protocal " + protocal + "  length  : "
                        + protocal.length());
        if (!TextUtils.isEmpty(protocal)) {
            // Removing every non-digit turns "cmd12" into "12", which maps to PROTOCAL_UP_ACTION.
            // A field with no digits fails to parse and leaves order at -1, which matches no case.
            // In that case the TransferData type stays in effect.
            String regEx = "\\D";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(protocal);
            String digits = m.replaceAll("").trim();
            int order = -1;
            try {
                order = Integer.parseInt(digits);
            } catch (Exception ex) {

            }
            switch (order) {
                case 0:
                    type = "PROTOCAL_TALK_PROTOCAL";
                    // Old code 0 carries a full protocol. The value of its "message" key, for
                    // example "hi" from "message":"hi", is extracted as the result text that is
                    // reported before the protocol.
                    int startPos = message == null ? -1 : message.indexOf("\"message\"");
                    if (startPos >= 0) {
                        startPos = message.indexOf("\"", startPos
                                + "\"message\"".length());
                        int endPos = message.indexOf("\"", startPos
                                + "\"".length());
                        if (endPos > startPos + "\"".length()) {
                            retString = message.substring(startPos
                                    + "\"".length(), endPos);
                        }
                    }
                    break;
                case 1:
                    type = "PROTOCAL_TALK_ERROR";

                    break;
                case 2:
                    type = "PROTOCAL_START_RECORDING";

                    break;
                case 3:
                    type = "PROTOCAL_START_TALK";

                    break;
                case 4:
                    type = "PROTOCAL_STOP_TALK";

                    break;
                case 5:
                    type = "PROTOCAL_CANCEL_TALK";

                    break;
                case 6:
                    type = "PROTOCAL_TALK_VAD_STOP";

                    break;
                case 7:
                    type = "PROTOCAL_START_MACHINE";

                    break;
                case 8:
                    type = "PROTOCAL_STOP_MACHINE";

                    break;
                case 9:
                    type = "PROTOCAL_BACK_ACTION";

                    break;
                case 10:
                    type = "PROTOCAL_LETF_ACTION";

                    break;
                case 11:
                    type = "PROTOCAL_RIGHT_ACTION";

                    break;
                case 12:
                    type = "PROTOCAL_UP_ACTION";

                    break;
                case 13:
                    type = "PROTOCAL_DOWN_ACTION";

                    break;
                case 14:
                    type = "PROTOCAL_CENTER_ACTION";

                    break;
                case 15:
                    type = "PROTOCAL_VOICE_VOLUME";

                    break;
                // Code 16 falls into default, which only breaks, so the assigned type is kept.
                case 16:
                    type = "PROTOCAL_RECOGNIZE_TYPE";

                default:
                    break;
            }
        }

        // Dispatches by type. Each branch turns the frame back into the local event or listener
        // call that the control side raised, or answers the control side with local data.
        if (type.equals("PROTOCAL_TALK_RESULT")) {
            if (message == null) {
                message = "";
            }
            // Text sent by the control side is run as online text recognition with the current
            // recognizer type.
            putCustomText(message);
        } else if (type.equals("PROTOCAL_TALK_PROTOCAL")) {
            String protocol = "";
            if (message != null) {
                protocol = message;
            }
            // Order matters: the extracted message text is reported as the result before the whole
            // payload is handed on as the protocol.
            onTalkResult(retString);
            onTalkProtocal(protocol);
        } else if (type.equals("PROTOCAL_TALK_ERROR")) {
            // A payload that is not a number leaves the code at 0.
            int code = 0;
            try {
                code = Integer.parseInt(message);
            } catch (Exception ex) {

            }
            error = new ErrorUtil(code, "遥控器未知错误");
            onTalkError(error);
        } else if (type.equals("PROTOCAL_TALK_ERRORUTIL")) {
            // Code 0 gives the generic message. The payload "code;message" then overrides both
            // fields, so "-101002;no network" becomes code -101002 with message "no network". Only
            // the second ;-separated piece is kept as the message.
            error = getErrorUtil(0);
            if (message != null) {
                String[] errorMessage = message.split(";");
                if (errorMessage.length > 1) {
                    error.message = errorMessage[1].trim();
                }
                if (errorMessage.length > 0) {
                    try {
                        error.code = Integer.parseInt(errorMessage[0].trim());
                    } catch (Exception ex) {

                    }
                }
            }
            onTalkError(error);
        } else if (type.equals("PROTOCAL_START_TALK")) {
            // On the server a remote talk start also counts as the start of recording, so both
            // notifications fire.
            onTalkStart();
            onTalkRecordingStart();
        } else if (type.equals("PROTOCAL_START_RECORDING")) {
            onTalkRecordingStart();
        } else if (type.equals("PROTOCAL_STOP_TALK")) {
            onTalkStop();
        } else if (type.equals("PROTOCAL_TALK_VAD_STOP")) {
            // VAD停止时不做处理
        } else if (type.equals("PROTOCAL_CANCEL_TALK")) {
            onTalkCancel();
        } else if (type.equals("PROTOCAL_START_MACHINE")) {
            if (mServerListener != null) {
                mServerListener.onStartMachine();
            }
        } else if (type.equals("PROTOCAL_STOP_MACHINE")) {
            if (mServerListener != null) {
                mServerListener.onStopMachine();
            }
        } else if (type.equals("PROTOCAL_BACK_ACTION")) {
            if (mServerListener != null) {
                mServerListener.onControlDone(ControlKey.Back);
            }
        } else if (type.equals("PROTOCAL_LETF_ACTION")) {
            if (mServerListener != null) {
                mServerListener.onControlDone(ControlKey.Left);
            }
        } else if (type.equals("PROTOCAL_RIGHT_ACTION")) {
            if (mServerListener != null) {
                mServerListener.onControlDone(ControlKey.Right);
            }
        } else if (type.equals("PROTOCAL_UP_ACTION")) {
            if (mServerListener != null) {
                mServerListener.onControlDone(ControlKey.Up);
            }
        } else if (type.equals("PROTOCAL_DOWN_ACTION")) {
            if (mServerListener != null) {
                mServerListener.onControlDone(ControlKey.Down);
            }
        } else if (type.equals("PROTOCAL_CENTER_ACTION")) {
            if (mServerListener != null) {
                mServerListener.onControlDone(ControlKey.Center);
            }
        } else if (type.equals("PROTOCAL_HOME_ACTION")) {
            if (mServerListener != null) {
                mServerListener.onControlDone(ControlKey.Home);
            }
        } else if (type.equals("PROTOCAL_MENU_ACTION")) {
            if (mServerListener != null) {
                mServerListener.onControlDone(ControlKey.Menu);
            }
        } else if (type.equals("PROTOCAL_VOICE_VOLUME")) {
            int volume = 0;
            try {
                volume = Integer.parseInt(message);
            } catch (Exception ex) {

            }
            onVolumeUpdate(volume);
        } else if (type.equals("PROTOCAL_RECOGNIZE_TYPE")) {
            sendServerSocketMessage(mRcServer, "PROTOCAL_RECOGNIZE_TYPE", getRecongnizerType());
        } else if (type.equals("PROTOCAL_GRAMMAR_MG")) {
            if (mContext == null) {
                return type;
            }
            // The bundled grammar asset is read in one pass, using available() as its size, and
            // sent as UTF-8 text. An asset that reports 0 available bytes sends nothing.
            try (InputStream inputStream = mContext.getAssets().open(FILENAME_GRAMMAR_MG)) {
                if (inputStream.available() > 0) {
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    message = new String(buffer, "utf-8");
                    sendServerSocketMessage(mRcServer, "PROTOCAL_GRAMMAR_MG", message);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type.equals("PROTOCAL_GRAMMAR_DATA")) {
            if (mGrammarStruct != null) {
                // The parameter grammar is rebuilt from the current structure before sending, so
                // the reply reflects the latest user data.
                mGrammarData = mGrammarStruct.buildParamGrammar();
            }
            sendServerSocketMessage(mRcServer, "PROTOCAL_GRAMMAR_DATA", mGrammarData);
        } else if (type.equals("PROTOCAL_CUSTOMER_DATA")) {
            mServerListener.onReceivedCustomDataFromControl(message);
        } else if (type.equals("PROTOCAL_VOLUME_OP")) {
            message = (message == null) ? "" : message;
            // Payload form is "action###param", so "up###5" gives action "up" and param "5". A
            // missing part becomes "". The PROTOCAL_CHANNEL_OP branch below splits the same way.
            String[] strs = message.split("###");
            if (strs != null) {
                String action = (strs.length > 0) ? strs[0] : "";
                String param = (strs.length > 1) ? strs[1] : "";
                mServerListener.onVolumeDone(action, param);
            }
        } else if (type.equals("PROTOCAL_CHANNEL_OP")) {
            message = (message == null) ? "" : message;
            String[] strs = message.split("###");
            if (strs != null) {
                String action = (strs.length > 0) ? strs[0] : "";
                String param = (strs.length > 1) ? strs[1] : "";
                mServerListener.onChannelDone(action, param);
            }
        }

        return type;
    }

    // Clears the structure before loading the bundled asset. A failed load is only printed and
    // leaves the grammar empty.
    private void readGrammerData() {
        mGrammarStruct.clearAll();
        try {
            mGrammarStruct.load(mContext.getAssets().open(FILENAME_GRAMMAR_MG));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    // Only CONNECTIVITY_ACTION is filtered, so the receiver hears nothing but network changes.
    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * 发送客户端socket消息
     * 
     * @param type
     *            type类型
     */
    final void sendClientSocketMessage(RcClient client, String type) {
        // Sends a type-only frame, and only in the control role. With the new channel on, the
        // frame goes to mNewChannelListener; otherwise it goes to the client, and a null client
        // drops it silently.
        if (!"VUI_TYPE_CONTROL".equals(VuiConfig.vuiType)) {
            return;
        }
        TransferData transcode = new TransferData();
        transcode.setType(type);
        if (VuiConfig.vuiNewChannel.equals("ON")) {
            LogUtil.i(TAG, "sendServerSocketMessag------------------type: " + type);
            mNewChannelListener.onSetChannelData(transcode.toString());
        } else {
            if (client != null) {
                client.send(transcode.toString());
            }
        }
    }

    /**
     * 发送带消息的客户端socket消息
     * 
     * @param type
     *            消息类型
     * @param message
     *            消息体
     */
    final void sendClientSocketMessage(RcClient client, String type, String message) {
        // A null message falls back to the type-only form. Otherwise the UTF-8 bytes are
        // Base64-encoded with default flags, which are the same flags the receiver decodes with.
        // If encoding fails, the frame is still sent with an empty payload.
        if (message != null) {
            if (!"VUI_TYPE_CONTROL".equals(VuiConfig.vuiType)) {
                return;
            }
            String sendData = "";
            try {
                sendData = Base64.encodeToString(message.getBytes("utf8"), 0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            TransferData transcode = new TransferData();
            transcode.setData(sendData);
            transcode.setType(type);
            if (VuiConfig.vuiNewChannel.equals("ON")) {
                LogUtil.i(TAG, "sendServerSocketMessag------------------type: " + type
                        + " message:" + message);
                mNewChannelListener.onSetChannelData(transcode.toString());
            } else {
                if (client != null) {
                    client.send(transcode.toString());
                }
            }
        } else {
            sendClientSocketMessage(client, type);
        }
    }

    /**
     * 发送服务端socket消息
     * 
     * @param type
     *            消息类型
     */
    private void sendServerSocketMessage(ClientConnection rcServer, String type) {
        // The server-role counterpart of the type-only client send. It sends only when vuiType is
        // VUI_TYPE_SERVER and goes to the given connection or to the new channel.
        if (!"VUI_TYPE_SERVER".equals(VuiConfig.vuiType)) {
            return;
        }
        TransferData transcode = new TransferData();
        transcode.setType(type);
        if (VuiConfig.vuiNewChannel.equals("ON")) {
            LogUtil.i(TAG, "sendServerSocketMessag------------------type: " + type);
            mNewChannelListener.onSetChannelData(transcode.toString());
        } else {
            if (rcServer != null) {
                rcServer.send(transcode.toString());
            }
        }
    }

    /**
     * 发送带消息的服务端socket消息
     * 
     * @param type
     *            消息类型
     * @param message
     *            消息体
     */
    final void sendServerSocketMessage(ClientConnection rcServer, String type, String message) {
        // Mirrors the client variant, with the role check inverted: null messages become type-only
        // frames, and anything else is Base64-encoded UTF-8.
        LogUtil.i(TAG, "sendServerSocketMessage: " + message);
        if (message != null) {
            if (!"VUI_TYPE_SERVER".equals(VuiConfig.vuiType)) {
                return;
            }
            String sendData = "";
            try {
                sendData = Base64.encodeToString(message.getBytes("utf8"), 0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            TransferData transcode = new TransferData();
            transcode.setData(sendData);
            transcode.setType(type);
            if (VuiConfig.vuiNewChannel.equals("ON")) {
                LogUtil.i(TAG, "sendServerSocketMessag------------------type: " + type
                        + " message:" + message);
                mNewChannelListener.onSetChannelData(transcode.toString());
            } else {
                if (rcServer != null) {
                    rcServer.send(transcode.toString());
                }
            }
        } else {
            sendServerSocketMessage(rcServer, type);
        }
    }

    // Loads the control grammar file into mGrammarStruct, then splits the received data into
    // per-tag lists. Example: "<Apps>\nMusic\nTV\n</Apps>\n<Song>\nHello" yields {Apps: [Music,
    // TV], Song: [Hello]}. Blank lines and lines before any opening tag are skipped. A closing tag
    // is only skipped, so lines after it still join the last opened section. A missing file or
    // empty data sends an empty map to setUserData.
    private void setGrammarData(String data) {
        File file = new File(mControlGrammarMGFile);
        Map userData = new HashMap();
        if (file.exists() && data != null && !data.equals("")) {
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                mGrammarStruct.load(fileInputStream);
                String[] controlDatas = data.split("\n");
                if (controlDatas != null) {
                    String keyName = "";
                    for (int i = 0; i < controlDatas.length; i++) {
                        String str = controlDatas[i];
                        if (str == null) {
                            continue;
                        }
                        str = str.replaceAll("\r", "").trim();
                        if (str.equals("<" + TAG_SETTING + ">")) {
                            keyName = TAG_SETTING;
                        } else if (str.equals("</" + TAG_SETTING + ">")) {
                            continue;
                        } else if (str.equals("<" + TAG_APPS + ">")) {
                            keyName = TAG_APPS;
                        } else if (str.equals("</" + TAG_APPS + ">")) {
                            continue;
                        } else if (str.equals("<" + TAG_CHANNEL + ">")) {
                            keyName = TAG_CHANNEL;
                        } else if (str.equals("</" + TAG_CHANNEL + ">")) {
                            continue;
                        } else if (str.equals("<" + TAG_CONTACT + ">")) {
                            keyName = TAG_CONTACT;
                        } else if (str.equals("</" + TAG_CONTACT + ">")) {
                            continue;
                        } else if (str.equals("<" + TAG_SINGER + ">")) {
                            keyName = TAG_SINGER;
                        } else if (str.equals("</" + TAG_SINGER + ">")) {
                            continue;
                        } else if (str.equals("<" + TAG_SONG + ">")) {
                            keyName = TAG_SONG;
                        } else if (str.equals("</" + TAG_SONG + ">")) {
                            continue;
                        } else if (str.equals("<" + TAG_VIDEO + ">")) {
                            keyName = TAG_VIDEO;
                        } else if (str.equals("</" + TAG_VIDEO + ">")) {
                            continue;
                        } else {
                            if (str.equals("") || keyName == null || keyName.equals("")) {
                                continue;
                            }
                            if (userData.containsKey(keyName)) {
                                ((List) userData.get(keyName)).add(str);
                            } else {
                                List contextData = new ArrayList();
                                contextData.add(str);
                                userData.put(keyName, contextData);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure is only printed, and whatever was collected so far is still passed
                // on below.
                ex.printStackTrace();
            }
        }

        setUserData(userData);
    }

    // Cancels any running PVR thread before starting a new one, so at most one session thread is
    // active from here. The thread gets the current mHistory, so it reflects the last protocol
    // seen.
    private void startLanPvrThread() {
        if (mLanPVRThread != null) {
            mLanPVRThread.cancel();
        }

        mLanPVRThread = new OnlinePvrThread("Session", DeEncrypt(VuiConfig.pvrServiceDomain),
                DeEncrypt(VuiConfig.pvrServiceAppKey), DeEncrypt(VuiConfig.pvrServiceSecret),
                PrivatePreference.IMEI, PrivatePreference.VERSION, mHistory, "", "");
        mLanPVRThread.setListener(mIPVRListener);
        mLanPVRThread.start();
    }

    private void startTalk(String type, String lat, String lng, String city) {
        LogUtil.d(TAG, "startTalk type=" + type + ";lat=" + lat + ";lng=" + lng + ";city=" + city);
        // While wakeup runs, the request is stored and wakeup is asked to stop. A second request
        // during stopping only replaces the stored arguments without sending a second stop call.
        if (mWakeUpIsStart && mWakeUpRecognizer != null) {
            LogUtil.d(TAG, "Must stop wakeup, please waitting...");
            needAutoStart = true;
            autoStart_type = type;
            autoStart_lat = lat;
            autoStart_lng = lng;
            autoStart_city = city;
            if (!mWakeUpIsStopping) {
                mWakeupOperate.stopWakeup();
            }
            return;
        }

        needAutoStart = false;
        // A missing type defaults to command recognition.
        if (type == null || type.equals("")) {
            type = TYPE_COMMAND;
        }

        String mode = "";
        // After release the engine is null, so the next start builds it again.
        if (mRecognizer == null) {
            initRecognizer();
        }

        /* 选择当前模式. */
        String currentMode = mRecognizer.getModeName();
        boolean netState = Network.hasNetWorkConnect();
        String netType = Network.judgeCurrentNetTpe(mContext);
        LogUtil.d(TAG, "startTalk NetType= " + netType + " NetMode= " + mNetMode);
        // 网络状态，分为任意网络，wifi网络、在线网络和离线网络
        if (mNetMode.equals(NET_MODE_DEFAULT)) {
            if (netState) {
                mode = currentMode;
            } else if ("MODE_MIX".equals(currentMode) || "MODE_OFFLINE".equals(currentMode)) {
                mode = "MODE_OFFLINE";
            } else {
                onTalkError(getErrorUtil(TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK));
                return;
            }
        } else if (mNetMode.equals(NET_MODE_WIFI_ONLINE_ONLY)) {
            if (netType.equals("TYPE_WIFI")) {
                mode = currentMode;
            } else if ("MODE_MIX".equals(currentMode) || "MODE_OFFLINE".equals(currentMode)) {
                mode = "MODE_OFFLINE";
            } else {
                onTalkError(getErrorUtil(TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK));
                return;
            }
        } else if (mNetMode.equals(NET_MODE_ONLINE_ONLY)) {
            if (netState) {
                mode = "MODE_ONLINE";
            } else {
                onTalkError(getErrorUtil(TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK));
                return;
            }
        } else if (mNetMode.equals(NET_MODE_OFFLINE_ONLY)) {
            if ("MODE_MIX".equals(currentMode) || "MODE_OFFLINE".equals(currentMode)) {
                mode = "MODE_OFFLINE";
            } else {
                onTalkError(getErrorUtil(TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK));
                return;
            }
        }

        // Without NEON an offline choice is rejected with its own error. A mixed or offline engine
        // that was picked while online is forced to MODE_ONLINE instead.
        if (!isCPUSupport) {
            if (mode.equals("MODE_OFFLINE")) {
                onTalkError(getErrorUtil(TALK_STATUS_ERROR_RECOGNIZER_OFFLINE_NEED_NEON));
                return;
            }

            if ("MODE_MIX".equals(currentMode) || "MODE_OFFLINE".equals(currentMode)) {
                mode = "MODE_ONLINE";
            }
        }

        mRecognizer.setUdid(PrivatePreference.IMEI);

        mRecognizer.setAppVersion(PrivatePreference.VERSION);
        mRecognizer.setHistory(mHistory);
        mRecognizer.setLocation(lat, lng);
        mRecognizer.setCity(city);

        mRecognizerMode = mode;

        // Per-session results are reset before the engine starts, so callbacks from this session
        // never see results from the last one.
        mUseOfflineProtocal = true;
        mRecognizerOutput = false;
        mOnlineProtocal = "";
        mOfflineProtocal = "";
        mOnlineResult = "";
        mOfflineResult = "";
        
        // The listener hears onTalkStart only after the engine has been asked to start.
        mRecognizer.startRecognition(mode, type);
        onTalkStart();

        if (VuiConfig.vuiStatus.equals("VUI_STATUS_FAKE")) {
            startLanPvrThread();
        }
    }

    private void stopTalk() {
        if (mRecognizer != null) {
            mRecognizer.stopRecognition();
        }
    }

    /**
     * 自由文本返回
     */
    static String transOnlineResultToFreeText(String result) {
        String retString = "";
        if ("1.0".equals(VuiConfig.nluVersion)) {
            retString = "[{\"domain\":\"DOMAIN_LOCAL\",\"freetext\":\"{0}\",\"message\":\"{0}\"}]";
        } else {
            retString = "{\"service\":\"DOMAIN_LOCAL\",\"freetext\":\"{0}\",\"message\":\"{0}\"}";
        }
        retString = DataTool.formatString(retString, result);
        return retString;
    }

    // Android throws when the receiver is not registered. The catch lets release be called more
    // than once.
    private void unregistReceiver() {
        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception ex) {
            LogUtil.printStackTrace(ex);
        }
    }
    
    public RecognizerTalk(Context context) {
        // Order matters: preferences and VuiConfig must be loaded before anything reads them, and
        // the grammar asset is loaded before the engine and the listeners can ask for grammar
        // data. The receiver is registered last.
        mContext = context; 
        PrivatePreference.init(mContext);
        VuiConfig.loadVuiConfig();
        
        mGrammarStruct = new Grammar();
        readGrammerData();

        initUpdate();
        initRecognizer();
        initControl();
        initServer();
        initWakeup();
        registReceiver();
    }

    /**
     * 取消语音识别
     */
    public void cancel() {
        // Stops the engine first and then reports the cancel to the peer and the listener, even if
        // no session was running.
        cancelTalk();
        onTalkCancel();
    }
    
    public void checkCPUSupport() {
        // Reads /proc/cpuinfo synchronously through a child process and stores the result in the
        // static flag that startTalk consults.
        isCPUSupport = isCPUSupport(getCPUFeatures(getCPUinfo()));
    }

    /**
     * 获取控端操作接口
     */
    public Object getControlOperate() {
        Object inst = null;
        // Returns null outside the control role, so callers must check before casting.
        if ("VUI_TYPE_CONTROL".equals(VuiConfig.vuiType)) {
            inst = mControlOperate;
        }

        return inst;
    }

    /**
     * 获取新通道模式接口
     */
    public Object getNewChannelOperate() {
        LogUtil.i(TAG, "getNewChannelOperator.." + VuiConfig.vuiNewChannel);
        Object inst = null;
        // Returns null unless the new channel switch is "ON".
        if (VuiConfig.vuiNewChannel.equals("ON")) {
            inst = mNewChannelOperate;
        }
        return inst;
    }

    /**
     * 根据不同的类型获取操作接口
     */
    public Object getOperate(String type) {
        // Unknown type strings return null, just as inactive features do.
        Object inst = null;
        if (OPERATE_SERVER.equals(type)) {
            if ("VUI_TYPE_SERVER".equals(VuiConfig.vuiType)) {
                inst = mServerOperate;
            }
        } else if (OPERATE_CONTROL.equals(type)) {
            if ("VUI_TYPE_CONTROL".equals(VuiConfig.vuiType)) {
                inst = mControlOperate;
            }
        } else if (OPERATE_GRAMMAR.equals(type)) {
            // 语法操作接口不提供
        } else if (OPERATE_WAKEUP.equals(type)) {
            if ("ON".equals(VuiConfig.wakeupSwitch)) {
                inst = mWakeupOperate;
            }
        } else if (OPERATE_NEW_CHANNEL.equals(type)) {
            if (VuiConfig.vuiNewChannel.equals("ON")) {
                inst = mNewChannelOperate;
            }
        } else if (OPERATE_UPDATE.equals(type)) {

            if ("ON".equals(VuiConfig.updateSwitch)) {
                inst = mUpdateOperate;
            }
        }
        return inst;
    }

    /**
     * 获取服务端操作接口
     */
    public Object getServerOperate() {
        Object inst = null;
        // Returns null outside the server role.
        if ("VUI_TYPE_SERVER".equals(VuiConfig.vuiType)) {
            inst = mServerOperate;
        }

        return inst;
    }

    /**
     * 获取当前所工作在模式
     */
    public String getType() {
        return VuiConfig.vuiType;
    }

    /**
     * 获取唤醒操作接口
     */
    public Object getWakeupOperate() {
        Object inst = null;
        // Returns null unless wakeup is switched on.
        if ("ON".equals(VuiConfig.wakeupSwitch)) {
            inst = mWakeupOperate;
        }

        return inst;
    }

    public void putCustomText(String text) {
        // Uses the recognizer type currently set, which a control device may have changed over the
        // socket.
        putCustomText(mRecognizerType, text);
    }

    public void putCustomText(String type, String text) {
        LogUtil.d(TAG, "putCustomText type:" + type + ";text:" + text);
        // Text recognition always runs in MODE_ONLINE, so without a connection it reports the
        // network error instead. Unlike startTalk it neither rebuilds a released engine nor checks
        // wakeup; a null engine reports the init error.
        boolean netState = Network.hasNetWorkConnect();

        if (mRecognizer == null) {
            onTalkError(getErrorUtil(TALK_STATUS_ERROR_INIT_CANT_READY));
        } else if (netState) {
            mRecognizerMode = "MODE_ONLINE";

            mUseOfflineProtocal = true;
            mRecognizerOutput = false;
            mOnlineProtocal = "";
            mOfflineProtocal = "";
            mOnlineResult = "";
            mOfflineResult = "";

            // The given type is stored as the current type, so later start() and
            // putCustomText(text) calls reuse it.
            mRecognizerType = type;

            mRecognizer.setUdid(PrivatePreference.IMEI);
            mRecognizer.setAppVersion(PrivatePreference.VERSION);
            mRecognizer.setHistory(mHistory);
            mRecognizer.restartOnline(mRecognizerType, text);
            if (VuiConfig.vuiStatus.equals("VUI_STATUS_FAKE")) {
                startLanPvrThread();
            }
        } else {
            onTalkError(getErrorUtil(TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK));
        }
    }

    public void release() {
        // The cached lists are the same objects callers passed to setUserData, so clearing them
        // here empties those lists too.
        Iterator iterator = mFixUserDataCache.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            ((List) mFixUserDataCache.get(key)).clear();
        }
        mFixUserDataCache.clear();
        if (mRecognizer != null) {
            mRecognizer.release();
            mRecognizer.setCallback(null);
            mRecognizer = null;
        }
        if (mWakeUpRecognizer != null) {
            mWakeUpRecognizer.release();
            mWakeUpRecognizer.setCallback(null);
            mWakeUpRecognizer = null;
        }
        // Wakeup is torn down and the receiver is unregistered. A later start rebuilds only the
        // recognition engine, not wakeup or the receiver.
        unregistReceiver();
        mWakeUpIsStart = false;
    }

    /**
     * 指定当前的联立会话服务
     */
    public void setCurrentIndependentSession(String value) {
        // Needs a live engine, so it has to be called before release or after a start has rebuilt
        // it.
        mIndependentSessionService = value;
        mRecognizer.setPvrContext(value);
    }

    public void setCustomUserData(boolean resetData, HashMap userData) {
        LogUtil.d(TAG, "setCustomUserData");
        // An empty map returns before the grammar is reset, so the current grammar is kept.
        if (userData == null || userData.size() == 0) {
            LogUtil.e(TAG, "data empty!");
            return;
        }

        mGrammarStruct.reset();
        // With resetData, the bundled grammar asset is reloaded and every cached tag list is added
        // back, including lists stored by setUserDataWithoutCompile. Without it, only the reset
        // structure and the new settings are built.
        if (resetData) {
            // 重新读取语法文件
            readGrammerData();
            // 重新读取初始化缓存
            if (mFixUserDataCache.containsKey(TAG_CONTACT)) {
                mGrammarStruct.addValues(TAG_CONTACT, (List) mFixUserDataCache.get(TAG_CONTACT));
            }

            if (mFixUserDataCache.containsKey(TAG_APPS)) {
                mGrammarStruct.addValues(TAG_APPS, (List) mFixUserDataCache.get(TAG_APPS));
            }
            if (mFixUserDataCache.containsKey(TAG_SONG)) {
                mGrammarStruct.addValues(TAG_SONG, (List) mFixUserDataCache.get(TAG_SONG));
            }
            if (mFixUserDataCache.containsKey(TAG_SETTING)) {
                mGrammarStruct.addValues(TAG_SETTING, (List) mFixUserDataCache.get(TAG_SETTING));
            }
            if (mFixUserDataCache.containsKey(TAG_VIDEO)) {
                mGrammarStruct.addValues(TAG_VIDEO, (List) mFixUserDataCache.get(TAG_VIDEO));
            }
            if (mFixUserDataCache.containsKey(TAG_CHANNEL)) {
                mGrammarStruct.addValues(TAG_CHANNEL, (List) mFixUserDataCache.get(TAG_CHANNEL));
            }
            if (mFixUserDataCache.containsKey(TAG_SINGER)) {
                mGrammarStruct.addValues(TAG_SINGER, (List) mFixUserDataCache.get(TAG_SINGER));
            }
        }

        for (Iterator iterator = userData.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            String value = (String) userData.get(key);
            if (key != null) {
                // Keys have the form "device;operation" and values the form "phrase;phrase".
                // Example: key "TV;ON" with value "turn on;open TV" adds setting "TV_ON" with two
                // phrases and the intent built by getProtocol("TV", "ON"). A key without ';' gets
                // an empty operation, so it becomes "TV_".
                String[] sptStrings = key.split(";");
                if (sptStrings.length > 0) {
                    String deviceName = sptStrings[0];
                    String operateName = sptStrings.length > 1 ? sptStrings[1] : "";
                    String protocol = getProtocol(deviceName, operateName);
                    ArrayList values = new ArrayList();
                    values.addAll(Arrays.asList(value.split(";")));
                    mGrammarStruct.addSetting(deviceName + "_" + operateName, protocol, values);
                } else {
                    Log.e("RecognizerTalk", "Key illegal:" + key);
                }
            } else {
                Log.e("RecognizerTalk", "Key null,value" + value);
            }
        }

        mGrammarJsgf = mGrammarStruct.buildGrammar();
        mGrammarData = mGrammarStruct.buildParamGrammar();

        // Marks the new grammar ready and requests a compile, as setUserData does.
        isDataReady = true;
        isCompileFixData = false;
        compileFixData();
    }

    public void setListener(IRecognizerTalkListener listener) {
        mTalkListener = listener;
    }

    /**
     * 服务端客户端操作,设置当前的服务名称字符串
     * 
     * @param data
     */
    public void setName(String data) {
        if (data == null) {
            data = "";
        }

        mParam.put(TAG_SOCKET_NAME, data);

        if ("VUI_TYPE_CONTROL".equals(VuiConfig.vuiType)) {
            mIPScanner.setHeaders(mParam);
            mIpTester.setExtraParams(mParam);
            mClient.setExtraParams(mParam);
        } else if ("VUI_TYPE_SERVER".equals(VuiConfig.vuiType)) {
            mServer.setConfig(mParam);
        }
    }

    public void setNetMode(String netMode) {
        // Read by startTalk at the next start; a session already running is not affected.
        mNetMode = netMode;
    }

    public void setNluEnable(boolean enable) {
        // The flag is passed to the engine as its network retry setting, and nothing happens
        // before the engine exists.
        if (mRecognizer != null) {
            mRecognizer.setNetRetry(enable);
        }
    }

    public void setPhoneInfo(String type, String value) {
        // Needs a live engine, because mRecognizer is used without a null check.
        mRecognizer.setPvrExtra(type, value);
    }

    public void setRecognizerType(String type) {
        // Used by start() and putCustomText(text) and answered to a control device that asks for
        // it.
        mRecognizerType = type;
    }

    public void setRecordingDir(String dir) {
        // Needs a live engine, because mRecognizer is used without a null check.
        mRecognizer.setRecordingPath(dir);
    }

    public void setUserData(Map userData) {
        LogUtil.d(TAG, "setUserData Start");
        // Each known tag list goes into the grammar and the cache. Contact, app and song lists
        // also go into netData under keys 1, 2 and 3 for optional upload. A null or empty map
        // skips all of this but still rebuilds the grammar from the current structure.
        if (userData != null && userData.size() > 0) {
            Map netData = new HashMap();
            List contextData = null;
            if (userData.containsKey(TAG_CONTACT)) {
                contextData = (List) userData.get(TAG_CONTACT);
                mGrammarStruct.addValues(TAG_CONTACT, contextData);
                mFixUserDataCache.put(TAG_CONTACT, contextData);
                List netValues = contextData;
                // A list with at least netDataItemSize items is cut to its first netDataItemSize -
                // 1 items. Example: with a limit of 100, 250 contacts upload 99, and 80 contacts
                // upload all 80.
                if (netValues.size() >= VuiConfig.netDataItemSize) {
                    netValues = netValues.subList(0, VuiConfig.netDataItemSize - 1);
                }
                netData.put(1, netValues);
            }
            if (userData.containsKey(TAG_APPS)) {
                contextData = (List) userData.get(TAG_APPS);
                mGrammarStruct.addValues(TAG_APPS, contextData);
                mFixUserDataCache.put(TAG_APPS, contextData);
                List netValues = contextData;
                if (netValues.size() >= VuiConfig.netDataItemSize) {
                    netValues = netValues.subList(0, VuiConfig.netDataItemSize - 1);
                }
                netData.put(2, netValues);
            }
            if (userData.containsKey(TAG_SONG)) {
                contextData = (List) userData.get(TAG_SONG);
                mGrammarStruct.addValues(TAG_SONG, contextData);
                mFixUserDataCache.put(TAG_SONG, contextData);
                List netValues = contextData;
                if (netValues.size() >= VuiConfig.netDataItemSize) {
                    netValues = netValues.subList(0, VuiConfig.netDataItemSize - 1);
                }
                netData.put(3, netValues);
            }
            if (userData.containsKey(TAG_SETTING)) {
                contextData = (List) userData.get(TAG_SETTING);
                mGrammarStruct.addValues(TAG_SETTING, contextData);
                mFixUserDataCache.put(TAG_SETTING, contextData);
            }
            if (userData.containsKey(TAG_VIDEO)) {
                contextData = (List) userData.get(TAG_VIDEO);
                mGrammarStruct.addValues(TAG_VIDEO, contextData);
                mFixUserDataCache.put(TAG_VIDEO, contextData);
            }
            if (userData.containsKey(TAG_CHANNEL)) {
                contextData = (List) userData.get(TAG_CHANNEL);
                mGrammarStruct.addValues(TAG_CHANNEL, contextData);
                mFixUserDataCache.put(TAG_CHANNEL, contextData);
            }
            if (userData.containsKey(TAG_SINGER)) {
                contextData = (List) userData.get(TAG_SINGER);
                mGrammarStruct.addValues(TAG_SINGER, contextData);
                mFixUserDataCache.put(TAG_SINGER, contextData);
            }
            // Upload happens only when netDataUpload is "ON"; the local grammar is updated either
            // way.
            if ("ON".equals(VuiConfig.netDataUpload)) {
                LogUtil.e(TAG, "setNetUserData");
                mRecognizer.setNetUserData(netData);
            }
        }
        mGrammarJsgf = mGrammarStruct.buildGrammar();
        mGrammarData = mGrammarStruct.buildParamGrammar();
        // Empty parameter grammar stops here without marking data ready, so compileFixData is not
        // triggered.
        if (mGrammarData == null || mGrammarData.equals("")) {
            LogUtil.e(TAG, "data empty!");
            return;
        }

        isDataReady = true;
        isCompileFixData = false;
        compileFixData();
    }

    public void setUserDataWithoutCompile(Map userData) {
        LogUtil.d(TAG, "setUserDataWithoutCompile");
        // Only fills the cache, without touching the grammar or the engine. The lists take effect
        // when setCustomUserData runs with resetData set to true.
        if (userData == null || userData.size() == 0) {
            LogUtil.e(TAG, "data empty!");
            return;
        }

        if (userData.containsKey(TAG_CONTACT)) {
            mFixUserDataCache.put(TAG_CONTACT, userData.get(TAG_CONTACT));
        }

        if (userData.containsKey(TAG_APPS)) {
            mFixUserDataCache.put(TAG_APPS, userData.get(TAG_APPS));
        }
        if (userData.containsKey(TAG_SONG)) {
            mFixUserDataCache.put(TAG_SONG, userData.get(TAG_SONG));
        }
        if (userData.containsKey(TAG_SETTING)) {
            mFixUserDataCache.put(TAG_SETTING, userData.get(TAG_SETTING));
        }
        if (userData.containsKey(TAG_VIDEO)) {
            mFixUserDataCache.put(TAG_VIDEO, userData.get(TAG_VIDEO));
        }
        if (userData.containsKey(TAG_CHANNEL)) {
            mFixUserDataCache.put(TAG_CHANNEL, userData.get(TAG_CHANNEL));
        }
        if (userData.containsKey(TAG_SINGER)) {
            mFixUserDataCache.put(TAG_SINGER, userData.get(TAG_SINGER));
        }

    }

    public void setVadEnable(boolean enable) {
        // Only stores the flag; the shown start path does not pass it to the engine.
        vadEnable = enable;
    }
    
    public void start() {
        // Uses the current recognizer type with no location or city.
        startTalk(mRecognizerType, "", "", "");
    }

    public void start(String type) {
        startTalk(type, "", "", "");
    }

    public void start(String type, String lat, String lng) {
        startTalk(type, lat, lng, "");
    }

    /**
     * 手动启动识别
     * 
     * @param type
     *            识别类型
     * @param lat
     *            纬度
     * @param lng
     *            经度
     * @param city
     *            所在城市
     */
    public void start(String type, String lat, String lng, String city) {
        startTalk(type, lat, lng, city);
    }
    
    public void stop() {
        // Asks the engine to stop and then reports the stop to the peer and the listener, even
        // when no engine exists.
        stopTalk();
        onTalkStop();
    }
}
