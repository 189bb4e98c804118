/*
 * Shows the in-app products as buttons and carries one purchase from query to backend
 * confirmation, then closes and reports the outcome to the reactivity found under the "iap" key.
 * Querying, buying and consuming go through the IAPHelper singleton, which keeps the bound billing
 * service and the pending purchase callback between calls. onActivityResult hands the billing
 * screen's result to that helper so the purchase callback can fire. A successful purchase is
 * consumed before its data and signature go to Backend with the stored user's authorization. Each
 * branch that ends the flow, and the back button, undo the hideGame2tService call made on creation
 * with showGame2tService.
 */
package net.jalnerex.mobile.o2tv1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPActivity extends Activity {

    /**
     * Container from activity_iap; the query callback appends one button per parsed product to it.
     */
    LinearLayout productListLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap);
        // Hidden while this screen is open; each branch that ends the purchase flow shows it
        // again.
        O2t.hideGame2tService();

        productListLayout = findViewById(R.id.IAPProductList);

        // The query binds the billing service and records this activity in the helper, and later
        // purchase and consume calls rely on both; these callbacks run once the service connects.
        IAPHelper.getSharedInstance().query(this, new IAPHelper.OnQueryResult() {
            @Override
            public void onSuccess(ArrayList<String> productList) {
                Log.d("YWDebug", "OnQueryResult:onSuccess");

                for (String productJson : productList) {
                    String productId = null;
                    String price = null;

                    // getString throws when a key is missing, so productId stays null if the entry
                    // is not valid JSON or has no productId, and that case takes the failure
                    // branch below.
                    try {
                        JSONObject object = new JSONObject(productJson);
                        productId = object.getString("productId");
                        price = object.getString("price");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    if (productId != null) {
                        Button button = new Button(IAPActivity.this);
                        button.setText(price);
                        button.setBackgroundResource(R.drawable.button1);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(600, 160);
                        lp.setMargins(0, 0, 0, 5);
                        button.setLayoutParams(lp);
                        button.setTextColor(Color.WHITE);

                        // Copied into a final local so the anonymous click listener can capture
                        // it.
                        final String _productId = productId;
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The helper stores this callback and fires it later from
                                // handleIAPResult, after the billing screen returns through
                                // onActivityResult, or at once if no buy intent can be started.
                                IAPHelper.getSharedInstance().purchase(_productId, new IAPHelper.OnPurchaseResult() {
                                    @Override
                                    public void onSuccess(final String purchaseData, final String dataSignature) {
                                        Log.d("YWDebug", "OnPurchaseResult:onSuccess");
                                        Log.d("YWDebug", purchaseData);
                                        Log.d("YWDebug", dataSignature);

                                        // The token names this purchase for consumption; it stays
                                        // null if purchaseData cannot be parsed or lacks the key,
                                        // and then the flow ends as a failure.
                                        String purchaseToken = null;
                                        try {
                                            JSONObject object = new JSONObject(purchaseData);
                                            purchaseToken = object.getString("purchaseToken");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if (purchaseToken != null) {
                                            // Consuming the purchase lets the same product be
                                            // bought again; only after it succeeds is the purchase
                                            // sent to the backend.
                                            IAPHelper.getSharedInstance().consume(purchaseToken, new IAPHelper.OnConsumptionResult() {
                                                @Override
                                                public void onSuccess() {
                                                    Log.d("YWDebug", "OnConsumptionResult:onSuccess");
                                                    // purchaseData and the signature are passed on
                                                    // unchanged with the authorization of the user held
                                                    // in Storage; either backend outcome closes the
                                                    // screen.
                                                    new Backend().purchase(Storage.getInstance().getUser().authorization, purchaseData, dataSignature, new Backend.IAPReactivity() {
                                                        @Override
                                                        public void onSuccess() {
                                                            IAPActivity.this.finish();
                                                            O2t.showGame2tService();
                                                            IAPSubscription.IAPReactivity reactivity = O2t.subscriptionManager.get("iap").getReactivity();
                                                            reactivity.onSuccess();
                                                        }

                                                        @Override
                                                        public void onFailure() {
                                                            IAPActivity.this.finish();
                                                            O2t.showGame2tService();
                                                            IAPSubscription.IAPReactivity reactivity = O2t.subscriptionManager.get("iap").getReactivity();
                                                            reactivity.onFailure();
                                                        }
                                                    });

                                                }

                                                @Override
                                                public void onFailure() {
                                                    // A failed consumption only logs: the activity stays
                                                    // open and no reactivity callback is made.
                                                    Log.d("YWDebug", "OnConsumptionResult:onFailure");
                                                }
                                            });
                                        } else {
                                            IAPActivity.this.finish();
                                            O2t.showGame2tService();
                                            IAPSubscription.IAPReactivity reactivity = O2t.subscriptionManager.get("iap").getReactivity();
                                            reactivity.onFailure();
                                        }

                                    }

                                    @Override
                                    public void onFailure() {
                                        Log.d("YWDebug","OnPurchaseResult:onFailure");
                                        IAPActivity.this.finish();
                                        O2t.showGame2tService();
                                        IAPSubscription.IAPReactivity reactivity = O2t.subscriptionManager.get("iap").getReactivity();
                                        reactivity.onFailure();
                                    }
                                });
                            }
                        });


                        productListLayout.addView(button);
                    } else {
                        // An entry whose productId could not be read closes the screen and reports
                        // failure, and return stops the loop so later entries get no buttons.
                        IAPActivity.this.finish();
                        O2t.showGame2tService();
                        IAPSubscription.IAPReactivity reactivity = O2t.subscriptionManager.get("iap").getReactivity();
                        reactivity.onFailure();
                        return;
                    }



                }
            }

            @Override
            public void onFailure() {
                Log.d("YWDebug","OnQueryResult:onFailure");
                IAPActivity.this.finish();
                O2t.showGame2tService();
                IAPSubscription.IAPReactivity reactivity = O2t.subscriptionManager.get("iap").getReactivity();
                reactivity.onFailure();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing service binding that query opened, if it was established.
        IAPHelper.getSharedInstance().destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees the billing screen's result only through this forward; without it a
        // started purchase would never reach its callback.
        IAPHelper.getSharedInstance().handleIAPResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Leaving with the back button counts as a failed purchase; super.onBackPressed already
        // finishes the activity, so no finish call is made here.
        super.onBackPressed();
        O2t.showGame2tService();
        IAPSubscription.IAPReactivity reactivity = O2t.subscriptionManager.get("iap").getReactivity();
        reactivity.onFailure();
    }

}
