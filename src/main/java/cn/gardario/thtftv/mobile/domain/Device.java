package cn.gardario.thtftv.mobile.domain;

/**
 * A TV found by the scan: its address and name.
 */
public class Device
{
	private String ip;
	private String deviceName;

	public String getIp()
	{
		return ip;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	public void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}

	@Override
	public String toString()
	{
		// Reads as "ip name", with "null" for a field that was never set.
		return ip + " " + deviceName;
	}
}
