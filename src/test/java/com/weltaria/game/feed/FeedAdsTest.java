package com.weltaria.game.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.weltaria.game.GameTestBase;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApiEndpoints;
import standin.StandInServer;
import testsupport.AppTestRunner;

/** The game's feed ad: requested through the mediation from the self-served SDK, shown in the game's view, clicked, removed. */
@RunWith(AppTestRunner.class)
public class FeedAdsTest extends GameTestBase {

    /**
     * Runs the main looper on each pass, up to 300 × 20 ms (6 s).
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("in time", done.getAsBoolean());
    }

    /** The mediation's report of its native platform (801, the self-served SDK). */
    private static boolean reported(String act) {
        // Iterates over a copy, so reports added during the scan don't disturb the loop.
        for (String r : new ArrayList<>(StandInServer.get().socketReports)) {
            if (r.contains("platformId=801") && r.contains("act=" + act)) return true;
        }
        return false;
    }

    @Test
    public void feedAdsShowInTheGameViewAndTrack() throws Exception {
        FeedAdsGameHelper.initFeedAdsStatic(1, 1);
        ViewGroup game = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // the game asks until its start-scene ad 11 and over-scene ad 15 are there, then shows both
        waitFor(() -> FeedAdsGameHelper.canLoadAdsDataStatic(0, 11) != 0 && FeedAdsGameHelper.canLoadAdsDataStatic(1, 15) != 0);
        int[] widgets = {Cocos2dxAdsViewHelper.createAdsWidget(), Cocos2dxAdsViewHelper.createAdsWidget()};
        for (int i = 0; i < 2; i++) {
            // The second widget sits 200 px below the first: y 40 and y 240.
            Cocos2dxAdsViewHelper.setAdsWidgetRect(widgets[i], 20, 40 + 200 * i, 320, 180);
            // The ad id is 11 + 4 × i, giving 11 and 15 as awaited above.
            assertTrue(Cocos2dxAdsViewHelper.loadAds(widgets[i], i, 11 + 4 * i));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Ad views are added to the game's view after its own two children, so the first widget is
        // child 2 and the second is child 3.
        ViewGroup adsView = (ViewGroup) game.getChildAt(2);
        assertEquals(320, adsView.getLayoutParams().width);
        View ad = adsView.getChildAt(0);
        assertTrue(find(ad, VideoView.class) && find(game.getChildAt(3), VideoView.class));
        waitFor(() -> reported("show"));

        ad.performClick();
        waitFor(() -> reported("click") && ApiEndpoints.tracks.contains("ev=click&ad=2204"));
        Intent land = nextStarted();
        assertTrue(land.getDataString(), land.getDataString().endsWith("/dbtapi/land?ad=2204"));

        Cocos2dxAdsViewHelper.removeAdsWidget(widgets[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the first widget leaves the game's two views and the second widget.
        assertEquals(3, game.getChildCount());
    }

    /**
     * Returns only whether a view of the type is present, not the view itself.
     */
    private static boolean find(View v, Class<?> type) {
        if (type.isInstance(v)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (find(((ViewGroup) v).getChildAt(i), type)) return true;
            }
        }
        return false;
    }
}
