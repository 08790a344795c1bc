package com.weltaria.common.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.weltaria.common.R;
import com.weltaria.feedback.FeedbackWebView;
import com.weltaria.game.GameTestBase;
import com.weltaria.game.MainGameAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;
import testsupport.AppTestRunner;

/** The feedback screen the game opens (MainGameAct.showFeedback): the server's page, error view, retry. */
@RunWith(AppTestRunner.class)
public class FeedBackActTest extends GameTestBase {

    /**
     * Depth-first search in child order. The view itself counts, and the result is the first match
     * or null.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private ActivityController<FeedBackAct> screen;

    private FeedbackWebView open() {
        // Under Robolectric this only records the intent, so the screen is built from it below.
        MainGameAct.showFeedback(main);
        Intent i = nextStarted();
        assertEquals(FeedBackAct.class.getName(), i.getComponent().getClassName());
        screen = Robolectric.buildActivity(FeedBackAct.class, i).setup();
        return find(screen.get().getWindow().getDecorView(), FeedbackWebView.class);
    }

    @Test
    public void showsTheServersFeedbackPage() {
        String url = shadowOf(open()).getLastLoadedUrl();
        // startsWith is used because the query may carry more parameters after pkg.
        assertTrue(url, url.startsWith(StandInServer.get().url() + "/OpsServ/feedback.do?pkg=com.weltaria.hexr.uc"));
    }

    @Test
    public void errorViewRetriesAndGoesAway() {
        FeedbackWebView web = open();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "x");
        assertEquals(View.GONE, web.getVisibility());
        ViewGroup root = (ViewGroup) web.getParent();
        // This relies on the error view being added to the root after the web view, as its last
        // child.
        TextView error = find(root.getChildAt(root.getChildCount() - 1), TextView.class);
        assertEquals(main.getString(R.string.net_error), error.getText().toString());

        int reloads = shadowOf(web).getReloadInvocations();
        ((View) error.getParent()).performClick();
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        client.onPageFinished(web, "x");
        assertEquals(View.VISIBLE, web.getVisibility());
        // A finished page removes the whole error container from the root.
        assertNull(error.getParent().getParent());
    }

    @Test
    public void otherKeysAndComingBackLeaveThePageAsItIs() {
        FeedbackWebView web = open();
        int reloads = shadowOf(web).getReloadInvocations();
        // Pausing and resuming must not reload the page.
        screen.pause().resume();
        assertEquals(reloads, shadowOf(web).getReloadInvocations());
        // the volume keys stay the system's
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // false means the key was not consumed and falls through to the system.
        assertFalse(screen.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, down));
        assertFalse(screen.get().onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.changeAction(down, KeyEvent.ACTION_UP)));
    }
}
