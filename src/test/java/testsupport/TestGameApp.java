package testsupport;

import com.android.volley.VolleySingleton;
import com.weltaria.api.config.DobestAdsManager;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The manifest's Application for tests (robolectric.properties). UserApp.onTerminate ends in
 * System.exit(0), meant on a device; Robolectric calls onTerminate at every test's teardown, so the
 * test host replaces it. Everything else is the real com.weltaria.hexr.uc.GameApp.
 */
public class TestGameApp extends com.weltaria.hexr.uc.GameApp {
    /**
     * On a device the app's pending requests and the self-served ad SDK's zip downloads end with its
     * process; here they would go on into the next test's app and write the same files as its own
     * downloads, so the requests are cancelled and the downloads already queued finish first.
     */
    @Override
    public void onTerminate() {
        // A predicate that is always true cancels every queued request. super.onTerminate is not
        // called, since the Application's version ends in System.exit.
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(request -> true);
        try {
            // Private fields read by name; if one is renamed, the NoSuchFieldException fails
            // teardown as an IllegalStateException.
            Object downloads = field(DobestAdsManager.class, DobestAdsManager.getInstance(), "mDownLoaderUtil");
            // get waits at most 10 s; a timeout also ends in the IllegalStateException below.
            if (downloads != null) {
                ((ExecutorService) field(downloads.getClass(), downloads, "fixedThreadPool")).submit(() -> { }).get(10, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Class<?> cls, Object owner, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
