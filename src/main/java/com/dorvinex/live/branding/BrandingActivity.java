package com.dorvinex.live.branding;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvinex.live.R;
import com.dorvinex.live.purchase.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sponsor's page, shown when the boards screen is left: extra "logo" holds the branding JSON
 * ({"title", "link"}) the boards screen fetched for the tournament in extra "id". Tapping the
 * link opens it in the browser; Back closes the page.
 */
public class BrandingActivity extends AppCompatActivity implements View.OnClickListener {

    private String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branding);
        TextView titleView = (TextView) findViewById(R.id.brandingTitle);
        TextView linkView = (TextView) findViewById(R.id.brandingLink);
        String logo = getIntent().getStringExtra("logo");
        try {
            JSONObject branding = new JSONObject(logo != null ? logo : "");
            titleView.setText(branding.optString("title"));
            link = branding.optString("link");
        } catch (JSONException e) {
            finish();
            return;
        }
        if (TextUtils.isEmpty(link)) {
            linkView.setVisibility(View.GONE);
        } else {
            linkView.setText(link);
            linkView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {

        AppUtils.openInBrowser(this, link);
    }
}
