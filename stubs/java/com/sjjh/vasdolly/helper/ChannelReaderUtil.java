/* Stand-in for the channel-stamp reader (com.sjjh.vasdolly.helper): reads a value stored under an id in the
 * APK Signing Block of the installed APK. */
package com.sjjh.vasdolly.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class ChannelReaderUtil {
	private static final int EOCD_SIGNATURE = 0x06054b50;
	private static final int EOCD_MIN_SIZE = 22;
	private static final byte[] BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

	/** The value under id as UTF-8 text; null when there is no APK, no signing block or no such id. */
	public static String getChannel(Context context, int id) {
		try {
			ApplicationInfo info = context.getApplicationInfo();
			String apk = info != null && info.sourceDir != null ? info.sourceDir : context.getPackageCodePath();
			if (apk == null) return null;
			try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
				byte[] value = findValue(file, id);
				return value == null ? null : new String(value, StandardCharsets.UTF_8);
			}
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	private static byte[] findValue(RandomAccessFile file, int id) throws IOException {
		// End of Central Directory: the last record whose comment length reaches exactly to the end of the file.
		long length = file.length();
		if (length < EOCD_MIN_SIZE) return null;
		int tailSize = (int) Math.min(length, EOCD_MIN_SIZE + 0xFFFF);
		ByteBuffer tail = read(file, length - tailSize, tailSize);
		int eocd = -1;
		for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
			if (tail.getInt(i) == EOCD_SIGNATURE && (tail.getShort(i + 20) & 0xFFFF) == tailSize - EOCD_MIN_SIZE - i) {
				eocd = i;
				break;
			}
		}
		if (eocd < 0) return null;
		long cdOffset = tail.getInt(eocd + 16) & 0xFFFFFFFFL;

		// Footer before the central directory: uint64 block size, then the 16-byte magic.
		if (cdOffset < 32 || cdOffset > length) return null;
		ByteBuffer footer = read(file, cdOffset - 24, 24);
		for (int i = 0; i < 16; i++) {
			if (footer.get(8 + i) != BLOCK_MAGIC[i]) return null;
		}
		long blockSize = footer.getLong(0);
		// The size counts everything after the leading size field: the pairs, this size field and the magic.
		if (blockSize < 24 || blockSize > Integer.MAX_VALUE - 8 || blockSize + 8 > cdOffset) return null;
		long blockStart = cdOffset - blockSize - 8;
		ByteBuffer pairs = read(file, blockStart, (int) blockSize - 16);
		if (pairs.getLong(0) != blockSize) return null;

		// Pairs: uint64 length, then uint32 id and length - 4 bytes of value.
		pairs.position(8);
		while (pairs.remaining() >= 12) {
			long pairLength = pairs.getLong();
			if (pairLength < 4 || pairLength > pairs.remaining()) return null;
			int pairId = pairs.getInt();
			int valueLength = (int) pairLength - 4;
			if (pairId == id) {
				byte[] value = new byte[valueLength];
				pairs.get(value);
				return value;
			}
			pairs.position(pairs.position() + valueLength);
		}
		return null;
	}

	private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
		byte[] bytes = new byte[size];
		file.seek(offset);
		file.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}
}
