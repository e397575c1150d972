/*
 * Loads the shipped grammar.mg asset into Grammar, with package meta-data pointing its JSGF and
 * data output files into the app's files directory. It then checks the written files and the
 * semantic JSON built for online text and for tagged offline results. intent() reads one field of
 * semantic.intent from a result.
 */
package cn.gardario.engine.grammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import cn.gardario.preference.PrivatePreference;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GrammarTest {
	private Grammar grammar;
	private File jsgf, data;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		jsgf = new File(app.getFilesDir(), "grammar/main.jsgf");
		data = new File(app.getFilesDir(), "grammar/data.txt");
		Bundle meta = new Bundle();
		meta.putString("grammar_outfile", jsgf.getPath());
		meta.putString("grammar_datafile", data.getPath());
		// The mutable package info lets the test set application meta-data, where grammar_outfile
		// and grammar_datafile name the files the grammar is written to.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		// as RecognizerTalk starts: settings, then the shipped grammar asset
		PrivatePreference.init(app);
		grammar = new Grammar();
		grammar.clearAll();
		grammar.load(app.getAssets().open("grammar.mg"));
	}

	private static String intent(String protocol, String key) throws Exception {
		// A missing key or an empty result makes JSONObject throw, which fails the test.
		return new JSONObject(protocol).getJSONObject("semantic").getJSONObject("intent").getString(key);
	}

	@Test
	public void shippedGrammarMatchesAndParsesTvCommands() throws Exception {
		String g = new String(Files.readAllBytes(jsgf.toPath()), "UTF-8");
		// The JSGF file starts with its header and holds the switch_channel tag and the please
		// rule.
		assertTrue(g.startsWith("#JSGF V1.0 utf-8 cn;") && g.contains("\"<switch_channel_>\"") && g.contains("<please> = ("));
		String d = new String(Files.readAllBytes(data.toPath()), "UTF-8");
		// The data file names each slot in angle brackets and lists its values one per line.
		assertTrue(d.contains("<Command>\n") && d.contains("关电视\n") && d.contains("<Channel>\n") && d.contains("央视一套\n"));

		String online = grammar.parseOnlineResult("关电视");
		// Exact online text maps to the POWER_OFF operator and keeps the spoken text.
		assertEquals("POWER_OFF", intent(online, "operator"));
		assertEquals("关电视", new JSONObject(online).getString("text"));

		String offline = grammar.parseOfflineResult("<s><switch_channel_>换到</switch_channel_><_Channel_>央视一套</_Channel_></s>\n-3.5");
		assertEquals("CHANNEL", intent(offline, "operator"));
		// The channel value is normalized to 中央一台, and the text is rebuilt from the normalized
		// value.
		assertEquals("中央一台", intent(offline, "operands"));
		assertEquals("换到中央一台", new JSONObject(offline).getString("text"));
	}

	@Test
	public void matchAndParseBranches() throws Exception {
		// online text: punctuation is ignored, unknown text gives nothing
		assertEquals("VOLUME_UP", intent(grammar.parseOnlineResult("大声一点！"), "operator"));
		// Text the grammar does not know gives an empty string rather than JSON.
		assertEquals("", grammar.parseOnlineResult("今天天气怎么样"));
		// offline: a score below -8 or none at all, no tags, empty input give nothing
		String back = "<s><_Command_>后退</_Command_></s>";
		assertEquals("BACK", intent(grammar.parseOfflineResult(back + "\n-7.9"), "operator"));
		// -8.5 is below the -8 limit, so nothing is returned, while -7.9 above it passes.
		assertEquals("", grammar.parseOfflineResult(back + "\n-8.5"));
		assertEquals("", grammar.parseOfflineResult(back + "\nnone"));
		// Untagged text gives nothing, even with a good score.
		assertEquals("", grammar.parseOfflineResult("<s>后退</s>\n-1.0"));
		assertEquals("", grammar.parseOfflineResult(" "));
		// one line holds both the text and the score
		assertEquals("BACK", intent(grammar.parseOfflineResult(back + " -2.0"), "operator"));
		// a value over several lines gives one protocol per line
		List all = grammar.parse("<switch_channel_>我要看</switch_channel_><_Channel_>CCTV1\n湖南卫视</_Channel_>\n-2.0");
		// CCTV1 is also normalized to 中央一台.
		assertEquals(2, all.size());
		assertEquals(Arrays.asList("中央一台", "湖南卫视"), Arrays.asList(intent((String) all.get(0), "operands"), intent((String) all.get(1), "operands")));
		// channels the TV reports join the channel slot
		assertFalse(grammar.containsEntry("Channel", "东方卫视"));
		grammar.addValues("Channel", Arrays.asList("东方卫视"));
		// addValues makes the new channel an entry of the Channel slot.
		assertTrue(grammar.containsEntry("Channel", "东方卫视"));
		// a channel name is plain text, whatever signs it holds
		grammar.addValues("Channel", Arrays.asList("CCTV5+", "$1频道"));
		// String.format fills %s, so the channel text goes into the tagged result unchanged.
		String tag = "<s><switch_channel_>换到</switch_channel_><_Channel_>%s</_Channel_></s>\n-3.5";
		assertEquals("换到CCTV5+", new JSONObject(grammar.parseOfflineResult(String.format(tag, "CCTV5+"))).getString("text"));
		// The + and $ signs come back literally in the text.
		assertEquals("换到$1频道", new JSONObject(grammar.parseOfflineResult(String.format(tag, "$1频道"))).getString("text"));
	}
}
