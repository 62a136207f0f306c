// Stand-in for SafeDK's DexBridge (SafeDK monitoring SDK, not served): every SDK is enabled, and
// generateEmptyObject gives an empty value of the type a descriptor names.
package com.safedk.android.internal;

import android.app.Application;
import android.content.ContentProvider;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;

import java.lang.reflect.Constructor;

public class DexBridge {
    public static boolean isSDKEnabled(String sdkPackage) {
        return true;
    }

    public static void appClassOnCreateBefore(Application application) {
        SafeDK.getInstance().setApplicationContext(application);
    }

    public static void providerOnCreateBefore(ContentProvider provider) {
        if (provider.getContext() != null) {
            SafeDK.getInstance().setApplicationContext(provider.getContext());
        }
    }

    /**
     * Takes "sdkPackage|signature", starts measuring that signature if the SDK is enabled, and
     * says whether it is.
     */
    public static boolean startMeasureIfSDKEnabled(String sdkAndSignature) {
        int bar = sdkAndSignature.indexOf('|');
        String sdk = bar < 0 ? sdkAndSignature : sdkAndSignature.substring(0, bar);
        if (isSDKEnabled(sdk)) {
            StartTimeStats.getInstance().startMeasure(sdk, sdkAndSignature.substring(bar + 1));
            return true;
        }
        return false;
    }

    /**
     * Returns an empty value of the class a type descriptor ("Landroid/os/Bundle;") names: ""
     * for a String, the first constant of an enum, an empty Cursor, a no-argument instance, or
     * the type's EMPTY constant (Uri); null when the type has none of these.
     */
    public static Object generateEmptyObject(String descriptor) {
        try {
            Class<?> type = Class.forName(descriptor.substring(1, descriptor.length() - 1).replace('/', '.'));
            if (type == String.class) {
                return "";
            }
            if (type.isEnum()) {
                return type.getEnumConstants()[0];
            }
            if (type == Cursor.class) {
                return new MatrixCursor(new String[0]);
            }
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                // An abstract type such as Uri offers its own empty constant.
                return type.getField("EMPTY").get(null);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
