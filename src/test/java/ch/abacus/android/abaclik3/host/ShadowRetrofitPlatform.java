package ch.abacus.android.abaclik3.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Host side (Robolectric): Retrofit picks its platform by the VM's name, so on the JVM it would hand the app's
 * callbacks to OkHttp's threads. Here it initialises as on Android, where callbacks run on the main thread.
 * Registered in robolectric.properties (with retrofit2 among the instrumented packages).
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected static void __staticInitializer__() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Shadow.directInitialize(Class.forName("retrofit2.Platform", false, ShadowRetrofitPlatform.class.getClassLoader()));
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
