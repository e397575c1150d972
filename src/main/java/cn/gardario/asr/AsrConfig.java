/*
 * Holds process-wide recognizer settings: sample rate, VAD timeouts, recognition domain and server
 * address. Each constructed instance replaces the static singleton that getInstance returns, so
 * other classes read the most recently built config. The server is set as a host name and port
 * through setServer or parseServer. resolveHost then looks the name up as an IP string. Until that
 * lookup succeeds, getHost and getPort report the built-in defaults instead.
 */
package cn.gardario.asr;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class AsrConfig 
{
	public static String defaultDomain = "general";
	public static String poiDomain = "poi";
	public static final int SAMPLE_RATE_8K = 8000;
	public static final int SAMPLE_RATE_16K = 16000;
	public final String servicePath = "/USCService/WebApi";
	public boolean enableVad = true;
	public boolean enableAutoStop = true;
	public boolean enableNormalization = true;
	public boolean enableCompression = false;
	int headTimeout = RecognizerBase.DEFAULT_TIMEOUT_MS;
	int tailTimeout = RecognizerBase.SHORT_TIMEOUT_MS;
	int sampleRate = SAMPLE_RATE_16K;
	private static AsrConfig instance;
 
	private boolean hostResolved = false;
	private static final String DEFAULT_HOST = "203.0.113.10";
	private static final short DEFAULT_PORT = 9418;
	private String hostName = "asr-server.example";
	private short resolvedPort = DEFAULT_PORT;
	private String resolvedHost = DEFAULT_HOST;
	public String currentDomain;
	public boolean streaming = true;
	public int bitrate = 9600;
	int protocolVersion = 0;
	String token = "";
	int threadCount = 8;
	int logLevel = 1;
	int connectTimeout = 3000;
	int bufferSize = RecognizerBase.DEFAULT_BUFFER_COUNT;

	public AsrConfig() 
	{
		currentDomain = defaultDomain;
		// Whichever AsrConfig was constructed last becomes the shared instance; getInstance
		// returns null until one exists.
		instance = this;
	}

	public static AsrConfig getInstance() 
	{
		return instance;
	}

	public void setSampleRate(int rate) 
	{
		// Only 8000 and 16000 are accepted; any other rate leaves the current value unchanged.
		switch (rate) 
		{
		case SAMPLE_RATE_8K:
		case SAMPLE_RATE_16K:
			sampleRate = rate;
		default:
		}
	}

	public void setServer(String host, short port) 
	{
		hostName = host;
		resolvedPort = port;
		// Clearing the flag makes getHost and getPort fall back to the defaults until resolveHost
		// runs again for the new name.
		hostResolved = false;
	}

	public boolean setDomain(String domain) 
	{
		boolean ok = false;

		if ((domain != null) && (domain.length() != 0)) {
			// Input is lowercased and trimmed first, so " POI " is accepted as "poi"; an unknown
			// name returns false and keeps the previous domain.
			domain = domain.toLowerCase().trim();

			if (("general".equals(domain)) || ("poi".equals(domain)) || ("song".equals(domain)) || ("medical".equals(domain)) || ("movietv".equals(domain))) {
				ok = true;
				currentDomain = domain;
			}
		}

		return ok;
	}

	String getHost() 
	{
		return hostResolved ? resolvedHost : DEFAULT_HOST;
	}

	public boolean parseServer(String server)
	{
		boolean ok = false;

		if (server != null)
		{
			// Expects exactly one colon, so "host:9000" gives {"host", "9000"}; a missing port or
			// extra colons return false without changing anything.
			String[] parts = server.split(":");

			if ((parts.length == 2) && (parts[0].length() != 0))
			{
				short port;

				try
				{
					// A non-numeric port throws here, is caught below, and leaves ok false and the
					// config unchanged.
					port = (short)Integer.valueOf(parts[1]).intValue();
					setServer(parts[0], port);
					ok = true;
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

		return ok;
	}

	short getPort() 
	{
		return hostResolved ? resolvedPort : DEFAULT_PORT;
	}

	void resetResolved() 
	{
		hostResolved = false;
	}

	void resolveHost() 
	{
		// A failed lookup is only logged; hostResolved stays false, so the next call tries again.
		if (!hostResolved)
			try 
			{
				InetAddress address = InetAddress.getByName(hostName);
				resolvedHost = address.getHostAddress();
				hostResolved = true;
			}
			catch (UnknownHostException e) 
			{
				AsrLogger.error("InetAddress.getByName fail");
			}
	}
}
