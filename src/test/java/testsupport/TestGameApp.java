package testsupport;

/**
 * The manifest's Application for tests (robolectric.properties). UserApp.onTerminate ends in
 * System.exit(0), meant on a device; Robolectric calls onTerminate at every test's teardown, so the
 * test host skips it. Everything else is the real com.weltaria.hexr.uc.GameApp.
 */
public class TestGameApp extends com.weltaria.hexr.uc.GameApp {
    @Override
    public void onTerminate() {
    }
}
