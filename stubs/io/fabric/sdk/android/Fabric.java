// Stand-in for the Fabric SDK entry point that starts the Crashlytics kit: with(context, kits...)
// keeps the application context and the started kits and logs each start to the Android log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

    private static Fabric instance;

    private final Context context;
    private final List<Object> kits = new ArrayList<Object>();

    private Fabric(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        if (instance == null) {
            instance = new Fabric(context);
        }
        // Later calls still add kits, unlike Fabric, which keeps only first-call kits.
        for (Object kit : kits) {
            if (!instance.kits.contains(kit)) {
                instance.kits.add(kit);
                Log.i("Fabric", "Initializing " + kit.getClass().getSimpleName() + " for "
                        + instance.context.getPackageName());
            }
        }
        return instance;
    }
}
