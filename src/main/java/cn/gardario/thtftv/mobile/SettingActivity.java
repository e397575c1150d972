/*
 * Settings screen that lets the user turn two stored on/off flags, tip voice and shake, on and
 * off, and shows short toasts for the device-connection and version rows. onCreate opens a private
 * preferences file and keeps one editor for it, then initView wires the rows to one shared click
 * listener and sets each status icon from the stored flag. On a tap the listener reads the current
 * flag, writes its inverse through putSPvalue and swaps the matching icon, so the icon and the
 * stored value stay in step. A missing key reads as false, so both settings start off.
 */
package cn.gardario.thtftv.mobile;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class SettingActivity extends Activity {
    /**
     * Preference keys for the two flags; initView and the click listener must use the same
     * strings, or the icon and the stored value drift apart.
     */
    public static final String KEY_SHAKE_STATUS = "SHAKE_STATUS";
    public static final String KEY_TIP_VOICE = "TIP_VOICE";
    public static final String TAG = "SettingActivity";
    private ImageView mBtnBack;
    private RelativeLayout mConnectDevices;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSP;
    private ImageView mShakeStatus;
    private RelativeLayout mShakeSwitch;
    private ImageView mTipStatus;
    private RelativeLayout mTipVoice;
    private RelativeLayout mVersionInfo;
    /**
     * One listener serves every clickable row and dispatches on the view id, so a new row needs
     * both a case here and a setOnClickListener call in initView.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    SettingActivity.this.finish();
                    return;
                case R.id.set_connect_devices:
                    Toast.makeText(SettingActivity.this, "连接设备。。", 1000).show();
                    return;
                case R.id.relative_switch:
                    // Toggle by reading, then writing the opposite: a stored true becomes false
                    // and shows the off icon, while a stored false or a missing key becomes true
                    // and shows the on icon.
                    if (SettingActivity.this.mSP.getBoolean(SettingActivity.KEY_TIP_VOICE, false)) {
                        SettingActivity.this.putSPvalue(SettingActivity.KEY_TIP_VOICE, false);
                        SettingActivity.this.mTipStatus.setImageResource(R.drawable.icon_voice_off);
                        return;
                    }
                    SettingActivity.this.putSPvalue(SettingActivity.KEY_TIP_VOICE, true);
                    SettingActivity.this.mTipStatus.setImageResource(R.drawable.icon_voice_on);
                    return;
                // The status icons get no listener in initView, because taps are handled by their
                // parent rows, so these ids and any unknown id just return.
                case R.id.iv_tip:
                case R.id.iv_shake:
                default:
                    return;
                case R.id.shark_switch:
                    // Same read-and-invert toggle as the tip voice row, but on the shake key and
                    // icon, which reuse the voice on and off drawables.
                    if (SettingActivity.this.mSP.getBoolean(SettingActivity.KEY_SHAKE_STATUS, false)) {
                        SettingActivity.this.putSPvalue(SettingActivity.KEY_SHAKE_STATUS, false);
                        SettingActivity.this.mShakeStatus.setImageResource(R.drawable.icon_voice_off);
                        return;
                    }
                    SettingActivity.this.putSPvalue(SettingActivity.KEY_SHAKE_STATUS, true);
                    SettingActivity.this.mShakeStatus.setImageResource(R.drawable.icon_voice_on);
                    return;
                case R.id.version_info:
                    Toast.makeText(SettingActivity.this, "版本信息。。", 1000).show();
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE must be requested before setContentView or the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        // The editor is created once here and reused by putSPvalue, so it must exist before
        // initView wires any click that can write.
        this.mSP = getSharedPreferences("connect_host", MODE_PRIVATE);
        this.mEditor = this.mSP.edit();
        initView();
    }

    private void initView() {
        this.mBtnBack = (ImageView) findViewById(R.id.iv_back);
        this.mBtnBack.setOnClickListener(this.mClickListener);
        this.mConnectDevices = (RelativeLayout) findViewById(R.id.set_connect_devices);
        this.mConnectDevices.setOnClickListener(this.mClickListener);
        this.mTipVoice = (RelativeLayout) findViewById(R.id.relative_switch);
        this.mTipVoice.setOnClickListener(this.mClickListener);
        this.mVersionInfo = (RelativeLayout) findViewById(R.id.version_info);
        this.mVersionInfo.setOnClickListener(this.mClickListener);
        this.mShakeSwitch = (RelativeLayout) findViewById(R.id.shark_switch);
        this.mShakeSwitch.setOnClickListener(this.mClickListener);
        // The status icons are looked up before the stored flags are read below, because that code
        // sets their images.
        this.mShakeStatus = (ImageView) findViewById(R.id.iv_shake);
        this.mTipStatus = (ImageView) findViewById(R.id.iv_tip);
        // With no stored value the default false applies, so a first launch shows the off icon.
        boolean isOpen = this.mSP.getBoolean(KEY_TIP_VOICE, false);
        Log.d(TAG, "isOpen : " + isOpen);
        if (isOpen) {
            this.mTipStatus.setImageResource(R.drawable.icon_voice_on);
        } else {
            this.mTipStatus.setImageResource(R.drawable.icon_voice_off);
        }
        boolean isOpenShake = this.mSP.getBoolean(KEY_SHAKE_STATUS, false);
        if (isOpenShake) {
            this.mShakeStatus.setImageResource(R.drawable.icon_voice_on);
        } else {
            this.mShakeStatus.setImageResource(R.drawable.icon_voice_off);
        }
    }

    private void putSPvalue(String key, boolean value) {
        // commit saves the change synchronously, so the next getBoolean on mSP, as in the next
        // toggle, sees the new value.
        this.mEditor.putBoolean(key, value);
        this.mEditor.commit();
    }
}
