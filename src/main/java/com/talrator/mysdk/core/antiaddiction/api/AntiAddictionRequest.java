/*
 * Describes one call to the anti-addiction service and sends it. create fixes the endpoint, type
 * and listener; the setters add a JSON body, a session id, a retry count and a callback; execute
 * builds and starts the HTTP call. The HTTP method is picked from the endpoint, and
 * AntiAddictionService.handleResponse parses the reply and fills a map, which goes to the listener
 * with the returned HTTP status. The retry count, callback and nested request list are only stored
 * here for callers to read back; execute does not use them.
 */
package com.talrator.mysdk.core.antiaddiction.api;

import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.net.HttpCaller;
import com.talrator.mysdk.core.net.HttpResponse;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.ErrorResponse;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AntiAddictionRequest {
    private static final String TAG = "MySDK_AntiAddiction";
    private static final Logger logger = Logger.getLogger(AntiAddictionRequest.class);

    /**
     * error is the HTTP status code that handleResponse returns, 200 on success. data holds
     * whatever fields it parsed, which may be none.
     */
    public interface Listener {
        void onRequestCompleted(AntiAddictionRequest request, int error, Map<String, Object> data);
    }

    /**
     * Type codes are only stored and returned by getRequestType. Nothing here ties them to an
     * endpoint, so the type and the endpoint are set independently.
     */
    public static final int REQUEST_TYPE_UNKNOWN = 0;
    public static final int REQUEST_TYPE_AUTH = 1;
    public static final int REQUEST_TYPE_IDENTIFY = 2;
    public static final int REQUEST_TYPE_REFRESH = 3;
    public static final int REQUEST_TYPE_GO_OFFLINE = 4;
    public static final int REQUEST_TYPE_EVENT = 5;
    public static final int REQUEST_TYPE_SYNC = 6;
    public static final int REQUEST_TYPE_INIT = 7;
    public static final int REQUEST_TYPE_SETTINGS = 8;
    public static final int REQUEST_TYPE_REAUTH = 9;
    public static final int REQUEST_TYPE_REINIT = 10;

    private int mRetryCount = 0;
    private int mRequestType = REQUEST_TYPE_UNKNOWN;
    private String mEndPoint = "";
    private String mSessionId = "";
    private String mParameters = "";
    private Listener mListener = null;
    private Callback<Boolean, ErrorResponse> mCallback = null;
    /**
     * getRequestArray returns this live list rather than a copy, so changes made through it show
     * up here.
     */
    final private List<AntiAddictionRequest> mRequestArray = new ArrayList<>();

    /**
     * endPoint is appended directly to AntiAddictionService.BASE_URL, so it must begin with "/", as
     * the service constants do.
     */
    public static AntiAddictionRequest create(String endPoint, int requestType, Listener listener) {
        AntiAddictionRequest request = new AntiAddictionRequest();
        request.mEndPoint = endPoint;
        request.mRequestType = requestType;
        request.mListener = listener;
        return request;
    }

    public void execute() {
        try {
            // Any failure from here on lands in the catch below and is only logged, so the
            // listener is never called for that request. Examples are a malformed URL, or a null
            // endpoint reaching getHttpMethodByEndpoint.
            URL url = new URL(AntiAddictionService.BASE_URL + mEndPoint);
            HttpCaller.RequestMethod method = getHttpMethodByEndpoint(mEndPoint);
            Map<String, String> headers = new HashMap<>();
            // The header is sent only when a non-empty id was set; a null or empty session id
            // omits it.
            if (mSessionId != null && !mSessionId.isEmpty()) {
                headers.put("x-session-id", mSessionId);
            }
            HttpCaller caller = new HttpCaller.Builder(url).withJSON(mParameters).withRequestMethod(method).withRequestProperties(headers).withHttpResponseListener(new HttpCaller.HttpResponseListener() {
                @Override
                public void onHttpResponse(HttpResponse response) {
                    // The listener holds this request until the reply arrives.
                    int error;
                    Map<String, Object> data = new HashMap<>();
                    // data starts empty. Non-200 replies still reach the listener, with any error
                    // fields that handleResponse managed to extract.
                    error = AntiAddictionService.handleResponse(mEndPoint, response, data);
                    if (mListener != null) {
                        mListener.onRequestCompleted(AntiAddictionRequest.this, error, data);
                    }
                }
            }).build();
            caller.makeRequest();
        } catch (Exception e) {
            logger.e(TAG, "execute() exception :" + e.getMessage());
        }
    }

    public void setRetryCount(int rc) {
        mRetryCount = rc;
    }

    public void setParameters(String parameters) {
        mParameters = parameters;
    }

    public void setSessionId(String session) {
        mSessionId = session;
    }

    public void setCallback(Callback<Boolean, ErrorResponse> callback) { mCallback = callback; }

    public List<AntiAddictionRequest> getRequestArray() {
        return mRequestArray;
    }

    public void addRequest(AntiAddictionRequest request) {
        mRequestArray.add(request);
    }

    public void emptyRequestArray() { mRequestArray.clear(); }

    public Callback<Boolean, ErrorResponse> getCallback() {
        return mCallback;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public String getEndPoint() {
        return mEndPoint;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getParameters() {
        return mParameters;
    }

    /**
     * This is an exact string match. AUTH, IDENTIFY, EVENT, SYNC and INIT use POST; REFRESH,
     * GO_OFFLINE, SETTINGS and any other string use GET, so an endpoint with a trailing slash
     * would be sent as GET.
     */
    private static HttpCaller.RequestMethod getHttpMethodByEndpoint(String endpoint){
        if(endpoint.compareTo(AntiAddictionService.AUTH) == 0
                || endpoint.compareTo(AntiAddictionService.IDENTIFY) == 0
                || endpoint.compareTo(AntiAddictionService.EVENT) == 0
                || endpoint.compareTo(AntiAddictionService.SYNC) == 0
                || endpoint.compareTo(AntiAddictionService.INIT) == 0){
            return HttpCaller.RequestMethod.POST;
        }
        return HttpCaller.RequestMethod.GET;
    }
}
