/*
 * Exercises LogService under Robolectric from the event call to the upload. Events become rows in
 * the local log table, and a timer driven by the main looper posts them as a JSON array to a local
 * CloudStub. A successful post deletes the rows, while a failed one keeps them. setUp resets the
 * static analytics state and points LogDataPost.url at the CloudStub, so every test starts with an
 * empty table and a live server. Tests count rows through rows() and trigger uploads through
 * tick().
 */
package cn.gardario.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.gardario.analytics.storage.DbHelper;
import cn.gardario.analytics.storage.LogDataTable;
import cn.gardario.analytics.upload.LogDataPost;
import cn.gardario.analytics.util.DeviceInfo;
import cn.gardario.analytics.util.Encoder;
import cn.gardario.common.logpush.UscLogPush;
import cn.gardario.stub.CloudStub;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {
	/**
	 * A 40-character key; eventNamesAndSizesAreLimited passes it with its first character dropped
	 * and expects init to refuse it.
	 */
	private static final String KEY = "0123456789abcdef0123456789abcdef01234567";
	private final CloudStub cloud = new CloudStub();
	private Application app;
	private String server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
		// each test is a fresh process for the analytics singletons
		LogService.initialized = false;
		EventRecorder.debug = false;
		// The failure counter and the two reflective resets below clear static state that would
		// otherwise carry over from an earlier test in the same JVM.
		LogDataPost.failCount = 0;
		set(DbHelper.class, null, "instance", null);
		set(DeviceInfo.class, DeviceInfo.getInstance(), "initialized", false);
		// cloud.start() returns the port it listens on, which the upload URL needs.
		server = "http://127.0.0.1:" + cloud.start();
		LogDataPost.url = server + "/co";
	}

	@After
	public void tearDown() {
		cloud.stop();
	}

	/**
	 * Writes a possibly private field by reflection; for a static field the target object is
	 * ignored, which is why null works for DbHelper. A wrong field name throws
	 * NoSuchFieldException and fails setUp.
	 */
	private static void set(Class c, Object o, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	private static int rows() {
		// countRows refreshes the rowCount field, so it has to run before the field is read.
		LogDataTable.getInstance().countRows();
		return LogDataTable.getInstance().rowCount;
	}

	/** Lets the PostTimer tick and waits for the upload it starts. */
	private static void tick(int seconds) throws Exception {
		// Moves the main looper's clock forward by the given seconds and runs any timer task that
		// falls due, which starts the upload thread.
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
		// Waits up to 20 s for that upload to finish, so the asserts after tick see its result.
		LogService.timer.uploadThread.join(20000);
	}

	@Test
	public void eventsAreUploadedSignedAndDeleted() throws Exception {
		LogService.init(app, KEY);
		LogService.onEvent(app, "open", "电视");
		HashMap map = new HashMap();
		map.put("channel", "1");
		LogService.onEventMap(app, "switch", map);
		LogService.onEventStart(app, "talk");
		LogService.onEventEnd(app, "talk");
		// Counted before any upload, so rows written by init itself are included.
		assertTrue(rows() > 4);

		// Eleven seconds of looper time let the timer start one upload, and all stored rows travel
		// in that single post.
		tick(11);
		assertEquals(1, cloud.logs.size());
		JSONArray logs = new JSONArray(cloud.logs.get(0));
		HashMap byName = new HashMap();
		for (int i = 0; i < logs.length(); i++) {
			// Entries are keyed by their event name "et"; if a name repeats, the last entry is
			// kept.
			byName.put(logs.getJSONObject(i).getString("et"), logs.getJSONObject(i));
		}
		assertEquals("SDK", ((JSONObject) byName.get("START")).getString("tp"));
		assertEquals("INSTALL", ((JSONObject) byName.get("BRAND")).getString("tp"));
		// Content "ct" is stored encoded; a map is first turned into JSON text, as the next line
		// shows.
		assertEquals(Encoder.encode("电视"), ((JSONObject) byName.get("open")).getString("ct"));
		assertEquals(Encoder.encode("{\"channel\":\"1\"}"), ((JSONObject) byName.get("switch")).getString("ct"));
		// The start and end pair of "talk" arrives as one entry with type "DEV".
		assertEquals("DEV", ((JSONObject) byName.get("talk")).getString("tp"));
		// A successful post deletes the uploaded rows.
		assertEquals(0, rows());
	}

	@Test
	public void eventNamesAndSizesAreLimited() {
		LogService.init(app, KEY.substring(1));
		assertFalse(LogService.initialized);
		LogService.init(app, KEY);
		int rows = rows();
		// None of these four calls adds a row: an empty name, a 26-character name, 13000
		// characters of content, and an end without a start.
		LogService.onEvent(app, "", "x");
		LogService.onEvent(app, "a2345678901234567890123456", "x");
		// A new char array is all '\0', so replacing that character yields 13000 'a' characters.
		LogService.onEvent(app, "big", new String(new char[13000]).replace('\0', 'a'));
		LogService.onEventEnd(app, "never_started");
		assertEquals(rows, rows());
		// A 25-character name is accepted, so 25 is the longest name kept.
		LogService.onEvent(app, "a234567890123456789012345", "x");
		assertEquals(rows + 1, rows());
	}

	@Test
	public void failedUploadKeepsRows() throws Exception {
		// An unknown path makes the post fail, so the rows stay and failCount becomes 1.
		LogDataPost.url = server + "/missing";
		LogService.init(app, KEY);
		LogService.onEvent(app, "open", "tv");
		int rows = rows();
		tick(11);
		assertEquals(rows, rows());
		assertEquals(1, LogDataPost.failCount);
		// server down
		cloud.stop();
		LogDataPost.url = server + "/co";
		// Another 21 seconds of looper time bring the next attempt, which fails against the
		// stopped server and raises failCount to 2.
		tick(21);
		assertEquals(rows, rows());
		assertEquals(2, LogDataPost.failCount);
		assertTrue(cloud.logs.isEmpty());
	}

	@Test
	public void aFullTableDropsItsOldestRows() throws Exception {
		LogService.init(app, KEY);
		// One hundred rows are written and then cleared by an upload, so the next loop starts on
		// an empty table.
		for (int i = 0; i < 100; i++) LogService.onEvent(app, "e", "" + i);
		tick(11);
		assertEquals(0, rows());
		// Of 3002 new rows only 101 remain: the oldest are dropped, leaving contents 2901 through
		// 3001 (3001 - 2901 + 1 = 101).
		for (int i = 0; i < 3002; i++) LogService.onEvent(app, "e", "" + i);
		assertEquals(101, rows());
		// Ordering by _id makes the first row the oldest kept and the last row the newest.
		Cursor kept = LogDataTable.getInstance().getReadableDb().rawQuery("SELECT content FROM log_data ORDER BY _id", null);
		kept.moveToFirst();
		assertEquals(Encoder.encode("2901"), new JSONObject(kept.getString(0)).getString("ct"));
		kept.moveToLast();
		assertEquals(Encoder.encode("3001"), new JSONObject(kept.getString(0)).getString("ct"));
		kept.close();
	}

	@Test
	public void uscLogPushRecordsFirstInstall() throws Exception {
		// a SIM of operator 46000
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setSimOperator("46000");
		LogService.init(app, KEY);
		int rows = rows();
		// Getting the push instance records the first install, adding more than one row.
		UscLogPush push = UscLogPush.getSingelUscLogInstance(app);
		assertTrue(LogService.isInstalled());
		assertTrue(rows() > rows + 1);
		// events after the start are recorded too
		rows = rows();
		// The event adds one row and the begin and end pair adds one more, so the row count grows
		// by 2.
		push.setLogServiceEvent("open", "tv");
		push.setLogServiceActionBegin("talk");
		push.setLogServiceActionEnd("talk");
		assertEquals(rows + 2, rows());
		// a Wi-Fi-only device has no mobile network
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No mobile network info and a connected Wi-Fi one describe a Wi-Fi-only device.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		// updateData records the push details, and the following tick uploads them.
		push.updateData();
		tick(11);
		JSONArray logs = new JSONArray(cloud.logs.get(0));
		String names = "";
		for (int i = 0; i < logs.length(); i++) {
			// Names are joined in upload order, each followed by a comma, so the contains checks
			// below also require those names to arrive next to each other in that order.
			names += logs.getJSONObject(i).getString("et") + ",";
		}
		assertTrue(names, names.contains("LogPushAppInstall,LogPushChannelId,LogPushDeviceIMEI,LogPushTelephonyOperator,"));
		assertTrue(names, names.contains("LogPushNetState,LogPushAppVendor,"));
	}
}
