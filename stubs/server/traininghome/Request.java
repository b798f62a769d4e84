/* Part of the TraingHome server stand-in: a request's form fields and uploaded files. */
package traininghome;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    public final Map<String, String> params = new HashMap<>();
    /** Uploaded files by form field: the file name and its bytes. */
    public final Map<String, Upload> files = new LinkedHashMap<>();

    public static class Upload {
        public final String name;
        public final byte[] data;

        Upload(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }

    public String get(String name) {
        return params.get(name);
    }

    public String get(String name, String defValue) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? defValue : value;
    }

    public int getInt(String name, int defValue) {
        try {
            return Integer.parseInt(get(name, String.valueOf(defValue)).trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            request.parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
        } else {
            request.parseForm(new String(body, StandardCharsets.UTF_8));
        }
        return request;
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        // ISO-8859-1 keeps one char per byte, so file bytes survive the split
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                files.put(name, new Upload(fileName, bytes));
            } else if (name != null) {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        String marker = "; " + key + "=\"";
        int start = headers.indexOf(marker);
        if (start < 0) {
            return null;
        }
        start += marker.length();
        return headers.substring(start, headers.indexOf('"', start));
    }
}
