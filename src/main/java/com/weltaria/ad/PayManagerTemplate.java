package com.weltaria.ad;

import android.app.Activity;

import com.weltaria.common.UserApp;

/**
 * Pay facade of the start screen. Billing itself is a stand-in here: nothing is bought, so no
 * order is ever paid; on start the orders the pay platform has not finished are asked for again at
 * the pay server (PaymentQueryTask) and their answer is kept in the order store (PaySqliteHelper).
 */
public class PayManagerTemplate {
	public static final String TAG = "PayManager";
	private static PayManagerTemplate instance;

	public static synchronized PayManagerTemplate getInstance() {
		if (instance == null) {
			instance = new PayManagerTemplate();
		}
		return instance;
	}

	public void initInStartAct(Activity act) {
		// The store and the query tasks get the application context, not the activity.
		final PaySqliteHelper store = PaySqliteHelper.getInstance(act.getApplicationContext());
		// One query task runs per unfinished order. They run independently, so answers may come in
		// any order.
		for (PayData data : store.queryFailureAllOrderUseToRestoreServer()) {
			PaymentQueryIn in = new PaymentQueryIn();
			in.setOrderNos(data.orderNum);
			new PaymentQueryTask(act.getApplicationContext(), new PaymentQueryCallback() {
				@Override
				public void onResultSuccess(String orderNo, String pltOrderNo) {
					// A success stores the platform's order number, and a failure stores the
					// server's message.
					store.modifyPayStatus(orderNo, PaySqliteHelper.PayStatus.PAYSUCCESS, "", pltOrderNo);
				}

				@Override
				public void onResultFail(String orderNo, String resMsg) {
					store.modifyPayStatus(orderNo, PaySqliteHelper.PayStatus.PAYFAIL, resMsg);
				}

				@Override
				public void onResultError(String msg) {
					// the order stays unfinished and is asked for again on the next start
					UserApp.LogD(TAG, msg);
				}
			}).execute(in);
		}
	}
}
