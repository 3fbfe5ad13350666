/*
 * Replacement for NotchTools' DeviceBrandTools (not served by any registry): tells OPPO and vivo
 * devices by their manufacturer or brand.
 */
package notchtools.geek.com.notchtools.helper;

import android.os.Build;

public class DeviceBrandTools {
    private static final DeviceBrandTools instance = new DeviceBrandTools();

    public static DeviceBrandTools getInstance() {
        return instance;
    }

    public boolean isOppo() {
        return is("oppo");
    }

    public boolean isVivo() {
        return is("vivo");
    }

    private boolean is(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
