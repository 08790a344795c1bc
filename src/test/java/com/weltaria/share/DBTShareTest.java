package com.weltaria.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltaria.common.R;
import com.weltaria.game.GameActHelper;
import com.weltaria.game.GameTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTestRunner;

/** The share sheet the game opens (GameActHelper.shareApp -> DBTShare, set up by MainGameAct). */
@RunWith(AppTestRunner.class)
public class DBTShareTest extends GameTestBase {

    /**
     * Only the packages are installed. The sheet and canShareApp need no launcher entries.
     */
    private void install(String... pkgs) {
        for (String pkg : pkgs) {
            PackageInfo p = new PackageInfo();
            p.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(p);
        }
    }

    @Test
    public void sheetListsInstalledAppsAndReportsTheChoice() {
        // Two QQ packages produce a single QQ entry.
        install("com.tencent.qqlite", "com.tencent.mobileqq", "com.tencent.mm");
        GameActHelper.shareApp("Play Hexr");
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        assertEquals("Play Hexr", ((TextView) sheet.getContentView().findViewById(R.id.share_portrait_content_text)).getText().toString());
        GridView grid = sheet.getContentView().findViewById(R.id.share_portrait_image_button_gridview);
        ListAdapter apps = grid.getAdapter();
        assertEquals("one QQ entry, then WeChat", 2, apps.getCount());
        TextView name = apps.getView(1, null, grid).findViewById(R.id.share_icon_name_text);
        assertEquals(main.getString(R.string.dbt_share_wechat), name.getText().toString());

        // Position 1 is the WeChat entry checked above.
        grid.performItemClick(null, 1, 1);
        assertFalse(sheet.isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming copies the text to the clipboard and reports the platform to the game.
        confirm.findViewById(R.id.tv_sure).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Play Hexr", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // The report carries the enum ordinal, so reordering C2DXPlatType changes the number the
        // game receives.
        assertTrue(gameGot().contains("nativeAfterShareApp(" + DBTShare.C2DXPlatType.C2DXPlatTypeWeChat.ordinal() + ")"));
    }

    @Test
    public void canShareWithAnyListedApp() {
        // No listed app is installed yet; weibo alone is enough to turn this true.
        assertFalse(DBTShare.canShareApp(main));
        install("com.sina.weibo");
        assertTrue(DBTShare.canShareApp(main));
    }
}
