/*
 * Copies one file byte for byte, returning false instead of throwing when the source is missing,
 * is not a regular file, cannot be read, or any stream step fails.
 */
package app.login.db;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileCopyUtil {

	public static boolean copyFile(String oldPath, String newPath) {
		boolean result = true;
		try {
			final File oldFile = new File(oldPath);
			if (!oldFile.exists()) {
				Log.e("GameSdk", "copyFile:  oldFile not exist.");
				return false;
			} else if (!oldFile.isFile()) {
				Log.e("GameSdk", "copyFile:  oldFile not file.");
				return false;
			} else if (!oldFile.canRead()) {
				Log.e("GameSdk", "copyFile:  oldFile cannot read.");
				return false;
			}
			InputStream inStream = new FileInputStream(oldPath);
			// An existing file at newPath is overwritten, not appended to.
			FileOutputStream outStream = new FileOutputStream(newPath);
			int bytesRead = 0;
			byte[] buffer = new byte[1024];
			// Writes only bytesRead bytes from each 1024-byte read, since the last read usually
			// fills the buffer only partly.
			while ((bytesRead = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, bytesRead);
			}
			inStream.close();
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
