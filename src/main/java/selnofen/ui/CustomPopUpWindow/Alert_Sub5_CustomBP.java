/*
 * Shows a failure step with titles, an image, a message text and a next button, inflated into
 * subContentV. The message given to the constructor goes into the text view as soon as the base
 * constructor returns, and the button passes its click to the base class as 1.
 * afterLayoutWithScaleFactor then resizes the views found in afterLayoutAlertContent.
 */
package selnofen.ui.CustomPopUpWindow;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dbttools.selnofen.R;

public class Alert_Sub5_CustomBP extends Alert_CustomBP {

	private  Button nextBTN;
	private TextView alertTextV;
	protected TextView subTitleV;
	protected TextView subSubTitleV;
	private ImageView imageView;
	private LinearLayout failFather;
	/**
	 * Holds the constructor's message; the empty initial value is replaced in the constructor.
	 */
	private String alertMessage ="";
	public Alert_Sub5_CustomBP(Context context, CustomBPWindow.ItemClickListener clickListener,String msg) {
		super(context, clickListener);
		alertMessage = msg;
		// alertTextV must already be set by afterLayoutAlertContent when super returns; otherwise
		// this call has no view to write to.
		alertTextV.setText(alertMessage);
	}

	@Override
	protected void afterLayoutAlertContent(int width, int height) {
		super.afterLayoutAlertContent(width, height);

		getContext().getLayoutInflater().inflate(R.layout.certification_alert_sub5, subContentV);

		nextBTN = (Button)subContentV.findViewById(R.id.nextBTN);

		alertTextV = (TextView)subContentV.findViewById(R.id.alertMsgTextV);
		// The click goes straight to the base class with no checks on this step.
		nextBTN.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				bindingClickWithView(v, 1);
			}
		});
		subTitleV = (TextView)subContentV.findViewById(R.id.subtitle);
		subSubTitleV = (TextView)subContentV.findViewById(R.id.subSubTitle);
		failFather = (LinearLayout) subContentV.findViewById(R.id.failFather);
		imageView = (ImageView) subContentV.findViewById(R.id.imageV);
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

		LinearLayout.LayoutParams failFatherP = (LinearLayout.LayoutParams) failFather.getLayoutParams();
		failFatherP.topMargin = (int) (failFatherP.topMargin * factor);
		failFather.setLayoutParams(failFatherP);

		LinearLayout.LayoutParams imagV = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		// Square image again: the height comes from the unscaled width, so 60 at factor 2 gives
		// 120 by 120.
		imagV.height = (int) (imagV.width * factor);
		imagV.width = (int) (imagV.width * factor);
		imageView.setLayoutParams(imagV);

		LinearLayout.LayoutParams alertTextP = (LinearLayout.LayoutParams)alertTextV.getLayoutParams();
		// The message keeps its width, while its height and three margins scale; a 16px left
		// margin at factor 0.75 becomes 12.
		alertTextP.height = (int) (alertTextP.height * factor);
		alertTextP.topMargin = (int) (alertTextP.topMargin * factor);
		alertTextP.leftMargin = (int) (alertTextP.leftMargin * factor);
		alertTextP.rightMargin = (int) (alertTextP.rightMargin * factor);
		alertTextV.setLayoutParams(alertTextP);
		alertTextV.setTextSize(TypedValue.COMPLEX_UNIT_PX, alertTextV.getTextSize() * factor);


		LinearLayout.LayoutParams nextBTNp = (LinearLayout.LayoutParams)nextBTN.getLayoutParams();
		nextBTNp.width = (int) (nextBTNp.width * factor);
		nextBTNp.height = (int) (nextBTNp.height * factor);
		// Here the button's top margin scales along with its width and height.
		nextBTNp.topMargin = (int) (nextBTNp.topMargin * factor);
		nextBTN.setLayoutParams(nextBTNp);
		nextBTN.setTextSize(TypedValue.COMPLEX_UNIT_PX, nextBTN.getTextSize() * factor);
	}
}
