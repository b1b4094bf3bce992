/*
 * Static helpers that write to the Android log under tags made from a fixed prefix plus the
 * caller's TAG. Debug messages go out at debug level. Exceptions and sections go out at error
 * level between start and end marker lines, and exception stack traces are printed through
 * printStackTrace.
 */
package meteor.test.and.grade.internet.connection.speed.utils;

import android.util.Log;

public class Logger {
    public static void logDebug(String TAG, String message) {
        // A null message is skipped and nothing is logged.
        if (message != null)
            Log.d("ProjectX." + TAG, message);
    }

    public static void logException(String TAG, Exception exception) {
        // The markers use the bare prefix as tag while the message uses the prefixed TAG, so
        // filtering on the caller's tag alone misses the markers.
        Log.e("ProjectX", "=start=====================================================================");
        if (exception != null) {
            if (exception.getMessage() != null) {
                Log.e("ProjectX." + TAG, exception.getMessage());
            }
            exception.printStackTrace();
        }
        Log.e("ProjectX", "=end=======================================================================\n");
    }

    public static void logExceptionWithMessage(String TAG, String message, Exception exception) {
        Log.e("ProjectX", "=start=====================================================================");
        if (exception != null) {
            if (exception.getMessage() != null) {
                // When the exception has no message, neither text is written, only its stack trace
                // between the markers.
                if (message != null) {
                    Log.e("ProjectX." + TAG, message + ":" + exception.getMessage());
                } else {
                    Log.e("ProjectX." + TAG, exception.getMessage());
                }
            }
            exception.printStackTrace();
        }
        Log.e("ProjectX", "=end=======================================================================\n");
    }

    public static void logSection(String TAG, String message) {
        // TAG and message must both be non-null, otherwise nothing at all is written.
        if (TAG != null && message != null) {
            Log.e("ProjectX." + TAG, "=start=====================================================================");
            Log.e("ProjectX." + TAG, message);
            Log.e("ProjectX." + TAG, "=end=======================================================================\n");
        }
    }
}
