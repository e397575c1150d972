/*
 * Drives the phone-side remote control screen. It binds to ConnectService, finds TV hosts by a
 * Wi-Fi scan or takes a typed IPv4 address, and once connected sends direction keys and
 * push-to-talk voice requests through the service. The service answers only by broadcasts, which
 * ServiceActionReceiver turns into UI changes, partly by posting messages to mHandler.
 * mCurrentState (0 idle, 1 recording, 2 recognizing), isMoving and mJustShowAnimation are shared
 * by the touch listener, the broadcast handlers and the cover-slide animation listeners, so they
 * must change together. Lifecycle order matters: onCreate binds and registers, onStop may unbind
 * and unregister when no host was found, onRestart redoes both, and onDestroy undoes them only
 * while mServiceBoundFlag is set.
 */
package cn.gardario.thtftv.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardario.thtftv.mobile.domain.Device;
import cn.gardario.thtftv.mobile.util.AssistUtil;
import cn.gardario.thtftv.mobile.util.BeepPlayer;
import cn.gardario.thtftv.mobile.util.Network;
import cn.gardario.vui.util.ControlKey;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends Activity
{
	public static final String TAG = "MainActivity";
	public static final String KEY_HOST = "host";
	/**
	 * Two sets of codes share this block. SHOW_SCANNER_DIALOG, SHOW_CONNECT_DIALOG and
	 * SHOW_LOADING_DIALOG pick the title in showScanConnDialog, while VOLUMN_VALUE,
	 * BACK_MAIN_VIEW, GET_CONTROL_PANEL_HEIGHT, GET_SCANNED_HOST, UPDATE_HOST_IP and
	 * SHOW_GUIDE_VIEW are message codes for mHandler. SHOW_GUIDE_VIEW equals SHOW_LOADING_DIALOG
	 * (both 3), so the message posted by showGuideView runs the SHOW_LOADING_DIALOG case of
	 * handleMessage.
	 */
	private static final int SHOW_CONNECT_DIALOG = 1;
	private static final int VOLUMN_VALUE = 0;
	private static final int BACK_MAIN_VIEW = 4;
	private static final int GET_CONTROL_PANEL_HEIGHT = 5;
	private static final int GET_SCANNED_HOST = 6;
	private static final int UPDATE_HOST_IP = 7;
	private static final int SHOW_LOADING_DIALOG = 3;
	private static final int SHOW_SCANNER_DIALOG = 0;
	private static final int SHOW_GUIDE_VIEW = 3;
	/**
	 * Used both as a key in the connect_host preferences and as the Bundle key that carries a
	 * scanned device's name to the UPDATE_HOST_IP message.
	 */
	public static final String KEY_DEVICE_NAME = "device_name";
	/**
	 * Both switch keys are always read with a default of true, so a switch counts as on until the
	 * user turns it off in settings.
	 */
	public static final String KEY_SHAKE_STATUS = "SHAKE_STATUS";
	public static final String KEY_TIP_VOICE = "TIP_VOICE";

	/**
	 * current touch button state, indicator current operation of app
	 */
	private int mCurrentState = 0;
	/**
	 * Last level from the volume broadcast; the VOLUMN_VALUE loop divides it by 10 to pick one of
	 * the level images.
	 */
	private int mVolumeValue = 0;
	private ImageView mBackView;
	private BeepPlayer mBeepPlayer;

	private Button mFailedReconn;
	private Button mFailedHandInput;
	private RelativeLayout mHanInputLayout;
	private RelativeLayout mHandInputLayout;
	private ImageView mStartHelp;
	private Button mHandConnBtn;
	private ImageView mHandInputBack;
	private View mSeperateLine;
	private EditText mHandInputIP;
	private MediaPlayer mPlayer;
	/**
	 * 1 while the manual IP entry layout is on screen, 0 otherwise; onKeyDown uses it to send Back
	 * to the error page instead of leaving.
	 */
	private int mViewState = 0;
	/**
	 * Addresses already listed in the host dialog, so repeated scan broadcasts for one host add it
	 * once. It must be cleared together with the device list that initHostContainer rebuilds.
	 */
	private ArrayList<String> mIPList = new ArrayList<String>();
	/**
	 * Built on the main thread along with the activity, so every message runs there; it carries
	 * delayed UI work posted by the broadcast receiver, the talk callbacks and showGuideView.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Log.i(TAG, "  mHandler...  what " + msg.what);
			switch (msg.what)
			{
			case VOLUMN_VALUE:
				// Example: a stored volume of 37 gives level 3 and the voice3 image; any value
				// from 0 to 19 shows voice1.
				int percent = mVolumeValue / 10 ;
				updateVoiceVolume(percent);
				// Reposts itself every 200 ms while recording. The loop only ends when
				// removeMessages(VOLUMN_VALUE) runs, in onTalkStop or onStop.
				mHandler.sendEmptyMessageDelayed(VOLUMN_VALUE, 200);
				break;
			// Reached by a direct post and, 2 s after showGuideView, by SHOW_GUIDE_VIEW, which has
			// the same value. isRunning is cleared in onDestroy, so a message still queued after
			// destruction opens no dialog.
			case SHOW_LOADING_DIALOG:
				mGuidelayout.setVisibility(View.GONE);
				if (isRunning)
				{
					if (Network.isWiFiActive(MainActivity.this))
					{
						showHostContainerDialog();
						mService.doStartScanner();
					}
					else
					{
						Toast.makeText(MainActivity.this, "检测到您的手机没有连接wifi,请检查wifi连接", Toast.LENGTH_LONG).show();
						showErrorPage();
					}
				}

				break;
			case BACK_MAIN_VIEW:
				backToMainAnimation();
				break;
			// Posted 1500 ms after a successful connect, so both the scan dialog and the host
			// dialog are closed after the main page is already showing.
			case GET_CONTROL_PANEL_HEIGHT:
				hideHostContainerDialog();
				hideScanConnDialog();
				break;
			case GET_SCANNED_HOST:
				Log.i(TAG, "  end scnner " + mIPContainer.size());
				break;
			// Sent by the receiver 1 s after each scan result, with the host address in obj and
			// the device name in the Bundle.
			case UPDATE_HOST_IP:
				String hostIP = (String) msg.obj;
				Log.i(TAG, "scann server host: " + hostIP);
				Bundle b = msg.getData();
				String deviceName = b.getString(KEY_DEVICE_NAME);
				// The first new host switches the dialog title from scanning to choose and stops
				// the spinner; later hosts only grow the list. A host already in mIPList is
				// dropped.
				if (!mIPList.contains(hostIP))
				{
					mHostTitle.setText(getResources().getString(R.string.choose_tv));
					mHostRotateView.clearAnimation();
					mHostRotateView.setVisibility(View.GONE);
					Device device = new Device();
					device.setIp(hostIP);
					device.setDeviceName(deviceName);
					mIPList.add(hostIP);
					mIPContainer.add(device);
					mIPAdapter.setHostData(mIPContainer);
					Log.i(TAG, "scann server ip: " + hostIP);
				}
				break;
			default:
				break;
			}
		}
	};
	private boolean isLuanch = true;
	/**
	 * True until the cover slide that starts a recording has finished: the bottom-to-top end
	 * clears it and the top-to-bottom end sets it again. A mic release while it is true is taken
	 * as an aborted press.
	 */
	private boolean isMoving = true;
	/**
	 * Tracks the settings layout, so that Back closes it and returns to the main page.
	 */
	private boolean isShowSetting = false;
	/**
	 * Cleared in onDestroy and set in onStart; the SHOW_LOADING_DIALOG case opens dialogs only
	 * while it is true.
	 */
	private boolean isRunning = true;
	/**
	 * -1 until a help group is clicked, then the index of the last clicked group, which lets the
	 * group listener keep at most one group open.
	 */
	private int mLastClick = -1;
	/**
	 * Chooses which panel the mic cover animations act on: the help panel when true, the control
	 * panel otherwise.
	 */
	private boolean isHelpShowing = false;
	/**
	 * Tells the shared cover animations why they run. It is true when a help panel swap started
	 * them and false when a mic press did, and this decides whether the bottom-to-top end swaps
	 * panels or starts a talk.
	 */
	private boolean mJustShowAnimation = false;
	/** needed to change button states */
	private ImageView mLeftBtn, mRightBtn, mUpBtn, mDownBtn, mCenterBtn, mStartBtn, mBackBtn, mActionBarBtn;
	private ImageView mMicBtnBg, mSpeakMic, mVoiceVolumn;
	private ExpandableListView mExpandList;
	/**
	 * Parallel arrays indexed by help group: entry i of each holds the icon, title and example
	 * lines of group i, so all three must keep the same order and length.
	 */
	private int[] mIcons;
	private String[] mGroupNames;
	private String[][] mChildContents;
	private ImageView mDeleteSpeakBtn;
	private RotateAnimation mLeftAnim;
	private RotateAnimation mRightAnim;
	private ImageView mLeftRotate;
	private ImageView mRightRotate;
	/** background button */
	private ImageView mLeftBtnBg, mRightBtnBg, mUpBtnBg, mDownBtnBg, mCenterBtnBg, mStartBtnBg, mBackBtnBg;
	/** layout parent for speaking */
	private RelativeLayout mSpeakLayout, mControPanelLayout, mHelpLinearLayout;

	private RelativeLayout mTopPanel;
	private LinearLayout mConnectFailedLayout;
	private RelativeLayout mSpeakTopPanel;
	private LinearLayout mSettingLayout;
	private PopupWindow mPopupWindow;
	//需要管理该布局
	private RelativeLayout mConnectDevices, mVersionInfo;
	private RelativeLayout mTipVoice,mAutoScanLayout,mHelpCoverLayout;
	private RelativeLayout mCoverLayout;
	private RelativeLayout mShakeSwitch;
	/** handle gesture and touch event to call service */
	private ConnectService mService;
	private ServiceActionReceiver mReceiver;

	private ImageView mBtnBack;
	private ImageView mTipStatus, mShakeStatus;
	private LayoutInflater mInflater;
	private Dialog mIpContainerDialog, mScanConnDialog;
	private ListView mIpDialogView;
	private TextView mScanConnTitle;
	private RelativeLayout mGuidelayout;
	/**
	 * Set before each user-started doDisConnect, so the disconnect broadcast that follows does not
	 * switch pages again; onDisconnect and onConnectResult clear it.
	 */
	private boolean mHandDisconnect;
	/**
	 * True from onServiceConnected until onStop unbinds; onDestroy and onRestart read it so that
	 * the binding and the receiver are undone or redone once.
	 */
	private boolean mServiceBoundFlag;
	/** current status is connected or disconnected or connecting or recognizing*/
	private int mConnectStatus;
	private TextView mHostTitle;
	private TextView mSpeakPanelHostName;
	private ImageView mScanConnAnim;
	/** current connect server ip */
	private String mCurrentIp, mCurrentName;
	/** recognize result */
	private TextView mTalkContent;
	private IpContainerAdapter mIPAdapter;
	/**
	 * Devices shown by the host dialog. initHostContainer replaces it, and onStop uses its size to
	 * decide whether the service is torn down.
	 */
	private ArrayList<Device> mIPContainer;
	private IntentFilter mFilter;
	private ImageView mHostRotateView;
	private LinearLayout mIpHandInput;
	/** app version name */
	private TextView mGuideVersionName;
	/** store connect history */
	private SharedPreferences mSP;
	private SharedPreferences.Editor mEditor;
	/** connect server name*/
	private TextView mHostName;
	private InputMethodManager mIMM;
	/**
	 * Reloaded each time a spinner starts, with the shared linear interpolator below.
	 */
	Animation operatingAnim;
	LinearInterpolator lin = new LinearInterpolator();
	private TextWatcher mTextWatch = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};

	/**
	 * The bind starts before the layout exists; the connection callback comes later on the main
	 * thread, after onCreate returns, so the views it touches exist by then. mSP must be set
	 * before initViews, whose settings view reads the saved switches, and initDialog must run
	 * before initHostContainer, which uses the dialog's list, title and spinner views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(TAG, ".MainActivity.onCreate...");
		binderService();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		mBeepPlayer = new BeepPlayer(MainActivity.this);
		mPlayer = new MediaPlayer();
		mIMM = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		mSP = getSharedPreferences("connect_host", MODE_PRIVATE);
		mEditor = mSP.edit();
		initViews();
		initDialog();
		initHostContainer();
		initReceiver();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// onStop unbound the service and unregistered the receiver: both again, as in onCreate.
		if (mService != null && !mServiceBoundFlag)
		{
			binderService();
			initReceiver();
		}
	}

	/**
	 * Sets isRunning again so handler messages may open dialogs, shows the device name saved by
	 * the last successful connect, and rebuilds the cover-slide animations.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		Log.i(TAG, ".MainActivity.onStart... mConnectStatus:  " + mConnectStatus);
		isRunning = true;
		// Empty until a connect has succeeded once; in that case the layout's own text is kept.
		String deviceName = mSP.getString(KEY_DEVICE_NAME, "");
		if (!deviceName.equals(""))
		{
			mHostName.setText(deviceName);
		}
		if (mService != null)
		{
			// keep scanning only while the scan/connect dialog is showing
			if(mScanConnDialog.isShowing()){
				mService.doStartScanner();
			}else{
				mService.doStopScanner();
			}
		}
		initTranslateAnimation();
	}

	private ServiceConnection mConn = new ServiceConnection()
	{
		// Runs on the main thread once bindService completes; only from here on is mService
		// usable.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mServiceBoundFlag = true;
			ConnectService.LocalBinder binder = (ConnectService.LocalBinder) service;
			mService = binder.getLocalService();
			if (mService != null)
			{
				mConnectStatus = mService.getConnectStatus();
				Log.d(TAG, "mConnectStatus:  " + mConnectStatus);

				// If the service is already connected, the screen goes straight to the main page.
				// Otherwise startService keeps the service running apart from this binding, and
				// the guide screen shows for 2 s before the scan starts.
				if (mConnectStatus == ConnectService.STATUS_CONNECTED)
				{
					hideScanConnDialog();
					hideHostContainerDialog();
					showMainPage();
				}
				else
				{
					Intent intent = new Intent(MainActivity.this, ConnectService.class);
					startService(intent);
					showGuideView();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{

		}
	};

	/**
	 * BIND_AUTO_CREATE creates the service if needed; mService is only set later, in
	 * onServiceConnected, so callers cannot use it right after this returns.
	 */
	private void binderService()
	{
		Intent intent = new Intent(MainActivity.this, ConnectService.class);
		bindService(intent, mConn, BIND_AUTO_CREATE);
	}

	/**
	 * Unbinds first and then stops the started service; the inner call is the Activity overload
	 * that takes an Intent, not this method.
	 */
	private void stopService()
	{
		unbindService(mConn);
		Intent intent = new Intent(MainActivity.this, ConnectService.class);
		stopService(intent);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		isLuanch = false;
		Log.i(TAG, ".MainActivity.onStop..." + "size : " + mIPContainer.size() + "mServiceBoundFlag : " + mServiceBoundFlag);
		// No host was found, so everything is torn down here unless a typed IP is connected; onRestart
		// sets it up again. The flag is cleared so that onDestroy does not unbind or unregister a
		// second time.
		if (mIPContainer.size() == 0)
		{
			mBeepPlayer.release();
			if (mServiceBoundFlag && mService.getConnectStatus() != ConnectService.STATUS_CONNECTED)
			{
			unbindService(mConn);
			unRegiReceiver();
			Intent intent = new Intent(MainActivity.this, ConnectService.class);
			stopService(intent);
				mServiceBoundFlag = false;
			}
		}
		// Any scan or talk in progress is dropped whenever the screen leaves view. If a press or a
		// recognition was under way, the speak views are reset and the panel cover slides back, as
		// the delete button does.
		if(mService != null){
			mService.doStopScanner();
			mService.doTalkCancel();
			if (mCurrentState != 0)
			{
				mHandler.removeMessages(VOLUMN_VALUE);
				mStartHelp.setClickable(true);
				mActionBarBtn.setClickable(true);
				if (mCurrentState == 2)
				{
					mLeftRotate.setVisibility(View.GONE);
					mRightRotate.setVisibility(View.GONE);
					mLeftRotate.clearAnimation();
					mRightRotate.clearAnimation();
				}
				else if (mCurrentState == 1)
				{
					mVoiceVolumn.setVisibility(View.GONE);
					mTalkContent.setVisibility(View.GONE);
				}

				mTalkContent.setVisibility(View.GONE);
				mSpeakTopPanel.setVisibility(View.GONE);
				mDeleteSpeakBtn.setVisibility(View.GONE);

				mCurrentState = 0;
				backToMainAnimation();
			}
		}

	}

	/**
	 * Puts the speak UI back to idle and closes every dialog and the popup before the window goes
	 * away. The beep player, binding, service and receiver are released here only when onStop has
	 * not already done it.
	 */
	@Override
	protected void onDestroy()
	{
		Log.d(TAG, "onDestroy : mServiceBoundFlag: " + mServiceBoundFlag);
		isRunning = false;
		if (mCurrentState != 0)
		{
			mService.doTalkCancel();
			if (mCurrentState == 2)
			{
				mLeftRotate.setVisibility(View.GONE);
				mRightRotate.setVisibility(View.GONE);
				mLeftRotate.clearAnimation();
				mRightRotate.clearAnimation();
			}
		}

		if (mTalkContent.getVisibility() == View.VISIBLE)
		{
			mTalkContent.setVisibility(View.GONE);
		}

		if (mSpeakTopPanel.getVisibility() == View.VISIBLE)
		{
			mSpeakTopPanel.setVisibility(View.GONE);
		}

		if (mDeleteSpeakBtn.getVisibility() == View.VISIBLE)
		{
			mDeleteSpeakBtn.setVisibility(View.GONE);
		}

		if (mVoiceVolumn.getVisibility() == View.VISIBLE)
		{
			mVoiceVolumn.setVisibility(View.GONE);
		}

		if (mControPanelLayout.getVisibility() == View.VISIBLE)
		{
			mControPanelLayout.setVisibility(View.GONE);
		}

		if (mIpContainerDialog != null && mIpContainerDialog.isShowing())
		{
			mIpContainerDialog.dismiss();
		}

		if (mScanConnDialog.isShowing())
		{
			mScanConnDialog.dismiss();
		}

		if (mPopupWindow != null && mPopupWindow.isShowing())
		{
			mPopupWindow.dismiss();
		}

		mSpeakMic.setBackgroundResource(R.drawable.mic_btn);
		mCurrentState = 0;
		// mServiceBoundFlag is false after onStop's teardown, so this step unbinds and unregisters
		// at most once.
		if (mServiceBoundFlag)
		{
			mBeepPlayer.release();
		unbindService(mConn);
		Intent intent = new Intent(MainActivity.this, ConnectService.class);
		stopService(intent);
		unRegiReceiver();
		}
		mPlayer.release();

		super.onDestroy();
	}

	/**
	 * Set false when a rotate animation starts and true when it ends or stopAnimation clears it.
	 * Both start false, so the first stopAnimation hides both images even if they never spun.
	 */
	private boolean mRightAniamtionStop;
	private boolean mLeftAniamtionStop;
	
	/**
	 * Advances the push-to-talk state on each touch down and up. State 0 goes to 1 and raises the
	 * cover, which starts recording when its animation ends. State 1 either aborts, when released
	 * before the cover finished and isMoving is still true, or stops recording and waits for
	 * recognition as state 2. State 2 cancels the talk and slides the panel back. Example: press,
	 * then release after the 300 ms slide, moves 0 to 1 on down and 1 to 2 on up.
	 */
	private void updateMicStatus()
	{
		Log.e(TAG, "updateMicStatus ..." + mCurrentState);
		switch (mCurrentState)
		{
		case 0:
			mCurrentState = 1;
			mMicBtnBg.setVisibility(View.VISIBLE);
			mMicBtnBg.startAnimation(mMicAnimSet);
			// The cover of whichever panel is visible is raised; the separator line is hidden here
			// and shown again by the top-to-bottom animation's end.
			if (isHelpShowing)
			{
				mHelpCoverLayout.setVisibility(View.VISIBLE);
				mHelpCoverLayout.startAnimation(mB2TAnimation);
			}
			else
			{
				mSeperateLine.setVisibility(View.GONE);
				mCoverLayout.setVisibility(View.VISIBLE);
				mCoverLayout.startAnimation(mB2TAnimation);
			}
			break;
		case 1:
			Log.e(TAG, "isMoving ..." + isMoving);

			if (isMoving)
			{
				backToMainAnimation();
				// Clears and hides any rotate image still marked as running.
				stopAnimation();
				mCurrentState = 0;
				break;
			}
			mCurrentState = 2;
			mService.doTalkStop();
			onTalkStop();
			break;
		case 2:
			mCurrentState = 0;
			mService.doTalkCancel();
			onTalkCancel();
			backToMainAnimation();
			break;
		}
	}

	/**
	 * Finds every view and wires it to the shared click and touch listeners. The help and settings
	 * sub-views are set up from here, and initAnimation builds the button flash and rotate
	 * animations these views use.
	 */
	private void initViews()
	{
		mTopPanel = (RelativeLayout) findViewById(R.id.top_panel_include);
		mGuideVersionName = (TextView) findViewById(R.id.guide_version_code);
		PackageManager manager = getPackageManager();
		try
		{
			// A missing package only prints the trace and leaves the layout's own version text;
			// otherwise the label reads "V." followed by the versionName.
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String vName = info.versionName;
			mGuideVersionName.setText("V." + vName);
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}

		mControPanelLayout = (RelativeLayout) findViewById(R.id.control_panel_include);
		mHelpLinearLayout = (RelativeLayout) findViewById(R.id.help_panel_include);
		initHelpView();
		mSpeakLayout = (RelativeLayout) findViewById(R.id.speak_include);
		
		mConnectFailedLayout = (LinearLayout) findViewById(R.id.error_include);
		mHanInputLayout = (RelativeLayout) findViewById(R.id.hand_input_layout);
		mSpeakTopPanel = (RelativeLayout) findViewById(R.id.speak_top_panel_include);
		mSettingLayout = (LinearLayout) findViewById(R.id.setting_include);
		initSettingView();
		mStartHelp = (ImageView) mTopPanel.findViewById(R.id.image_go_help);
		mStartHelp.setOnClickListener(mClickListener);
		mCoverLayout = (RelativeLayout) mControPanelLayout.findViewById(R.id.out_layout);
		mGuidelayout = (RelativeLayout) findViewById(R.id.guide_layout);
		mSeperateLine = mControPanelLayout.findViewById(R.id.seperate_line2);
		// mHostName and mSpeakPanelHostName share one id but are looked up in different parents,
		// the top panel and the speak top panel, so they are two separate views.
		mHostName = (TextView) mTopPanel.findViewById(R.id.connect_device);
		mSpeakPanelHostName =  (TextView)mSpeakTopPanel.findViewById(R.id.connect_device);
		mSpeakPanelHostName.setEnabled(false);
		/**
		 * 获得所有按钮资源
		 */
		mLeftBtn = (ImageView) mControPanelLayout.findViewById(R.id.direct_left);
		mLeftBtn.setOnClickListener(mClickListener);
		mRightBtn = (ImageView) mControPanelLayout.findViewById(R.id.direct_right);
		mRightBtn.setOnClickListener(mClickListener);
		mUpBtn = (ImageView) mControPanelLayout.findViewById(R.id.direct_top);
		mUpBtn.setOnClickListener(mClickListener);
		mDownBtn = (ImageView) mControPanelLayout.findViewById(R.id.direct_down);
		mDownBtn.setOnClickListener(mClickListener);
		mCenterBtn = (ImageView) mControPanelLayout.findViewById(R.id.direct_ok);
		mCenterBtn.setOnClickListener(mClickListener);
		mStartBtn = (ImageView) mControPanelLayout.findViewById(R.id.direct_fold);
		mStartBtn.setOnClickListener(mClickListener);
		mBackBtn = (ImageView) mControPanelLayout.findViewById(R.id.direct_back);
		mBackBtn.setOnClickListener(mClickListener);
		/** 获得所有按钮背景资源 */
		mLeftBtnBg = (ImageView) mControPanelLayout.findViewById(R.id.direct_leftbg);
		mRightBtnBg = (ImageView) mControPanelLayout.findViewById(R.id.direct_rightbg);
		mUpBtnBg = (ImageView) mControPanelLayout.findViewById(R.id.direct_topbg);
		mDownBtnBg = (ImageView) mControPanelLayout.findViewById(R.id.direct_downbg);
		mCenterBtnBg = (ImageView) mControPanelLayout.findViewById(R.id.direct_okbg);
		mStartBtnBg = (ImageView) mControPanelLayout.findViewById(R.id.direct_foldbg);
		mBackBtnBg = (ImageView) mControPanelLayout.findViewById(R.id.direct_backbg);

		mMicBtnBg = (ImageView) mSpeakLayout.findViewById(R.id.speak_micbg);
		mSpeakMic = (ImageView) mSpeakLayout.findViewById(R.id.speak_mic);
		mSpeakMic.setOnTouchListener(mTouchListener);
		mVoiceVolumn = (ImageView) mSpeakLayout.findViewById(R.id.voice_volumn);
		mDeleteSpeakBtn = (ImageView) mSpeakLayout.findViewById(R.id.delete_mic);
		mDeleteSpeakBtn.setOnClickListener(mClickListener);
		mLeftRotate = (ImageView) mSpeakLayout.findViewById(R.id.left_mic);
		mRightRotate = (ImageView) mSpeakLayout.findViewById(R.id.right_mic);

		mActionBarBtn = (ImageView) mTopPanel.findViewById(R.id.connect_new);
		mActionBarBtn.setOnClickListener(mClickListener);

		mTalkContent = (TextView) findViewById(R.id.speak_title);
		mFailedReconn = (Button) findViewById(R.id.reconnect_btn);
		mFailedReconn.setOnClickListener(mClickListener);
		mFailedHandInput = (Button) findViewById(R.id.failed_handinput_btn);
		mFailedHandInput.setOnClickListener(mClickListener);
		mHandInputIP = (EditText) mHanInputLayout.findViewById(R.id.hand_ip);
		mHandInputIP.addTextChangedListener(mTextWatch);

		mHandConnBtn = (Button) mHanInputLayout.findViewById(R.id.hand_conn_btn);
		mHandConnBtn.setOnClickListener(mClickListener);
		mHandInputBack = (ImageView) mHanInputLayout.findViewById(R.id.handinput_back);
		mHandInputBack.setOnClickListener(mClickListener);
		// Prefills the manual IP field with the phone's network prefix, e.g. 192.168.1., so the
		// user types only the last number.
		String ip = getIPAddr();
		if (ip != null)
		{
			mHandInputIP.setText(ip);
		}
		initAnimation();
	}

	/**
	 * Builds the six-group help list from the parallel icon, title and example arrays and makes it
	 * behave as an accordion.
	 */
	private void initHelpView()
	{
		mBackView = (ImageView) mHelpLinearLayout.findViewById(R.id.iv_help_back);
		mHelpCoverLayout = (RelativeLayout) mHelpLinearLayout.findViewById(R.id.help_out_layout);
		mBackView.setOnClickListener(mClickListener);
		mExpandList = (ExpandableListView) mHelpLinearLayout.findViewById(R.id.expand_list);
		mIcons = new int[] { R.drawable.ic_function_app_normal, R.drawable.ic_function_tv_normal, R.drawable.ic_function_music_normal,
				R.drawable.ic_function_weather_normal, R.drawable.ic_function_setting_normal, R.drawable.ic_function_stock_normal };
		Resources resource = getResources();
		mGroupNames = new String[] { resource.getString(R.string.function_app), resource.getString(R.string.function_tv),
				resource.getString(R.string.function_music), resource.getString(R.string.function_weather),
				resource.getString(R.string.function_settings), resource.getString(R.string.function_stock) };
		mChildContents = new String[][] { getResources().getStringArray(R.array.function_example_app),
				getResources().getStringArray(R.array.function_example_tv),
				getResources().getStringArray(R.array.function_example_music),
				getResources().getStringArray(R.array.function_example_weather),
				getResources().getStringArray(R.array.function_example_setting),
				getResources().getStringArray(R.array.function_example_stock) };

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Group and child ids are simply their positions; the child and group rows are inflated
		// anew for each call.
		ExpandableListAdapter adapter = new BaseExpandableListAdapter()
		{

			public Object getChild(int groupPosition, int childPosition)
			{

				return mChildContents[groupPosition][childPosition];
			}

			public long getChildId(int groupPosition, int childPosition)
			{

				return childPosition;
			}

			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
			{

				RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.help_child, null);
				TextView info = (TextView) view.findViewById(R.id.text_help_info);
				info.setText(mChildContents[groupPosition][childPosition]);
				view.setBackgroundResource(R.color.item_bg);
				return view;
			}

			public int getChildrenCount(int groupPosition)
			{

				return mChildContents[groupPosition].length;
			}

			public Object getGroup(int groupPosition)
			{

				return mGroupNames[groupPosition];
			}

			public int getGroupCount()
			{

				return mGroupNames.length;
			}

			public long getGroupId(int groupPosition)
			{

				return groupPosition;
			}

			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
			{

				RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.help_group, null);

				ImageView icon = (ImageView) view.findViewById(R.id.image_help_icon);
				icon.setImageResource(mIcons[groupPosition]);
				TextView title = (TextView) view.findViewById(R.id.text_help_group_name);
				title.setText(mGroupNames[groupPosition]);
				ImageView arrows = (ImageView) view.findViewById(R.id.image_arrow);
				// The arrow image follows the group's expanded state.
				if (isExpanded)
				{
					arrows.setImageResource(R.drawable.ic_arrow_up);
				}
				else
				{
					arrows.setImageResource(R.drawable.ic_arrow_down);
				}
				return view;
			}

			public boolean hasStableIds()
			{

				return true;
			}

			public boolean isChildSelectable(int groupPosition, int childPosition)
			{

				return true;
			}
		};
		mExpandList.setGroupIndicator(null);

		mExpandList.setAdapter(adapter);
		mExpandList.setOnGroupClickListener(new OnGroupClickListener()
		{

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				if (mLastClick == -1)
				{
					mExpandList.expandGroup(groupPosition);
				}
				else if (mLastClick != -1 && mLastClick != groupPosition)
				{
					mExpandList.collapseGroup(mLastClick);
					mExpandList.expandGroup(groupPosition);
				}
				else if (mLastClick == groupPosition)
				{
					if (mExpandList.isGroupExpanded(groupPosition))
					{
						mExpandList.collapseGroup(groupPosition);
					}
					else
					{
						mExpandList.expandGroup(groupPosition);
					}
				}
				mLastClick = groupPosition;
				return true;
			}
		});
	}

	/**
	 * Wires the settings rows and shows each switch from its stored value; the tip-voice and shake
	 * switches both use the voice on and off icons.
	 */
	private void initSettingView()
	{
		mBtnBack = (ImageView) mSettingLayout.findViewById(R.id.iv_back);
		mBtnBack.setOnClickListener(mClickListener);
		mConnectDevices = (RelativeLayout) mSettingLayout.findViewById(R.id.set_connect_devices);
		mConnectDevices.setOnClickListener(mClickListener);
		mTipVoice = (RelativeLayout) mSettingLayout.findViewById(R.id.relative_switch);
		mVersionInfo = (RelativeLayout) mSettingLayout.findViewById(R.id.version_info);
		mVersionInfo.setOnClickListener(mClickListener);
		mShakeSwitch = (RelativeLayout) mSettingLayout.findViewById(R.id.shark_switch);
		// These two views are looked up in the activity's whole layout, not in mSettingLayout.
		mShakeStatus = (ImageView) findViewById(R.id.iv_shake);
		mTipStatus = (ImageView) findViewById(R.id.iv_tip);
		mTipStatus.setOnClickListener(mClickListener);
		boolean isOpen = mSP.getBoolean(KEY_TIP_VOICE, true);
		Log.d(TAG, "isOpen : " + isOpen);
		if(isOpen){
			mTipStatus.setImageResource(R.drawable.icon_voice_on);
		}else{
			mTipStatus.setImageResource(R.drawable.icon_voice_off);
		}
		
		mShakeStatus.setOnClickListener(mClickListener);
		boolean isOpenShake = mSP.getBoolean(KEY_SHAKE_STATUS, true);
		if(isOpenShake){
			mShakeStatus.setImageResource(R.drawable.icon_voice_on);
		}else{
			mShakeStatus.setImageResource(R.drawable.icon_voice_off);
		}

	}

	/**
	 * Builds both dialogs once: the scan/connect progress dialog and the host list dialog. Their
	 * title, spinner and manual-input views are kept in fields for later updates.
	 */
	private void initDialog()
	{
		mScanConnDialog = new Dialog(this, R.style.AppTheme2);
		mScanConnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mScanConnDialog.setContentView(R.layout.scanner_dialog);
		mScanConnDialog.setCanceledOnTouchOutside(false);
		mScanConnDialog.setCancelable(true);
		mScanConnDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Back while the title reads connecting drops the attempt and shows the error
				// page, and the key is consumed. Any other key or title returns false, so the
				// dialog handles it normally and, being cancelable, Back closes it.
				boolean flag = false;
				Log.e(TAG, "  mScanConnTitle : " + mScanConnTitle.getText() + " serviceStatus : " + mService.getConnectStatus());
				if (keyCode == KeyEvent.KEYCODE_BACK && (mScanConnTitle.getText() + "").equals(getResources().getString(R.string.connecting)))
				{
					mService.doDisConnect();
					hideMainPage();
					hideScanConnDialog();
					showErrorPage();
					flag = true;
				}
				return flag;

			}
		});
		mScanConnAnim = (ImageView) mScanConnDialog.findViewById(R.id.scanner_progress_rotate);
		mScanConnTitle = (TextView) mScanConnDialog.findViewById(R.id.ip_dialog_title);

		mIpContainerDialog = new Dialog(this, R.style.AppTheme);

		mIpContainerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mIpContainerDialog.setContentView(R.layout.ip_dialog);
		mIpContainerDialog.setCanceledOnTouchOutside(false);
		mIpContainerDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Back in the host list closes the whole activity; returning false still lets the
				// dialog handle the key itself.
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					finish();
				}
				return false;
			}
		});
		mHostTitle = (TextView) mIpContainerDialog.findViewById(R.id.host_ip_dialog_title);
		mHostRotateView = (ImageView) mIpContainerDialog.findViewById(R.id.host_container_progress_rotate);
		mIpHandInput = (LinearLayout) mIpContainerDialog.findViewById(R.id.ip_hand_input);
		mIpHandInput.setOnClickListener(mClickListener);
	}

	/**
	 * Starts a fresh, empty device list with a new adapter and puts the dialog back in its
	 * scanning look. It runs at start and before every rescan, so old hosts do not stay listed;
	 * callers clear mIPList themselves.
	 */
	private void initHostContainer()
	{
		mIPContainer = new ArrayList<Device>();
		mIpDialogView = (ListView) mIpContainerDialog.findViewById(R.id.ip_dialog_container);
		mHostRotateView.setVisibility(View.VISIBLE);
		mHostTitle.setText(getResources().getString(R.string.scanning));
		mIpDialogView.setOnItemClickListener(mItemClickListener);
		mIPAdapter = new IpContainerAdapter(this, mIPContainer);
		mIpDialogView.setAdapter(mIPAdapter);
	}

	/**
	 * Shows the disconnect popup under the given anchor view; a tap on the popup's layout reaches
	 * the pop_layout click case.
	 */
	private void initPopWindow(View view)
	{
		RelativeLayout v = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pop_disconn_layout, null);
		v.setOnClickListener(mClickListener);
		mPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		Log.i(TAG, "x:" + x + "  y:" + y);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.wpop_select_bk));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Swallows the first center key down, so that press does not act on the popup's
				// content.
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					return true;
				}
				return false;
			}
		});

		// With RIGHT|TOP gravity the x offset counts from the right screen edge, so the popup's
		// right edge lines up with the anchor's. Example: on a screen 1080 wide, an anchor at x
		// 900 and 120 wide gives an offset of 60 and a right edge at 1020; y is the anchor's
		// bottom plus 3 pixels.
		mPopupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, display.getWidth() - view.getWidth() - x, view.getHeight() + y + 3);
	}

	/**
	 * Resets the speak area to idle and slides the visible panel's cover down again; when the
	 * service reports disconnected it does nothing.
	 */
	private void backToMainAnimation()
	{
		Log.i(TAG, "backToMainAnimation ... serviceStatus(): " + mService.getConnectStatus());
		if (mService.getConnectStatus() != ConnectService.STATUS_DISCONNECTED)
		{
			mTalkContent.setVisibility(View.GONE);
			// Color.WHITE is 0xFFFFFFFF, so this gives 0xFF999999, an opaque grey for the idle
			// text; onTalkResult switches it to pure white.
			mTalkContent.setTextColor(Color.WHITE - 0x666666);
			mVoiceVolumn.setVisibility(View.GONE);
			mDeleteSpeakBtn.setVisibility(View.GONE);
			mSpeakTopPanel.setVisibility(View.GONE);
			mSpeakMic.setBackgroundResource(R.drawable.mic_btn);
			mSpeakMic.setEnabled(true);
			if (isHelpShowing)
			{
				mHelpLinearLayout.setVisibility(View.VISIBLE);
				mHelpCoverLayout.setVisibility(View.VISIBLE);
				mHelpCoverLayout.startAnimation(mT2BAnimation);
			}
			else
			{
				mControPanelLayout.setVisibility(View.VISIBLE);
				mCoverLayout.setVisibility(View.VISIBLE);
				mCoverLayout.startAnimation(mT2BAnimation);
			}
		}
	}

	
	/**
	 * 转动动画
	 */
	private void initAnimation()
	{
		//左图标动画
		mLeftAnim = new RotateAnimation(180f, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mLeftAnim.setDuration(1500);
		mLeftAnim.setInterpolator(new LinearInterpolator());
		mLeftAnim.setRepeatCount(Animation.INFINITE);
		mLeftAnim.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				mLeftAniamtionStop = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mLeftAniamtionStop = true;
			}
		});
		
		mRightAnim = new RotateAnimation(-180f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRightAnim.setDuration(1500);
		mRightAnim.setInterpolator(new LinearInterpolator());
		mRightAnim.setRepeatCount(Animation.INFINITE);
		mRightAnim.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				mRightAniamtionStop = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mRightAniamtionStop = true;
			}
		});
		// Order matters: initAnimationSet combines the scale and alpha animations, so those must
		// exist first.
		initScaleAnimation();
		initAlphaAnimation();
		initAnimationSet();
	}
	
	/**
	 * Stops and hides only a rotate image whose animation is still marked as running, then marks
	 * it stopped, so repeated calls change nothing more.
	 */
	private void stopAnimation(){
		if(!mRightAniamtionStop){
			mRightRotate.clearAnimation();
			mRightAniamtionStop = true;
			mRightRotate.setVisibility(View.GONE);
		}
		
		if(!mLeftAniamtionStop){
			mLeftRotate.clearAnimation();
			mLeftAniamtionStop = true;
			mLeftRotate.setVisibility(View.GONE);
		}
	}

	/**
	 * Registers a new receiver for all thirteen service actions. Each call replaces mReceiver, and
	 * onRestart calls it only after onStop has unregistered the previous one.
	 */
	private void initReceiver()
	{
		mReceiver = new ServiceActionReceiver();
		mFilter = new IntentFilter();
		mFilter.addAction("cn.gardario.voicetv.connectresult");
		mFilter.addAction("cn.gardario.voicetv.disconnect");
		mFilter.addAction("cn.gardario.voicetv.receiver.msg");
		mFilter.addAction("cn.gardario.voicetv.scanner.result");
		mFilter.addAction("cn.gardario.voicetv.start.scanner");
		mFilter.addAction("cn.gardario.voicetv.talk.cancel");
		mFilter.addAction("cn.gardario.voicetv.talk.error");
		mFilter.addAction("cn.gardario.voicetv.talk.result");
		mFilter.addAction("cn.gardario.voicetv.talk.start");
		mFilter.addAction("cn.gardario.voicetv.talk.stop");
		mFilter.addAction("cn.gardario.voicetv.type.back");
		mFilter.addAction("cn.gardario.voicetv.volume.update");
		mFilter.addAction("cn.gardario.voicetv.MSG_SESSION_EXCEPTION");
		registerReceiver(mReceiver, mFilter);
	}

	private void unRegiReceiver()
	{
		// Removes the receiver created by the latest initReceiver.
		unregisterReceiver(mReceiver);
	}

	/**
	 * Shows the top, control and speak areas and restores the separator that a cover slide hides.
	 */
	private void showMainPage()
	{
		mTopPanel.setVisibility(View.VISIBLE);
		mControPanelLayout.setVisibility(View.VISIBLE);
		mSpeakLayout.setVisibility(View.VISIBLE);
		if (mSeperateLine.getVisibility() == View.GONE)
		{
			mSeperateLine.setVisibility(View.VISIBLE);
		}
	}

	private void hideMainPage()
	{
		mTopPanel.setVisibility(View.GONE);
		mControPanelLayout.setVisibility(View.GONE);
		mSpeakLayout.setVisibility(View.GONE);
	}

	private void showSettingPage()
	{
		isShowSetting = true;
		mSettingLayout.setVisibility(View.VISIBLE);
	}

	private void hideSettingPage()
	{
		isShowSetting = false;
		mSettingLayout.setVisibility(View.GONE);
	}

	/**
	 * Puts the mic back to idle, shows the connect-failed layout and closes the help, manual-input
	 * and settings pages over it. hideHelpPage starts the help cover animation rather than hiding
	 * the help panel at once.
	 */
	private void showErrorPage()
	{
		mTalkContent.setVisibility(View.GONE);
		mSpeakMic.setBackgroundResource(R.drawable.mic_btn);
		mSpeakMic.setEnabled(true);
		mConnectFailedLayout.setVisibility(View.VISIBLE);
		hideHelpPage();
		hideHandInputPage();
		hideSettingPage();
	}

	private void hideErrorPage()
	{
		mConnectFailedLayout.setVisibility(View.GONE);
	}

	/**
	 * Shows the guide screen; 2 s later the posted message, handled as SHOW_LOADING_DIALOG, hides
	 * it and starts the scan if Wi-Fi is active.
	 */
	private void showGuideView()
	{
		mGuidelayout.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessageDelayed(SHOW_GUIDE_VIEW, 2000);
	}

	/**
	 * Raises the control panel's cover. With mJustShowAnimation set, the bottom-to-top end finds
	 * the help cover gone and slides the help panel in.
	 */
	private void showHelpPage(){
		mJustShowAnimation = true;
		mSeperateLine.setVisibility(View.GONE);
		mCoverLayout.setVisibility(View.VISIBLE);
		mCoverLayout.startAnimation(mB2TAnimation);
	}
	
	/**
	 * Shows and raises the help cover. Since that cover is then visible, the bottom-to-top end
	 * swaps back to the control panel.
	 */
	private void hideHelpPage(){
		mJustShowAnimation = true;
		mHelpCoverLayout.setVisibility(View.VISIBLE);
		mHelpCoverLayout.startAnimation(mB2TAnimation);
	}

	private void hideHandInputPage()
	{
		mHanInputLayout.setVisibility(View.GONE);
	}

	/**
	 * Shows the host list and spins its progress image with a freshly loaded animation.
	 */
	private void showHostContainerDialog()
	{
		mIpContainerDialog.show();
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_sacnner);
        operatingAnim.setInterpolator(lin);
        mHostRotateView.startAnimation(operatingAnim);
	}

	private void hideHostContainerDialog()
	{
		mHostRotateView.clearAnimation();
		mIpContainerDialog.dismiss();
	}

	/**
	 * Also starts the scanner each time it opens. The id only picks the title: SHOW_SCANNER_DIALOG
	 * shows scanning, SHOW_CONNECT_DIALOG shows connecting and SHOW_LOADING_DIALOG shows loading.
	 */
	private void showScanConnDialog(int id)
	{
		mScanConnDialog.show();
		mService.doStartScanner();
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_sacnner);
        operatingAnim.setInterpolator(lin);
        mScanConnAnim.startAnimation(operatingAnim);
		switch (id)
		{
		case SHOW_SCANNER_DIALOG:
			mScanConnTitle.setText(R.string.scanning);
			break;
		case SHOW_CONNECT_DIALOG:
			mScanConnTitle.setText(R.string.connecting);
			break;
		case SHOW_LOADING_DIALOG:
			mScanConnTitle.setText(R.string.loading);
		default:
			break;
		}
	}

	private void hideScanConnDialog()
	{
		mScanConnAnim.clearAnimation();
		mScanConnDialog.dismiss();

	}

	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs the IP field's window token, which is null while the field is not attached
		// to a window.
		if (imm.isActive() && mHandInputIP.getWindowToken() != null)
		{
			imm.hideSoftInputFromWindow(mHandInputIP.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	private void showKeyboard()
	{
		Log.d(TAG, "showKeyboard() " + mIMM.isActive() + " " + (mIMM == null));
		// Asks for the keyboard on the IP field only while the input method manager reports itself
		// active.
		if (mIMM.isActive())
		{
			mIMM.showSoftInput(mHandInputIP, 0);
		}
	}

	/**
	 * Back first closes the manual IP page to the error page, and otherwise the settings page to
	 * the main page; in both cases returning true consumes it. Any other key, or Back with neither
	 * page open, goes to the default handling, which for Back ends the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.e(TAG, ".onKeyDown. getStatus.." + mViewState + "   isShowSetting : " + isShowSetting);
			if (mViewState == 1)
			{
				Log.i(TAG, " .onKeyDown..1111." + mViewState);
				mHanInputLayout.setVisibility(View.GONE);
				showErrorPage();
				mViewState = 0;
				return flag;
			}
			else if (isShowSetting)
			{
				hideSettingPage();
				showMainPage();
				return flag;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 获得手机ip地址*/
	private String getIPAddr()
	{
		String ip = null;
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		ip = intToIp(ipAddress);
		if (ip != null)
		{
			int lastDot = ip.lastIndexOf(".");
			ip = ip.substring(0, lastDot) + ".";
		}
		return ip;
	}

	private String intToIp(int i)
	{

		// The int holds the first number in its lowest byte, so the bytes are read from low to
		// high. Example: 0x1701A8C0 gives 192.168.1.23. Each term masks with 0xFF after the shift,
		// so a negative int still yields numbers from 0 to 255.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	private void putSPvalue(String key, String value)
	{
		// commit writes synchronously on the calling thread, so a value is stored before the next
		// read of mSP.
		mEditor.putString(key, value);
		mEditor.commit();
	}

	private void putSPvalue(String key, boolean value)
	{
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}
	
	/**
	 * Used when the link drops without the user asking: it shows the error page and removes the
	 * progress dialog and the main page.
	 */
	private void serverDisConn(){
		showErrorPage();
		hideScanConnDialog();
		hideMainPage();
	}

	private void updateVoiceVolume(int volumn)
	{
		// Maps a level to an image: 0 and 1 both show voice1, and 2 to 10 each show their own
		// image; any other value leaves the current image.
		switch (volumn)
		{
		case 0:
		case 1:
			mVoiceVolumn.setBackgroundResource(R.drawable.voice1);
			break;
		case 2:
			mVoiceVolumn.setBackgroundResource(R.drawable.voice2);
			break;
		case 3:
			mVoiceVolumn.setBackgroundResource(R.drawable.voice3);
			break;
		case 4:
			mVoiceVolumn.setBackgroundResource(R.drawable.voice4);
			break;
		case 5:
			mVoiceVolumn.setBackgroundResource(R.drawable.voice5);
			break;
		case 6:
			mVoiceVolumn.setBackgroundResource(R.drawable.voice6);
			break;
		case 7:
			mVoiceVolumn.setBackgroundResource(R.drawable.voice7);
			break;
		case 8:
			mVoiceVolumn.setBackgroundResource(R.drawable.voice8);
			break;
		case 9:
			mVoiceVolumn.setBackgroundResource(R.drawable.voice9);
			break;
		case 10:
			mVoiceVolumn.setBackgroundResource(R.drawable.voice10);
			break;
		}
	}
	
	private void initScaleAnimation()
	{
		//缩放放大，放大效果
		mLeftBgScale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mLeftBgScale.setDuration(300);
		mLeftBgScale.setInterpolator(new AccelerateInterpolator(1.0f));
		mLeftBgScale.setFillAfter(true);
		mLeftBgScale.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mLeftBtnBg.setVisibility(View.GONE);
				mLeftBtnBg.clearAnimation();
			}
		});

		mUpBgScale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mUpBgScale.setDuration(300);
		mUpBgScale.setInterpolator(new AccelerateInterpolator(1.0f));
		mUpBgScale.setFillAfter(true);
		mUpBgScale.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mUpBtnBg.setVisibility(View.GONE);
				mUpBtnBg.clearAnimation();
			}
		});

		mCenterBgScale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mCenterBgScale.setDuration(300);
		mCenterBgScale.setInterpolator(new AccelerateInterpolator(1.0f));
		mCenterBgScale.setFillAfter(true);
		mCenterBgScale.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mCenterBtnBg.setVisibility(View.GONE);
				mCenterBtnBg.clearAnimation();
			}
		});

		mRightBgScale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRightBgScale.setDuration(300);
		mRightBgScale.setInterpolator(new AccelerateInterpolator(1.0f));
		mRightBgScale.setFillAfter(true);
		mRightBgScale.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mRightBtnBg.setVisibility(View.GONE);
				mRightBtnBg.clearAnimation();
			}
		});

		mDownBgScale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mDownBgScale.setDuration(300);
		mDownBgScale.setInterpolator(new AccelerateInterpolator(1.0f));
		mDownBgScale.setFillAfter(true);
		mDownBgScale.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mDownBtnBg.setVisibility(View.GONE);
				mDownBtnBg.clearAnimation();
			}
		});

		mBackBgScale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mBackBgScale.setDuration(300);
		mBackBgScale.setInterpolator(new AccelerateInterpolator(1.0f));
		mBackBgScale.setFillAfter(true);
		mBackBgScale.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mBackBtnBg.setVisibility(View.GONE);
				mBackBtnBg.clearAnimation();
			}
		});

		mStartBgScale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mStartBgScale.setDuration(300);
		mStartBgScale.setInterpolator(new AccelerateInterpolator(1.0f));
		mStartBgScale.setFillAfter(true);
		mStartBgScale.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mStartBtnBg.setVisibility(View.GONE);
				mStartBtnBg.clearAnimation();
			}
		});

		mMicBgScale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mMicBgScale.setDuration(300);
		mMicBgScale.setInterpolator(new AccelerateInterpolator(1.0f));
		mMicBgScale.setFillAfter(true);
		mMicBgScale.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The mic's flash end also switches the mic to its speaking image.
				Log.i("Test", " MicBg..onAnimationEnd..");
				mMicBtnBg.setVisibility(View.GONE);
				mMicBtnBg.clearAnimation();
				mSpeakMic.setBackgroundResource(R.drawable.mic_speaking);
			}
		});
	}

	private void initAlphaAnimation()
	{
		// Fades the same highlight images from opaque to clear in 300 ms; initAnimationSet pairs
		// these with the scales, and either end listener hides the image.
		mLeftBgAlpha = new AlphaAnimation(1.0f, 0.0f);
		mLeftBgAlpha.setDuration(300);
		mLeftBgAlpha.setFillAfter(true);
		mLeftBgAlpha.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mLeftBtnBg.clearAnimation();
				mLeftBtnBg.setVisibility(View.GONE);
			}
		});

		mUpBgAlpha = new AlphaAnimation(1.0f, 0.0f);
		mUpBgAlpha.setDuration(300);
		mUpBgAlpha.setFillAfter(true);
		mUpBgAlpha.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mUpBtnBg.clearAnimation();
				mUpBtnBg.setVisibility(View.GONE);
			}
		});

		mCenterBgAlpha = new AlphaAnimation(1.0f, 0.0f);
		mCenterBgAlpha.setDuration(300);
		mCenterBgAlpha.setFillAfter(true);
		mCenterBgAlpha.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mCenterBtnBg.clearAnimation();
				mCenterBtnBg.setVisibility(View.GONE);
			}
		});

		mRightBgAlpha = new AlphaAnimation(1.0f, 0.0f);
		mRightBgAlpha.setDuration(300);
		mRightBgAlpha.setFillAfter(true);
		mRightBgAlpha.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mRightBtnBg.clearAnimation();
				mRightBtnBg.setVisibility(View.GONE);
			}
		});

		mDownBgAlpha = new AlphaAnimation(1.0f, 0.0f);
		mDownBgAlpha.setDuration(300);
		mDownBgAlpha.setFillAfter(true);
		mDownBgAlpha.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mDownBtnBg.clearAnimation();
				mDownBtnBg.setVisibility(View.GONE);
			}
		});

		mBackBgAlpha = new AlphaAnimation(1.0f, 0.0f);
		mBackBgAlpha.setDuration(300);
		mBackBgAlpha.setFillAfter(true);
		mBackBgAlpha.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mBackBtnBg.clearAnimation();
				mBackBtnBg.setVisibility(View.GONE);
			}
		});

		mStartBgAlpha = new AlphaAnimation(1.0f, 0.0f);
		mStartBgAlpha.setDuration(300);
		mStartBgAlpha.setFillAfter(true);
		mStartBgAlpha.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mStartBtnBg.clearAnimation();
				mStartBtnBg.setVisibility(View.GONE);
			}
		});

		mMicBgAlpha = new AlphaAnimation(1.0f, 0.0f);
		mMicBgAlpha.setDuration(300);
		mMicBgAlpha.setFillAfter(true);
		mMicBgAlpha.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mMicBtnBg.clearAnimation();
				mMicBtnBg.setVisibility(View.GONE);
			}
		});
	}

	public void initAnimationSet()
	{
		// Each set plays a scale and a fade together; false keeps each child's own interpolator,
		// so the scale keeps its accelerating curve.
		mLeftAnimSet = new AnimationSet(false);
		mLeftAnimSet.addAnimation(mLeftBgScale);
		mLeftAnimSet.addAnimation(mLeftBgAlpha);

		mUpAnimSet = new AnimationSet(false);
		mUpAnimSet.addAnimation(mUpBgScale);
		mUpAnimSet.addAnimation(mUpBgAlpha);

		mCenterAnimSet = new AnimationSet(false);
		mCenterAnimSet.addAnimation(mCenterBgScale);
		mCenterAnimSet.addAnimation(mCenterBgAlpha);

		mRightAnimSet = new AnimationSet(false);
		mRightAnimSet.addAnimation(mRightBgScale);
		mRightAnimSet.addAnimation(mRightBgAlpha);

		mDownAnimSet = new AnimationSet(false);
		mDownAnimSet.addAnimation(mDownBgScale);
		mDownAnimSet.addAnimation(mDownBgAlpha);

		mBackAnimSet = new AnimationSet(false);
		mBackAnimSet.addAnimation(mBackBgScale);
		mBackAnimSet.addAnimation(mBackBgAlpha);

		mStartAnimSet = new AnimationSet(false);
		mStartAnimSet.addAnimation(mStartBgScale);
		mStartAnimSet.addAnimation(mStartBgAlpha);

		mMicAnimSet = new AnimationSet(false);
		mMicAnimSet.addAnimation(mMicBgScale);
		mMicAnimSet.addAnimation(mMicBgAlpha);

	}

	private ScaleAnimation mLeftBgScale, mUpBgScale, mCenterBgScale, mRightBgScale, mDownBgScale, mBackBgScale, mStartBgScale, mMicBgScale;
	private AlphaAnimation mLeftBgAlpha, mUpBgAlpha, mCenterBgAlpha, mRightBgAlpha, mDownBgAlpha, mBackBgAlpha, mStartBgAlpha, mMicBgAlpha;
	private AnimationSet mLeftAnimSet, mUpAnimSet, mCenterAnimSet, mRightAnimSet, mDownAnimSet, 
							mBackAnimSet, mStartAnimSet, mMicAnimSet;
	/**
	 * Rebuilt in every onStart by initTranslateAnimation, so both are null until the first
	 * onStart.
	 */
	private ScaleAnimation mB2TAnimation;
	private ScaleAnimation mT2BAnimation;
	private void initTranslateAnimation()
	{
		// b2t
		mB2TAnimation = new ScaleAnimation(1f, 1f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		mB2TAnimation.setDuration(300);
		mB2TAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
		mB2TAnimation.setFillAfter(true);
		mB2TAnimation.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				Log.e(TAG, "onAnimationStart ...");
				// During a panel swap the mic is disabled, so a press cannot start recording
				// mid-swap; the top-to-bottom end enables it again.
				if(mJustShowAnimation){
					mSpeakMic.setEnabled(false);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				Log.e(TAG, "onAnimationEnd ...");
				// The cover is fully raised, so a mic release from now on stops the recording
				// instead of aborting the press.
				isMoving = false;
				// Panel swap: if the help cover is gone the help panel is being opened, otherwise
				// it is being closed; either way the cover of the destination panel slides down.
				if(mJustShowAnimation){
					if(mHelpCoverLayout.getVisibility() == View.GONE){
						mControPanelLayout.setVisibility(View.GONE);
						mHelpLinearLayout.setVisibility(View.VISIBLE);
						mHelpCoverLayout.setVisibility(View.VISIBLE);
						mHelpCoverLayout.startAnimation(mT2BAnimation);
					}else{
						mHelpCoverLayout.setVisibility(View.GONE);
						mHelpLinearLayout.setVisibility(View.GONE);
						mControPanelLayout.setVisibility(View.VISIBLE);
						mCoverLayout.setVisibility(View.VISIBLE);
						mSeperateLine.setVisibility(View.GONE);
						mCoverLayout.startAnimation(mT2BAnimation);
					}
				}else{
					// Mic press: both panels are hidden, the service starts the talk, and the
					// speak state shows the receiving text and the delete button.
					mControPanelLayout.setVisibility(View.GONE);
					mHelpLinearLayout.setVisibility(View.GONE);
					if(mVoiceVolumn != null && mVoiceVolumn.getVisibility() == View.GONE){
						mVoiceVolumn.setVisibility(View.VISIBLE);
					}
					mService.doTalkStart();
					mTalkContent.setVisibility(View.VISIBLE);
					mTalkContent.setText(R.string.receiving);
					mDeleteSpeakBtn.setVisibility(View.VISIBLE);
					mSpeakTopPanel.setVisibility(View.GONE);
					mSpeakPanelHostName.setText(mCurrentIp);
					mCoverLayout.clearAnimation();
					mCoverLayout.setVisibility(View.GONE);
				}
			}
		});

		// t2b
		mT2BAnimation = new ScaleAnimation(1f, 1f, 1f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		mT2BAnimation.setDuration(300);
		mT2BAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
		mT2BAnimation.setFillAfter(true);
		mT2BAnimation.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The cover is down again, so the next raise counts as moving and the mic is
				// usable.
				isMoving = true;
				mSpeakMic.setEnabled(true);
				if(!mJustShowAnimation){
					mSpeakMic.setBackgroundResource(R.drawable.mic_btn);
					mSpeakMic.setEnabled(true);
				}
				mSeperateLine.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Broadcast Receiver
	 *
	 */
	public class ServiceActionReceiver extends BroadcastReceiver
	{
		/**
		 * The receiver is registered at runtime, so onReceive runs on the main thread and may
		 * change views directly; each action is matched by name and handed to one of the on*
		 * methods below.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("cn.gardario.voicetv.connectresult".equals(action))
			{
				// A result that arrives while the error page is showing, for example after Back on
				// the connecting dialog, is ignored. The seen-host list is emptied and scanning
				// stops either way; a missing extra reads as -1.
				int result = intent.getIntExtra("result", -1);
				if(mConnectFailedLayout.getVisibility() != View.VISIBLE){
					onConnectResult(result);
				}
				mIPList.clear();
				mService.doStopScanner();
			}
			else if ("cn.gardario.voicetv.disconnect".equals(action))
			{
				onDisconnect();
			}
			else if ("cn.gardario.voicetv.talk.start".equals(action))
			{
				onTalkStart();
			}
			else if ("cn.gardario.voicetv.talk.stop".equals(action))
			{
				Log.i(TAG, ".MainActivity.onReceiver.." + action);
			}
			else if ("cn.gardario.voicetv.talk.cancel".equals(action))
			{
			}
			else if ("cn.gardario.voicetv.talk.error".equals(action))
			{
				int error = intent.getIntExtra("error", -1);
				onTalkError(error);
			}
			else if ("cn.gardario.voicetv.talk.result".equals(action))
			{
				// The result tone plays only while the tip-voice switch, which defaults to on, is
				// enabled.
				if(mSP.getBoolean(KEY_TIP_VOICE, true)){
					Log.i(TAG, ".MainActivity.onReceiver.." + action);
					mBeepPlayer.playBeepSound(R.raw.result_tone, false,null);
				}
				String result = intent.getStringExtra("talk_result");
				onTalkResult(result);
			}
			else if ("cn.gardario.voicetv.volume.update".equals(action))
			{
				int volume = intent.getIntExtra("volume", 0);
				onVolumeUpdate(volume);
			}
			else if ("cn.gardario.voicetv.type.back".equals(action))
			{
				getRecognizeTypeBack();
			}
			else if ("cn.gardario.voicetv.receiver.msg".equals(action))
			{

			}
			else if ("cn.gardario.voicetv.scanner.result".equals(action))
			{
				// Handed on through mHandler with a 1 s delay rather than handled here.
				String scannerHost = intent.getStringExtra("scanner_host");
				String deviceName = intent.getStringExtra("device_name");
				Message msg = new Message();
				msg.obj = scannerHost;
				Bundle b = new Bundle();
				b.putString(KEY_DEVICE_NAME, deviceName);
				msg.setData(b);
				msg.what = UPDATE_HOST_IP;
				mHandler.sendMessageDelayed(msg, 1000);
			}
			else if ("cn.gardario.voicetv.start.scanner".equals(action))
			{

			} else if("cn.gardario.voicetv.MSG_SESSION_EXCEPTION".equals(action)){
				// The session exception calls AssistUtil.shake only while the shake switch, which
				// defaults to on, is enabled.
				if(mSP.getBoolean(KEY_SHAKE_STATUS, true))
					AssistUtil.shake(MainActivity.this);
			}

		}
	}

	/**
	 * A result of 0 means connected: the main page shows, host and name are saved so onStart can
	 * show the name next time, and the dialogs close 1500 ms later. Any other code shows the error
	 * page; 2 gets a fixed message and the others their number, e.g. "error = 1".
	 */
	public void onConnectResult(int result)
	{
		Log.i(TAG, "mCurrentIp: " + mCurrentIp);
		hideScanConnDialog();
		mHandDisconnect = false;
		if (result == 0)
		{
			showMainPage();
			mHostName.setText(mCurrentName);
			mHostName.setEnabled(false);
			Toast.makeText(MainActivity.this, R.string.conn_success, Toast.LENGTH_LONG).show();
			mHandler.sendEmptyMessageDelayed(GET_CONTROL_PANEL_HEIGHT, 1500);
			putSPvalue(KEY_HOST, mCurrentIp);
			putSPvalue(KEY_DEVICE_NAME, mCurrentName);
		}
		else 
		{
			showErrorPage();
			if (result == 2)
			{
				Toast.makeText(MainActivity.this, "服务器不存在，请检查IP地址", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(MainActivity.this, "error = " + result, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Always shows a toast and resets any press or recognition in progress. Only a disconnect the
	 * user did not start (mHandDisconnect false) switches to the error page; a user-started one
	 * just clears the flag.
	 */
	public void onDisconnect()
	{
		Toast.makeText(MainActivity.this, getResources().getString(R.string.disconn_to_server), Toast.LENGTH_SHORT).show();
		Log.d(TAG, "onDisconnect  mHandDisconnect:  " + mHandDisconnect);

		if (mCurrentState != 0)
		{
			mService.doTalkCancel();
			if (mCurrentState == 2)
			{
				mLeftRotate.setVisibility(View.GONE);
				mRightRotate.setVisibility(View.GONE);

				mLeftRotate.clearAnimation();
				mRightRotate.clearAnimation();
			}
			else if (mCurrentState == 1)
			{
				mVoiceVolumn.setVisibility(View.GONE);
				mTalkContent.setVisibility(View.GONE);
			}

			mTalkContent.setVisibility(View.GONE);
			mSpeakTopPanel.setVisibility(View.GONE);
			mDeleteSpeakBtn.setVisibility(View.GONE);

			mCurrentState = 0;
		}
		if (mPopupWindow != null && mPopupWindow.isShowing())
		{
			mPopupWindow.dismiss();
		}
		
		if (!mHandDisconnect)
		{
			serverDisConn();
		}
		else
		{
			mHandDisconnect = false;
		}		
	}

	/**
	 * Starts the 200 ms volume refresh loop at once.
	 */
	private void onTalkStart()
	{
		Message msg = new Message();
		msg.what = VOLUMN_VALUE;
		mHandler.sendMessage(msg);
	}

	/**
	 * Recording has ended: the volume loop stops, the recognizing text and the spinning images
	 * show, and the mic stays disabled until a result or a cancel.
	 */
	private void onTalkStop()
	{
		mCurrentState = 2;
		mHandler.removeMessages(VOLUMN_VALUE);
		mVoiceVolumn.setVisibility(View.GONE);
		mTalkContent.setText(R.string.recognizing);
		mLeftRotate.setVisibility(View.VISIBLE);
		mRightRotate.setVisibility(View.VISIBLE);
		mLeftRotate.startAnimation(mLeftAnim);
		mRightRotate.startAnimation(mRightAnim);
		mSpeakMic.setBackgroundResource(R.drawable.mic_suffer);
		mSpeakMic.setEnabled(false);
	}

	/**
	 * Clears the state and the rotate images but leaves the panel alone; callers that want the
	 * panel back call backToMainAnimation.
	 */
	private void onTalkCancel()
	{
		mCurrentState = 0;
		mTalkContent.setText(R.string.rerecording);
		mDeleteSpeakBtn.setVisibility(View.GONE);
		stopAnimation();
	}

	/**
	 * Unlike a cancel, this returns to the main view by itself after 500 ms.
	 */
	private void onTalkError(int error)
	{
		mCurrentState = 0;
		mTalkContent.setText(R.string.rerecording);
		mDeleteSpeakBtn.setVisibility(View.GONE);
		mHandler.sendEmptyMessageDelayed(BACK_MAIN_VIEW, 500);
		stopAnimation();
	}

	/**
	 * Shows the recognized text in white and, unless the user had disconnected, returns to the
	 * main view after 1 s. The rotate images are stopped in every case.
	 */
	private void onTalkResult(String result)
	{
		Log.i(TAG, "MA.onTalkResult..." + mCurrentState + "  mHandDisconnect:  " + mHandDisconnect + "   Result:" + result);
		// 如果msg发送过来时用户已经点击返回直接退出;
		if(mCurrentState != 0){
			mTalkContent.setVisibility(View.VISIBLE);
			mTalkContent.setTextColor(Color.WHITE);
			mTalkContent.setText(result);
			mSpeakMic.setBackgroundResource(R.drawable.mic_finished);
			mDeleteSpeakBtn.setVisibility(View.GONE);
			if (!mHandDisconnect)
			{
				mHandler.sendEmptyMessageDelayed(BACK_MAIN_VIEW, 1000);
			}
			else
			{
				showErrorPage();
				hideMainPage();
			}
			mCurrentState = 0;
		}
		stopAnimation();
	}

	private void onVolumeUpdate(int volume)
	{
		// Only stores the value; the VOLUMN_VALUE loop reads it every 200 ms, so the image refresh
		// rate does not depend on how often broadcasts arrive.
		mVolumeValue = volume;
	}

	private void getRecognizeTypeBack()
	{
		// Puts the press back into state 1, as if recording. runOnUiThread runs the task at once
		// here, because onReceive is already on the main thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mCurrentState = 1;
			}
		});
	}

	private View.OnTouchListener mTouchListener = new View.OnTouchListener()
	{
		// Returns true for every event, so the mic keeps receiving the gesture through ACTION_UP.
		// Only down and up are acted on; both call updateMicStatus, and the top-bar settings and
		// help buttons stay unclickable between them.
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int action = event.getAction();
			// Any touch on the mic marks the next cover animation as a talk, not a panel swap.
			mJustShowAnimation = false;
			switch (action)
			{
			case MotionEvent.ACTION_DOWN:
				Log.d(TAG, "onTouch : mCurrentState: " + mCurrentState);
				mActionBarBtn.setClickable(false);
				mStartHelp.setClickable(false);
				updateMicStatus();
				break;
			case MotionEvent.ACTION_UP:
				Log.d(TAG, "onTouch : mCurrentState: " + mCurrentState);
				mActionBarBtn.setClickable(true);
				mStartHelp.setClickable(true);
				updateMicStatus();
				break;
			}
			return true;
		}

	};

	private View.OnClickListener mClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.iv_help_back:
				hideHelpPage();
				isHelpShowing = false;
				break;
			case R.id.disconnect:
				// Disconnects without setting mHandDisconnect, so the disconnect broadcast shows
				// the error page.
				mService.doDisConnect();
				break;
			case R.id.AutoScanner:
				mHandInputLayout.setVisibility(View.GONE);
				mAutoScanLayout.setVisibility(View.VISIBLE);
				break;
			// Both ids open settings in place of the main page.
			case R.id.connect_new:
			case R.id.sanner_2:
				Log.i(TAG, " showSettingPage  ....");
				showSettingPage();
				hideMainPage();
				break;
			case R.id.handscanner:
				mHandInputLayout.setVisibility(View.VISIBLE);
				mAutoScanLayout.setVisibility(View.GONE);
				break;
			case R.id.iv_back:
				hideSettingPage();
				showMainPage();
				break;
			case R.id.set_connect_devices:
				// Choosing another device: the disconnect is marked user-started, both host lists
				// are cleared, and a rescan runs if Wi-Fi is up. The main, error and settings
				// pages are hidden afterwards in both branches.
				mService.doDisConnect();
				mHandDisconnect = true;
				mIPList.clear();
				initHostContainer();
				if (Network.isWiFiActive(MainActivity.this))
				{
					showHostContainerDialog();
					mService.doStartScanner();
				}
				else
				{
					Toast.makeText(MainActivity.this, "检测到您的手机没有连接wifi,请检查wifi连接", Toast.LENGTH_LONG).show();
					showErrorPage();
				}
				hideMainPage();
				hideErrorPage();
				hideSettingPage();
				break;
			case R.id.iv_tip:
				// Flips the stored switch, which defaults to on, and updates its icon to match.
				if(mSP.getBoolean(KEY_TIP_VOICE, true)){
					putSPvalue(KEY_TIP_VOICE,false);
					mTipStatus.setImageResource(R.drawable.icon_voice_off);
				}else{
					putSPvalue(KEY_TIP_VOICE,true);
					mTipStatus.setImageResource(R.drawable.icon_voice_on);
				}
				break;
			case R.id.iv_shake:
				if(mSP.getBoolean(KEY_SHAKE_STATUS, true)){
					putSPvalue(KEY_SHAKE_STATUS,false);
					mShakeStatus.setImageResource(R.drawable.icon_voice_off);
				}else{
					putSPvalue(KEY_SHAKE_STATUS,true);
					mShakeStatus.setImageResource(R.drawable.icon_voice_on);
				}
				break;
			case R.id.version_info:
				Intent i = new Intent();
				i.setClass(MainActivity.this, AboutActivity.class);
				startActivity(i);
				break;
			case R.id.reconnect_btn:
				// Disconnects first only if a link exists, then rebuilds the host list and
				// rescans; without Wi-Fi the error page shows.
				if (mService.getConnectStatus() != ConnectService.STATUS_DISCONNECTED)
				{
					mService.doDisConnect();
					mHandDisconnect = true;
				}
				mIPList.clear();
				initHostContainer();
				if (Network.isWiFiActive(MainActivity.this))
				{
					showHostContainerDialog();
					mService.doStartScanner();
					hideMainPage();
					hideErrorPage();
				}
				else
				{
					Toast.makeText(MainActivity.this, "检测到您的手机没有连接wifi,请检查wifi连接", Toast.LENGTH_LONG).show();
					hideMainPage();
					showErrorPage();
				}
				break;
			case R.id.failed_handinput_btn:
				// Opens manual entry with the cursor after the prefilled prefix and the keyboard
				// up; mViewState 1 lets Back return to the error page.
				hideErrorPage();
				mHanInputLayout.setVisibility(View.VISIBLE);
				mHandInputIP.requestFocus();
				Editable ed = mHandInputIP.getEditableText();
				if (ed != null)
				{
					Selection.setSelection(ed, ed.length());
				}
				showKeyboard();
				mViewState = 1;
				break;
			case R.id.direct_top:
				// Each direction button sends its key through the service and flashes its
				// highlight image.
				mService.doControl(ControlKey.Up);
				mUpBtnBg.setVisibility(View.VISIBLE);
				mUpBtnBg.startAnimation(mUpAnimSet);
				break;
			case R.id.direct_ok:
				mService.doControl(ControlKey.Center);
				mCenterBtnBg.setVisibility(View.VISIBLE);
				mCenterBtnBg.startAnimation(mCenterAnimSet);
				break;
			case R.id.direct_left:
				mService.doControl(ControlKey.Left);
				mLeftBtnBg.setVisibility(View.VISIBLE);
				mLeftBtnBg.startAnimation(mLeftAnimSet);
				break;
			case R.id.direct_right:
				mService.doControl(ControlKey.Right);
				mRightBtnBg.setVisibility(View.VISIBLE);
				mRightBtnBg.startAnimation(mRightAnimSet);
				break;
			case R.id.direct_down:
				mService.doControl(ControlKey.Down);
				mDownBtnBg.setVisibility(View.VISIBLE);
				mDownBtnBg.startAnimation(mDownAnimSet);

				break;
			case R.id.direct_back:
				mService.doControl(ControlKey.Back);
				mBackBtnBg.setVisibility(View.VISIBLE);
				mBackBtnBg.startAnimation(mBackAnimSet);
				break;
			case R.id.direct_fold:
				// The start button asks the service to launch rather than sending a key.
				mService.doLaunch();
				mStartBtnBg.setVisibility(View.VISIBLE);
				mStartBtnBg.startAnimation(mStartAnimSet);
				break;
			case R.id.handinput_back:
				mHanInputLayout.setVisibility(View.GONE);
				showErrorPage();
				mViewState = 0;
				hideKeyboard();
				break;
			case R.id.hand_conn_btn:
				if (VerifyIp(mHandInputIP.getEditableText().toString()))
				{
					mCurrentIp = mHandInputIP.getEditableText().toString();
					mCurrentName = mCurrentIp;
					mService.doConnect(mHandInputIP.getEditableText().toString());
					mHanInputLayout.setVisibility(View.GONE);
					mViewState = 0;
					showScanConnDialog(SHOW_CONNECT_DIALOG);
				}
				else
				{
					Toast.makeText(MainActivity.this, getResources().getString(R.string.errorIP), Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.ip_hand_input:
				// Opens the same manual entry as the failed page's button, but from the host list
				// dialog.
				mIpContainerDialog.dismiss();
				mHanInputLayout.setVisibility(View.VISIBLE);
				mHandInputIP.requestFocus();
				Editable ip = mHandInputIP.getEditableText();
				if (ip != null)
				{
					Selection.setSelection(ip, ip.length());
				}
				showKeyboard();
				mViewState = 1;
				break;
			case R.id.pop_layout:
				// A popup disconnect is marked user-started, so onDisconnect does not switch pages
				// again after the error page shown here.
				Log.i(TAG, " onClick dis ....");
				mService.doDisConnect();
				mHandDisconnect = true;
				hideMainPage();
				showErrorPage();
				mPopupWindow.dismiss();
				break;
			case R.id.delete_mic:
				// Cancels a press or a recognition in progress and clears the speak views, then
				// slides the panel back even when idle.
				if (mCurrentState != 0)
				{
					mService.doTalkCancel();
					// 点击 返回 清空界面
					if (mCurrentState == 2)
					{
						mLeftRotate.setVisibility(View.GONE);
						mRightRotate.setVisibility(View.GONE);
						mLeftRotate.clearAnimation();
						mRightRotate.clearAnimation();
					}
					else if (mCurrentState == 1)
					{
						mVoiceVolumn.setVisibility(View.GONE);
						mTalkContent.setVisibility(View.GONE);
					}

					mTalkContent.setVisibility(View.GONE);
					mSpeakTopPanel.setVisibility(View.GONE);
					mDeleteSpeakBtn.setVisibility(View.GONE);

					mCurrentState = 0;
				}
				backToMainAnimation();
				break;
			case R.id.image_go_help:
				// The flag is set after the swap starts, so the mic cover animations target the
				// help panel from then on.
				showHelpPage();
				isHelpShowing = true;
				break;
			default:
				break;
			}
		}
	};

	public OnItemClickListener mItemClickListener = new OnItemClickListener()
	{

		// Reads the address and the name from the clicked row's views, not from the adapter's
		// data. A row whose address text equals the hand_input string opens manual entry; any
		// other row connects to that address and shows the connecting dialog. Scanning stops in
		// both cases.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			TextView ip = (TextView) view.findViewById(R.id.ip_address);
			TextView deviceName = (TextView) view.findViewById(R.id.server_device_name);
			Log.i(TAG, "onItemClickListenner ..." + parent.getItemAtPosition(position).toString());
			mCurrentIp = ip.getText().toString();
			mCurrentName = deviceName.getText().toString();
			if (getResources().getString(R.string.hand_input).equals(mCurrentIp))
			{
				mIpContainerDialog.dismiss();
				mHanInputLayout.setVisibility(View.VISIBLE);
				mHandInputIP.requestFocus();
				Editable ed = mHandInputIP.getEditableText();
				if (ed != null)
				{
					Selection.setSelection(ed, ed.length());
				}
				showKeyboard();
				mViewState = 1;
			}
			else
			{
				mService.doConnect(ip.getText().toString());
				mIpContainerDialog.dismiss();
				showScanConnDialog(SHOW_CONNECT_DIALOG);
			}
			mService.doStopScanner();
		}
	};

	/**
	 * 正则匹配用户输入Ip地址
	 */
	public static boolean VerifyIp(String str)
	{
		String ip = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
				+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
		Pattern pattern = Pattern.compile(ip);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
}
