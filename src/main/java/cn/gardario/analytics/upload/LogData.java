/*
 * Gathers log text into one in-memory zip entry and carries the identity fields used to sign the
 * upload. Callers open, write, check isFull, close and then call toBytes; writes before open
 * return -1.
 */
package cn.gardario.analytics.upload;

import android.text.TextUtils;

import cn.gardario.analytics.event.RequestSigner;
import cn.gardario.analytics.util.AppInfo;
import cn.gardario.analytics.util.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogData extends RequestSigner {
	ByteArrayOutputStream buffer;
	ZipOutputStream zipStream;
	ZipEntry zipEntry;
	int size = 0;
	public long lastId = 0;

	/**
	 * Identity is copied from AppInfo and DeviceInfo once, so they must be initialised before
	 * construction.
	 */
	public LogData() {
		buffer = new ByteArrayOutputStream();

		this.deviceId = DeviceInfo.deviceId;
		this.appKey = AppInfo.appKey;
		this.os = DeviceInfo.os;
		this.packageName = AppInfo.packageName;
		this.sdkVersion = "0.2";
		this.appVersion = AppInfo.versionName;
	}

	public int write(String json) {
		if (TextUtils.isEmpty(json))
			return 0;
		return write(json.getBytes());
	}

	public int write(byte[] buff) {
		int count = -1;
		if (zipStream == null)
			return count;
		try {
			zipStream.write(buff, 0, buff.length);
			// size counts uncompressed bytes; isFull trips above 131072 of them.
			size += buff.length;
			count = buff.length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public void open() {
		// Finishes any earlier archive before the buffer is cleared.
		close();
		buffer.reset();
		zipStream = new ZipOutputStream(buffer);
		zipEntry = new ZipEntry("log");
		size = 0;
		try {
			zipStream.putNextEntry(zipEntry);
		} catch (IOException e) {
			e.printStackTrace();
			close();
		}
	}

	public void close() {
		if (zipStream != null) {
			try {
				zipStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			zipStream = null;
		}
	}

	public boolean isFull() {
		return size > 128 * 1024;
	}

	/**
	 * Yields a complete archive only after close has written the zip trailer.
	 */
	public byte[] toBytes() {
		return buffer.toByteArray();
	}
}
