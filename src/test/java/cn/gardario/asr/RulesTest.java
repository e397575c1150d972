/*
 * Checks rules of the ASR layer one at a time, without a full Recognizer. It covers command
 * matching and result text cleanup, and the mapping of engine error codes to error codes and
 * messages. It also covers session handling in JniAsrFix over ShadowJniAsrFix, parsing of engine
 * output and grammar results, and VAD timing on synthetic 16-bit audio. RecognizerTest.GRAMMAR and
 * RecognizerTest.speak are reused here, so both must stay public.
 */
package cn.gardario.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.gardario.asrfix.CommandMatcher;
import cn.gardario.asrfix.ErrorCodeMapper;
import cn.gardario.asrfix.JniAsrFix;
import cn.gardario.asrfix.RecognitionResult;
import cn.gardario.engine.RecognizerTest;
import cn.gardario.engine.grammar.Grammar;
import cn.gardario.stub.ShadowJniAsrFix;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void commandMatcherAndResultTextFormatter() {
		CommandMatcher m = new CommandMatcher();
		assertEquals(1, m.matchCommand("关机").id);
		// A negated phrase matches id 0 even though it contains a command, and so does a negated
		// restart.
		assertEquals(0, m.matchCommand("不要关机").id);
		assertEquals(0, m.matchCommand("不要重新启动").id);
		assertEquals(41, m.matchCommand("重新启动").id);
		assertEquals(2, m.matchCommand("调大音量").id);
		assertEquals(13, m.matchCommand("打开微信").id);
		// The matched command's text holds what follows the verb.
		assertEquals("微信", m.matchCommand("打开微信").text);
		assertEquals("刘德华", m.matchCommand("搜索刘德华").text);
		// Empty input gives a match whose text is null.
		assertNull(m.matchCommand("").text);

		// cleanRawText drops <s>, <unk> and spaces, and the doubled </s> inside the text becomes
		// one comma.
		assertEquals("今天天气，好", ResultTextFormatter.cleanRawText("<s>今天 <unk>天气</s></s>好"));
		// formatSentence strips the tags and ends the sentence with a full stop, or with a
		// question mark for a question; with no words left it returns an empty string.
		assertEquals("今天天气好。", ResultTextFormatter.formatSentence("<s>今天天气好</s>"));
		assertEquals("为什么下雨？", ResultTextFormatter.formatSentence("<s>为什么下雨<SIL>"));
		assertEquals("", ResultTextFormatter.formatSentence("<s></s>"));
	}

	@Test
	public void errorCodeMapping() {
		ErrorCodeMapper m = new ErrorCodeMapper();
		// Code 0 means no error, so both mappings return null.
		assertNull(m.toUscError(0));
		assertNull(m.toUscErrorRawCode(0));
		// toUscError maps the raw -10005 to -10001, while toUscErrorRawCode keeps -10005 as the
		// code.
		assertEquals(-10001, m.toUscError(-10005).code);
		assertEquals("网络连接失败", m.toUscError(-10005).msg);
		assertEquals(-10005, m.toUscErrorRawCode(-10005).code);
		assertEquals(-50006, m.toUscError(-40002).code);
		assertEquals("本地识别没有初始化", m.toUscError(-63502).msg);
		// A raw engine error goes through normalizeErrorCode first: -2 becomes -63602, whose
		// message is checked here.
		assertEquals("本地识别错误", m.toUscError(JniAsrFix.normalizeErrorCode(-2)).msg);
		assertEquals("录音设备打开失败", new RecognizerErrors().toUscError(-61001).msg);
		assertEquals(-63602, JniAsrFix.normalizeErrorCode(-2));
		// A positive code and an unknown negative one fall to the fixed codes -63998 and -63999.
		assertEquals(-63998, JniAsrFix.normalizeErrorCode(5));
		assertEquals(-63999, JniAsrFix.normalizeErrorCode(-500));
	}

	@Test
	public void startCancelsThePendingSession() {
		// The shadow keeps static counters, so they are reset before cancels are counted.
		ShadowJniAsrFix.reset();
		JniAsrFix fix = new JniAsrFix();
		fix.initialize("model", (short) 0);
		fix.startRecognition("grammar");
		fix.feedAudio(new byte[320], 320);
		// Starting again while a fed session is pending has to cancel that session first.
		fix.startRecognition("grammar");
		assertTrue(ShadowJniAsrFix.cancels > 0);
	}

	@Test
	public void resultParsing() throws Exception {
		RecognitionResult r = new RecognitionResult();
		// With stripTags off, the alternatives keep their tags.
		r.stripTags = false;
		// Alternatives come one per line and the last line is the score; a single line with no
		// score is rejected.
		assertTrue(r.parseAlternatives("<s><open_>打开</open_></s>\n打开\n-3.5"));
		assertEquals(Arrays.asList("<s><open_>打开</open_></s>", "打开"), r.alternatives);
		assertEquals(-3.5f, r.score, 0);
		assertFalse(r.parseAlternatives("打开微信"));

		Grammar g = new Grammar();
		g.load(new ByteArrayInputStream(RecognizerTest.GRAMMAR.getBytes("UTF-8")));
		String open = "<s><open_>打开</open_><_Apps_>微信</_Apps_></s>\n";
		// The same tagged result passes with score -8 and gives an empty string at -8.5.
		assertEquals("{\"open\":\"微信\"}", g.parseOfflineResult(open + "-8"));
		assertEquals("", g.parseOfflineResult(open + "-8.5"));
		// Online text matches the bare Apps slot with its trailing comma ignored, while the open
		// phrase gives nothing online.
		assertEquals("{\"app\":\"微信\"}", g.parseOnlineResult("微信，"));
		assertEquals("", g.parseOnlineResult("打开微信"));
	}

	@Test
	public void vadThresholds() {
		final List<String> heard = new ArrayList<String>();
		RecordingListener l = new RecordingListener() {
			// Each callback appends a token: "S" or "-" for the VAD flag, "v" plus the volume, and
			// "stop" or "timeout".
			public void onAudioData(boolean vad, byte[] data, int offset, int length) { heard.add(vad ? "S" : "-"); }
			public void onStop() { heard.add("stop"); }
			public void onVolumeUpdate(int volume) { heard.add("v" + volume); }
			public void onVadTimeout() { heard.add("timeout"); }
			public void onRecordingState(boolean ok) { }
			public void onRecordingEnd() { }
			public void onRecordingError() { }
		};
		// 3200 bytes are 1600 16-bit samples, which is 100 ms at 16000 Hz.
		byte[] quiet = new byte[3200], loud = new byte[3200];
		// Only the high byte of each little-endian sample is written, so samples alternate in
		// pairs between 1024 and -1024 (4 * 256); the quiet buffer stays all zero.
		for (int i = 0; i < loud.length; i += 2) loud[i + 1] = (byte) (i % 8 < 4 ? 4 : -4);
		VAD vad = new VAD(16000, l);
		// With these values, 300 ms of silence before any speech reports a timeout, and 200 ms of
		// silence after speech reports a stop, as the asserts below show.
		vad.setTimeouts(300, 200);
		vad.process(quiet, 0, quiet.length);
		vad.process(quiet, 0, quiet.length);
		assertEquals(Arrays.asList("-", "v0", "-", "v0"), heard);
		vad.process(quiet, 0, quiet.length);
		// The third quiet chunk adds "-" and "v0" at indexes 4 and 5, so the timeout is the
		// seventh entry.
		assertEquals("timeout", heard.get(6));

		heard.clear();
		vad = new VAD(16000, l);
		vad.setTimeouts(300, 200);
		vad.process(loud, 0, loud.length);
		vad.process(quiet, 0, quiet.length);
		vad.process(quiet, 0, quiet.length);
		vad.process(quiet, 0, quiet.length);
		// After the loud chunk the flag stays "S"; the stop comes after the second quiet chunk,
		// that is 200 ms of silence, and a later chunk is still reported.
		assertEquals(Arrays.asList("S", "v60", "S", "v0", "S", "v0", "stop", "S", "v0"), heard);

		heard.clear();
		vad = new VAD(16000, l);
		// A disabled VAD reports no timeout even after 500 ms of silence.
		vad.setEnabled(false);
		for (int i = 0; i < 5; i++) vad.process(quiet, 0, quiet.length);
		assertFalse(heard.contains("timeout"));

		// the recorder reports recording from its start until a stop is asked
		RecognizerTest.speak(-1);
		// speak(-1) gives the shadow AudioRecord a tone that never ends.
		RecordingThread rec = new RecordingThread();
		rec.setListener(l);
		rec.start();
		assertTrue(rec.isRecording());
		rec.requestStop();
		// isRecording is false as soon as a stop is asked, before the thread has ended; waitForEnd
		// then waits for the thread.
		assertFalse(rec.isRecording());
		rec.waitForEnd();
	}
}
