// Stand-in for the Fabric SDK entry point that starts the Crashlytics kit, known to the code as
// a.a.a.a.c_2: a(context, kits...) keeps the application context and the started kits and logs
// each start to the Android log.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

    private static c_2 instance;

    private final Context context;
    private final List<Object> kits = new ArrayList<Object>();

    private c_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized c_2 a(Context context, Object... kits) {
        if (instance == null) {
            instance = new c_2(context);
        }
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
