// Stand-in for the VISX ad SDK's HTTP client (not served): makes the request with HttpURLConnection.
package com.zendelia.visx.sdk.connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpClient {

    /** Connect and read timeout in milliseconds. */
    public int timeout;

    private final Map<String, String> requestProperties = new LinkedHashMap<>();

    public void setRequestProperty(String key, String value) {
        requestProperties.put(key, value);
    }

    public Response execute(HttpConnection.HttpMethod method, String url, String data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            if (method == HttpConnection.HttpMethod.POST && data != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                }
            }
            int statusCode = connection.getResponseCode();
            InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new Response(method.name(), statusCode, connection.getContentType(), body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    public static class Response {
        public final String method;
        public final int statusCode;
        public final String contentType;
        public final String body;

        public Response(String method, int statusCode, String contentType, String body) {
            this.method = method;
            this.statusCode = statusCode;
            this.contentType = contentType;
            this.body = body;
        }
    }
}
