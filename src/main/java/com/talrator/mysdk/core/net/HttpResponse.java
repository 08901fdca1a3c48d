package com.talrator.mysdk.core.net;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What an HTTP call gave: the status (below 100 when no connection was made), the body, the
 * status or error message and the headers.
 */
public class HttpResponse {
    private final int statusCode;
    private final String responseBody;
    private final String message;
    private final Map<String, List<String>> headerFields;

    public HttpResponse(int statusCode, String responseBody, String message, Map<String, List<String>> headerFields) {
        this.statusCode = statusCode;
        this.responseBody = responseBody;
        this.message = message;
        this.headerFields = headerFields != null ? headerFields : Collections.<String, List<String>>emptyMap();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The headers by name, in any case.
     */
    public Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }
}
