/*
 * Fetches temporary STS credentials over HTTP for a device id held in a static field, so setUuid
 * must run before getStsToken. Otherwise getStsToken returns null without any network call.
 * getStsToken builds a form-encoded body in buildRequestParams, POSTs it, reads the whole reply,
 * and passes it to parseResponse. parseResponse walks Data.StsToken to build a CxxUtils.StsToken.
 * Each failure (bad status, I/O error, malformed or incomplete JSON) is logged and turned into a
 * null return rather than an exception.
 */
package com.aliyun.wuying.tracer;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * STS token 提供者实现，使用本地静态变量存储
 */
public class StsTokenProviderImpl implements CxxUtils.StsTokenProvider {
    private static final String TAG = "StsTokenProviderImpl";
    /**
     * The endpoint can be overridden through the sts.service.url system property, which is read
     * once when the class is initialized.
     */
    private static final String SERVICE_URL = System.getProperty("sts.service.url", "https://wyota.cn-hangzhou.aliyuncs.com");
    /**
     * Both timeouts are in milliseconds, so the connect and read phases may each wait up to 30
     * seconds.
     */
    private static final int CONNECTION_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 30000;
    private static final String NETWORK_TYPE = "Internet";

    /**
     * Static, so every provider instance shares the one id set through setUuid.
     */
    private static String sUuid = null;

    public static void setUuid(String uuid) {
        sUuid = uuid;
        Log.i(TAG, "UUID set: " + uuid);
    }

    @Override
    public CxxUtils.StsToken getStsToken() {
        // The id is checked here, but buildRequestParams reads the field again rather than this
        // local.
        String uuid = sUuid;
        if (uuid == null || uuid.isEmpty()) {
            Log.w(TAG, "UUID not set, cannot get STS token");
            return null;
        }
        HttpURLConnection conn = null;
        try {
            // 1. Build request parameters
            String requestParams = buildRequestParams();
            // 2. Send HTTP request
            Log.i(TAG, "Requesting STS token from: " + SERVICE_URL);
            URL url = new URL(SERVICE_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Needed before getOutputStream so the connection accepts a request body.
            conn.setDoOutput(true);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Write request body
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            // writeBytes keeps only the low byte of each char, which is enough here because
            // URLEncoder output is plain ASCII.
            os.writeBytes(requestParams);
            os.flush();
            os.close();

            // Reading the status completes the exchange; any code other than 200 counts as
            // failure.
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "Request failed with code: " + responseCode);
                // Try to read error response
                BufferedReader errorReader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                StringBuilder errorResponse = new StringBuilder();
                String errorLine;
                // readLine drops line breaks, so a multi-line body is joined without separators,
                // which JSON parsing tolerates.
                while ((errorLine = errorReader.readLine()) != null) {
                    errorResponse.append(errorLine);
                }
                errorReader.close();
                Log.w(TAG, "Error response: " + errorResponse.toString());
                return null;
            }
            // Read response
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            // 3. Parse response
            return parseResponse(response.toString());
        } catch (Exception e) {
            // Covers URL, I/O and encoding failures alike; callers only ever see null.
            Log.e(TAG, "Failed to get STS token", e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on success, error status and exception, so the connection is always
                // released.
                conn.disconnect();
            }
        }
    }

    /**
     * Build HTTP request parameters
     */
    private String buildRequestParams() throws Exception {
        StringBuilder params = new StringBuilder();

        // Get timestamp in ISO 8601 format (UTC)
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // Forcing UTC makes the hour match the literal Z in the pattern instead of the device's
        // local zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timestamp = sdf.format(new Date());

        // Add parameters
        params.append("Format=").append(URLEncoder.encode("json", "UTF-8"));
        params.append("&Version=").append(URLEncoder.encode("2021-04-20", "UTF-8"));
        params.append("&product=").append(URLEncoder.encode("wyota", "UTF-8"));
        params.append("&Timestamp=").append(URLEncoder.encode(timestamp, "UTF-8"));
        params.append("&Action=").append(URLEncoder.encode("GetTerminalReportToken", "UTF-8"));
        params.append("&Uuid=").append(URLEncoder.encode(sUuid, "UTF-8"));
        params.append("&NetworkType=").append(URLEncoder.encode(NETWORK_TYPE, "UTF-8"));

        Log.d(TAG, "Request params: Timestamp=" + timestamp + ", Uuid=" + sUuid);
        return params.toString();
    }

    /**
     * Parse service response
     */
    private CxxUtils.StsToken parseResponse(String response) {
        try {
            // The expected shape is {"RequestId":...,
            // "Data":{"StsToken":{"AccessKeyId","AccessKeySecret","SecurityToken"}}}, where
            // RequestId is optional and only logged.
            JSONObject json = new JSONObject(response);
            if (json.has("RequestId")) {
                Log.d(TAG, "RequestId: " + json.getString("RequestId"));
            }

            if (!json.has("Data")) {
                Log.w(TAG, "Response missing 'Data' field: " + response);
                return null;
            }
            // If Data or StsToken is present but not an object, getJSONObject throws and the catch
            // below returns null.
            JSONObject data = json.getJSONObject("Data");

            if (!data.has("StsToken")) {
                Log.w(TAG, "Response missing 'StsToken' field: " + response);
                return null;
            }
            JSONObject stsTokenJson = data.getJSONObject("StsToken");

            // A null fallback makes an absent key yield null, which the check below rejects; an
            // empty string still passes.
            String accessKeyId = stsTokenJson.optString("AccessKeyId", null);
            String accessKeySecret = stsTokenJson.optString("AccessKeySecret", null);
            String stsToken = stsTokenJson.optString("SecurityToken", null);

            if (accessKeyId == null || accessKeySecret == null || stsToken == null) {
                Log.w(TAG, "StsToken missing required fields");
                return null;
            }

            Log.i(TAG, "Successfully parsed STS token");
            return new CxxUtils.StsToken(accessKeyId, accessKeySecret, stsToken);
        } catch (Exception e) {
            // The body may carry credentials, so it is not logged here
            Log.e(TAG, "Failed to parse response", e);
            return null;
        }
    }
}
