/*
 * Builds a runtime-permission request step by step: with(activity), then a request code and the
 * permissions, then request(). request() checks each permission and asks the system only for those
 * not yet granted. When every one is already granted, it skips the system and calls the activity's
 * @OnMPermissionGranted methods whose value equals the request code, at once and in the calling
 * thread.
 */
package com.dorvatro.bt600.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvatro.bt600.permission.annotation.OnMPermissionGranted;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests the runtime permissions that are not granted yet; when none is missing, calls the
 * activity's public methods tagged @OnMPermissionGranted with the same request code at once.
 */
public class MPermission {
    private final Activity activity;
    private int requestCode;
    private String[] permissions;

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public MPermission addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        List<String> missing = new ArrayList<String>();
        // permissions() has to be called before request(), since the array is walked here as
        // given.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing missing, the granted methods run synchronously inside request().
        if (missing.isEmpty()) {
            invoke(activity, OnMPermissionGranted.class, requestCode);
        } else {
            // Only the missing permissions are requested, under the same request code.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Calls every public method of the activity tagged with the annotation for requestCode.
     */
    private static void invoke(Activity activity, Class<? extends Annotation> type, int requestCode) {
        try {
            // getMethods lists only public methods, inherited ones included, so a tagged method
            // that isn't public is never called.
            for (Method method : activity.getClass().getMethods()) {
                Annotation annotation = method.getAnnotation(type);
                // The annotation's value() is read by reflection and unboxed to compare with
                // requestCode; matching methods are invoked with no arguments.
                if (annotation != null && (Integer) type.getMethod("value").invoke(annotation) == requestCode) {
                    method.invoke(activity);
                }
            }
        } catch (Exception e) {
            // Any reflective failure, including an exception thrown inside a called method, comes
            // back wrapped in an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
