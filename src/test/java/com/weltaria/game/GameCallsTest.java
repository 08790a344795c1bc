package com.weltaria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.weltaria.ad.AdsConstant;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import testsupport.AppTestRunner;

/** The game's calls into the game layer (GameActHelper, UserGameHelper) from the running main screen. */
@RunWith(AppTestRunner.class)
public class GameCallsTest extends GameTestBase {

    @Test
    public void storePageAndUrl() {
        GameActHelper.gotoAppStore("com.example.other");
        assertEquals(Uri.parse("market://details?id=com.example.other"), nextStarted().getData());
        GameActHelper.openUrl("https://example.org/news", true);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());
    }

    @Test
    public void otherAppsInstallCheckAndOpen() {
        // Index 2 becomes true only after the package and its launcher entry are added below.
        // Index 1 stays false.
        assertFalse(GameActHelper.isAppInstalled(2));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = qq.packageName;
        launcher.activityInfo.name = "com.tencent.mobileqq.Main";
        // The resolve entry lets openApp(2) find and start com.tencent.mobileqq's launcher
        // activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(qq.packageName);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);

        assertTrue(GameActHelper.isAppInstalled(2));
        assertFalse(GameActHelper.isAppInstalled(1));
        GameActHelper.openApp(2);
        assertEquals("com.tencent.mobileqq.Main", nextStarted().getComponent().getClassName());
    }

    @Test
    public void clipboardAndOrientation() {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", "invite 42"));
        assertEquals("invite 42", GameActHelper.getClipboardMsg());

        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Each call flips between portrait and landscape.
        GameActHelper.changeScreenOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        GameActHelper.changeScreenOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void copyImageToDcim() throws Exception {
        // A 3-byte file, so a copy of length 3 shows that the content was copied.
        File shot = new File(main.getCacheDir(), "shot.png");
        try (FileOutputStream os = new FileOutputStream(shot)) {
            os.write(new byte[] {1, 2, 3});
        }
        GameActHelper.copy2SystemDCIM(shot.getAbsolutePath());
        // The copy lands in DCIM/Camera under the source's name.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/shot.png");
        assertEquals(3, copy.length());
        assertTrue(toastShown(main.getString(R.string.save_success)));
    }

    @Test
    public void copyImageToDcimFailsForMissingFile() throws Exception {
        // A missing source gives the fail toast and leaves no file behind.
        GameActHelper.copy2SystemDCIM(new File(main.getCacheDir(), "none.png").getAbsolutePath());
        assertTrue(toastShown(main.getString(R.string.save_fail)));
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/none.png").exists());
    }

    @Test
    public void shareAppAndImageBySystem() {
        GameActHelper.shareAppBySys("Hexr", "Play Hexr", "https://example.org/hexr");
        // The system share opens a chooser; the send intent itself is in EXTRA_INTENT.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Text and URL are joined by one space. The first argument does not appear in the text.
        assertEquals("Play Hexr https://example.org/hexr", send.getStringExtra(Intent.EXTRA_TEXT));
        GameActHelper.shareImageBySys("Hexr", "My score", "", "/sdcard/score.png");
        send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File("/sdcard/score.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // split with -1 keeps trailing empty pieces, so pieces minus one counts occurrences: both
        // shares report nativeAfterShareApp(0).
        assertEquals(2, gameGot().split("nativeAfterShareApp\\(0\\)", -1).length - 1);
    }

    @Test
    public void launchParameterAndFlags() {
        GameActHelper.setGlobeIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dbtopen://open?from=ad&msg=level3")));
        // The msg query parameter of the stored intent: "level3".
        assertEquals("level3", GameActHelper.getGlobeIntent());

        // The flags are static and reset to false in finally. Buy items show only when an ad type
        // such as banner is also on.
        AdsConstant.ShowAdsBuyItems = true;
        try {
            assertFalse("no ad type on: no buy items", GameActHelper.isShowAdsBuyItems());
            AdsConstant.ShowBannerAd = true;
            assertTrue(GameActHelper.isShowAdsBuyItems());
        } finally {
            AdsConstant.ShowAdsBuyItems = false;
            AdsConstant.ShowBannerAd = false;
        }
    }
}
