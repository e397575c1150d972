/*
 * Drives Recognizer end to end under Robolectric with the MIX, FIX and USC engine types.
 * ShadowJniAsrFix scripts what the local engine hears or which error it returns. speak feeds a
 * synthetic tone to ShadowAudioRecord, and CloudStub serves online text and receives user data and
 * audio. Callback writes each callback into a synchronized list as a "kind:value" string, and
 * tests wait on that list while pumping the main looper.
 */
package cn.gardario.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import cn.gardario.asr.RecordingThread;
import cn.gardario.asrfix.JniAsrFix;
import cn.gardario.common.util.ErrorUtil;
import cn.gardario.engine.grammar.Grammar;
import cn.gardario.preference.RecognizerConfig;
import cn.gardario.stub.ShadowJniAsrFix;
import cn.gardario.stub.CloudStub;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecognizerTest {
	/** A tiny grammar: "open <Apps>", a bare <Apps>, "call <Contact>" (contacts come as user data). */
	public static final String GRAMMAR = ("{'main':[{'name':'cmd','data':['<open>|<call>']}],"
			+ "'action':[{'name':'open','data':['打开']},{'name':'call','data':['打电话给']}],'param':["
			+ "{'name':'open','protocal':'{`open`:`{0}`}','action':['open'],'params':['Apps'],'Apps':[['微信']]},"
			+ "{'name':'app','protocal':'{`app`:`{0}`}','action':[],'params':['Apps'],'Apps':[['微信']]},"
			+ "{'name':'call','protocal':'{`call`:`{0}`}','action':['call'],'params':['Contact']}]}")
			.replace('\'', '"').replace("`", "\\\"");
	/**
	 * GRAMMAR above turns each ' into " and each ` into \", so every protocal template becomes an
	 * escaped JSON string; for example, '{`open`:`{0}`}' becomes "{\"open\":\"{0}\"}". This result
	 * is a tagged line, a newline, then the score -3.0.
	 */
	static final String OPEN_WEIXIN = "<s><open_>打开</open_><_Apps_>微信</_Apps_></s>\n-3.0";

	/**
	 * Callbacks may come from engine and network threads, so the list is synchronized. has and
	 * kinds also lock it while iterating, since the iterator of a synchronized list is not itself
	 * synchronized.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private Grammar grammar;
	private CloudStub cloud;
	private int port;

	@Before
	public void setUp() throws Exception {
		// The shadow's scripted result and failure are static, so each test starts from a reset.
		ShadowJniAsrFix.reset();
		grammar = new Grammar();
		grammar.load(new ByteArrayInputStream(GRAMMAR.getBytes("UTF-8")));
	}

	@After
	public void tearDown() {
		if (cloud != null) cloud.stop();
	}

	private Recognizer recognizer(String type, String cloudText) throws Exception {
		// Each call starts a new CloudStub that shares the secret with the Recognizer; tearDown
		// stops the one stored last.
		cloud = new CloudStub(cloudText, "secret");
		port = cloud.start();
		RecognizerConfig.recognizerType = type;
		Recognizer r = new Recognizer(RuntimeEnvironment.getApplication(), "asrKey", "pvrKey", "secret",
				"http://127.0.0.1:" + port);
		r.setCallback(new Callback());
		r.setDomain("127.0.0.1:" + port);
		// Waits for the model loader threads to end; the callback is set first for the reason
		// given on loading().
		waitUntil(() -> !loading());
		return r;
	}

	/** The model loader reports onStart only if the callback was set before it finished. */
	private static boolean loading() {
		// Any live MixModelLoader or FixModelLoader thread counts, including one started by
		// another recognizer.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof MixModelLoader || t instanceof FixModelLoader) return true;
		}
		return false;
	}

	/** Microphone audio: a loud tone for the given number of 37.5 ms chunks (all if < 0), then silence. */
	public static void speak(final int chunks) {
		// The source is static in the shadow, so each call replaces the audio for all later reads.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Counts the reads made so far.
			int n;

			@Override
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				try {
					// A short sleep paces the reads so the recording loop does not spin.
					Thread.sleep(3);
				} catch (InterruptedException e) {
				}
				// With chunks below zero the n++ test is skipped and every read is loud; otherwise
				// the first chunks reads are loud and later ones are silent.
				short s = chunks < 0 || n++ < chunks ? (short) 8000 : 0;
				for (int i = 0; i + 1 < len; i += 2) {
					// The sign flips every 16 bytes, that is every 8 samples, giving a square wave
					// of amplitude 8000 with a 16-sample period.
					short v = (short) (i % 32 < 16 ? s : -s);
					// The low byte comes first, then the high byte: little-endian 16-bit PCM.
					b[off + i] = (byte) v;
					b[off + i + 1] = (byte) (v >> 8);
				}
				return len;
			}
		});
	}

	private void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Runs at most 1500 rounds with a 10 ms sleep each, about 15 s, and idles the main looper
		// before each check so posted callbacks run.
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(10);
		}
		// The failure message lists the events seen so far.
		fail("timed out; events " + events);
	}

	private void waitFor(final String event) throws InterruptedException {
		waitUntil(() -> has(event));
	}

	private boolean has(String prefix) {
		synchronized (events) {
			for (String e : events) if (e.startsWith(prefix)) return true;
		}
		return false;
	}

	/** Event kinds in order, repeats merged. */
	private List<String> kinds() {
		List<String> kinds = new ArrayList<String>();
		synchronized (events) {
			for (String e : events) {
				// The kind is the text before the first colon, and a kind equal to the previous
				// one is not added again: "volume:5", "volume:0", "stopped" give volume, stopped.
				String k = e.split(":")[0];
				if (kinds.isEmpty() || !kinds.get(kinds.size() - 1).equals(k)) kinds.add(k);
			}
		}
		return kinds;
	}

	@Test
	public void offlineMixCompilesAndUploadsContactsAndDeliversProtocol() throws Exception {
		Recognizer r = recognizer("RECOGNIZER_TYPE_MIX", "");
		// The contact is added before the grammar is built, so the compiled grammar can produce
		// the call result below.
		grammar.addValues("Contact", Arrays.asList("张三"));
		r.setUserData(grammar.buildGrammar(), grammar.buildParamGrammar());
		Map data = new HashMap();
		// Key 1 holds the contacts; CloudStub later receives them as the JSON {"1":["张三"]}.
		data.put(1, Arrays.asList("张三"));
		r.setNetUserData(data);
		ShadowJniAsrFix.hear("<s><call_>打电话给</call_><_Contact_>张三</_Contact_></s>\n-2.0");
		// Twenty loud chunks, about 750 ms, then silence.
		speak(20);
		r.startRecognition("MODE_OFFLINE", "TYPE_COMMAND");
		waitFor("protocol2");
		// Removed so the order check holds whether or not onStart was reported.
		events.remove("start");
		// the end of speech ends the session as the no-speech timeout does
		assertEquals(Arrays.asList("recording", "volume", "vadTimeout", "volume", "stopped", "result2", "protocol2"), kinds());
		assertTrue(events.contains("protocol2:{\"call\":\"张三\"}"));
		// The user data reaches CloudStub asynchronously, so the test waits for it.
		waitUntil(() -> !cloud.userData.isEmpty());
		assertEquals("{\"1\":[\"张三\"]}", cloud.userData.get(0));
	}

	@Test
	public void fixEngineStopGivesProtocol() throws Exception {
		Recognizer r = recognizer("RECOGNIZER_TYPE_FIX", "");
		r.setUserData(grammar.buildGrammar(), grammar.buildParamGrammar());
		ShadowJniAsrFix.hear(OPEN_WEIXIN);
		// The tone never ends, so only stopRecognition ends this session.
		speak(-1);
		r.startRecognition("MODE_OFFLINE", "TYPE_COMMAND");
		// A volume event shows that recording has started before the stop is asked.
		waitFor("volume");
		r.stopRecognition();
		waitFor("protocol2");
		assertTrue(events.contains("protocol2:{\"open\":\"微信\"}"));
	}

	@Test
	public void onlineUscTextGoesToUnderstanding() throws Exception {
		Recognizer r = recognizer("RECOGNIZER_TYPE_USC", "明天天气");
		speak(20);
		r.startRecognition("MODE_ONLINE", "TYPE_COMMAND");
		// Online results arrive with type 1, and offline ones with type 2.
		waitFor("protocol1");
		assertTrue(has("vadTimeout"));
		assertTrue(events.contains("result1:明天天气"));
		assertTrue(events.contains("protocol1:{\"rc\":0,\"text\":\"明天天气\"}"));
	}

	@Test
	public void mixRunsBothEnginesOnTheSameAudio() throws Exception {
		Recognizer r = recognizer("RECOGNIZER_TYPE_MIX", "微信");
		r.setUserData(grammar.buildGrammar(), grammar.buildParamGrammar());
		ShadowJniAsrFix.hear(OPEN_WEIXIN);
		speak(20);
		// Mix mode feeds the same audio to the local engine and to the cloud. protocol2 comes from
		// the scripted local result, protocol1 from the cloud text, and audioBytes shows that
		// audio reached the server.
		r.startRecognition("MODE_MIX", "TYPE_COMMAND");
		waitUntil(() -> has("protocol1") && has("protocol2"));
		assertTrue(events.contains("protocol2:{\"open\":\"微信\"}"));
		assertTrue(events.contains("protocol1:{\"app\":\"微信\"}"));
		assertTrue(cloud.audioBytes > 0);
	}

	@Test
	public void vadTimeoutThenCancelGivesNoResult() throws Exception {
		Recognizer r = recognizer("RECOGNIZER_TYPE_MIX", "");
		ShadowJniAsrFix.hear(OPEN_WEIXIN);
		// The audio is silent from the first read, so only the no-speech timeout ends listening.
		speak(0);
		r.startRecognition("MODE_OFFLINE", "TYPE_COMMAND");
		waitFor("vadTimeout");
		r.cancelRecognition();
		waitFor("stopped");
		// A pause and one more looper pass give any late result time to arrive before the check
		// that none did.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(has("result") || has("protocol"));
	}

	@Test
	public void errorsReachOnErrorCode() throws Exception {
		Recognizer f = recognizer("RECOGNIZER_TYPE_FIX", "");
		// The local engine is scripted to fail with -2.
		ShadowJniAsrFix.fail(-2);
		speak(-1);
		f.startRecognition("MODE_OFFLINE", "TYPE_COMMAND");
		waitFor("error2");
		// The code is normalized and then offset: -63602 - 1000000 = -1063602.
		assertTrue(events.contains("error2:" + (JniAsrFix.normalizeErrorCode(-2) - 1000000)));
		f.cancelRecognition();
		// An online start on a FIX recognizer reports type 3 with -100001 before the call returns,
		// so no wait is needed.
		f.startRecognition("MODE_ONLINE", "TYPE_COMMAND");
		assertTrue(events.contains("error3:-100001"));

		Recognizer u = recognizer("RECOGNIZER_TYPE_USC", "");
		cloud.stop();
		// Threads alive before the start are noted, so only the failed session's recording thread
		// is checked.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		u.startRecognition("MODE_ONLINE", "TYPE_COMMAND");
		// With CloudStub stopped, the online session fails with type 2 and code -1010001.
		waitFor("error2:-1010001");
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof RecordingThread && !before.contains(t)) {
				t.join(5000);
				assertFalse("the failed session's recording goes on", t.isAlive());
			}
		}
	}

	@Test
	public void restartOnlineUnderstandsTypedText() throws Exception {
		Recognizer r = recognizer("RECOGNIZER_TYPE_MIX", "");
		r.setLocation("39.9", "116.4");
		// Typed text goes to understanding with no audio session.
		r.restartOnline("TYPE_COMMAND", "明天天气");
		waitFor("protocol1");
		assertEquals("protocol1:{\"rc\":0,\"text\":\"明天天气\"}", events.get(events.size() - 1));
		r.restartOnline("TYPE_COMMAND", "微信");
		// Checked with no wait: this result is already in the list when restartOnline returns.
		assertEquals("protocol1:{\"app\":\"微信\"}", events.get(events.size() - 1));
	}

	@Test
	public void releaseDropsALateUnderstandingResult() throws Exception {
		Recognizer r = recognizer("RECOGNIZER_TYPE_MIX", "");
		final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on other threads are collected here instead of ending the run.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			r.restartOnline("TYPE_COMMAND", "明天天气");
			r.release();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// Every network task is joined, so any late result has come back before the
				// checks.
				if (t instanceof NetRecognitionTask) t.join();
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		// Runs any message the task posted to the main looper; release must drop it, so no
		// protocol event appears.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.emptyList(), crashes);
		assertFalse(has("protocol"));
	}

	/**
	 * Records each callback as an event string. onResult logs "partial", onEvent "result" plus the
	 * type, onEventWithCode "protocol" plus the type, and onState "volume". onStop logs
	 * "recording", onFinish "vadTimeout" and onCancel "stopped". getValue and getConfig answer
	 * from the shared grammar.
	 */
	private class Callback implements ResultCallback {
		public void onStart() { events.add("start"); }
		public void onCancel() { events.add("stopped"); }
		public void onResult(String text) { events.add("partial:" + text); }
		public void onErrorCode(int type, ErrorUtil error) { events.add("error" + type + ":" + error.code); }
		public void onStop() { events.add("recording"); }
		public void onFinish() { events.add("vadTimeout"); }
		public String getValue(String type, String text) { return grammar.parseOnlineResult(text); }
		public String getConfig(String type, String text) { return grammar.parseOfflineResult(text); }
		public void onEvent(int type, String text) { events.add("result" + type + ":" + text); }
		public void onEventWithCode(int type, String protocol) { events.add("protocol" + type + ":" + protocol); }
		public void onState(int volume) { events.add("volume:" + volume); }
	}
}
