/* Replacement for PermissionGen's PermissionGen (kr.co.namee.permissiongen; not served). */
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: asks the Activity for the permissions not yet granted (API 23+), and hands
 * the answer to the methods of an object annotated with @PermissionSuccess or @PermissionFail for
 * the request code. Where nothing needs asking, the success methods are called at once.
 */
public class PermissionGen {
    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        List<String> denied = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            callAnnotated(activity, PermissionSuccess.class, requestCode);
        } else {
            activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        boolean granted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        callAnnotated(target, granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    /** Calls target's methods that carry the annotation with this request code. */
    private static void callAnnotated(Object target, Class<? extends Annotation> type, int requestCode) {
        for (Method method : target.getClass().getDeclaredMethods()) {
            Annotation annotation = method.getAnnotation(type);
            int code = -1;
            if (annotation instanceof PermissionSuccess) {
                code = ((PermissionSuccess) annotation).requestCode();
            } else if (annotation instanceof PermissionFail) {
                code = ((PermissionFail) annotation).requestCode();
            }
            if (annotation != null && code == requestCode) {
                // This stub calls every method with this annotation and code, and rethrows their
                // exceptions wrapped; the library calls only the first match and just prints the
                // exception.
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
