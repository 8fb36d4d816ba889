/*
 * Holds one HTTP status code and the response text that HttpConnection.execute returns.
 */
package com.igaworks.v2.core.api;

public class HttpResponses {
    public static class Response {
        public int httpCode;
        public String responseBody;

        public Response(int code, String response) {
            httpCode = code;
            responseBody = response;
        }
    }
}
