/*
 * Builds the two-button body of the alert. afterLayoutAlertContent inflates a sub-layout into
 * subContentV, finds its views and wires their clicks, and afterLayoutWithScaleFactor scales their
 * text, sizes and margins. The base class calls these in that order, so the views exist before
 * they are scaled. useForAuthorized hides the second button and its tips, and isAllowBackPress
 * shows a close button.
 */
package selnofen.ui.CustomPopUpWindow;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dbttools.selnofen.R;

public class Alert_Sub1_CustomBP extends Alert_CustomBP {
    /**
     * These are set in afterLayoutAlertContent and stay null until the content view is built;
     * Alert_Sub14_CustomBP relies on that having happened.
     */
    protected Button qvYanZheng;
    protected Button qvshiwan;
    protected TextView qvshiwanTips;
    protected TextView subTitleV;
    protected TextView subSubTitleV;


    public Alert_Sub1_CustomBP(Context context, ItemClickListener xClick) {
        super(context, xClick);
    }

    @Override
    protected void afterLayoutAlertContent(int contentViewWidth, int contentViewHeight) {
        super.afterLayoutAlertContent(contentViewWidth, contentViewHeight);
        // The super call comes first, and the sub-layout attaches to subContentV, which the base
        // layout supplies.
        this.getContext().getLayoutInflater().inflate(R.layout.certification_alert_sub1, subContentV);
        qvshiwan = (Button) subContentV.findViewById(R.id.qvshiwan);
        qvYanZheng = (Button) subContentV.findViewById(R.id.qvrenzheng);
        qvshiwanTips = (TextView) subContentV.findViewById(R.id.qvshiwantips);
        subTitleV = (TextView) subContentV.findViewById(R.id.subtitle);
        subSubTitleV = (TextView) subContentV.findViewById(R.id.subSubTitle);
        // Click code 1 goes to bindingClickWithView, which dismisses only when the listener
        // returns true.
        qvYanZheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindingClickWithView(v, 1); // 认证按钮
            }
        });
        // When useForAuthorized is true, GONE removes the second button and its tips from layout,
        // and they get no click handler.
        if (!useForAuthorized()) {
            qvshiwan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindingClickWithView(v, 2); // 试玩按钮
                }
            });
        } else { // 仅认证时隐藏试玩按钮及提示
            qvshiwan.setVisibility(View.GONE);
            qvshiwanTips.setVisibility(View.GONE);
        }
        // The close button calls dismiss directly, so the item-click listener is not told. When
        // back press is not allowed, the button keeps whatever visibility the layout sets.
        if (isAllowBackPress()) { // 允许关闭时显示关闭按钮
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Every size is multiplied and truncated by an int cast, so a 300 px button at 0.858 becomes
     * 257 px. The buttons need exact pixel sizes, since the wrap and match constants are negative
     * and would be scaled too. The casts need the subtitles inside a LinearLayout and the buttons
     * and tips inside a RelativeLayout. Hidden views are scaled as well.
     */
    @Override
    protected void afterLayoutWithScaleFactor(float scaleF) {
        super.afterLayoutWithScaleFactor(scaleF);
        subTitleV.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleV.getTextSize() * scaleF);
        subSubTitleV.setTextSize(TypedValue.COMPLEX_UNIT_PX, subSubTitleV.getTextSize() * scaleF);
        LinearLayout.LayoutParams subTile_lp = (LinearLayout.LayoutParams) subTitleV.getLayoutParams();
        subTile_lp.topMargin = (int) (subTile_lp.topMargin * scaleF);
        LinearLayout.LayoutParams subSubTile_lp = (LinearLayout.LayoutParams) subSubTitleV.getLayoutParams();
        subSubTile_lp.topMargin = (int) (subSubTile_lp.topMargin * scaleF);

        subTitleV.setLayoutParams(subTile_lp);
        subSubTitleV.setLayoutParams(subSubTile_lp);
        RelativeLayout.LayoutParams qv_renzheng = (RelativeLayout.LayoutParams) qvYanZheng.getLayoutParams();
        qv_renzheng.width = (int) (qv_renzheng.width * scaleF);
        qv_renzheng.height = (int) (qv_renzheng.height * scaleF);
        qvYanZheng.setLayoutParams(qv_renzheng);

        qvYanZheng.setTextSize(TypedValue.COMPLEX_UNIT_PX, qvYanZheng.getTextSize() * scaleF);

        RelativeLayout.LayoutParams qv_shiwan_lp = (RelativeLayout.LayoutParams) qvshiwan.getLayoutParams();
        qv_shiwan_lp.width = (int) (qv_shiwan_lp.width * scaleF);
        qv_shiwan_lp.height = (int) (qv_shiwan_lp.height * scaleF);
        qvshiwan.setLayoutParams(qv_shiwan_lp);

        qvshiwan.setTextSize(TypedValue.COMPLEX_UNIT_PX, qvshiwan.getTextSize() * scaleF);

        RelativeLayout.LayoutParams qv_shiwanTips = (RelativeLayout.LayoutParams) qvshiwanTips.getLayoutParams();
        qv_shiwanTips.leftMargin = (int) (qv_shiwanTips.leftMargin * scaleF);
        qv_shiwanTips.rightMargin = (int) (qv_shiwanTips.rightMargin * scaleF);
        qv_shiwanTips.bottomMargin = (int) (qv_shiwanTips.bottomMargin * scaleF);
        qvshiwanTips.setLayoutParams(qv_shiwanTips);

        qvshiwanTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, qvshiwanTips.getTextSize() * scaleF);
    }

    /**
     * Default false keeps both buttons; Alert_Sub11_CustomBP returns true.
     */
    protected boolean useForAuthorized() {
        return false;
    }
}
