// Stand-in for Google Analytics' HitBuilders, known to the code as com.google.android.gms.a.d_2:
// a_2 builds a screen-view hit, b_2 an event hit from category a(..), action b(..), label c(..)
// and value a(long); a() gives the hit's parameter map.
package com.google.android.gms.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class d_2 {

    public static class a_2 {
        public Map<String, String> a() {
            Map<String, String> hit = new LinkedHashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    public static class b_2 {
        private final Map<String, String> hit = new LinkedHashMap<String, String>();

        public b_2() {
            hit.put("&t", "event");
        }

        public b_2 a(String category) {
            hit.put("&ec", category);
            return this;
        }

        public b_2 b(String action) {
            hit.put("&ea", action);
            return this;
        }

        public b_2 c(String label) {
            hit.put("&el", label);
            return this;
        }

        public b_2 a(long value) {
            hit.put("&ev", Long.toString(value));
            return this;
        }

        public Map<String, String> a() {
            return new LinkedHashMap<String, String>(hit);
        }
    }
}
