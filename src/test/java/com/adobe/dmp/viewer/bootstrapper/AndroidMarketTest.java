/*
 * Runs the androidMarket bridge against a MarketBillingService registered with Robolectric for the
 * Market's component, and checks the replies the Viewer reads. The tests follow a purchase from
 * the buy page to its 105 pack and its confirmation. They also cover later notifications of the
 * same order, both before and after the AIR context is disposed. Other tests check that signed
 * data with an unknown nonce is dropped, and that a restore's two answers, the response code and
 * the purchase list, are joined into one 103 reply whichever comes first.
 */
package com.adobe.dmp.viewer.bootstrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.adobe.dmp.viewer.bootstrapper.Consts.ResponseCode;
import com.adobe.dmp.viewer.bootstrapper.Security.VerifiedPurchase;
import com.android.vending.billing.MarketBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidMarketTest {

    private MarketBillingService mMarket;
    private Viewer mViewer;

    @Before
    public void setUp() throws Exception {
        mMarket = new MarketBillingService(RuntimeEnvironment.getApplication());
        // A bind to com.android.vending with this class name is routed to mMarket, which the tests
        // then drive with markPaid and inspect with getConfirmedNotifyIds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", MarketBillingService.class.getName()), mMarket);
        mViewer = new Viewer().bridge("androidMarket");
    }

    @After
    public void tearDown() throws Exception {
        mViewer.close();
    }

    @Test
    public void marketStatusIsOk() throws Exception {
        mViewer.send(2);
        assertEquals(102, mViewer.next());
        assertEquals("RESULT_OK", mViewer.utf());
    }

    @Test
    public void anUnpaidPurchaseIsCanceledAfterTheBuyPage() throws Exception {
        mViewer.send(4, "issue.12", "folio");
        assertEquals(104, mViewer.next());
        assertEquals("RESULT_USER_CANCELED", mViewer.utf());
        assertEquals("issue.12", mViewer.utf());
        // The IntentSender request on the activity shows that the buy page was started even though
        // the purchase ended canceled.
        assertNotNull(shadowOf(mViewer.activity).getLastIntentSenderRequest());
    }

    @Test
    public void aPaidPurchaseIsSentOnceConfirmedAndListed() throws Exception {
        mMarket.markPaid("issue.13");
        mViewer.send(4, "issue.13", "folio");
        assertEquals(104, mViewer.next());
        assertEquals("RESULT_OK", mViewer.utf());
        assertEquals("issue.13", mViewer.utf());

        // A paid purchase is followed by a 105 reply. Its first string is the notification id,
        // which the order's notificationId repeats and request 5 later confirms.
        assertEquals(105, mViewer.next());
        String notifyId = mViewer.utf();
        JSONObject pack = new JSONObject(mViewer.parts());
        JSONObject order = pack.getJSONArray("data").getJSONObject(0);
        assertEquals("issue.13", order.getString("sku"));
        assertEquals("PURCHASED", order.getString("purchaseState"));
        // developerPayload is the second field sent with the purchase request.
        assertEquals("folio", order.getString("developerPayload"));
        assertEquals(notifyId, order.getString("notificationId"));
        assertEquals("androidMarket", pack.getString("broker"));

        mViewer.send(5, notifyId);
        // The confirmation is awaited rather than read at once, until exactly one notify id has
        // reached mMarket.
        Viewer.waitUntil(() -> mMarket.getConfirmedNotifyIds().size() == 1);

        // the Market notifies the same order again: confirmed to it, not sent to the viewer
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Consts.ACTION_NOTIFY)
                .putExtra(Consts.NOTIFICATION_ID, notifyId).setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        Viewer.waitUntil(() -> mMarket.getConfirmedNotifyIds().size() == 2);
        assertEquals(notifyId, mMarket.getConfirmedNotifyIds().get(1));
        mViewer.barrier();

        mViewer.send(3, "true");
        assertEquals(103, mViewer.next());
        assertEquals("RESULT_OK", mViewer.utf());
        pack = new JSONObject(mViewer.parts());
        assertEquals(1, pack.getJSONArray("data").length());
        // The restore lists the order once, under the same orderId, even though its notification
        // arrived twice.
        assertEquals(order.getString("orderId"), pack.getJSONArray("data").getJSONObject(0).getString("orderId"));

        // once the AIR context is gone, a notification of the same order is left for the Market to send again
        mViewer.context.dispose();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Consts.ACTION_NOTIFY)
                .putExtra(Consts.NOTIFICATION_ID, notifyId).setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        Viewer.idle();
        // After idling, the count is still 2, so the notification that came after dispose was not
        // confirmed.
        assertEquals(2, mMarket.getConfirmedNotifyIds().size());
    }

    @Test
    public void signedDataWithAnUnknownNonceIsDropped() throws Exception {
        // Nonce 12345 was not added by Security.generateNonce in this test, so verifyPurchase
        // returns null and the order is not kept. The restore below then lists no data.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED)
                .putExtra(Consts.INAPP_SIGNED_DATA, "{\"nonce\":12345,\"orders\":[{\"notificationId\":\"7\",\"orderId\":\"o\","
                        + "\"productId\":\"issue.14\",\"purchaseTime\":1,\"purchaseState\":0}]}")
                .putExtra(Consts.INAPP_SIGNATURE, "").setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        mViewer.send(3, "true");
        assertEquals(103, mViewer.next());
        assertEquals("RESULT_OK", mViewer.utf());
        assertEquals(0, new JSONObject(mViewer.parts()).getJSONArray("data").length());
    }

    @Test
    public void aRestoreIsSentOnceBothItsAnswersCameInEitherOrder() throws Exception {
        mViewer.barrier();
        BillingService service = new BillingService();
        List<VerifiedPurchase> none = Collections.emptyList();

        // List first: the list alone sends nothing, which barrier() confirms. The RESULT_OK code
        // that follows then sends the 103 with this list's signature.
        ResponseHandler.purchasesListAvailable(none, "{}", "sig");
        mViewer.barrier();
        ResponseHandler.responseCodeReceived(service.new RestoreTransactions(), ResponseCode.RESULT_OK);
        assertEquals(103, mViewer.next());
        assertEquals("RESULT_OK", mViewer.utf());
        assertEquals("sig", new JSONObject(mViewer.parts()).getString("signature"));

        // Code first: the 103 waits for the list and then carries sig2, so nothing of the previous
        // restore is reused.
        ResponseHandler.responseCodeReceived(service.new RestoreTransactions(), ResponseCode.RESULT_OK);
        mViewer.barrier();
        ResponseHandler.purchasesListAvailable(new ArrayList<VerifiedPurchase>(), "{}", "sig2");
        assertEquals(103, mViewer.next());
        assertEquals("RESULT_OK", mViewer.utf());
        assertEquals("sig2", new JSONObject(mViewer.parts()).getString("signature"));

        // a failed restore is answered at once
        ResponseHandler.responseCodeReceived(service.new RestoreTransactions(), ResponseCode.RESULT_SERVICE_UNAVAILABLE);
        assertEquals(103, mViewer.next());
        assertEquals("RESULT_SERVICE_UNAVAILABLE", mViewer.utf());
    }
}
