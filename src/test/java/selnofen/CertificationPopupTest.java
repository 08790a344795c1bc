package selnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dbttools.selnofen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import selnofen.ui.CustomPopUpWindow.Alert_Sub12_CustomBP;
import selnofen.ui.CustomPopUpWindow.Alert_Sub1_CustomBP;
import selnofen.ui.CustomPopUpWindow.Alert_Sub22_CustomBP;
import selnofen.ui.CustomPopUpWindow.Alert_Sub2_CustomBP;
import selnofen.ui.CustomPopUpWindow.CustomBPWindow;
import testsupport.AppTestRunner;

/** Real-name check popups: the certify step, the name/ID step and their button outcomes. */
@RunWith(AppTestRunner.class)
public class CertificationPopupTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own activity and an
     * empty calls list.
     */
    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<String>();

    /**
     * Returns true, and the tests expect the popup to close after such a click; stayOpen below
     * returns false for the opposite case.
     */
    private final CustomBPWindow.ItemClickListener closeOnClick = new CustomBPWindow.ItemClickListener() {
        public boolean itemClick(int viewid, int clickType) {
            // Records the resource entry name rather than the int id, so the expected strings read
            // as the layout's ids.
            calls.add("click " + act.getResources().getResourceEntryName(viewid) + " " + clickType);
            return true;
        }

        public void viewDismiss() {
            calls.add("dismiss");
        }
    };

    private final Alert_Sub2_CustomBP.EditTextChangeListener edits = new Alert_Sub2_CustomBP.EditTextChangeListener() {
        public void textChanged(int inputType, String inputContent, int nameType) {
        }

        public void afterClickConfirm(String name, String identification) {
            calls.add("confirm " + name + " " + identification);
        }

        public void clickBack() {
            calls.add("back");
        }
    };

    @Test
    public void certifyThenEnterNameAndId() {
        PopupWindow step1 = show(new Alert_Sub1_CustomBP(act, closeOnClick));
        assertTrue(step1.isShowing());
        find(step1, R.id.qvrenzheng).performClick();
        // This button reports clickType 1; qvshiwan and the close button report 2.
        assertEquals("click qvrenzheng 1", calls.get(0));
        assertTrue(calls.contains("dismiss"));
        assertFalse(step1.isShowing());

        calls.clear();
        PopupWindow step2 = show(new Alert_Sub2_CustomBP(act, closeOnClick, edits));
        View next = find(step2, R.id.nextBTN);
        // Next stays disabled until both the name and the ID field hold text.
        assertFalse(next.isEnabled());
        ((EditText) find(step2, R.id.nameEditText)).setText("张三");
        ((EditText) find(step2, R.id.identificationEditText)).setText("11010519491231002X");
        assertTrue(next.isEnabled());
        next.performClick();
        // For one press, afterClickConfirm is recorded before itemClick.
        assertEquals("confirm 张三 11010519491231002X", calls.get(0));
        assertEquals("click nextBTN 1", calls.get(1));
        assertFalse(step2.isShowing());
    }

    @Test
    public void nameAndIdAreCheckedBeforeConfirm() {
        PopupWindow step2 = show(new Alert_Sub2_CustomBP(act, closeOnClick, edits));
        TextView tip = (TextView) find(step2, R.id.aftershiwantips);
        EditText name = (EditText) find(step2, R.id.nameEditText);
        EditText id = (EditText) find(step2, R.id.identificationEditText);
        // A one-character name is rejected with the name error.
        name.setText("张");
        id.setText("11010519491231002X");
        find(step2, R.id.nextBTN).performClick();
        assertEquals(act.getString(R.string.dbt_certification_alert_name_error), tip.getText().toString());
        name.setText("张三");
        // This ID differs from the accepted one only in its last character and is rejected with
        // the ID error.
        id.setText("110105194912310021");
        find(step2, R.id.nextBTN).performClick();
        assertEquals(act.getString(R.string.dbt_certification_alert_identification_error), tip.getText().toString());
        find(step2, R.id.backBTN).performClick();
        // Neither rejected press reached afterClickConfirm or itemClick; only the back button was
        // recorded.
        assertEquals("[back]", calls.toString());

        // ID-only variant: the name field is hidden and needs no input
        PopupWindow idOnly = show(new Alert_Sub22_CustomBP(act, closeOnClick, edits));
        assertEquals(View.GONE, find(idOnly, R.id.nameEditText).getVisibility());
        ((EditText) find(idOnly, R.id.identificationEditText)).setText("440524188001010014");
        find(idOnly, R.id.nextBTN).performClick();
        // contains rather than get(0), because calls still holds "back" from above.
        assertTrue(calls.contains("click nextBTN 1"));
    }

    @Test
    public void onlyClosableStepsCloseOnBackAndCloseButton() {
        CustomBPWindow.ItemClickListener stayOpen = new CustomBPWindow.ItemClickListener() {
            public boolean itemClick(int viewid, int clickType) {
                calls.add("click " + clickType);
                return false;
            }

            public void viewDismiss() {
                calls.add("dismiss");
            }
        };
        PopupWindow fixed = show(new Alert_Sub1_CustomBP(act, stayOpen));
        assertEquals(View.GONE, find(fixed, R.id.closeBtn).getVisibility());
        // On this popup the back key neither closes it nor reaches itemClick, so the qvshiwan
        // click is the only entry.
        fixed.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        find(fixed, R.id.qvshiwan).performClick();
        assertTrue(fixed.isShowing());
        assertEquals("[click 2]", calls.toString());

        PopupWindow closable = show(new Alert_Sub12_CustomBP(act, stayOpen));
        // Back key and close button close this popup although itemClick returns false, and each
        // reports only viewDismiss.
        closable.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(closable.isShowing());
        PopupWindow closeByX = show(new Alert_Sub12_CustomBP(act, stayOpen));
        find(closeByX, R.id.closeBtn).performClick();
        assertFalse(closeByX.isShowing());
        assertEquals("[click 2, dismiss, dismiss]", calls.toString());
    }

    /** Shows the popup and returns its window. */
    private static PopupWindow show(CustomBPWindow popup) {
        popup.showPopupWindow();
        // Reads the most recently shown popup, so it must follow showPopupWindow before anything
        // else opens one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View find(PopupWindow window, int id) {
        return window.getContentView().findViewById(id);
    }
}
