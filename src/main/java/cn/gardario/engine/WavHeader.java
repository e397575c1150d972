/*
 * Writes the fields of a canonical WAV header into a 44-byte array in RIFF order, each number
 * little-endian. Every field must be filled by the caller, since nothing is computed here.
 */
package cn.gardario.engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The 44-byte header of a PCM WAV file, little-endian.
 */
class WavHeader {
	int riffSize;
	int fmtSize;
	short audioFormat;
	short channels;
	int sampleRate;
	int byteRate;
	short blockAlign;
	short bitsPerSample;
	int dataSize;

	byte[] toBytes() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(44);
		out.write("RIFF".getBytes("US-ASCII"));
		writeInt(out, riffSize);
		out.write("WAVEfmt ".getBytes("US-ASCII"));
		writeInt(out, fmtSize);
		writeShort(out, audioFormat);
		writeShort(out, channels);
		writeInt(out, sampleRate);
		writeInt(out, byteRate);
		writeShort(out, blockAlign);
		writeShort(out, bitsPerSample);
		out.write("data".getBytes("US-ASCII"));
		writeInt(out, dataSize);
		return out.toByteArray();
	}

	/**
	 * Writes the low 16 bits first, then the high 16 bits; for example, 16000 (0x3E80) gives the
	 * bytes 80 3E 00 00.
	 */
	private static void writeInt(ByteArrayOutputStream out, int value) {
		writeShort(out, value);
		writeShort(out, value >> 16);
	}

	private static void writeShort(ByteArrayOutputStream out, int value) {
		// ByteArrayOutputStream.write(int) keeps only the low 8 bits, so no mask is needed, and
		// the shift by 8 supplies the high byte.
		out.write(value);
		out.write(value >> 8);
	}
}
