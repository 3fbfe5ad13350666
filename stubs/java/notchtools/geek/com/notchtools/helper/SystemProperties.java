/*
 * Replacement for NotchTools' SystemProperties (not served by any registry): reads the hidden
 * android.os.SystemProperties.
 */
package notchtools.geek.com.notchtools.helper;

public class SystemProperties {
    private static final SystemProperties instance = new SystemProperties();

    public static SystemProperties getInstance() {
        return instance;
    }

    public String get(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
