/*
 * Verifies an in-app purchase with a remote server on a worker thread while a progress dialog
 * covers the screen. onPreExecute shows the dialog, and doInBackground passes the execute
 * arguments to verify as SKUs. verify sends one GET request and turns the JSON reply into a
 * VerifyResult. onPostExecute hands that result to deliverResult, which dismisses the dialog and
 * calls the listener on the UI thread.
 */
package com.dorvinex.common.billing.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dorvinex.common.AppConstants;
import com.dorvinex.common.AppResources;
import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.HttpHelper;
import com.dorvinex.common.controller.PurchaseListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for verifying the purchase and blocking the ui
 * while verification is going on.
 */
public class VerifyPurchaseTask extends AsyncTask<String, Void, VerifyPurchaseTask.VerifyResult> {

    private final Context context;
    private PurchaseListener listener;
    private String publicKey;
    private String url;
    private String productId;
    private String purchaseData;
    /**
     * Set in onPreExecute and dismissed in deliverResult; it stays null if deliverResult runs
     * without onPreExecute.
     */
    private ProgressDialog progressDialog;
    private String developerPayload;

    public VerifyPurchaseTask(PurchaseListener listener, String publicKey,
            String url, String productId, String purchaseData,
            Context context, String developerPayload) {
        this.listener = listener;
        this.context = context;
        this.publicKey = publicKey;
        this.url = url;
        this.productId = productId;
        this.purchaseData = purchaseData;
        this.developerPayload = developerPayload;
    }

    /**
     * Asks the verification server about the purchase. Returns the server's code,
     * -1 on a connection error and 1 when no usable answer was received.
     */
    protected VerifyResult verify(String... skus) {
        try {
            VerifyResult result = null;
            // Encoded because it goes into the query string, where an unencoded & or = would split
            // it into extra parameters.
            String purchaseData_ = URLEncoder.encode(this.purchaseData, "UTF-8");
            String token = CommonUtils.decodeWithSignature(context, this.publicKey);
            // The url is followed by four name=value pairs joined by &, in this order: package
            // name, productId, encoded purchase data and token.
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(url);
            urlBuilder.append("?");
            urlBuilder.append(new String(AppConstants.PARAM_PACKAGE_NAME));
            urlBuilder.append("=");
            urlBuilder.append(context.getPackageName());
            urlBuilder.append("&");
            urlBuilder.append(new String(AppConstants.PARAM_PRODUCT_ID));
            urlBuilder.append("=");
            urlBuilder.append(productId);
            urlBuilder.append("&");
            urlBuilder.append(new String(AppConstants.PARAM_PURCHASE_DATA));
            urlBuilder.append("=");
            urlBuilder.append(purchaseData_);
            urlBuilder.append("&");
            urlBuilder.append(new String(AppConstants.PARAM_TOKEN));
            urlBuilder.append("=");
            urlBuilder.append(token);

            // TextUtils.isEmpty is also true for null, so a null or empty payload leaves the
            // parameter out instead of sending an empty value.
            if (!TextUtils.isEmpty(developerPayload)) {
                urlBuilder.append("&");
                urlBuilder.append(new String(AppConstants.PARAM_DEVELOPER_PAYLOAD));
                urlBuilder.append("=");
                urlBuilder.append(URLEncoder.encode(this.developerPayload, "UTF-8"));
            }

            // Only the first argument given to execute is sent; further ones are ignored, and no
            // arguments leave the parameter out.
            if (skus != null && skus.length > 0) {
                urlBuilder.append("&");
                urlBuilder.append(new String(AppConstants.PARAM_SKU));
                urlBuilder.append("=");
                urlBuilder.append(URLEncoder.encode(skus[0], "UTF-8"));
            }

            URL url = new URL(urlBuilder.toString());
            // An https URL gives an HttpsURLConnection; the server setting may give an http one.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // getInputStream sends the request and throws IOException for an HTTP error status, so
            // a server error ends in the -1 branch rather than the fallback 1.
            InputStream inputStream = connection.getInputStream();
            if (inputStream != null) {
                String response = HttpHelper.readStream(inputStream);
                // An empty body or the literal text null counts as no answer, which leaves result
                // null for the fallback below.
                if (!TextUtils.isEmpty(response) && !"null".equals(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // A reply such as {"code":0} yields VerifyResult(0, productId); a missing
                        // or non-numeric code throws JSONException and ends in the fallback.
                        int code = object.getInt("code");
                        result = new VerifyResult(code, productId);
                    } catch (JSONException e) {
                        Log.w("VerifyPurchaseTask", "Json exception for response "
                                + response);
                    }
                }
            }
            if (result == null) {
                result = new VerifyResult(1, this.productId);
            }
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.w("VerifyPurchaseTask", "IOException for product " + this.productId);
            return new VerifyResult(-1, this.productId);
        }
        return new VerifyResult(1, this.productId);
    }

    /**
     * Dismisses the dialog only while it is still showing, then passes the result to the listener;
     * every return of verify gives a non-null result.
     */
    protected void deliverResult(VerifyResult data) {
        super.onPostExecute(data);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        listener.onPurchaseResult(data);
    }

    @Override
    protected VerifyResult doInBackground(String... strings) {
        return this.verify(strings);
    }

    @Override
    protected void onPostExecute(VerifyResult result) {
        this.deliverResult(result);
    }

    /**
     * Runs on the UI thread before doInBackground, so the dialog covers the whole request; its
     * title is empty.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(context, "", context.getString(
                AppResources.StringRes.connecting_please_wait));
    }

    /**
     * Pairs the server's code with its product, so the listener can tell which purchase a code
     * refers to.
     */
    public static class VerifyResult {

        public int code;
        public String productId;

        public VerifyResult(int code, String productId) {
            this.code = code;
            this.productId = productId;
        }
    }
}
