// Stand-in for the AppsFlyer SDK's obfuscated internal interface p.a_2: receives the outcome of a
// deep-link attribution lookup (ˋ with an error message, ˎ with the attribution data).
package p;

import java.util.Map;

public interface a_2 {
    void ˋ(String error);

    void ˎ(Map<String, String> data);
}
