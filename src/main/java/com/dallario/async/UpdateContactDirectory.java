/*
 * Uploads the user's contact list to a server endpoint on a background thread, tagged with the
 * user's server id. doInBackground takes the list from the first JSONArray passed to execute and
 * reads the id from BidoSettings. If no id is stored yet, it asks MainHelper to load the
 * credential preferences through the held Context, then reads the id again. The request goes
 * through the shared JSONParser instance. The task returns "SUCCESS" only when that call yields a
 * non-empty JSON object, and null in every other case.
 */
package com.dallario.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dallario.main.MainHelper;
import com.dallario.parser.JSONParser;
import com.dallario.settings.BidoSettings;
import com.dallario.util.ConstantsBido;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateContactDirectory extends AsyncTask<JSONArray, String,String> {
    private static final String TAG = "UpdateContactDirectory";
    /**
     * Used only to reload stored credentials when the server id is missing.
     */
    private Context context;

    public UpdateContactDirectory(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(JSONArray... params) {
        String resultString = null;
        // Only the first array is read, so execute must be called with at least one argument or
        // this index throws.
        JSONArray jsonArrayContactList = params[0];
        JSONParser parserObj;
        JSONObject jsonOBJ;

        String contactLoad_URL = "https://messaging-service.example/webservices2/storecontacts.php";
        String userUniqueID = BidoSettings.getUserUniqueServerId();
        // A missing id triggers exactly one reload of the credential preferences before the id is
        // read again.
        if (userUniqueID == null) {
            MainHelper.initUserCredentialPrefValue(context);
            userUniqueID = BidoSettings.getUserUniqueServerId();
        }
        // A null or empty list skips the upload entirely and returns null, the same result as a
        // failed upload.
        if (jsonArrayContactList != null && jsonArrayContactList.length() > 0) {
            List<NameValuePair> namePairValue = new ArrayList<>(2);
            namePairValue.add(new BasicNameValuePair("userid", userUniqueID));
            // The whole array travels as one form field holding its JSON text.
            namePairValue.add(new BasicNameValuePair("contacts", jsonArrayContactList.toString()));
            parserObj = JSONParser.getInstanceJSONParser();

            if (parserObj != null) {
                jsonOBJ = parserObj.uploadUserContactList(contactLoad_URL, namePairValue);
                // Any non-empty reply counts as success; its fields are only logged, not checked.
                if (jsonOBJ != null && jsonOBJ.length() > 0) {
                    Log.v(TAG, "JSON: " + jsonOBJ);
                    resultString = "SUCCESS";
                }
            }
        }
        return resultString;
    }

    /*
     * this method is used to upload the list of contacts to the server
     */
    private String uploadUserContactList(String contactLoad_URL, JSONArray jsonArrayContactList) {

        HttpClient httpclient;
        HttpParams myParams;
        HttpPost httppost;
        String reposnseString = null;
        String response = null;
        StringEntity se;
        HttpResponse httpreponse;

        // Sends the array as the raw JSON request body.
        try {
            httpclient = new DefaultHttpClient();
            myParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(myParams, 10000);
            HttpConnectionParams.setSoTimeout(myParams, 10000);
            httppost = new HttpPost(JSONParser.serverUrl(contactLoad_URL));
            httppost.setHeader("Content-type", "application/json");
            se = new StringEntity(jsonArrayContactList.toString());
            se.setContentType("application/json");
            httppost.addHeader("Content-Type", "application/json");
            httppost.setEntity(se);
            // execute blocks until the server answers, and the body is then read fully into a
            // string.
            httpreponse = httpclient.execute(httppost);
            response = EntityUtils.toString(httpreponse.getEntity());
            if (ConstantsBido.APPLICATION_DEBUG) {
                Log.i("tag", response);
            }
            // The raw body is returned as is; any exception in the steps above yields null
            // instead.
            reposnseString = response;
        } catch (ClientProtocolException e) {
            Log.e("upload Contact CPE: ", e.toString());
            e.printStackTrace();
            reposnseString = null;
        } catch (IOException e) {
            Log.e("upload Contact IOE: ", e.toString());
            e.printStackTrace();
            reposnseString = null;
        } catch (Exception e) {
            Log.e("upload Contact: ", e.toString());
            reposnseString = null;
        }
        return reposnseString;
    }
}
