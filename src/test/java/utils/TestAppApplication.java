package utils;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric takes this in place of AppApplication: SoLoader has no native library folder on
 * the host, so it is put in test mode before Fresco starts.
 */
public class TestAppApplication extends AppApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
