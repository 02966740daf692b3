/*
 * Looks up a hardware service object and its flashlight setter once, at class load, through
 * reflection on hidden platform classes, and offers a helper that calls a reflected method and
 * turns any exception into a null result.
 */
package app.camera;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * The hardware service's flashlight switch, where the system has one; the camera's flash mode is
 * what ScanActivity turns.
 */
public final class FlashlightManager {
    public static Object flashService;
    public static Method setFlashMethod;

    static {
        try {
            IBinder binder = (IBinder) Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, "hardware");
            Class<?> stub = Class.forName("android.os.IHardwareService$Stub");
            flashService = stub.getMethod("asInterface", IBinder.class).invoke(null, binder);
            setFlashMethod = flashService.getClass().getMethod("setFlashlightEnabled", boolean.class);
        } catch (Exception | LinkageError e) {
            // On any failure both fields end up null, so a null flashService also means
            // setFlashMethod is null.
            flashService = null;
        }
    }

    public static Object invoke(Method method, Object target, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            // A null return cannot tell a failed call from a method that returned null or void.
            return null;
        }
    }
}
