/*
 * Reads an HTTP response body into a string and reports the outcome to an optional
 * RequestStateListener. A 200 status streams the entity into memory and returns it as text, and
 * success is signalled only after the whole body has been read. Statuses 300–399, 400–499 and
 * 500–600 pass their code to onRequestFailed and return null. Any other status returns null
 * without calling the listener.
 */
package com.valretix.aggregationad.network;

import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.listener.RequestStateListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;

public class ResponseProcessor {
    private static final String TAG = "ValretixAd_ResponseProcessor";

    /**
     * Also returns null when reading a 200 body throws, and in that case neither listener method
     * is called, so the return value alone does not tell a read failure from an error status.
     */
    public String analysisResponse(HttpResponse response, RequestStateListener listener) {
        if (response == null || "".equals(response)) return null;
        String strResult = null;
        int resultCode = response.getStatusLine().getStatusCode();
        if (resultCode == HttpURLConnection.HTTP_OK) {
            // 获得相应实体
            InputStream inputStream = null;
            ByteArrayOutputStream bos = null;
            try {
                inputStream = response.getEntity().getContent();
                bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1 at end of stream; a 2500-byte
                // body takes reads of 1024, 1024 and 452 bytes.
                int length = inputStream.read(buffer);
                while (length != -1) {
                    bos.write(buffer, 0, length);
                    length = inputStream.read(buffer);
                }
                // toString decodes the bytes with the platform default charset.
                strResult = bos.toString();
                if (listener != null)
                    listener.onRequestSuccess();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed here whether reading finished or threw.
                try {
                    if(inputStream!=null)inputStream.close();
                    if(bos!=null)bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else if (resultCode >= 300 && resultCode <= 399) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "GlobalConfigResponse redirection and error by code = " + resultCode);
            }
            if (listener != null)
                listener.onRequestFailed(resultCode);
        }else if (resultCode >= 400 && resultCode <= 499) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "GlobalConfigResponse request_error and error by code = " + resultCode);
            }
            if (listener != null)
                listener.onRequestFailed(resultCode);
        }else if (resultCode >= 500 && resultCode <= 600) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "GlobalConfigResponse server_error and error by code = " + resultCode);
            }
            if (listener != null)
                listener.onRequestFailed(resultCode);
        }
        return strResult;
    }
}
