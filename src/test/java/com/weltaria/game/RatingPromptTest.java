package com.weltaria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;

import com.weltaria.common.UserApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTestRunner;

/** The rating prompt: the game's direct call, and GameActHelper's counted, once-a-day dialog. */
@RunWith(AppTestRunner.class)
public class RatingPromptTest extends GameTestBase {
    /**
     * The market page of this app's own package.
     */
    private static final Uri MARKET = Uri.parse("market://details?id=com.weltaria.hexr.uc");

    private GameActHelper helper() {
        GameActHelper h = new GameActHelper();
        h.init(main);
        return h;
    }

    @Test
    public void commentForResultOpensMarketAndTellsTheGame() {
        MainGameAct.showCommentForResult(main);
        assertEquals(MARKET, nextStarted().getData());
        // done_comment turns "1" once the market page is opened.
        assertEquals("1", UserApp.getSharePrefParamValue(main, "done_comment", "0"));
        assertTrue(gameGot().contains("[game] UserGameHelper.nativeAfterComment()"));
    }

    @Test
    public void noMarketAppMeansNoCallback() {
        // With checkActivities on, a start that no activity resolves fails, here the market link.
        // So nothing is recorded and the game gets no callback.
        shadowOf(app).checkActivities(true);
        MainGameAct.showCommentForResult(main);
        assertFalse(gameGot().contains("nativeAfterComment"));
        assertEquals("0", UserApp.getSharePrefParamValue(main, "done_comment", "0"));
    }

    @Test
    public void promptAfterEnoughRequestsThenYesOpensMarket() {
        GameActHelper h = helper();
        // With these arguments the third request shows the dialog and the request count resets to
        // "0".
        assertFalse(h.checkShowComment(3, 3));
        assertFalse(h.checkShowComment(3, 3));
        assertTrue(h.checkShowComment(3, 3));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("0", UserApp.getSharePrefParamValue(main, "reputation_req_times", ""));

        // Children are read by index: 0 is the picture and 2 is the yes button. Reordering the
        // layout breaks these lookups.
        ViewGroup content = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(content.getChildAt(0).getBackground()); // the prompt's picture from the assets
        content.getChildAt(2).performClick(); // yes
        assertFalse(d.isShowing());
        assertEquals(MARKET, nextStarted().getData());
        assertTrue(gameGot().contains("[game] UserGameHelper.nativeAfterComment()"));
    }

    @Test
    public void atMostOncePerDayAndCappedAfterComments() {
        GameActHelper h = helper();
        assertTrue(h.checkShowComment(1, 2));
        // Within 24 h there is no second prompt. Without a comment, reputation_times stays "0".
        assertFalse("not again within 24 h", h.checkShowComment(1, 2));
        assertEquals("0", UserApp.getSharePrefParamValue(main, "reputation_times", "0"));

        // 25 hours back puts the last prompt outside the 24 h limit.
        long dayAgo = System.currentTimeMillis() - 25 * 60 * 60 * 1000L;
        UserApp.setSharePrefParamValue(main, "reputation_time", String.valueOf(dayAgo));
        UserApp.setSharePrefParamValue(main, "done_comment", "1");
        assertTrue("a day later", helper().checkShowComment(1, 2));
        // After commenting, each shown prompt is counted. The third is refused at the second
        // argument's cap of 2.
        assertEquals("1", UserApp.getSharePrefParamValue(main, "reputation_times", ""));

        UserApp.setSharePrefParamValue(main, "reputation_time", String.valueOf(dayAgo));
        assertTrue(helper().checkShowComment(1, 2));
        UserApp.setSharePrefParamValue(main, "reputation_time", String.valueOf(dayAgo));
        assertFalse("capped at 2 after commenting", helper().checkShowComment(1, 2));
    }
}
