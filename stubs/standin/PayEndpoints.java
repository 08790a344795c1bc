/*
 * Stand-in for the pay server (pay.example): the order-status query that PaymentQueryTask posts.
 * Billing here is a stand-in, so every order it is asked about is unpaid (platStatus "0"). It keeps
 * the order numbers it was asked about. The reply is plain JSON: the client's AES key is a
 * placeholder, so it cannot read an answer and ends the query in onResultError, keeping the order.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class PayEndpoints {
    /** Order numbers asked about, in order. */
    public static final List<String> queries = Collections.synchronizedList(new ArrayList<String>());

    static void register(StandInServer s) {
        s.context("/PayServer/pay/qryOrderStatus.do", ex -> {
            Map<String, String> p = StandInServer.params(ex);
            // ENCODE_DATA is the Base64 of "appId=N&orderNos=X" (EncryptUtil.DBT_DynamicEncrypt)
            String data = new String(Base64.getDecoder().decode(p.getOrDefault("ENCODE_DATA", "")), StandardCharsets.UTF_8);
            int i = data.indexOf("orderNos=");
            if (i < 0) {
                StandInServer.reply(ex, 200, "{\"code\":\"-1\"}");
                return;
            }
            queries.add(data.substring(i + "orderNos=".length()));
            // Fixed answer: every order reads as unpaid, whatever was asked.
            StandInServer.reply(ex, 200, "{\"code\":\"0\",\"result\":[{\"platStatus\":\"0\"}]}");
        });
    }
}
