/*
 * Sells two point packs through Google Play Billing and credits the bought points to the member.
 * onCreate connects the BillingClient and, once setup reports OK, asks for the details of the two
 * product ids, storing each in its own field. A button click then launches the purchase flow with
 * the matching details. Play reports the outcome to onPurchasesUpdated, which passes a purchase to
 * handlePurchase. handlePurchase records it in the shared purchase field and consumes it. The
 * consume listener reads that field to choose 1000 or 2000 points, calls insertMemberPoint and
 * refreshes the toolbar total.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.MyToast;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 인앱 결제
public class BuyPointActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private final String TAG = this.getClass().getSimpleName();
    Context context;
    private BillingClient mBillingClient;
    /**
     * Filled by the product-details query started in onCreate; each stays null until that query
     * answers with its matching sku.
     */
    SkuDetails skuDetails1000, skuDetails2000;
    /**
     * Set by handlePurchase right before consumeAsync and read back in consumeListener to learn
     * which sku and order id were bought.
     */
    Purchase purchase;
    /**
     * Product ids sent in the details query and compared against the sku of each detail and
     * purchase to tell the two packs apart.
     */
    String sku1000 = "moa1000";
    String sku2000 = "moa2000";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_point);
        context = this;

        // Both buttons share mClickListener, which picks the pack by view id.
        findViewById(R.id.point1000).setOnClickListener(mClickListener);
        findViewById(R.id.point2000).setOnClickListener(mClickListener);
        // Shows the member's current total at once, before the billing connection is made.
        setPoint();

        // 결제 준비
        mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();

        // Setup runs asynchronously; product details are requested only after setup reports OK,
        // and the buttons depend on the fields this chain fills.
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult responseCode) {
                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    List<String> skuList = new ArrayList<>();
                    skuList.add(sku1000);
                    skuList.add(sku2000);

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // INAPP marks the products as one-time items; this activity consumes each
                    // purchase afterwards so the same pack can be bought again.
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                // Each returned detail is stored by its sku; a sku matching
                                // neither id is not stored.
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    String sku = skuDetails.getSku();
                                    String price = skuDetails.getPrice();
                                    if (sku1000.equals(sku)) {
                                        skuDetails1000 = skuDetails;
                                    } else if (sku2000.equals(sku)) {
                                        skuDetails2000 = skuDetails;
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Called by the BillingClient after each launchBillingFlow. On OK only the first purchase in
     * the list is handled. ITEM_ALREADY_OWNED means an earlier purchase of the pack was never
     * consumed: the user gets a toast, then the first entry from the locally cached owned in-app
     * purchases is consumed so its points get credited. Cancel and other codes do nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> purchases) {
        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                handlePurchase(purchases.get(0));
            }
        } else if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            MyToast.e(context, "결제 처리가 완료되지 않은 이력이 있습니다. 나중에 다시 시도해주세요!");
            Purchase.PurchasesResult queryAlreadyPurchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
            if (alreadyPurchases != null) {
                handlePurchase(queryAlreadyPurchasesResult.getPurchasesList().get(0));
            }
        } else if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else {
        }
    }

    /**
     * Opens Play's purchase screen for the given pack; the result arrives in onPurchasesUpdated,
     * not here.
     */
    private void doBillingFlow(SkuDetails skuDetails) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        mBillingClient.launchBillingFlow(this, flowParams);
    }

    /**
     * Runs after consumeAsync. On OK it maps the shared purchase's sku to a point amount, e.g. a
     * moa2000 purchase credits 2000. It passes the order id, with the token returned by consume as
     * the transaction id. Any other sku credits nothing. The toolbar is refreshed right after,
     * because insertMemberPoint already changed the local total.
     */
    ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String outToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Handle the success of the consume operation.
                MyLog.d(purchase.toString());
                String sku = purchase.getSku();
                String orderId = purchase.getOrderId();
                if (sku1000.equals(sku)) {
                    insertMemberPoint(1000, orderId, outToken);
                } else if (sku2000.equals(sku)) {
                    insertMemberPoint(2000, orderId, outToken);
                }

                setPoint();
            }
        }
    };

    /**
     * Only purchases in state PURCHASED are consumed; a PENDING purchase, which
     * enablePendingPurchases allows, is skipped here. The purchase token names what to consume.
     */
    private void handlePurchase(Purchase aPurchase) {
        // Purchase retrieved from BillingClient#queryPurchases or your PurchasesUpdatedListener.
        if (aPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            purchase = null;
            purchase = aPurchase;
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(aPurchase.getPurchaseToken()).build();
            // 소비
            mBillingClient.consumeAsync(consumeParams, consumeListener);
        }
    }

    /**
     * Adds the points to the member item held by MainActivity and raises IS_CHANGED_POINT. It then
     * sends the credit to the server with the device id, order id, transaction id and a
     * description built from the amount. The local total changes before the request and whatever
     * it returns; failures are only logged. A negative amount is refused with a toast and changes
     * nothing.
     */
    private void insertMemberPoint(int point, String orderId, String transactionId) {
        if (point < 0) {
            MyToast.s(context, "올바른 접근이 아닙니다.");
            return;
        }

        MainActivity.getMemberItem().point += point;
        MainActivity.IS_CHANGED_POINT = true;

        Call<ResponseBody> call = ServiceGenerator.createService(RemoteService.class)
                .insertMemberPoint(MainActivity.DEVICE_ID, point, orderId, transactionId, "포인트 구매 " + point);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    MyLog.d(TAG, "success " + response.body().toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MyLog.d(TAG, "no internet connectivity");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    /**
     * Reads the total from MainActivity's member item, e.g. 3000 is shown as "3000 모아".
     */
    private void setPoint() {
        // 툴바에 보유 포인트 표시
        ((TextView) findViewById(R.id.toolbarPoint)).setText(MainActivity.getMemberItem().point + " 모아");
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the details for the tapped pack to the billing flow.
            switch (v.getId()) {
                case R.id.point1000:
                    doBillingFlow(skuDetails1000);
                    break;
                case R.id.point2000:
                    doBillingFlow(skuDetails2000);
                    break;
            }
        }
    };

}
