/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 uppercase hex characters.
 */
package app.login.db;

import android.annotation.SuppressLint;

import java.security.MessageDigest;

@SuppressLint("DefaultLocale")
public class Md5Util {
	public static String md5(String string) {
		byte[] hash;
		char[] c = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
		             'C', 'D', 'E', 'F' };
		String result = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// The input bytes come from the platform default charset.
			messageDigest.update(string.getBytes());
			hash = messageDigest.digest();
			char[] c2 = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte b = hash[i];
				// The mask keeps one nibble after sign extension: byte -1 shifts to 0x0FFFFFFF,
				// masks to 15, and gives 'F'.
				c2[k++] = c[(b >>> 4) & 0x0f];
				c2[k++] = c[b & 0x0f];
			}
			result = new String(c2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toUpperCase();
	}

}
