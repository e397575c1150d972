/*
 * Tests RecognizerTalk end to end: talks offline, online and mixed, custom text, user data, wake
 * word, update, the phone and TV roles over a socket and over a new channel, and the way net mode
 * and errors rule a talk. setUp starts two CloudStub servers and fills the package meta-data
 * bundle that talks read their settings from, with service addresses passed through hide. It also
 * marks the network connected. Each test builds talks with talk(), which adds settings, attaches
 * an Events listener and keeps the talk for tearDown to cancel and release. Events turns every
 * callback into a "kind:detail" line in a shared list. waitUntil idles the main looper while it
 * polls, and kinds, count, has and last read that list.
 */
package cn.gardario.vui.recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import cn.gardario.common.net.Network;
import cn.gardario.common.util.ErrorUtil;
import cn.gardario.engine.RecognizerTest;
import cn.gardario.preference.VuiConfig;
import cn.gardario.stub.CloudStub;
import cn.gardario.stub.ShadowJniAsrFix;
import cn.gardario.stub.ShadowWakeUpJni;
import cn.gardario.vui.callback.VuiCallback;
import cn.gardario.vui.callback.VuiMarker;
import cn.gardario.vui.control.IControlOperate;
import cn.gardario.vui.newchannel.INewChannelListener;
import cn.gardario.vui.newchannel.INewChannelOperate;
import cn.gardario.vui.server.IServerOperate;
import cn.gardario.vui.util.TransferData;
import cn.gardario.vui.wakeup.IWakeupListener;
import cn.gardario.vui.wakeup.IWakeupOperate;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RecognizerTalkTest {
	/**
	 * The sentence the offline engine shadow returns, a tagged command with a score on the next
	 * line; the tests expect result 关机 and a protocol with POWER_OFF from it.
	 */
	static final String POWER_OFF = "<s><_Command_>关机</_Command_></s>\n-3.0";
	/**
	 * Synchronized because callbacks come from engine threads as well as the main looper; loops
	 * over it also take the lock, as in has and kinds.
	 */
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	final Application app = RuntimeEnvironment.getApplication();
	CloudStub speech;
	/**
	 * This stub serves the update checks; the speech stub built in setUp answers recognition with
	 * 开电视.
	 */
	CloudStub cloud = new CloudStub();
	/**
	 * setUp installs this very bundle as the application's meta-data, so settings put later in
	 * talk() are seen by talks built afterwards.
	 */
	Bundle meta = new Bundle();
	int cloudPort;
	final List<RecognizerTalk> talks = new ArrayList<RecognizerTalk>();

	/** Settings hold service addresses in the code's int-array form: ~(char + 2 * index). */
	public static String hide(String text) {
		StringBuilder b = new StringBuilder();
		// For "ab": 'a' is 97 at index 0, so ~97 = -98; 'b' is 98 at index 1, so ~(98 + 2) = -101;
		// the result is "-98,-101".
		for (int i = 0; i < text.length(); i++) b.append(i > 0 ? "," : "").append(~(text.charAt(i) + 2 * i));
		return b.toString();
	}

	@Before
	public void setUp() throws Exception {
		// Clears what the JNI shadow was told to hear or fail with in an earlier test.
		ShadowJniAsrFix.reset();
		speech = new CloudStub("开电视", "");
		int port = speech.start();
		cloudPort = cloud.start();
		// Robolectric's own package info for the app; setting the bundle here gives the talks
		// their settings.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.applicationInfo.metaData = meta;
		// The installed version, against which the offer of 1.10 in updateCheckDownloadAndInstall
		// is reported available.
		info.versionName = "1.2";
		// Base settings: mixed recognizer, recognizer role, wakeup and new channel off, update on;
		// each "key=value" is split at "=".
		for (String kv : new String[] {"recognizer_type=RECOGNIZER_TYPE_MIX", "vui_type=VUI_TYPE_RECOGNIZER",
				"wakeup_switch=OFF", "vui_new_channel=OFF", "update_switch=ON", "vui_status=VUI_STATUS_NOMAL"})
			meta.putString(kv.split("=")[0], kv.split("=")[1]);
		// The speech address has no scheme, while the other two are full http addresses.
		meta.putString("asr_service_domain", hide("127.0.0.1:" + port));
		meta.putString("pvr_service_domain", hide("http://127.0.0.1:" + port));
		meta.putString("update_server_domain", hide("http://127.0.0.1:" + cloudPort + "/update"));
		// The downloaded file lands at update/update.apk under this folder.
		meta.putString("update_folder", app.getFilesDir() + "/update/");
		// Online talks are allowed until a test removes the active network.
		Network.setNetWorkConnect(true);
	}

	@After
	public void tearDown() {
		// Cancel and release every talk before the stubs stop.
		for (RecognizerTalk talk : talks) {
			talk.cancel();
			talk.release();
		}
		speech.stop();
		cloud.stop();
		// VuiConfig is static and outlives the test: back to its defaults
		VuiConfig.vuiType = "VUI_TYPE_RECOGNIZER";
		VuiConfig.vuiNewChannel = "OFF";
		VuiConfig.wakeupSwitch = "OFF";
	}

	RecognizerTalk talk(String... settings) throws Exception {
		// Puts stay in the shared bundle, so a later talk in the same test keeps earlier settings
		// unless it overrides them; the phone in newChannelCarriesTheTalkToTheTvThatUnderstandsIt
		// still has vui_new_channel=ON.
		for (String kv : settings) meta.putString(kv.split("=")[0], kv.split("=")[1]);
		RecognizerTalk talk = new RecognizerTalk(app);
		talk.setListener(new Events());
		talks.add(talk);
		return talk;
	}

	void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 1500 rounds of 10 ms, about 15 s; each round idles the main looper first, so
		// posted callbacks land before the check.
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(10);
		}
		// On timeout the message shows every event so far.
		fail("timed out; events " + events);
	}

	void waitFor(String prefix) throws InterruptedException {
		waitUntil(() -> has(prefix));
	}

	boolean has(String prefix) {
		synchronized (events) {
			for (String e : events) if (e.startsWith(prefix)) return true;
		}
		return false;
	}

	/** Event kinds in order, repeats merged. */
	List<String> kinds() {
		// For "start", "volume:3", "volume:5", "stop" this gives start, volume, stop, with the
		// kind taken before the first ":".
		List<String> kinds = new ArrayList<String>();
		synchronized (events) {
			for (String e : events) {
				String k = e.split(":")[0];
				if (kinds.isEmpty() || !kinds.get(kinds.size() - 1).equals(k)) kinds.add(k);
			}
		}
		return kinds;
	}

	long count(String event) {
		synchronized (events) {
			// Counts exact matches only, so count("stop") sees "stop" lines but not "stopped".
			return events.stream().filter(event::equals).count();
		}
	}

	String last(String prefix) {
		synchronized (events) {
			// Searches from the end, so the newest matching line wins.
			for (int i = events.size() - 1; i >= 0; i--) if (events.get(i).startsWith(prefix)) return events.get(i);
		}
		return null;
	}

	Map userData(String slot, String... names) {
		Map data = new HashMap();
		// One slot maps to a list of names; callers merge several slots with putAll.
		data.put(slot, new ArrayList(Arrays.asList(names)));
		return data;
	}

	/** One talk: start, let the engine hear, stop; returns the protocol delivered. */
	String say(RecognizerTalk talk, String netMode) throws Exception {
		// Clearing first means kinds covers this talk alone.
		events.clear();
		talk.setNetMode(netMode);
		talk.start();
		// The talk is stopped only after a volume event, so recording is under way.
		waitFor("volume");
		talk.stop();
		waitFor("protocol");
		assertEquals(Arrays.asList("start", "recording", "volume", "stop", "result", "protocol"), kinds());
		// Exactly one stop, even though both the caller and the talk's end could report one.
		assertEquals(1, count("stop"));
		// Returns the whole "protocol:..." line.
		return last("protocol");
	}

	@Test
	public void talkOfflineOnlineAndMixed() throws Exception {
		RecognizerTalk talk = talk();
		talk.setUserData(userData("Contact", "张三"));
		// Offline recognition here waits for the user data to compile.
		waitFor("compiled");
		ShadowJniAsrFix.hear(POWER_OFF);
		// speak(-1) is used where the test stops the talk itself; speak(20) below goes with a talk
		// that stops at the end of speech.
		RecognizerTest.speak(-1);
		// Offline the engine shadow gives POWER_OFF, online the speech stub gives POWER_ON, and
		// the default mixed mode gives POWER_OFF here.
		assertTrue(say(talk, RecognizerTalk.NET_MODE_OFFLINE_ONLY).contains("POWER_OFF"));
		assertEquals("result:关机", last("result"));
		assertTrue(say(talk, RecognizerTalk.NET_MODE_ONLINE_ONLY).contains("POWER_ON"));
		assertEquals("result:开电视", last("result"));
		assertTrue(say(talk, RecognizerTalk.NET_MODE_DEFAULT).contains("POWER_OFF"));
		// with VAD on, the end of speech stops the talk once
		RecognizerTest.speak(20);
		events.clear();
		// No stop call: the talk ends by itself, and still reports stop only once.
		talk.start();
		waitFor("protocol");
		assertEquals(Arrays.asList("start", "recording", "volume", "stop", "result", "protocol"), kinds());
		assertEquals(1, count("stop"));
		RecognizerTest.speak(-1);
		events.clear();
		talk.start();
		waitFor("volume");
		talk.cancel();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first four kinds are fixed; the cancel must follow volume, and no stop, result
		// or protocol may come.
		assertEquals(Arrays.asList("start", "recording", "volume", "cancel"), kinds().subList(0, 4));
		assertFalse(has("stop") || has("result") || has("protocol"));
	}

	@Test
	public void putCustomTextUnderstandsByGrammarThenCloud() throws Exception {
		RecognizerTalk talk = talk();
		talk.putCustomText("关机");
		waitFor("protocol");
		// Text the grammar knows becomes POWER_OFF without the cloud.
		assertTrue(last("protocol").contains("POWER_OFF"));
		events.clear();
		talk.putCustomText("明天天气");
		waitFor("protocol");
		// Text outside the grammar gets the cloud's answer, compared as the exact JSON.
		assertEquals("protocol:{\"rc\":0,\"text\":\"明天天气\"}", last("protocol"));
	}

	@Test
	public void userDataIsCompiledRecognisedAndUploaded() throws Exception {
		RecognizerTalk talk = talk();
		Map data = userData("Contact", "张三");
		data.putAll(userData("Apps", "微信"));
		data.putAll(userData("Song", "青花瓷"));
		talk.setUserData(data);
		waitFor("compiled");
		waitUntil(() -> !speech.userData.isEmpty());
		// The upload keys slots by number: Contact as 1, Apps as 2, Song as 3.
		assertEquals("{\"1\":[\"张三\"],\"2\":[\"微信\"],\"3\":[\"青花瓷\"]}", speech.userData.get(0));
		ShadowJniAsrFix.hear("<s><_Contact_>张三</_Contact_></s>\n-2.0");
		RecognizerTest.speak(-1);
		talk.setNetMode(RecognizerTalk.NET_MODE_OFFLINE_ONLY);
		// A contact-type talk returns the heard name as freetext.
		talk.start(RecognizerTalk.TYPE_CONTACT);
		waitFor("volume");
		talk.stop();
		waitFor("protocol");
		assertTrue(last("protocol"), last("protocol").contains("\"freetext\":\"张三\""));
		events.clear();
		HashMap custom = new HashMap();
		custom.put("AIRCON;OPEN", "打开空调;开空调");
		// The key holds operator and operands split by ";", and the value holds two phrases the
		// same way.
		talk.setCustomUserData(true, custom);
		// Both compile events are already there without a wait, so with true the compile finishes
		// within the call.
		assertEquals(Arrays.asList("compile", "compiled"), kinds());
		ShadowJniAsrFix.hear("<s><_Setting_>开空调</_Setting_></s>\n-2.0");
		talk.start();
		waitFor("volume");
		talk.stop();
		waitFor("protocol");
		// The custom key comes back split into operator and operands.
		assertTrue(last("protocol"), last("protocol").contains("\"operator\":\"AIRCON\",\"operands\":\"OPEN\""));
	}

	@Test
	public void wakeWordIsHeardAndTalkWaitsForWakeupToStop() throws Exception {
		// Wakeup is switched on with two wake words separated by a comma.
		RecognizerTalk talk = talk("wakeup_switch=ON", "wakeup_command=你好电视,小电");
		IWakeupOperate wakeup = (IWakeupOperate) talk.getOperate(RecognizerTalk.OPERATE_WAKEUP);
		wakeup.setWakeupListener(new Events());
		waitFor("wakeInit");
		RecognizerTest.speak(-1);
		ShadowWakeUpJni.speak("小电,-2.5");
		wakeup.startWakeup();
		waitFor("woken");
		// The list must hold exactly these three lines, so no talk event came with the wakeup.
		assertEquals(Arrays.asList("wakeInit", "wakeStart", "woken:小电"), events);
		talk.setNetMode(RecognizerTalk.NET_MODE_ONLINE_ONLY);
		talk.start();
		waitFor("volume");
		// Starting a talk stops wakeup first: wakeStop comes before start.
		assertEquals(Arrays.asList("wakeInit", "wakeStart", "woken", "wakeStop", "start", "recording", "volume"), kinds());
	}

	@Test
	public void wakeupWhoseModelsCannotBeCopiedReportsItAndTalkStillStarts() throws Exception {
		new File(app.getFilesDir(), "GardaRio").mkdirs();
		// A plain file where the model folder goes, so the models cannot be copied.
		new File(app.getFilesDir(), "GardaRio/wakeup").createNewFile(); // a file where the model folder goes
		RecognizerTalk talk = talk("wakeup_switch=ON");
		IWakeupOperate wakeup = (IWakeupOperate) talk.getOperate(RecognizerTalk.OPERATE_WAKEUP);
		wakeup.setWakeupListener(new Events());
		// Joins each WakeupInitThread so the background init has ended before events are cleared.
		for (Thread init : Thread.getAllStackTraces().keySet()) if (init instanceof WakeupInitThread) init.join();
		events.clear();
		talk.mWakeUpRecognizer.initEngine(); // as the init thread did, now with the listener surely set
		wakeup.startWakeup();
		// Both the repeated init and the start report -1004.
		assertEquals(Arrays.asList("error:-1004", "error:-1004"), events);
		RecognizerTest.speak(-1);
		talk.setNetMode(RecognizerTalk.NET_MODE_ONLINE_ONLY);
		talk.start();
		waitFor("volume");
		// The talk still runs after the wakeup error.
		assertEquals(Arrays.asList("error", "start", "recording", "volume"), kinds());
	}

	@Test
	public void updateCheckDownloadAndInstall() throws Exception {
		RecognizerTalk talk = talk();
		VuiMarker update = (VuiMarker) talk.getOperate(RecognizerTalk.OPERATE_UPDATE);
		update.setUpdateListener(new Events());
		update.download();
		update.update();
		waitFor("error:1");
		// A download before any check gives -101008 at once; the check with no offer gives error
		// 1.
		assertEquals(Arrays.asList("error:-101008", "check", "error:1"), events);
		byte[] apk = new byte[25000];
		// A set last byte means a short or zero-filled file would not compare equal.
		apk[24999] = 7;
		cloud.offer("1.10", "更快", apk);
		events.clear();
		update.update();
		waitFor("available");
		assertEquals(Arrays.asList("check", "available:1.10,更快"), events);
		update.download();
		waitFor("downloaded");
		String path = app.getFilesDir() + "/update/update.apk";
		assertEquals("downloaded:" + path, last("downloaded"));
		assertEquals(Arrays.asList("check", "available", "download", "progress", "downloaded"), kinds());
		// The last progress equals the full 25000 bytes.
		assertEquals("progress:25000/25000", last("progress"));
		assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(path).toPath())));
		update.install();
		// With the cloud stopped, the next check fails with -110002.
		cloud.stop();
		update.update();
		waitFor("error:-110002");
		// The install started an activity, whose intent carries the file URI and the APK MIME
		// type.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("file://" + path, install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void phoneTalkGoesToTheConnectedTvWhichUnderstandsIt() throws Exception {
		// Reserves a free port for the TV by binding port 0 and closing it.
		ServerSocket free = new ServerSocket(0);
		free.close();
		RecognizerTalk tv = talk("vui_type=VUI_TYPE_SERVER", "vui_socket_port=" + free.getLocalPort());
		IServerOperate server = (IServerOperate) tv.getServerOperate();
		server.startServer();
		// There is no listener event for the server start, so the test waits for RecognizerTalk's
		// log line with result 0.
		waitUntil(() -> ShadowLog.getLogsForTag("RecognizerTalk").stream()
				.anyMatch(l -> l.msg.startsWith("onStartResult result:0;")));
		RecognizerTalk phone = talk("vui_type=VUI_TYPE_CONTROL");
		// Without a phone listener, every event in the list comes from the TV talk, so the asserts
		// below show what the TV reports for the phone's talk.
		phone.setListener(null);
		IControlOperate control = (IControlOperate) phone.getOperate(RecognizerTalk.OPERATE_CONTROL);
		control.connect("127.0.0.1");
		// Waits until the server counts the phone as connected.
		waitUntil(server::hasControlConnected);
		RecognizerTest.speak(-1);
		phone.setNetMode(RecognizerTalk.NET_MODE_ONLINE_ONLY);
		phone.start();
		waitFor("volume");
		phone.stop();
		waitFor("protocol");
		control.disconnect();
		server.stopServer();
		assertEquals(Arrays.asList("start", "recording", "volume", "stop", "result", "protocol"), kinds());
		assertEquals("result:开电视", last("result"));
		assertTrue(last("protocol").contains("POWER_ON"));
	}

	@Test
	public void netModeNetworkStateAndEngineErrorsRuleTheTalk() throws Exception {
		RecognizerTalk talk = talk();
		talk.setUserData(userData("Contact", "张三"));
		waitFor("compiled");
		// With no active network and the broadcast delivered by the idle, the talk sees the
		// network as gone.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		events.clear();
		talk.setNetMode(RecognizerTalk.NET_MODE_ONLINE_ONLY);
		talk.start();
		talk.putCustomText("关机");
		// Both calls fail with -101002 at once, with no wait.
		assertEquals(Arrays.asList("error:-101002", "error:-101002"), events);
		ShadowJniAsrFix.hear(POWER_OFF);
		RecognizerTest.speak(-1);
		assertTrue(say(talk, RecognizerTalk.NET_MODE_DEFAULT).contains("POWER_OFF"));
		// The mixed talk ran offline: POWER_OFF, and the speech stub received no audio.
		assertEquals(0, speech.audioBytes);
		events.clear();
		// The engine shadow fails with -2; 300 ms later there is still no result or protocol.
		ShadowJniAsrFix.fail(-2);
		talk.start();
		waitFor("error");
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(has("result") || has("protocol"));
	}

	@Test
	public void mixedTalkOnACpuWithoutNeonRunsOnline() throws Exception {
		Field neon = RecognizerTalk.class.getDeclaredField("isCPUSupport");
		neon.setAccessible(true);
		// The field is static, so the target is null; finally sets it back for the other tests.
		neon.set(null, false);
		try {
			RecognizerTalk talk = talk();
			ShadowJniAsrFix.hear(POWER_OFF);
			RecognizerTest.speak(-1);
			// Without that support, the default mode goes online and gives POWER_ON.
			assertTrue(say(talk, RecognizerTalk.NET_MODE_DEFAULT).contains("POWER_ON"));
			assertEquals("result:开电视", last("result"));
		} finally {
			neon.set(null, true);
		}
	}

	@Test
	public void operatesAreHandedOutOnlyInTheirRoleAndWhenSwitchedOn() throws Exception {
		RecognizerTalk talk = talk("update_switch=OFF");
		for (String operate : new String[] {RecognizerTalk.OPERATE_SERVER, RecognizerTalk.OPERATE_CONTROL,
				RecognizerTalk.OPERATE_WAKEUP, RecognizerTalk.OPERATE_NEW_CHANNEL, RecognizerTalk.OPERATE_UPDATE})
			assertNull(operate, talk.getOperate(operate));
		assertNull(talk.getServerOperate());
		// Settings from the first talk stay in the bundle, so this one switches each on and the
		// role to server.
		RecognizerTalk tv = talk("vui_type=VUI_TYPE_SERVER", "wakeup_switch=ON", "vui_new_channel=ON", "update_switch=ON");
		assertTrue(tv.getOperate(RecognizerTalk.OPERATE_SERVER) instanceof IServerOperate);
		assertNull(tv.getOperate(RecognizerTalk.OPERATE_CONTROL));
		assertTrue(tv.getWakeupOperate() instanceof IWakeupOperate);
		assertTrue(tv.getNewChannelOperate() instanceof INewChannelOperate);
		assertTrue(tv.getOperate(RecognizerTalk.OPERATE_UPDATE) instanceof VuiMarker);
		// Waits until the talk marks its wakeup init done before the test ends.
		waitUntil(() -> tv.mWakeupInitDone);
	}

	/** A new channel of a talk; what the talk sends on it is collected into the list. */
	INewChannelOperate channel(RecognizerTalk talk, final List<String> sent) {
		INewChannelOperate channel = (INewChannelOperate) talk.getOperate(RecognizerTalk.OPERATE_NEW_CHANNEL);
		// A method reference can only target a functional interface, so INewChannelListener has a
		// single abstract method, here add.
		channel.setListener((INewChannelListener) sent::add);
		return channel;
	}

	/** Hands what one side sent to the other in its role (one process holds both roles). */
	static void relay(List<String> sent, INewChannelOperate to, String role) {
		while (!sent.isEmpty()) {
			// The role is set again before each message, since handling one may switch
			// VuiConfig.vuiType.
			VuiConfig.vuiType = role;
			to.parseReceiveData(sent.remove(0));
		}
	}

	static String type(String message) {
		TransferData data = new TransferData();
		data.readString(message);
		return data.getType();
	}

	@Test
	public void newChannelCarriesTheTalkToTheTvThatUnderstandsIt() throws Exception {
		RecognizerTalk tv = talk("vui_type=VUI_TYPE_SERVER", "vui_new_channel=ON");
		INewChannelOperate tvChannel = channel(tv, new ArrayList<String>());
		List<String> toTv = new ArrayList<String>();
		RecognizerTalk phone = talk("vui_type=VUI_TYPE_CONTROL");
		channel(phone, toTv);
		// the end of speech stops the talk and tells the TV
		RecognizerTest.speak(20);
		phone.setNetMode(RecognizerTalk.NET_MODE_ONLINE_ONLY);
		phone.start();
		waitFor("result");
		assertEquals(Arrays.asList("start", "recording", "volume", "stop", "result"), kinds());
		List<String> types = new ArrayList<String>();
		// Merges repeated types, such as a run of volume messages.
		for (String m : toTv) if (types.isEmpty() || !types.get(types.size() - 1).equals(type(m))) types.add(type(m));
		assertEquals(Arrays.asList("PROTOCAL_START_TALK", "PROTOCAL_START_RECORDING", "PROTOCAL_VOICE_VOLUME",
				"PROTOCAL_STOP_TALK", "PROTOCAL_TALK_RESULT"), types);
		events.clear();
		// The TV replays the phone's messages and reports the whole talk plus the protocol it
		// understood.
		relay(toTv, tvChannel, "VUI_TYPE_SERVER");
		waitFor("protocol");
		assertEquals(Arrays.asList("start", "recording", "volume", "stop", "result", "protocol"), kinds());
		assertEquals("result:开电视", last("result"));
		assertTrue(last("protocol").contains("POWER_ON"));
		// a message of the older format (order 0) whose payload does not decode gives no result
		events.clear();
		// Order 0 marks the older format; data "A" does not decode, so the result is empty and the
		// protocol is onlineNoResultProtocol.
		tvChannel.parseReceiveData("{\"protocal\":\"0\",\"data\":\"A\"}");
		assertEquals(Arrays.asList("result:", "protocol:" + VuiConfig.onlineNoResultProtocol), events);
	}

	@Test
	public void phoneGetsStoresAndCompilesTheTvGrammarOnConnect() throws Exception {
		List<String> toPhone = new ArrayList<String>(), toTv = new ArrayList<String>();
		RecognizerTalk tv = talk("vui_type=VUI_TYPE_SERVER", "vui_new_channel=ON");
		INewChannelOperate tvChannel = channel(tv, toPhone);
		tv.setUserData(userData("Channel", "东方卫视"));
		RecognizerTalk phone = talk("vui_type=VUI_TYPE_CONTROL");
		INewChannelOperate phoneChannel = channel(phone, toTv);
		waitFor("compiled");
		events.clear();
		// Connecting starts an exchange of several rounds; the loop ends only when the phone has
		// nothing more for the TV after the TV's replies are handed back.
		phoneChannel.stateChanged(RecognizerTalk.NEW_CHANNEL_CONNECT);
		while (!toTv.isEmpty()) {
			relay(toTv, tvChannel, "VUI_TYPE_SERVER");
			relay(toPhone, phoneChannel, "VUI_TYPE_CONTROL");
		}
		// The phone compiles the grammar it received, and nothing else is reported.
		assertEquals(Arrays.asList("compile", "compiled"), events);
		File stored = new File(app.getFilesDir(), "grammar/grammar.mg");
		// The stored grammar equals the asset grammar.mg byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(stored.toPath()), read(app.getAssets().open("grammar.mg"))));
		ShadowJniAsrFix.hear("<s><switch_channel_>换到</switch_channel_><_Channel_>东方卫视</_Channel_></s>\n-2.0");
		RecognizerTest.speak(-1);
		phone.setNetMode(RecognizerTalk.NET_MODE_OFFLINE_ONLY);
		phone.start();
		waitFor("volume");
		phone.stop();
		waitFor("result");
		// Offline, the phone now recognises the TV's channel name from the TV's user data.
		assertEquals("result:换到东方卫视", last("result"));
	}

	static byte[] read(InputStream in) throws Exception {
		// The buffer is sized by available(); readFully throws EOFException if fewer bytes arrive.
		byte[] b = new byte[in.available()];
		new DataInputStream(in).readFully(b);
		return b;
	}

	/**
	 * Errors from the talk and from wakeup both become "error:code", so they share one kind.
	 */
	class Events implements IRecognizerTalkListener, IWakeupListener, VuiCallback, INewChannelListener {
		public void onTalkStart() { events.add("start"); }
		public void onTalkStop() { events.add("stop"); }
		public void onTalkCancel() { events.add("cancel"); }
		public void onTalkError(ErrorUtil error) { events.add("error:" + error.code); }
		public void onTalkRecordingStart() { events.add("recording"); }
		public void onVolumeUpdate(int volume) { events.add("volume:" + volume); }
		public void onTalkResult(String text) { events.add("result:" + text); }
		public void onTalkProtocal(String json) { events.add("protocol:" + json); }
		public void onUserDataCompile() { events.add("compile"); }
		public void onUserDataCompileDone() { events.add("compiled"); }
		public void onInitDone() { events.add("wakeInit"); }
		public void onStart() { events.add("wakeStart"); }
		public void onStop() { events.add("wakeStop"); }
		public void onSuccess(String word) { events.add("woken:" + word); }
		public void onError(ErrorUtil error) { events.add("error:" + error.code); }
		public void onUpdateStart() { events.add("check"); }
		public void onUpdateAvailable(String version, String change) { events.add("available:" + version + "," + change); }
		public void onDownloadStart() { events.add("download"); }
		public void onDownloadProgress(long done, long total) { events.add("progress:" + done + "/" + total); }
		public void onDownloadComplete(String path) { events.add("downloaded:" + path); }
		public void onSetChannelData(String data) { events.add("channel:" + data); }
	}
}
