package cn.gardario.vui.discovery;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Checks one host with IpTester2 and the timeout given at construction.
 */
public class IpTester {
	IpTester2 tester;
	int timeout;

	public IpTester(String identity, int timeout, int remotePort, int localPort, HashMap extraParams) {
		tester = new IpTester2(identity);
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
