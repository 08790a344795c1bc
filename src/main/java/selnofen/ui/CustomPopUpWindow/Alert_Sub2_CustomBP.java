/*
 * Shows the second certification step inside the base popup: a name field, an identification
 * field, a next button and a back button, inflated into subContentV once the base layout is done.
 * Each text change stores the field's text, reports it to the EditTextChangeListener and rechecks
 * whether next may be pressed. Next checks the stored text before handing both values to the
 * listener and then to the base click handling. afterLayoutWithScaleFactor resizes the same views,
 * so it depends on afterLayoutAlertContent having looked them up first. The caller can push an
 * error message back through doExtraThing, and can lock or unlock both buttons while its request
 * runs.
 */
package selnofen.ui.CustomPopUpWindow;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dbttools.selnofen.R;

import selnofen.tools.CheckIdCardUtils;

public class Alert_Sub2_CustomBP extends Alert_CustomBP {

	protected EditText nameEdit;
    protected EditText identificationEdit;
    protected  Button nextBTN;
    protected  Button backBTN;
    protected TextView afterShiWantips;
    
    protected LinearLayout btnFather;
    protected TextView subTitleV;
    protected TextView subSubTitleV;
    /**
     * Copies of the two fields' text, kept current by the text watchers; they start empty so
     * resetNextBTNState treats both as missing until the user types.
     */
    protected String nameText = "";
    private String identificationText = "";
    
    public int EXTRA_STATECODE;
    /**
     * The code doExtraThing answers by showing responseObj in the tips view; any other code leaves
     * the tips unchanged and returns false.
     */
    public static int EXTRA_STATE_CODE_RESET_ALERT_MSG=21;
    
    /**
     * Callbacks to the popup's owner: textChanged gets the edited view's id, its text, and 1 for
     * the name field or 2 for the identification field; afterClickConfirm fires only after both
     * values pass the checks in the next button handler.
     */
    public interface  EditTextChangeListener{
    	public void textChanged(int inputType, String inputContent,int nameType);
    	/**
    	 * 
    	 * @param name 姓名
    	 */
    	void afterClickConfirm(String name,String identification);
    	void clickBack();
    };
    
    private EditTextChangeListener mEditChangeListener;
    
	public Alert_Sub2_CustomBP(Context context, CustomBPWindow.ItemClickListener clickListener,EditTextChangeListener listener) {
		super(context, clickListener);
		mEditChangeListener = listener;
	}
	
