/*
 * Drives the app update flow from the game side. initGame starts a version check; a newer server
 * version opens UpdateDialogAct with the version code and the path of the downloaded apk. The
 * dialog's OK button starts an install intent and its cancel button only finishes. nextStarted and
 * toastShown come from the base class. A separate test polls GameResRootUrl, which reads "0" until
 * the update service has answered.
 */
package com.weltaria.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.weltaria.common.R;
import com.weltaria.common.act.UpdateDialogAct;
import com.weltaria.game.GameResRootUrl;
import com.weltaria.game.GameTestBase;
import com.weltaria.game.MainGameAct;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.GameEndpoints;
import testsupport.AppTestRunner;

/** The update service as the game uses it: the app update check (MainGameAct.initGame) and the resource root. */
@RunWith(AppTestRunner.class)
public class UpdateServiceTest extends GameTestBase {

    /**
     * The check runs off the test thread, so this polls nextStarted up to 50 times, 100 ms apart,
     * and returns null if nothing starts in about 5 s.
     */
    private Intent waitStarted() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Intent next = nextStarted();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void newerVersionOpensTheUpdateDialog() throws Exception {
        MainGameAct.initGame();
        Intent dialog = waitStarted();
        assertEquals(UpdateDialogAct.class.getName(), dialog.getComponent().getClassName());
        assertEquals(GameEndpoints.appVerCode, dialog.getIntExtra("verCode", 0));
        // appUrl holds a local file path: the apk is already downloaded before the dialog opens.
        File apk = new File(dialog.getStringExtra("appUrl"));
        // Byte contents are compared as strings to confirm the saved file matches what the server
        // served.
        assertEquals(new String(GameEndpoints.apk), new String(Files.readAllBytes(apk.toPath())));

        ActivityController<UpdateDialogAct> c = Robolectric.buildActivity(UpdateDialogAct.class, dialog).setup();
        assertEquals(GameEndpoints.updateInfo, ((TextView) c.get().findViewById(R.id.umeng_update_content)).getText().toString());
        // OK starts the installer intent and closes the dialog.
        c.get().findViewById(R.id.umeng_update_id_ok).performClick();
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // Android 7+ refuses file:// in intents: the installer gets a content URI that it may read
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Opening the content URI reaches the same file, shown by its size matching the apk's
        // length.
        assertEquals(apk.length(), main.getContentResolver().openFileDescriptor(install.getData(), "r").getStatSize());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        int held = GameEndpoints.appVerCode;
        // With the server at version 1 and the call given 2, the check offers no update; finally
        // restores the shared static for later tests.
        GameEndpoints.appVerCode = 1;
        try {
            AppUpdateHelper.checkUpdate(main, true, 2);
            assertTrue(toastShown(main.getString(R.string.no_update)));
            assertNull(nextStarted());
        } finally {
            GameEndpoints.appVerCode = held;
        }
    }

    @Test
    public void cancelClosesTheDialog() {
        // Extras are given directly, so no check or download runs before the dialog shows.
        Intent i = new Intent(main, UpdateDialogAct.class).putExtra("updateInfo", "2.0").putExtra("verCode", 3)
                .putExtra("appUrl", "/sdcard/x.apk");
        ActivityController<UpdateDialogAct> c = Robolectric.buildActivity(UpdateDialogAct.class, i).setup();
        c.get().findViewById(R.id.umeng_update_id_cancel).performClick();
        assertTrue(c.get().isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void resourceRootFromTheUpdateService() throws Exception {
        GameResRootUrl current = new GameResRootUrl();
        String got = current.getDownloadUrl(main); // "0" until the service answered
        // Polls up to 50 times, 100 ms apart, idling the main looper so the answer can be
        // delivered.
        for (int i = 0; i < 50 && "0".equals(got); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            got = current.getDownloadUrl(main);
        }
        assertEquals("1", got); // the server holds no newer resources

        // With a resource root set on the server, the returned URL is that root with a trailing
        // slash added; finally clears it again.
        GameEndpoints.resRoot = "https://res.example/hexr/1.1";
        try {
            GameResRootUrl update = new GameResRootUrl();
            got = update.getDownloadUrl(main);
            for (int i = 0; i < 50 && "0".equals(got); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                got = update.getDownloadUrl(main);
            }
            assertEquals("https://res.example/hexr/1.1/", got);
        } finally {
            GameEndpoints.resRoot = null;
        }
    }
}
