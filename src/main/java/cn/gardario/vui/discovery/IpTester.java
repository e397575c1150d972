/*
 * Tests one address by wrapping it in a one-element list for IpListTester, which reports through
 * the listener set here.
 */
package cn.gardario.vui.discovery;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Checks one host with IpListTester and the timeout given at construction.
 */
public class IpTester {
	IpListTester tester;
	int timeout;

	/**
	 * Only identity, extraParams and timeout are used here; the ports are passed again to start.
	 */
	public IpTester(String identity, int timeout, int remotePort, int localPort, HashMap extraParams) {
		tester = new IpListTester(identity);
		tester.setExtraParams(extraParams);
		this.timeout = timeout;
	}

	public void setListener(ScanListener listener) {
		tester.setListener(listener);
	}

	public void start(int remotePort, int localPort, String ip) {
		ArrayList ips = new ArrayList();
		ips.add(ip);
		tester.startTest(remotePort, localPort, ips, timeout);
	}

	public void stop() {
		tester.stopTest();
	}
}
