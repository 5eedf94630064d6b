/*
 * Wraps the Play Billing client for one Activity: it connects on construction, works out whether
 * the user owns the premium one-time product or the subscription, launches purchase flows for
 * either, and can consume a one-time purchase by product id. The result is kept in billingState,
 * saved through MySharedPreferences and pushed to one BillingUpdatesListener after a refresh
 * finishes, a purchase update arrives, or a query or connection fails. A refresh sends two
 * asynchronous purchase queries whose callbacks share three flags, and only the later callback
 * writes the combined state. Purchases from updates and from queries go through one check that
 * also acknowledges unacknowledged owned items.
 */
package com.ralbenia.unebpastpapers.utilities;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ralbenia.unebpastpapers.appdata.AppDataStore;
import com.ralbenia.unebpastpapers.models.BillingState;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class BillingManager {
    private static final String TAG = "BillingManager";
    /**
     * Application context, used to build the client and to save state; the Activity is kept
     * separately because launchBillingFlow and toasts need an Activity.
     */
    private final Context context;
    private final Activity activity;
    private BillingClient billingClient;
    private BillingUpdatesListener billingUpdatesListener;
    /**
     * Per-refresh flags: startEntitlementRefresh clears all three, each query callback sets its
     * own done flag, and premiumFoundThisCycle becomes true if either query finds an owned premium
     * or subscription item.
     */
    private boolean inappQueryDone = false;
    private boolean subsQueryDone = false;
    private boolean premiumFoundThisCycle = false;
    /**
     * Starts as the value passed in and is replaced by finalizeEntitlementIfComplete or
     * handlePurchases; failures and disconnects report it unchanged.
     */
    private BillingState billingState;

    /**
     * The connection starts before any listener can be set, so a result that lands first only
     * updates billingState; setBillingUpdatesListener then replays it.
     */
    public BillingManager(Activity activity, BillingState billingState) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.billingState = billingState;
        setupBillingClient();
    }

    /**
     * Replaces any earlier listener; passing null detaches it with no notification.
     */
    public void setBillingUpdatesListener(BillingUpdatesListener listener) {
        this.billingUpdatesListener = listener;

        // Notify immediately with current state
        if (listener != null) {
            Log.d(TAG, "Listener set, immediately notifying with state: " + billingState);
            billingUpdatesListener.onPurchaseUpdated(billingState);
        }
    }

    private void setupBillingClient() {
        // An OK result with a non-null list updates the state; an OK result with a null list falls
        // through to the final branch and shows "Error: " with the debug message, leaving the
        // state as it was.
        PurchasesUpdatedListener purchasesUpdatedListener = (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                handlePurchases(purchases);
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                showToast("Purchase canceled by user.");
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                showToast("Item already owned.");
            } else {
                String errorMsg = "Error: " + result.getDebugMessage();
                showToast(errorMsg);
            }
        };

        // Pending one-time purchases are allowed, but they arrive in PENDING state and
        // handlePurchasesAndReturnIfPremium counts only PURCHASED, so they grant nothing until
        // completed.
        PendingPurchasesParams pendingParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();

        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases(pendingParams)
                .setListener(purchasesUpdatedListener)
                .build();

        // On a successful setup a refresh starts; on failure or disconnect the listener just gets
        // the current state again, so the UI is not left waiting.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.d(TAG, "Billing setup finished with response code: " + result.getResponseCode());
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Billing service connected.");
                    startEntitlementRefresh();
                } else {
                    Log.e(TAG, "Billing setup failed: " + result.getDebugMessage());
                    if (billingUpdatesListener != null) {
                        Log.d(TAG, "Calling listener with current billing state: " + billingState);
                        billingUpdatesListener.onPurchaseUpdated(billingState);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Billing service disconnected");
                if (billingUpdatesListener != null) {
                    Log.d(TAG, "Billing disconnected, calling listener with current state: " + billingState);
                    billingUpdatesListener.onPurchaseUpdated(billingState);
                }
            }
        });
    }

    // --- Product Query ---
    public void queryProductDetails() {
        // Queries the premium one-time product; if details come back the purchase UI opens,
        // otherwise an error toast is shown and the listener gets the unchanged state.
        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        ImmutableList.of(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(AppDataStore.getInstance().getPremiumProductId())
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build()
                        )
                )
                .build();

        billingClient.queryProductDetailsAsync(queryParams, (billingResult, productDetailsResult) -> {
            // A null result object is treated like an empty list, so both take the failure branch.
            List<ProductDetails> productDetailsList = productDetailsResult != null ? productDetailsResult.getProductDetailsList() : null;
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && productDetailsList != null && !productDetailsList.isEmpty()) {
                launchPurchaseFlow(productDetailsList);
            } else {
                Log.w(TAG, "queryProductDetailsAsync failed or empty: " + billingResult.getDebugMessage());
                showToast("Error: " + billingResult.getDebugMessage());
                if (billingUpdatesListener != null) {
                    billingUpdatesListener.onPurchaseUpdated(billingState);
                }
            }
        });
    }

    /**
     * Uses only the first details entry, which is the single product the query asked for; an OK
     * result means only that the UI opened, and the outcome arrives later through the
     * purchases-updated listener.
     */
    private void launchPurchaseFlow(List<ProductDetails> productDetailsList) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetailsList.get(0))
                                        .build()
                        )
                )
                .build();

        BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            showToast("Error: " + result.getDebugMessage());
        }
    }

    // --- Entitlement Refresh Flow ---
    private void startEntitlementRefresh() {
        // The flags must be cleared before either query is sent: if a previous cycle had left both
        // done flags true, the first callback of this cycle would finalize at once using only its
        // own result.
        inappQueryDone = false;
        subsQueryDone = false;
        premiumFoundThisCycle = false;
        // The two queries run concurrently and may complete in either order.
        queryPurchasesInapp();
        queryPurchasesSubs();
    }

    private void finalizeEntitlementIfComplete() {
        // Waits for both callbacks. Example: the INAPP callback finds premium, so
        // premiumFoundThisCycle and inappQueryDone become true, but subsQueryDone is false and it
        // returns; the SUBS callback then finds nothing, sets subsQueryDone and the state becomes
        // PURCHASED.
        if (!inappQueryDone || !subsQueryDone) {
            return;
        }
        // A failed query still marks itself done and adds nothing, so if both queries fail the
        // state becomes FREE.
        BillingState newState = premiumFoundThisCycle ? BillingState.PURCHASED : BillingState.FREE;

        this.billingState = newState;
        MySharedPreferences.saveBillingState(context, newState);

        if (billingUpdatesListener != null) {
            billingUpdatesListener.onPurchaseUpdated(billingState);
        }
    }

    private void queryPurchasesInapp() {
        Log.d(TAG, "queryPurchases(INAPP) called");
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, purchases) -> {
                    // The finally block sets the done flag even when handling the purchases
                    // throws, so the other callback can still finish the cycle.
                    try {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d(TAG, "queryPurchases INAPP successful");
                            boolean isPremium = handlePurchasesAndReturnIfPremium(purchases);
                            if (isPremium) premiumFoundThisCycle = true;
                        } else {
                            Log.e(TAG, "queryPurchases INAPP failed: " + billingResult.getDebugMessage());
                        }
                    } finally {
                        // Setting the flag before calling finalize matters: finalize checks it to
                        // decide whether both halves are in.
                        inappQueryDone = true;
                        finalizeEntitlementIfComplete();
                    }
                }
        );
    }

    private void queryPurchasesSubs() {
        Log.d(TAG, "queryPurchases(SUBS) called");
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (billingResult, purchases) -> {
                    // Mirrors the INAPP callback for subscriptions; whichever of the two runs
                    // second writes the state.
                    try {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d(TAG, "queryPurchases SUBS successful");
                            boolean isPremium = handlePurchasesAndReturnIfPremium(purchases);
                            if (isPremium) premiumFoundThisCycle = true;
                        } else {
                            Log.e(TAG, "queryPurchases SUBS failed: " + billingResult.getDebugMessage());
                        }
                    } finally {
                        subsQueryDone = true;
                        finalizeEntitlementIfComplete();
                    }
                }
        );
    }

    // --- Purchase Processing ---
    private void handlePurchases(List<Purchase> purchases) {
        // Handles purchases-updated results; the new state comes only from this list, so an update
        // holding only unrelated products sets FREE even if premium was found earlier.
        int purchaseCount = purchases != null ? purchases.size() : 0;
        Log.i(TAG, "handlePurchases (update): found " + purchaseCount + " items.");
        boolean isPremium = handlePurchasesAndReturnIfPremium(purchases);
        BillingState newState = isPremium ? BillingState.PURCHASED : BillingState.FREE;
        this.billingState = newState;
        MySharedPreferences.saveBillingState(context, newState);
        if (billingUpdatesListener != null) {
        billingUpdatesListener.onPurchaseUpdated(billingState);
        }
    }

    // Acknowledges pending purchases and returns whether premium or subscription is owned
    private boolean handlePurchasesAndReturnIfPremium(List<Purchase> purchases) {
        // A purchase counts if its state is PURCHASED and its product list contains either the
        // premium id or the subscription id; acknowledging runs asynchronously and the method
        // returns true without waiting for it.
        boolean premium = false;
        if (purchases == null) {
            return false;
        }
        // Both ids are read once per call and compared by exact string match against each
        // purchase's product list.
        String premiumId = AppDataStore.getInstance().getPremiumProductId();
        String subsId = AppDataStore.getInstance().getSubscriptionProductId();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                List<String> products = purchase.getProducts();
                if (products != null && (products.contains(premiumId) || products.contains(subsId))) {
                    if (!purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase);
                    }
                    premium = true;
                }
            }
        }
        return premium;
    }

    /**
     * Sends the purchase token for acknowledgment; only a successful result gives feedback, other
     * codes are ignored here.
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams params =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(params, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                showToast("Purchase acknowledged");
            }
        });
    }

    /**
     * Consuming removes ownership of a one-time purchase so it can be bought again; billingState
     * is not changed here, and a later refresh no longer finds the consumed purchase.
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.i(TAG, "Purchase consumed successfully for token: " + purchaseToken);
                showToast("Purchase consumed");
            } else {
                Log.w(TAG, "Error consuming purchase: " + billingResult.getDebugMessage());
            }
        });
    }

    private void showToast(String msg) {
        // Billing callbacks arrive on the library's threads; a toast needs the UI thread.
        activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show());
    }

    public void release() {
        // Ends the connection and logs any exception instead of letting it reach the caller; the
        // client field keeps its reference.
        try {
            if (billingClient != null) {
                billingClient.endConnection();
            }
        } catch (Exception e) {
            Log.w(TAG, "Error while ending BillingClient connection", e);
        }
    }

    /**
     * Reruns the two-query cycle; the listener hears the result once both callbacks have arrived.
     */
    public void refreshEntitlement() {
        startEntitlementRefresh();
    }

    /**
     * Called from billing callbacks and also straight from setBillingUpdatesListener, so it can
     * run on the caller's thread as well as in a billing callback.
     */
    public interface BillingUpdatesListener {
        void onPurchaseUpdated(BillingState newState);
    }

    /**
     * Looks up the subscription product and picks the offer whose base plan id matches. Example:
     * offers with base plans "monthly" and "yearly" and an argument of "yearly" choose the second;
     * null or an unknown id falls back to the first offer. Unlike queryProductDetails, a failed
     * lookup does not notify the listener.
     */
    public void launchSubscription(String selectedBasePlanId) {
        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(AppDataStore.getInstance().getSubscriptionProductId())
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build()
                ))
                .build();

        billingClient.queryProductDetailsAsync(queryParams, (billingResult, productDetailsResult) -> {
            List<ProductDetails> productDetailsList = productDetailsResult != null ? productDetailsResult.getProductDetailsList() : null;
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList == null || productDetailsList.isEmpty()) {
                Log.w(TAG, "Subscription details query failed: " + billingResult.getDebugMessage());
                showToast("Error: " + billingResult.getDebugMessage());
                return;
            }

            ProductDetails productDetails = productDetailsList.get(0);

            List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
            // A subscription product with no offer list cannot be bought, since the flow below
            // needs an offer token.
            if (offers == null || offers.isEmpty()) {
                showToast("No subscription offers available");
                return;
            }

            ProductDetails.SubscriptionOfferDetails chosen = null;

            if (selectedBasePlanId != null) {
                for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                    if (selectedBasePlanId.equals(offer.getBasePlanId())) {
                        chosen = offer;
                        break;
                    }
                }
            }
            // Default if no match found
            if (chosen == null) {
                chosen = offers.get(0);
            }

            // The chosen offer's token decides which base plan and offer the purchase UI presents.
            BillingFlowParams.ProductDetailsParams detailsParams =
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(chosen.getOfferToken())
                            .build();

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(ImmutableList.of(detailsParams))
                    .build();

            BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                showToast("Error: " + result.getDebugMessage());
            }
        });
    }

    /**
     * Checks the id and client, makes sure there is a connection, then queries one-time purchases
     * and consumes the first one whose product list has productId, provided it is in PURCHASED
     * state.
     */
    public void consumeInapp(String productId) {
        if (productId == null || productId.isEmpty()) {
            showToast("Invalid product id");
            return;
        }
        if (billingClient == null) {
            showToast("Billing not initialized");
            return;
        }

        // Wrapped in a Runnable so the same query can run at once when the client is ready or
        // later from the setup callback.
        Runnable queryAndConsume = () -> {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    (billingResult, purchases) -> {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.w(TAG, "consumeInapp query failed: " + billingResult.getDebugMessage());
                            showToast("Query failed: " + billingResult.getDebugMessage());
                            return;
                        }

                        // A null list gets the same message as a list with no matching purchase.
                        if (purchases == null) {
                            showToast("No purchase found for " + productId);
                            return;
                        }

                        // Stops at the first purchase listing productId, whatever its state; a
                        // match in another state shows a toast and is not consumed.
                        for (Purchase purchase : purchases) {
                            List<String> ids = purchase.getProducts();
                            if (ids != null && ids.contains(productId)) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    consumePurchase(purchase);
                                } else {
                                    showToast("Purchase not in PURCHASED state");
                                }
                                return;
                            }
                        }

                        showToast("No purchase found for " + productId);
                    }
            );
        };

        // When the client is not ready, a new connection is started with its own listener: success
        // runs the query, failure shows a toast, and a disconnect is only logged.
        if (billingClient.isReady()) {
            queryAndConsume.run();
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        queryAndConsume.run();
                    } else {
                        showToast("Billing setup failed: " + billingResult.getDebugMessage());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "Billing disconnected while consumeInapp");
                }
            });
        }
    }

}
