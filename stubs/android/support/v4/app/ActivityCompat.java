/* Stand-in for the support library's ActivityCompat (support-compat, an AAR this offline build
 * cannot put on its class path): the one called member, handed on to the platform. */
package android.support.v4.app;

import android.content.Context;
import android.os.Process;

public class ActivityCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
