/*
 * Part of the stand-in for the app's backend (stubs/backend): the fields of one
 * application/x-www-form-urlencoded request body.
 */
package backend;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Form {
    private final Map<String, String> values = new HashMap<>();

    Form(String body) {
        if (body == null || body.isEmpty()) return;
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The value as sent, or null when the field is absent. */
    String str(String key) {
        return values.get(key);
    }

    /** A whole number; "12", "80.0" and "1.2E7" are all read; absent or unreadable gives 0. */
    long num(String key) {
        BigDecimal d = decimal(key);
        return d == null ? 0 : d.longValue();
    }

    double dbl(String key) {
        BigDecimal d = decimal(key);
        return d == null ? 0 : d.doubleValue();
    }

    boolean bool(String key, boolean absent) {
        String v = values.get(key);
        return v == null ? absent : Boolean.parseBoolean(v.trim());
    }

    private BigDecimal decimal(String key) {
        String v = values.get(key);
        if (v == null) return null;
        try {
            return new BigDecimal(Jalali.digits(v).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
