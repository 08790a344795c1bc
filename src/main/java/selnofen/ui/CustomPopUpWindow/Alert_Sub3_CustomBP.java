/*
 * Shows a result step with titles, an image and a text inside a row, plus a next button that
 * passes its clicks to the base class as 1. The views are inflated into subContentV and looked up
 * in afterLayoutAlertContent, which must run before afterLayoutWithScaleFactor resizes them.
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

public class Alert_Sub3_CustomBP extends Alert_CustomBP{

	protected TextView subTitleV;
	protected TextView subSubTitleV;
	private  Button nextBTN;
	private LinearLayout successFather;
	private ImageView imageView;
	private TextView successT;
	public Alert_Sub3_CustomBP(Context context, CustomBPWindow.ItemClickListener clickListener) {
		super(context, clickListener);
	}

	@Override
	protected boolean isAllowBackPress() {
		return true;
	}
	
	@Override
	protected void afterLayoutAlertContent(int width, int height) {
		super.afterLayoutAlertContent(width, height);


		getContext().getLayoutInflater().inflate(R.layout.certification_alert_sub3, subContentV);

		nextBTN = (Button)subContentV.findViewById(R.id.nextBTN);
		subTitleV = (TextView)subContentV.findViewById(R.id.subtitle);
		subSubTitleV = (TextView)subContentV.findViewById(R.id.subSubTitle);
		successFather = (LinearLayout) subContentV.findViewById(R.id.successFather);
		imageView = (ImageView) subContentV.findViewById(R.id.imageV);
		successT = (TextView) subContentV.findViewById(R.id.successT);
		
		nextBTN.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No checks on this step; the click goes straight to the base class.
				bindingClickWithView(v, 1);
			}
		});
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
		
		LinearLayout.LayoutParams successFatherP = (LinearLayout.LayoutParams) successFather.getLayoutParams();
		// The row keeps its width; only its height and top margin scale.
		successFatherP.height = (int) (successFatherP.height * factor);
		successFatherP.topMargin = (int) (successFatherP.topMargin * factor);
		successFather.setLayoutParams(successFatherP);
		LinearLayout.LayoutParams imageV = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		// The height is taken from the old width and set before the width changes, so the image
		// ends up square: a width of 100 at factor 0.9 gives 90 by 90.
		imageV.height = (int) (imageV.width * factor);
		imageV.width = (int) (imageV.width * factor);
		imageView.setLayoutParams(imageV);
		LinearLayout.LayoutParams successTP = (LinearLayout.LayoutParams) successT.getLayoutParams();
		// Same pattern as the image: successT becomes square, sized from its unscaled width.
		successTP.height = (int) (successTP.width * factor);
		successTP.width = (int) (successTP.width * factor);
		successT.setLayoutParams(successTP);
		successT.setTextSize(TypedValue.COMPLEX_UNIT_PX, successT.getTextSize() * factor);
		
		LinearLayout.LayoutParams nextBTNp = (LinearLayout.LayoutParams)nextBTN.getLayoutParams();
		nextBTNp.width = (int) (nextBTNp.width * factor);
		nextBTNp.height = (int) (nextBTNp.height * factor);
		nextBTN.setLayoutParams(nextBTNp);
		// Text size is read and written back in pixels, so each call applies the factor once more.
		nextBTN.setTextSize(TypedValue.COMPLEX_UNIT_PX, nextBTN.getTextSize() * factor);
	}
	
}
