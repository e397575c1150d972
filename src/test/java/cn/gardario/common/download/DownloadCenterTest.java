/*
 * Runs DownloadCenter against an in-process JDK HttpServer on loopback. A 30000-byte body is
 * served at one path, and each listener callback is queued as a string. The test checks the start,
 * progress and completion events and the bytes written. It then checks that a second start on a
 * path the server does not serve reports error -110003.
 */
package cn.gardario.common.download;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.gardario.common.util.ErrorUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloadCenterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A blocking queue lets the test wait up to 10 s for each callback with poll, whatever thread
	 * sends it.
	 */
	final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

	@Test
	public void downloadsTheUrlToTheFileWithProgressAndReportsFailures() throws Exception {
		final byte[] body = new byte[30000];
		// A fixed seed makes the body the same on every run.
		new Random(1).nextBytes(body);
		// Port 0 lets the system choose a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/update.apk", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The update directory is not created here, so the download has to create it before
		// writing the file.
		String path = new File(tmp.getRoot(), "update/update.apk").getPath();

		DownloadCenter center = new DownloadCenter();
		center.setListener(new IDownloadListener() {
			public void onDownloadStart() { events.add("start"); }
			public void onProgress(long downloaded, long total) { events.add("progress " + downloaded + "/" + total); }
			public void onDownloadComplete(String file) { events.add("done " + file); }
			public void onError(ErrorUtil error) { events.add("error " + error.code); }
		});
		center.setFilePath(path);
		center.setUrl(base + "/update.apk");
		center.start();
		assertEquals("start", events.poll(10, SECONDS));
		// Progress events are drained until another event arrives; if poll times out it returns
		// null and startsWith throws, failing the test.
		String event, last = null;
		while ((event = events.poll(10, SECONDS)).startsWith("progress")) last = event;
		// The last progress event reports all 30000 bytes of a 30000-byte total.
		assertEquals("progress 30000/30000", last);
		assertEquals("done " + path, event);
		assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));

		// No context matches this path, so the JDK server answers 404.
		center.setUrl(base + "/missing.apk");
		center.start();
		assertEquals("start", events.poll(10, SECONDS));
		assertEquals("error -110003", events.poll(10, SECONDS));
		server.stop(0);
	}
}
