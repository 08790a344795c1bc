package com.weltaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;

import com.weltaria.app.common.dialog.GenderSelecteDialog;
import com.weltaria.game.R;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTestRunner;

/** The gender picker: a tap on a row gives its name and type to the listener and closes the dialog. */
@RunWith(AppTestRunner.class)
public class GenderDialogTest {
    @Test
    public void tapOnARowGivesItsGender() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] got = new String[1];
        GenderSelecteDialog d = new GenderSelecteDialog(new WeakReference<android.content.Context>(act));
        // The listener puts name and type together so one string checks both.
        d.setGenderSelectListener((name, type) -> got[0] = name + type);
        d.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.ll_woman).performClick();
        // The woman row gives name 女 and type 2.
        assertEquals("女2", got[0]);
        // A tap also dismisses the dialog.
        assertFalse(shown.isShowing());
    }
}
