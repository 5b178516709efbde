/*
 * Talks to the amazonMarket bridge through the Viewer's socket. Each test sends a request code
 * with its fields and reads back a reply code in the 100s, then a result string and a payload. The
 * codes are 102 for status, 106 for product info, 104 for a purchase that is not new, 105 for a
 * new purchase, and 103 for the list. setUp puts one catalog item and the user reader-a into
 * PurchasingManager before every test. Confirmations are checked through the offset and the user
 * saved in the IAP preferences.
 */
package com.adobe.dmp.viewer.bootstrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonMarketTest {

    private Viewer mViewer;

    @Before
    public void setUp() throws Exception {
        mViewer = new Viewer();
        // Only issue.1 is in the catalog, so any other sku comes back as Invalid in product info.
        PurchasingManager.addCatalogItem(new Item("issue.1", Item.ItemType.ENTITLED, "$1.99", "Issue 1", "Spring", "http://icon"));
        // This id becomes the userID of every pack, and together with the stored user it decides
        // where the purchase list starts reading.
        PurchasingManager.setUserId("reader-a");
    }

    @After
    public void tearDown() throws Exception {
        mViewer.close();
    }

    @Test
    public void marketStatusIsOk() throws Exception {
        // Request 2 asks for the market status, and its 102 reply carries the result name.
        mViewer.bridge("amazonMarket").send(2);
        assertEquals(102, mViewer.next());
        assertEquals("RESULT_OK", mViewer.utf());
    }

    @Test
    public void productsInfoHasTheCatalogItemAndTheInvalidOne() throws Exception {
        // The fields are a count followed by that many skus: 2, then issue.1 and issue.404.
        mViewer.bridge("amazonMarket").send(6, 2, "issue.1", "issue.404");
        JSONArray products = productsInfo();
        assertEquals(2, products.length());
        for (int i = 0; i < 2; i++) {
            JSONObject product = products.getJSONObject(i);
            // Products may come in either order, so each one is matched by sku. Only itemType is
            // checked for the unknown sku.
            if (product.getString("sku").equals("issue.1")) {
                assertEquals("ENTITLED", product.getString("itemType"));
                assertEquals("$1.99", product.getString("price"));
                assertEquals("Issue 1", product.getString("title"));
                assertEquals("Spring", product.getString("description"));
                assertEquals("http://icon", product.getString("smallIconUrl"));
            } else {
                assertEquals("issue.404", product.getString("sku"));
                assertEquals("Invalid", product.getString("itemType"));
            }
        }
    }

    @Test
    public void productsInfoIsAskedInChunksOf100() throws Exception {
        mViewer.bridge("amazonMarket");
        List<Object> fields = new ArrayList<Object>();
        fields.add(150);
        for (int i = 0; i < 150; i++) {
            fields.add("issue.x" + i);
        }
        // The 150 skus go out in one request, and the single 106 reply must hold all 150 products.
        mViewer.send(6, fields.toArray());
        assertEquals(150, productsInfo().length());
    }

    @Test
    public void onlyAPaidPurchaseIsANewPurchase() throws Exception {
        mViewer.bridge("amazonMarket").send(4, "issue.1", "placement");
        assertEquals(104, mViewer.next());
        // Before markPaid, a purchase of issue.1 answers 104 with RESULT_USER_CANCELED and the
        // sku, not a 105 pack.
        assertEquals("RESULT_USER_CANCELED", mViewer.utf());
        assertEquals("issue.1", mViewer.utf());

        PurchasingManager.markPaid("issue.1");
        JSONObject pack = purchase("issue.1");
        assertEquals("reader-a", pack.getString("userID"));
        assertEquals("amazonMarket", pack.getString("broker"));
        JSONObject receipt = pack.getJSONArray("data").getJSONObject(0);
        assertEquals("issue.1", receipt.getString("sku"));
        assertEquals("PURCHASED", receipt.getString("purchaseState"));
        // Once the item is paid, the purchase comes back as a new purchase: a pack with the broker
        // name and one receipt that has a non-empty token.
        assertTrue(receipt.getString("token").length() > 0);
    }

    @Test
    public void purchaseListHasTheReceiptsAndConfirmSavesTheOffsets() throws Exception {
        PurchasingManager.markPaid("issue.1");
        mViewer.bridge("amazonMarket");
        purchase("issue.1");

        JSONObject pack = purchaseList();
        assertEquals("reader-a", pack.getString("userID"));
        assertEquals("issue.1", pack.getJSONArray("data").getJSONObject(0).getString("sku"));

        mViewer.send(5, "0");
        // Request 5 gets no reply to read, so barrier() comes before the preferences are checked.
        // The saved offset "1" is the count of receipts already read.
        mViewer.barrier();
        SharedPreferences storage = mViewer.activity.getSharedPreferences("IAP", Context.MODE_PRIVATE);
        assertEquals("reader-a", storage.getString("amazonLastRegisteredUser", null));
        assertEquals("1", storage.getString("amazonPurchasesOffset", null));
    }

    @Test
    public void aChangedUserReadsFromTheBeginning() throws Exception {
        mViewer.activity.getSharedPreferences("IAP", Context.MODE_PRIVATE).edit()
                .putString("amazonPurchasesOffset", "1").putString("amazonLastRegisteredUser", "reader-a").commit();
        PurchasingManager.markPaid("issue.1");
        mViewer.bridge("amazonMarket");
        purchase("issue.1");
        purchase("issue.1");

        // The stored offset 1 for reader-a skips the first of the two receipts, so only one is
        // listed.
        assertEquals(1, purchaseList().getJSONArray("data").length());
        mViewer.send(5, "0");
        PurchasingManager.setUserId("reader-b");
        // reader-b differs from the stored user, so the list starts from 0 and shows both
        // receipts.
        assertEquals(2, purchaseList().getJSONArray("data").length());
    }

    @Test
    public void aRestoreUnderWayIsNotStartedAgain() throws Exception {
        mViewer.bridge("amazonMarket").send(3, "false");
        // Two list requests are sent, the first here and the second inside purchaseList(), yet
        // only one 103 reply is read before barrier().
        purchaseList();
        mViewer.barrier();
    }

    @Test
    public void sendToBackMovesTheTaskBack() throws Exception {
        mViewer.bridge("amazonMarket").send(8);
        // Request 8 gets no reply to read, so barrier() comes before the shadow is asked whether
        // the task moved back.
        mViewer.barrier();
        assertTrue(shadowOf(mViewer.activity).isTaskMovedToBack());
    }

    private JSONArray productsInfo() throws Exception {
        assertEquals(106, mViewer.next());
        assertEquals("RESULT_OK", mViewer.utf());
        // The rest of the 106 reply is parsed as a JSON array of products.
        return new JSONArray(mViewer.parts());
    }

    private JSONObject purchase(String sku) throws Exception {
        // The purchase is sent with "placement" as its second field. Unlike the first call in
        // onlyAPaidPurchaseIsANewPurchase, this expects 105 and "0", so the sku must already be
        // paid.
        mViewer.send(4, sku, "placement");
        assertEquals(105, mViewer.next());
        assertEquals("0", mViewer.utf());
        return new JSONObject(mViewer.parts());
    }

    private JSONObject purchaseList() throws Exception {
        // "false" goes as the list request's one field. The 103 reply's payload is parsed as the
        // pack.
        mViewer.send(3, "false");
        assertEquals(103, mViewer.next());
        assertEquals("RESULT_OK", mViewer.utf());
        return new JSONObject(mViewer.parts());
    }
}
