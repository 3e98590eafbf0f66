/*
 * Reports an emulator when any one of several static build properties matches a known emulator
 * marker.
 */
package device;

import android.content.Context;
import android.os.Build;

public class EmulatorDetector {

    /**
     * True when the build properties name an emulator image.
     */
    public static boolean isEmulator(Context context) {
        // The checks differ in strictness: the fingerprint must start with generic, model tests
        // are substrings, and hardware must match exactly, so ranchu matches but ranchu64 does
        // not.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu");
    }
}
