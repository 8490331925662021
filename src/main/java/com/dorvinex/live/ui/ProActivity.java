package com.dorvinex.live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.purchase.AppUtils;

/**
 * The subscriptions on sale, each with its price. Choosing one returns result code 9 with the
 * chosen SKU under "sku" to the caller (TabActivity, request 1001), which starts the purchase.
 */
public class ProActivity extends AppCompatActivity {

    public static final String TAG = ProActivity.class.getSimpleName();

    /** The screen's name in analytics. */
    public static final char[] proScreenChars = {'P', 'r', 'o', 'S', 'c', 'r', 'e', 'e', 'n'};

    /** Labels of AppUtils.subscriptionProductIds, in the same order. */
    private static final int[] SKU_LABELS = {R.string.pro_1_month, R.string.pro_1_year, R.string.pro_forever};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro);
        LinearLayout choices = (LinearLayout) findViewById(R.id.pro_choices);
        // The prices are the store's, filled in by TabActivity's inventory query.
        String[] prices = ((MyApplication) getApplication()).priceLabels;
        for (int i = 0; i < AppUtils.subscriptionProductIds.length; i++) {
            final String sku = AppUtils.subscriptionProductIds[i];
            Button choice = new Button(this);
            choice.setText(getString(SKU_LABELS[i]) + "  " + prices[i]);
            choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(9, new Intent().putExtra("sku", sku));
                    finish();
                }
            });
            choices.addView(choice);
        }
    }
}
