/*
 * Runs the phone app as a user would, under Robolectric. launch borrows a free port and starts a
 * TvStandIn there when a TV name is given. It then stores settings and meta-data, sets the Wi-Fi
 * state, builds and binds ConnectService, and builds MainActivity; connected also picks the
 * scanned TV. Tests act through views and check panels, dialogs, toasts, the TV's callbacks read
 * with next(), and RecognizerTalk's log. Network work runs on other threads, so waitFor and dialog
 * alternate short sleeps with looper time until a condition holds.
 */
package cn.gardario.thtftv.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardario.common.util.ErrorUtil;
import cn.gardario.engine.RecognizerTest;
import cn.gardario.preference.VuiConfig;
import cn.gardario.stub.CloudStub;
import cn.gardario.stub.ShadowJniAsrFix;
import cn.gardario.stub.TvStandIn;
import cn.gardario.vui.recognizer.RecognizerTalkTest;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/** The phone app's jobs as a user does them: MainActivity, the real ConnectService, a TV stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	final Application app = RuntimeEnvironment.getApplication();
	TvStandIn tv;
	CloudStub cloud;
	/**
	 * Kept so tearDown can destroy the service even when a test fails.
	 */
	ServiceController<ConnectService> service;
	/**
	 * Drives the activity's lifecycle, as homeAndBack does.
	 */
	ActivityController<MainActivity> controller;
	MainActivity ma;

	@After
	public void tearDown() throws Exception {
		// Stops the TV's server, the local cloud and the service a test left running.
		if (tv != null) tv.server.stopServer();
		if (cloud != null) cloud.stop();
		if (service != null) service.destroy();
		// VuiConfig is static and outlives the test: back to its defaults
		VuiConfig.vuiType = "VUI_TYPE_RECOGNIZER";
		VuiConfig.vuiSocketPort = 9999;
		VuiConfig.asrServiceDomain = VuiConfig.pvrServiceDomain = null;
	}

	/** Starts the TV stand-in (if tvName is set) and the app, with the phone's Wi-Fi at 127.0.0.1 when wifi is on. */
	MainActivity launch(boolean wifi, String tvName, String... settings) throws Exception {
		// Borrows a free port from the system and releases it at once for the TV to listen on.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		if (tvName != null) tv = new TvStandIn().start(app, tvName, port);
		TvStandIn.settings(app, "VUI_TYPE_CONTROL", port);
		Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		// Each setting is "key=value"; only the text between the first "=" and any second "=" is
		// kept as the value.
		for (String kv : settings) meta.putString(kv.split("=")[0], kv.split("=")[1]);
		// A null active network means the phone has no Wi-Fi.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
		service = Robolectric.buildService(ConnectService.class).create();
		// Binding ConnectService now returns the binder of the service built above, so the
		// activity talks to that real service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectService.class), service.get().onBind(null));
		// The connectivity broadcast makes receivers read the network state set above.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// setup runs create, start and resume.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		ma = controller.get();
		idle(0);
		return ma;
	}

	/** Launches with the TV and connects to it by tapping it in the host list. */
	MainActivity connected(String... settings) throws Exception {
		launch(true, "TestTV", settings);
		// The container view is itself the host list.
		ListView list = (ListView) dialog(R.id.ip_dialog_container).findViewById(R.id.ip_dialog_container);
		waitFor(() -> list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> shown(R.id.control_panel_include));
		// Also consumes the TV's connect event, so later next() calls see only newer events.
		assertNotNull(next("onConnectClient"));
		return ma;
	}

	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void waitFor(BooleanSupplier done) throws InterruptedException {
		// Checks first, then sleeps 20 ms and runs 100 ms of looper time, up to 500 times; the
		// final assert fails if the condition never holds.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(100);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The TV's next callback that starts with prefix, or null after 10 s. */
	String next(String prefix) throws InterruptedException {
		// Events that do not match the prefix are taken off the queue and lost.
		for (String e; (e = tv.events.poll(10, TimeUnit.SECONDS)) != null;) {
			if (e.startsWith(prefix)) return e;
		}
		return null;
	}

	/** The showing dialog that holds the view id. */
	Dialog dialog(int id) throws InterruptedException {
		// A one-slot array lets the lambda hand back the dialog; if several dialogs match, the
		// last one listed wins.
		final Dialog[] found = new Dialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
			return found[0] != null;
		});
		return found[0];
	}

	boolean shown(int id) {
		return ma.findViewById(id).isShown();
	}

	/** A view of the main page (the first top panel, not the hidden one in the speak panel). */
	View top(int id) {
		// The speak panel holds a second, hidden copy of the top views, so the search starts from
		// the main page's panel.
		return ma.findViewById(R.id.top_panel_include).findViewById(id);
	}

	String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The user presses home, then comes back to the app. */
	void homeAndBack() {
		// Calls pause and stop, then restart and resume, as the system does for home and back.
		controller.pause().stop();
		controller.restart().resume();
		idle(0);
	}

	@Test
	public void launchShowsTheGuideThenScansOrWithoutWifiTheErrorPage() throws Exception {
		launch(false, null);
		assertTrue(shown(R.id.guide_layout));
		assertEquals("V.1.0", text(ma.findViewById(R.id.guide_version_code)));
		// The guide stays for 2 s of looper time; without Wi-Fi, the error page and a toast
		// follow.
		idle(2000);
		assertFalse(shown(R.id.guide_layout));
		assertTrue(shown(R.id.error_include));
		assertEquals("检测到您的手机没有连接wifi,请检查wifi连接", ShadowToast.getTextOfLatestToast());
		// The first service is destroyed before a second launch builds a new one.
		service.destroy();
		launch(true, null);
		idle(2000);
		assertEquals("正在搜索电视", text(dialog(R.id.host_ip_dialog_title).findViewById(R.id.host_ip_dialog_title)));
		assertFalse(shown(R.id.error_include));
	}

	@Test
	public void scanListsEachTvOnceAndTappingItConnects() throws Exception {
		launch(true, "TestTV");
		// home while the guide shows, before any TV is listed: back in the app, the scan still lists it
		homeAndBack();
		idle(2000);
		ListView list = (ListView) dialog(R.id.ip_dialog_container).findViewById(R.id.ip_dialog_container);
		waitFor(() -> list.getChildCount() > 0);
		// Waiting another 2 s in both real and looper time gives repeated scans time to add a
		// duplicate, yet the list still holds one TV.
		Thread.sleep(2000);
		idle(2000);
		assertEquals(1, list.getCount());
		assertEquals("请选择电视", text(dialog(R.id.host_ip_dialog_title).findViewById(R.id.host_ip_dialog_title)));
		assertEquals("TestTV", text(list.getChildAt(0).findViewById(R.id.server_device_name)));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The connecting title shows right after the tap, before the link is up.
		assertEquals("正在连接", text(ShadowDialog.getLatestDialog().findViewById(R.id.ip_dialog_title)));
		waitFor(() -> shown(R.id.control_panel_include));
		assertEquals("TestTV", text(top(R.id.connect_device)));
		assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(next("onConnectClient"));
	}

	@Test
	public void tappingATvThatRefusesShowsTheErrorPage() throws Exception {
		launch(true, "TestTV");
		ListView list = (ListView) dialog(R.id.ip_dialog_container).findViewById(R.id.ip_dialog_container);
		waitFor(() -> list.getChildCount() > 0);
		// The TV is stopped after being listed, so the connection from the tap is refused.
		tv.stop();
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> shown(R.id.error_include));
	}

	@Test
	public void handInputRejectsAMalformedIpAndConnectsToAGoodOne() throws Exception {
		launch(true, "TestTV");
		ListView list = (ListView) dialog(R.id.ip_dialog_container).findViewById(R.id.ip_dialog_container);
		waitFor(() -> list.getChildCount() > 0);
		dialog(R.id.ip_hand_input).findViewById(R.id.ip_hand_input).performClick();
		assertTrue(shown(R.id.hand_input_layout));
		TextView ip = (TextView) ma.findViewById(R.id.hand_ip);
		// The prefilled text is not a complete address, so connecting at once is rejected with a
		// toast.
		assertEquals("127.0.0.", text(ip));
		ma.findViewById(R.id.hand_conn_btn).performClick();
		assertEquals("IP地址格式不正确", ShadowToast.getTextOfLatestToast());
		// back, and a new search lists the TV again
		ma.findViewById(R.id.handinput_back).performClick();
		// Reconnect starts a new scan, which lists the TV again.
		ma.findViewById(R.id.reconnect_btn).performClick();
		ListView again = (ListView) dialog(R.id.ip_dialog_container).findViewById(R.id.ip_dialog_container);
		waitFor(() -> again.getChildCount() > 0);
		dialog(R.id.ip_hand_input).findViewById(R.id.ip_hand_input).performClick();
		// The same TextView is used again after the second dialog; a full address now connects.
		ip.setText("127.0.0.1");
		ma.findViewById(R.id.hand_conn_btn).performClick();
		waitFor(() -> "连接成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(R.id.control_panel_include));
		assertNotNull(next("onConnectClient"));
	}

	@Test
	public void handInputLinkWithNoTvListedLastsThroughHomeAndBackOnTheMainPageExits() throws Exception {
		// Wi-Fi is off while the TV runs, so the error page with its hand-input button shows after
		// the guide.
		launch(false, "TestTV");
		idle(2000);
		ma.findViewById(R.id.failed_handinput_btn).performClick();
		((TextView) ma.findViewById(R.id.hand_ip)).setText("127.0.0.1");
		ma.findViewById(R.id.hand_conn_btn).performClick();
		waitFor(() -> shown(R.id.control_panel_include));
		assertNotNull(next("onConnectClient"));
		// home and back: the service runs on, so the link stays
		while (shadowOf(app).getNextStoppedService() != null); // stops left by earlier tests
		// The stop records were drained, so any stop found after home and back would come from it.
		homeAndBack();
		assertNull(shadowOf(app).getNextStoppedService());
		assertTrue(shown(R.id.control_panel_include));
		// A full back press on the main page finishes the activity without showing the error page.
		ma.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ma.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(shown(R.id.error_include));
		assertTrue(ma.isFinishing());
	}

	@Test
	public void remoteKeysReachTheTvAsThoseKeys() throws Exception {
		connected();
		int[] keys = { R.id.direct_top, R.id.direct_down, R.id.direct_left, R.id.direct_right, R.id.direct_ok, R.id.direct_back };
		// The clicks go in this order and must reach the TV as the same keys in the same order.
		for (int key : keys) ma.findViewById(key).performClick();
		for (String name : new String[] { "Up", "Down", "Left", "Right", "Center", "Back" })
			assertEquals("onControlDone " + name, next("on"));
		ma.findViewById(R.id.direct_fold).performClick();
		// The fold button sends onStartMachine to the TV.
		assertEquals("onStartMachine", next("on"));
	}

	void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void voiceShowsRecognisingThenTheTextWhichReachesTheTvDeleteCancelsAndErrorsAskAgain() throws Exception {
		// CloudStub answers every recognition with 开电视 and has an empty secret.
		cloud = new CloudStub("开电视", "");
		int port = cloud.start();
		// Both service domains go into meta-data through RecognizerTalkTest.hide, so speech from
		// the phone reaches the local CloudStub.
		connected("asr_service_domain=" + RecognizerTalkTest.hide("127.0.0.1:" + port), "pvr_service_domain=" + RecognizerTalkTest.hide("http://127.0.0.1:" + port));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every media source reports a 200 ms length with no preparation delay, so the tones can
		// play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// Each player created is kept so the test can see which tone played.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		RecognizerTest.speak(-1);
		View mic = ma.findViewById(R.id.speak_mic);
		TextView title = (TextView) ma.findViewById(R.id.speak_title);
		talk(mic, title);
		waitFor(() -> "开电视".equals(text(title)));
		assertTrue(shown(R.id.speak_title));
		// The result tone is among the players and is still playing.
		assertTrue(players.stream().anyMatch(p -> shadowOf(p).getSourceResId() == R.raw.result_tone && shadowOf(p).isReallyPlaying()));
		// The TV log shows the text received as a command.
		waitFor(() -> tvLogged("putCustomText type:TYPE_COMMAND;text:开电视"));
		waitFor(() -> !shown(R.id.speak_title) && shown(R.id.control_panel_include));
		talk(mic, title);
		// Deleting the talk hides the mic controls, and the TV logs a cancel.
		ma.findViewById(R.id.delete_mic).performClick();
		assertFalse(shown(R.id.delete_mic));
		assertFalse(shown(R.id.speak_title));
		waitFor(() -> shown(R.id.control_panel_include));
		waitFor(() -> tvLogged("data type :PROTOCAL_CANCEL_TALK"));
		// The local engine now fails with -2, so the next talk ends in an error; only a touch down
		// is sent.
		ShadowJniAsrFix.fail(-2);
		touch(mic, MotionEvent.ACTION_DOWN);
		waitFor(() -> "没听清，请重新说".equals(text(title)));
		waitFor(() -> shown(R.id.control_panel_include));
		// the failed talk vibrates while the vibrate switch is on, and not once it is off
		assertTrue(Arrays.equals(new long[] { 100, 200 }, vibrated()));
		// Resets the recorded pattern, so a later null means no vibration happened.
		ShadowVibrator.reset();
		// Turns the vibrate switch off by writing its preference directly.
		app.getSharedPreferences("connect_host", 0).edit().putBoolean("SHAKE_STATUS", false).commit();
		touch(mic, MotionEvent.ACTION_DOWN);
		waitFor(() -> "没听清，请重新说".equals(text(title)));
		waitFor(() -> shown(R.id.control_panel_include));
		assertNull(vibrated());
	}

	long[] vibrated() {
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
	}

	/** The TV's RecognizerTalk logged this (it logs what it gets from the phone). */
	boolean tvLogged(String text) {
		// Reads the log lines Robolectric captured under the RecognizerTalk tag.
		return ShadowLog.getLogsForTag("RecognizerTalk").stream().anyMatch(l -> l.msg.contains(text));
	}

	/** Holds the mic, speaks for a second and lets go: the app is then recognising. */
	void talk(View mic, TextView title) throws Exception {
		touch(mic, MotionEvent.ACTION_DOWN);
		waitFor(() -> "请说话".equals(text(title)) && shown(R.id.delete_mic));
		// One second of real time lets the recorder read the endless tone from speak(-1).
		Thread.sleep(1000);
		idle(0);
		touch(mic, MotionEvent.ACTION_UP);
		assertEquals("正在识别", text(title));
	}

	@Test
	public void helpPageExpandsOneGroupAtATimeAndBackClosesIt() throws Exception {
		connected();
		top(R.id.image_go_help).performClick();
		waitFor(() -> shown(R.id.help_panel_include));
		assertFalse(shown(R.id.control_panel_include));
		ExpandableListView groups = (ExpandableListView) ma.findViewById(R.id.expand_list);
		idle(100);
		// The help list has six groups.
		assertEquals(6, groups.getExpandableListAdapter().getGroupCount());
		// Tapping the header of group 1 expands it; its first child then sits at list position 2,
		// after both headers.
		groups.performItemClick(groups.getChildAt(1), 1, 1);
		idle(100);
		assertTrue(groups.isGroupExpanded(1));
		assertEquals("打开中央一台", text(groups.getChildAt(2).findViewById(R.id.text_help_info)));
		// Expanding group 0 collapses group 1, so only one group is open at a time.
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		idle(100);
		assertTrue(groups.isGroupExpanded(0));
		assertFalse(groups.isGroupExpanded(1));
		ma.findViewById(R.id.iv_help_back).performClick();
		waitFor(() -> shown(R.id.control_panel_include));
		assertFalse(shown(R.id.help_panel_include));
	}

	@Test
	public void settingsPageTogglesPersistReconnectsAndOpensAbout() throws Exception {
		connected();
		top(R.id.connect_new).performClick();
		assertTrue(shown(R.id.setting_include));
		ma.findViewById(R.id.iv_tip).performClick();
		ma.findViewById(R.id.iv_shake).performClick();
		// Read with a default of true, so false shows that each tap wrote false.
		assertFalse(app.getSharedPreferences("connect_host", 0).getBoolean("TIP_VOICE", true));
		assertFalse(app.getSharedPreferences("connect_host", 0).getBoolean("SHAKE_STATUS", true));
		ma.findViewById(R.id.version_info).performClick();
		// Robolectric only records the started activity, so AboutActivity is built from that
		// intent.
		Intent about = shadowOf(ma).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity aa = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("V.1.0", text(aa.findViewById(R.id.text_version_code)));
		aa.findViewById(R.id.iv_about_back).performClick();
		assertTrue(aa.isFinishing());
		ma.findViewById(R.id.set_connect_devices).performClick();
		// Choosing another TV disconnects from this one and starts a new scan.
		assertNotNull(next("onDisconnectClient"));
		assertEquals("正在搜索电视", text(dialog(R.id.host_ip_dialog_title).findViewById(R.id.host_ip_dialog_title)));
		assertFalse(shown(R.id.setting_include));
		assertFalse(shown(R.id.error_include));
	}

	@Test
	public void settingActivityTogglesPersist() {
		SettingActivity sa = Robolectric.buildActivity(SettingActivity.class).setup().get();
		sa.findViewById(R.id.relative_switch).performClick();
		sa.findViewById(R.id.shark_switch).performClick();
		// Read with a default of false, so true shows a stored value; the next tap on the same
		// switch stores false again.
		assertTrue(app.getSharedPreferences("connect_host", 0).getBoolean("TIP_VOICE", false));
		assertTrue(app.getSharedPreferences("connect_host", 0).getBoolean("SHAKE_STATUS", false));
		sa.findViewById(R.id.shark_switch).performClick();
		assertFalse(app.getSharedPreferences("connect_host", 0).getBoolean("SHAKE_STATUS", true));
		sa.findViewById(R.id.iv_back).performClick();
		assertTrue(sa.isFinishing());
	}

	@Test
	public void theTvGoingAwayShowsTheErrorPageAndReconnectRescans() throws Exception {
		connected();
		// The TV goes away after the link is up, and the app shows the error page and a toast.
		tv.stop();
		waitFor(() -> shown(R.id.error_include));
		assertEquals("与电视的连接已断开", ShadowToast.getTextOfLatestToast());
		ma.findViewById(R.id.reconnect_btn).performClick();
		assertEquals("正在搜索电视", text(dialog(R.id.host_ip_dialog_title).findViewById(R.id.host_ip_dialog_title)));
		assertFalse(shown(R.id.error_include));
	}

	@Test
	public void ipCheck() {
		// Four dotted parts, none above 255, pass, including 255.255.255.255.
		for (String good : new String[] { "127.0.0.1", "192.168.1.254", "10.0.0.9", "255.255.255.255" })
			assertTrue(good, MainActivity.VerifyIp(good));
		// These are rejected: a missing part, a first part of 0, a part above 255, three or five
		// parts, letters, a leading zero and an empty string.
		for (String bad : new String[] { "127.0.0.", "0.1.2.3", "256.1.1.1", "1.2.3", "1.2.3.4.5", "a.b.c.d", "01.2.3.4", "" })
			assertFalse(bad, MainActivity.VerifyIp(bad));
	}

	/** The last broadcast the service sent, checked against its action. */
	Intent sent(String action) {
		// Only the latest broadcast is checked, so each call below has to send its matching
		// broadcast last.
		List<Intent> all = shadowOf(app).getBroadcastIntents();
		Intent last = all.get(all.size() - 1);
		assertEquals("cn.gardario.voicetv." + action, last.getAction());
		return last;
	}

	@Test
	public void serviceMapsLinkResultsToStatusAndEventsToBroadcastExtras() {
		service = Robolectric.buildService(ConnectService.class).create();
		ConnectService s = service.get();
		assertEquals(0, s.getConnectStatus());
		s.onConnectResult(0); // result 0 is success, status 1 is connected
		assertEquals(1, s.getConnectStatus());
		assertEquals(0, sent("connectresult").getIntExtra("result", -1));
		s.onDisconnect();
		assertEquals(0, s.getConnectStatus());
		sent("disconnect");
		// A nonzero result leaves the status at 0 but is passed on in the broadcast.
		s.onConnectResult(2);
		assertEquals(0, s.getConnectStatus());
		assertEquals(2, sent("connectresult").getIntExtra("result", -1));
		s.onScannerResult("127.0.0.1", "TestTV");
		assertEquals("127.0.0.1", sent("scanner.result").getStringExtra("scanner_host"));
		assertEquals("TestTV", sent("scanner.result").getStringExtra("device_name"));
		// A talk error sends two broadcasts: first the one carrying the error code, then
		// MSG_SESSION_EXCEPTION last.
		s.onTalkError(new ErrorUtil(-101002, "need network"));
		sent("MSG_SESSION_EXCEPTION");
		List<Intent> all = shadowOf(app).getBroadcastIntents();
		assertEquals(-101002, all.get(all.size() - 2).getIntExtra("error", 0));
		s.onTalkResult("开电视");
		assertEquals("开电视", sent("talk.result").getStringExtra("talk_result"));
		// The volume goes out in a volume.update broadcast.
		s.onVolumeUpdate(47);
		assertEquals(47, sent("volume.update").getIntExtra("volume", 0));
	}
}
