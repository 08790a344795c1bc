/*
 * Shows a notice step with an image, a tip text and a single button inflated into subContentV; the
 * button passes its click to the base class as 1, and the back key is allowed.
 * afterLayoutWithScaleFactor resizes the views looked up in afterLayoutAlertContent.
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

public class Alert_Sub4_CustomBP extends Alert_CustomBP{

	private Button igotitBtn;
	private ImageView  imageView;
	private TextView tipsV;
	public Alert_Sub4_CustomBP(Context context, CustomBPWindow.ItemClickListener clickListener) {
		super(context, clickListener);
	}
	
	@Override
	protected boolean isAllowBackPress() {
		return true;
	}
	
	@Override
	protected void afterLayoutAlertContent(int width, int height) {
		super.afterLayoutAlertContent(width, height);

		getContext().getLayoutInflater().inflate(R.layout.certification_alert_sub4, subContentV);
		imageView = (ImageView) subContentV.findViewById(R.id.imageV);
		tipsV = (TextView) subContentV.findViewById(R.id.tips);
		igotitBtn = (Button)subContentV.findViewById(R.id.igotitBTN);
		
		igotitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bindingClickWithView(v, 1);
			}
		});
	}
	
	@Override
	protected void afterLayoutWithScaleFactor(float factor) {
		super.afterLayoutWithScaleFactor(factor);
		
		LinearLayout.LayoutParams imagP = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		// The height comes from the width before it is scaled, so the image becomes square: a
		// width of 80 at factor 1.5 gives 120 by 120.
		imagP.height = (int) (imagP.width * factor);
		imagP.width = (int) (imagP.width * factor);
		imagP.topMargin = (int) (imagP.topMargin * factor);
		imageView.setLayoutParams(imagP);
		
		// Only the tip's top margin and text size scale; its width and height stay as the layout
		// sets them.
		LinearLayout.LayoutParams tipsP = (LinearLayout.LayoutParams) tipsV.getLayoutParams();
		tipsP.topMargin = (int) (tipsP.topMargin * factor);
		tipsV.setLayoutParams(tipsP);
		tipsV.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipsV.getTextSize() * factor);
		
		LinearLayout.LayoutParams igotitP = (LinearLayout.LayoutParams)igotitBtn.getLayoutParams();
		igotitP.width = (int) (igotitP.width * factor);
		igotitP.height = (int) (igotitP.height * factor);
		igotitP.topMargin = (int) (igotitP.topMargin * factor);
		igotitBtn.setLayoutParams(igotitP);
		// The button text size is in pixels both ways, so 32px at factor 0.5 becomes 16px.
		igotitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, igotitBtn.getTextSize() * factor);
	}
	
}