	@Override
	protected void afterLayoutAlertContent(int width, int height) {
		super.afterLayoutAlertContent(width, height);

		// The step's views go inside the base class's subContentV, so every findViewById below
		// searches that container.
		getContext().getLayoutInflater().inflate(R.layout.certification_alert_sub2, subContentV);
		
		nameEdit = (EditText)subContentV.findViewById(R.id.nameEditText);
		identificationEdit = (EditText)subContentV.findViewById(R.id.identificationEditText);
		nextBTN = (Button)subContentV.findViewById(R.id.nextBTN);
		backBTN = (Button)subContentV.findViewById(R.id.backBTN);
		afterShiWantips = (TextView)subContentV.findViewById(R.id.aftershiwantips);
		
		btnFather = (LinearLayout)subContentV.findViewById(R.id.btnFather);
		subTitleV = (TextView)subContentV.findViewById(R.id.subtitle);
		subSubTitleV = (TextView)subContentV.findViewById(R.id.subSubTitle);
		
		nameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// s+"" turns the Editable into a String, so later edits in the field don't change
				// the stored value.
				nameText = s+"";
				if (mEditChangeListener != null) {
					mEditChangeListener.textChanged(R.id.nameEditText, nameText, 1);
				}
				// Runs after the listener call, so the next button reflects the text just stored
				// for both fields.
				resetNextBTNState();
			}
		});
		
		identificationEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				identificationText = s+"";
				if (mEditChangeListener != null) {
					mEditChangeListener.textChanged(R.id.identificationEditText, identificationText, 2);
				}
				resetNextBTNState();
			}
		});
		
		nextBTN.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mEditChangeListener != null) {
					// The checks run only while a listener is set. A one-character name such as
					// "A" (length 1) fails here and its message goes to the tips view; the return
					// skips bindingClickWithView, so the base class never sees the click.
					if (nameText.length() <= 1) {
						afterShiWantips.setText(R.string.dbt_certification_alert_name_error);
						return;
					}
					else if (!CheckIdCardUtils.validateCardOnly15And18(identificationText)) {
						afterShiWantips.setText(R.string.dbt_certification_alert_identification_error);
						return;
					}
					mEditChangeListener.afterClickConfirm(nameText, identificationText);
				}
				// Reached after afterClickConfirm, or with no listener set, in which case no
				// validation happens at all.
				bindingClickWithView(v, 1);
			}
		});
		
		backBTN.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mEditChangeListener != null) {
					mEditChangeListener.clickBack();
				}
			}
		});
		
		// With isBeforeShiWan true, next starts grey and short, the back button and an empty tips
		// line are shown, and next is narrowed to 139dp to sit beside back.
		if (isBeforeShiWan()) {
			nextBTN.setBackgroundResource(R.mipmap.certification_btn_back_grey_short);
			backBTN.setVisibility(View.VISIBLE);
			afterShiWantips.setVisibility(View.VISIBLE);
			afterShiWantips.setText("");
			// The width is changed on the existing params object without calling setLayoutParams;
			// if afterLayoutWithScaleFactor runs afterwards, it scales this 139dp width too.
			LinearLayout.LayoutParams nextBtnVP = (LinearLayout.LayoutParams) nextBTN.getLayoutParams();
			nextBtnVP.width = Alert_CustomBP.dip2px(getContext(), 139f);
		}
		
		resetContentViewSize();
	}
	
	
	
	
	@Override
	protected void afterLayoutWithScaleFactor(float factor) {
		super.afterLayoutWithScaleFactor(factor);
		
		subTitleV.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleV.getTextSize() * factor);
		subSubTitleV.setTextSize(TypedValue.COMPLEX_UNIT_PX, subSubTitleV.getTextSize() * factor);
		
		LinearLayout.LayoutParams subTVp = (LinearLayout.LayoutParams) subTitleV.getLayoutParams();
		subTVp.topMargin = (int) (subTVp.topMargin * factor);
		LinearLayout.LayoutParams subStVp = (LinearLayout.LayoutParams) subSubTitleV.getLayoutParams();
		subStVp.topMargin = (int) (subStVp.topMargin * factor);
		subTitleV.setLayoutParams(subTVp);
		subSubTitleV.setLayoutParams(subStVp);
		
		RelativeLayout.LayoutParams nameEditP = (RelativeLayout.LayoutParams)nameEdit.getLayoutParams();
		nameEditP.width = (int) (nameEditP.width * factor);
		nameEditP.height = (int) (nameEditP.height * factor);
		nameEditP.topMargin = (int) (nameEditP.topMargin * factor);
		nameEdit.setLayoutParams(nameEditP);
		nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameEdit.getTextSize() * factor);
		
		RelativeLayout.LayoutParams idEditP = (RelativeLayout.LayoutParams)identificationEdit.getLayoutParams();
		idEditP.width = (int) (idEditP.width * factor);
		idEditP.height = (int) (idEditP.height * factor);
		idEditP.topMargin = (int) (idEditP.topMargin * factor);
		identificationEdit.setLayoutParams(idEditP);
		identificationEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, identificationEdit.getTextSize() * factor);
		
		RelativeLayout.LayoutParams btnFatherP = (RelativeLayout.LayoutParams) btnFather.getLayoutParams();
		btnFatherP.topMargin = (int) (btnFatherP.topMargin * factor);
		btnFather.setLayoutParams(btnFatherP);
		
		LinearLayout.LayoutParams nextBTNp = (LinearLayout.LayoutParams)nextBTN.getLayoutParams();
		nextBTNp.width = (int) (nextBTNp.width * factor);
		nextBTNp.height = (int) (nextBTNp.height * factor);
		nextBTN.setLayoutParams(nextBTNp);
		nextBTN.setTextSize(TypedValue.COMPLEX_UNIT_PX, nextBTN.getTextSize() * factor);
		
		LinearLayout.LayoutParams backBTNp = (LinearLayout.LayoutParams)backBTN.getLayoutParams();
		backBTNp.width = (int) (backBTNp.width * factor);
		backBTNp.height = (int) (backBTNp.height * factor);
		backBTN.setLayoutParams(backBTNp);
		backBTN.setTextSize(TypedValue.COMPLEX_UNIT_PX, backBTN.getTextSize() * factor);
		
		RelativeLayout.LayoutParams afterShiWanPS = (RelativeLayout.LayoutParams)afterShiWantips.getLayoutParams();
		afterShiWanPS.leftMargin = (int) (afterShiWanPS.leftMargin * factor);
		afterShiWanPS.rightMargin = (int) (afterShiWanPS.rightMargin * factor);
		afterShiWanPS.bottomMargin = (int) (afterShiWanPS.bottomMargin * factor);
		afterShiWantips.setLayoutParams(afterShiWanPS);
		afterShiWantips.setTextSize(TypedValue.COMPLEX_UNIT_PX, afterShiWantips.getTextSize() * factor);
	}
	
	@Override
	protected boolean isAdaptToKeyboard() {
		return true;
	}
	
	/**
	 * Fixed to true here. It selects the short next-button images and the visible back button; a
	 * subclass returning false gets the long images and skips that setup.
	 */
	protected boolean isBeforeShiWan(){
		return true;
	}
	//点击“下一步”之后使边的按钮无法再点击
	public void disableBtnsAfterClickNect(){
		// A later text change calls resetNextBTNState, which can enable next again on its own
		// before enableBtnsAfterReset is called.
		backBTN.setEnabled(false);
		nextBTN.setEnabled(false);
	}
	//将边上的按钮重新置为可点击状态
	public void enableBtnsAfterReset(){
		backBTN.setEnabled(true);
		nextBTN.setEnabled(true);
	}
	
	private void resetNextBTNState(){
		// Only non-empty text is needed here; the stricter checks wait for the click. For example,
		// name "Li" with an empty identification keeps next grey and disabled.
		if (nameText.length() > 0 && identificationText.length() > 0) {
			nextBTN.setBackgroundResource(isBeforeShiWan()?R.mipmap.certification_btn_back_blue_short:R.mipmap.certification_btn_back_blue);
			nextBTN.setEnabled(true);
		}
		else {
			nextBTN.setBackgroundResource(isBeforeShiWan()?R.mipmap.certification_btn_back_grey_short:R.mipmap.certification_btn_back_grey);
			nextBTN.setEnabled(false);
		}
	}
	private void resetContentViewSize(){

		// Called at the end of afterLayoutAlertContent; outside landscape the margin from the
		// layout stays as it is.
		RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) afterShiWantips.getLayoutParams();
		if (this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			LP.bottomMargin = dip2px(getContext(), 8f);
			afterShiWantips.setLayoutParams(LP);
		}
	}
	/**
	 * 接收额外消息
	 */
	@Override
	public boolean doExtraThing(int extraResponseCode,Object responseObj){
		// The base class's result is ignored; this method returns true only for
		// EXTRA_STATE_CODE_RESET_ALERT_MSG.
		super.doExtraThing(extraResponseCode, responseObj);
		if (extraResponseCode == EXTRA_STATE_CODE_RESET_ALERT_MSG ) {
			// For this code responseObj must be a String or null, otherwise the cast throws
			// ClassCastException.
			String errorMsg = (String)responseObj;
			if (afterShiWantips != null) {
				afterShiWantips.setText(errorMsg);
			}
			return true;
		}
		return false;
	}
}
