// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// Utilities: the user agent and the content type of a file name.
package b.d.a.a.m;

import android.content.Context;
import android.os.Build;

public class K {

    public static String a(Context context, String applicationName) {
        // The library also puts the app's version name and its own version into this string.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    /** 0 DASH, 1 SmoothStreaming, 2 HLS, 3 other. */
    public static int d(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase();
        if (name.endsWith(".mpd")) {
            return 0;
        } else if (name.endsWith(".ism") || name.endsWith(".isml")) {
            return 1;
        } else if (name.endsWith(".m3u8")) {
            return 2;
        }
        return 3;
    }
}
