package com.weltaria.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.PayEndpoints;
import testsupport.AppTestRunner;

/** The start screen's pay init, the order store and the order query. */
@RunWith(AppTestRunner.class)
public class PayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PaySqliteHelper store;

    @Before
    public void freshStore() throws Exception {
        // the store is a singleton bound to the Application of the test that opened it
        Field f = PaySqliteHelper.class.getDeclaredField("instence");
        f.setAccessible(true);
        f.set(null, null);
        // A new store bound to this test's Application.
        store = PaySqliteHelper.getInstance(app);
    }

    /**
     * Adds an order with the given server status and an empty platform order number.
     */
    private PayData order(String orderNum, int serverStatus) {
        PayData d = new PayData();
        d.orderNum = orderNum;
        d.pltOrderNum = "";
        d.productId = "coins";
        d.productPrice = 6f;
        d.productDesc = "600 coins";
        d.serverStatus = serverStatus;
        store.insertPayData(d);
        return d;
    }

    @Test
    public void startScreenAsksAboutUnfinishedOrders() throws Exception {
        order("T-open", 0);
        order("T-paid", 1);
        PayManagerTemplate.getInstance().initInStartAct(Robolectric.buildActivity(Activity.class).get());
        // The query runs off the test thread. 200 × 25 ms gives it up to 5 s.
        for (int i = 0; i < 200 && !PayEndpoints.queries.contains("T-open"); i++) {
            Thread.sleep(25);
        }
        assertTrue(PayEndpoints.queries.contains("T-open"));
        // Only the open order (server status 0) is asked about; the paid one (status 1) is not.
        assertFalse(PayEndpoints.queries.contains("T-paid"));
    }

    @Test
    public void orderStatesDecideRedelivery() {
        order("A", 0);
        order("B", 0);
        // Success also stores the platform's order number.
        store.modifyPayStatus("A", PaySqliteHelper.PayStatus.PAYSUCCESS, "", "plt-A");
        store.modifyPayStatus("B", PaySqliteHelper.PayStatus.PAYFAIL, "cancelled");
        // paid on the platform, item not yet given: to be delivered again
        assertEquals("A", store.queryFailureAllOrder().get(0).orderNum);
        assertEquals("plt-A", store.queryAll("A").get(0).pltOrderNum);
        // A failed payment is stored as status 2 with its message.
        assertEquals(2, store.queryAll("B").get(0).status);
        assertEquals("cancelled", store.queryAll("B").get(0).statusMsg);
        // Neither order is up for restoring to the server.
        assertTrue(store.queryFailureAllOrderUseToRestoreServer().isEmpty());

        store.modifyPayStatus("A", PaySqliteHelper.PayStatus.PAYOVER);
        assertTrue(store.queryFailureAllOrder().isEmpty());
        // Returns false when no order has that number.
        assertFalse(store.modifyPayStatus("none", PaySqliteHelper.PayStatus.PAYOVER));
    }
}
