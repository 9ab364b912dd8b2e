package com.dorvatro.bt600.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvatro.bt600.permission.annotation.OnMPermissionDenied;
import com.dorvatro.bt600.permission.annotation.OnMPermissionGranted;
import com.dorvatro.bt600.permission.annotation.OnMPermissionNeverAskAgain;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests runtime permissions and reports the outcome to the activity's public methods tagged
 * with the annotations in permission.annotation for the same request code.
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
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            invoke(activity, OnMPermissionGranted.class, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = true;
        boolean neverAskAgain = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    neverAskAgain = true;
                }
            }
        }
        if (granted) {
            invoke(activity, OnMPermissionGranted.class, requestCode);
        } else if (!neverAskAgain || !invoke(activity, OnMPermissionNeverAskAgain.class, requestCode)) {
            invoke(activity, OnMPermissionDenied.class, requestCode);
        }
    }

    /**
     * Calls every public method of the activity tagged with the annotation for requestCode and
     * returns whether there was one.
     */
    private static boolean invoke(Activity activity, Class<? extends Annotation> type, int requestCode) {
        boolean found = false;
        try {
            for (Method method : activity.getClass().getMethods()) {
                Annotation annotation = method.getAnnotation(type);
                if (annotation != null && (Integer) type.getMethod("value").invoke(annotation) == requestCode) {
                    method.invoke(activity);
                    found = true;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return found;
    }
}
