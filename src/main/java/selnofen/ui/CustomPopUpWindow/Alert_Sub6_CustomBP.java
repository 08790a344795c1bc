/*
 * Shows a time-limit alert with a title, a message, an icon and a single button, and scales that
 * content to the screen. The short constructor builds the message from the minutes played and uses
 * a fixed title and button label. afterLayoutAlertContent inflates the content into subContentV
 * and finds the views. afterLayoutWithScaleFactor later resizes those views. A button tap goes
 * through bindingClickWithView, so the listener decides whether the popup closes.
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

public class Alert_Sub6_CustomBP extends Alert_CustomBP {

    public Alert_Sub6_CustomBP(Context context, ItemClickListener itemClickListener, int timespent) {
        this(context, itemClickListener, "未成年人限时规定", "您的游戏时间已经达到" + timespent + "分钟" + "\n" + "为了您的健康 请适当休息 改日再继续", "退出游戏");
    }


    /**
     * The setText calls need the views found in afterLayoutAlertContent to exist once super
     * returns. The fields below have no initializers, so values assigned while the superclass
     * constructor runs are not reset.
     */
    public Alert_Sub6_CustomBP(Context context, ItemClickListener itemClickListener, String title, String alertString, String nextBTNText) {
        super(context, itemClickListener);
        this.alertTextV.setText(alertString);
        this.nextBTN.setText(nextBTNText);
        this.titleV.setText(title);
    }


    private Button nextBTN;
    private TextView alertTextV;
    private LinearLayout successFather;
    private ImageView imageView;

    @Override
    protected void afterLayoutAlertContent(int width, int height) {
        super.afterLayoutAlertContent(width, height);

        getContext().getLayoutInflater().inflate(R.layout.certification_alert_sub6, subContentV);

        nextBTN = subContentV.findViewById(R.id.nextBTN);
        alertTextV = subContentV.findViewById(R.id.alertMsgTextV);
        successFather = subContentV.findViewById(R.id.successFather);
        imageView = subContentV.findViewById(R.id.imageV);

        nextBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click type 1 tells the listener the main button was pressed. If itemClick
                // returns true, the popup dismisses itself.
                bindingClickWithView(view, 1);
            }
        });
    }


    @Override
    protected void afterLayoutWithScaleFactor(float scaleFactor) {
        super.afterLayoutWithScaleFactor(scaleFactor);

        {
            {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) successFather.getLayoutParams();
                params.topMargin = (int) (params.topMargin * scaleFactor);
                successFather.setLayoutParams(params);
            }
            {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                // Height is taken from the old width before width is overwritten, so the image
                // ends up square. For example, width 100 with factor 0.8 gives 80 by 80.
                params.height = (int) (params.width * scaleFactor);
                params.width = (int) (params.width * scaleFactor);
                imageView.setLayoutParams(params);
            }
            {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) alertTextV.getLayoutParams();
                params.height = (int) (params.height * scaleFactor);
                params.topMargin = (int) (params.topMargin * scaleFactor);
                params.leftMargin = (int) (params.leftMargin * scaleFactor);
                params.rightMargin = (int) (params.rightMargin * scaleFactor);
                alertTextV.setLayoutParams(params);

                // getTextSize returns pixels, so the new size is set in COMPLEX_UNIT_PX to keep
                // the unit the same.
                alertTextV.setTextSize(TypedValue.COMPLEX_UNIT_PX, alertTextV.getTextSize() * scaleFactor);
                alertTextV.setMinHeight((int) (alertTextV.getMinHeight() * scaleFactor));
            }

            {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nextBTN.getLayoutParams();
                params.width = (int) (params.width * scaleFactor);
                params.height = (int) (params.height * scaleFactor);
                params.topMargin = (int) (params.topMargin * scaleFactor);
                nextBTN.setLayoutParams(params);
                nextBTN.setTextSize(TypedValue.COMPLEX_UNIT_PX, nextBTN.getTextSize() * scaleFactor);
            }
        }

    }

}
