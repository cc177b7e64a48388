/*
 * Downloads exchange rates as JSON and writes each rate into a HandtripRepository created for the
 * source currency code. fetchRates stores the success and fail callbacks, builds the request
 * address and calls requestJson, which runs an asynchronous GET. A successful answer goes through
 * parseRates, which calls updateCountryRate for each code under "rates", and then the success
 * callback runs. parseTimestamp takes a JSON string directly, returns its timestamp and stores its
 * rates the same way.
 */
package com.zalvinor.util.handtrip;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Calendar;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRateLoader {
    Context context;

    private Runnable callback;
    private Runnable failCallback;
    private HandtripRepository repository;

    private AsyncHttpClient client;
    private String apiKey;

    public ExchangeRateLoader(Context context, String fromCurrencyCode) {
        this.context = context;
        client = new AsyncHttpClient();
        repository = new HandtripRepository(context, fromCurrencyCode);

        setApiKey(fromCurrencyCode);
	}

    /**
     * Any exception, such as a missing "rates" object or a value that is not a number, ends the
     * loop and is only printed; rates written before it stay stored. {"rates":{"JPY":9.1}} stores
     * 9.1 for "JPY".
     */
    private void parseRates(JSONObject json) {
        try {
            JSONObject rates = json.getJSONObject("rates");

            Iterator<String> itr = rates.keys();
            while(itr.hasNext()) {
                String code = itr.next();
                double rate = rates.getDouble(code);
                Log.d("info", String.format("%s : %f", code, rate));

                repository.updateCountryRate(code, rate);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchRates(Runnable finishCallback, Runnable failCallback) {
        callback = finishCallback;
        this.failCallback = failCallback;
        // The server address comes from "rates_url" in the "pref" settings when one is set.
        String url = String.format("%s?key=%s", context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("rates_url", "http://rates.example/currency/latest.json"), apiKey);
        requestJson(url);
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public Calendar parseTimestamp(String json) {
        Calendar calendar = Calendar.getInstance();
        JSONObject jsonObj = null;

        try {
            jsonObj = new JSONObject(json);

            // The timestamp is in seconds and Calendar takes milliseconds, so 1500000000 becomes
            // 1500000000000.
            calendar.setTimeInMillis(jsonObj.getLong("timestamp") * 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the text is not valid JSON the result is null and nothing is stored. If only
        // "timestamp" is missing, the rates are still stored and the calendar keeps the current
        // time.
        if(jsonObj != null)
            parseRates(jsonObj);
        else
            calendar = null;

        return calendar;
    }

    /**
     * The callback runs only on success and must already be set by fetchRates. A network error or
     * an error answer from the server shows a notice and runs the fail callback instead.
     */
    public void requestJson(final String url) {
        client.get(url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                parseRates(response);
                callback.run();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                notifyFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                notifyFailure();
            }
        });
    }

    /**
     * Shows the error_rates text as a short toast, then runs the fail callback stored by
     * fetchRates.
     */
    private void notifyFailure() {
        Toast.makeText(context, context.getString(R.string.error_rates), Toast.LENGTH_SHORT).show();
        failCallback.run();
    }
}
