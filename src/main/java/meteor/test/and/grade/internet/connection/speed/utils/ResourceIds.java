/*
 * Resolves resource names to integer ids through Resources.getIdentifier and keeps the results in
 * a static map. The resource type is the lower-cased simple name of the class passed in, so
 * R.drawable.class looks names up as drawable.
 */
package meteor.test.and.grade.internet.connection.speed.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ResourceIds {
    private static final String TAG = ResourceIds.class.getSimpleName();
    private static Map<String, Integer> cache = new HashMap<String, Integer>();

    public static int getResourceId(String value, Class<?> clazz, Context context) {
        int id = -1;
        String resourceType = clazz.getSimpleName().toLowerCase();
        Integer lookup = getCachedId(value, clazz);
        if(lookup != null) {
            id = lookup;
        } else {
            id = lookupResourceId(value, resourceType, context);
            // Every result is cached, including 0 for a name getIdentifier cannot find and -1 when
            // the lookup threw, so failed names are not looked up again.
            cacheId(value, clazz, id);
        }
        return id;
    }

    private static Integer getCachedId(String value, Class<?> clazz) {
        // The key is the name followed by the class's simple name: icon with R.drawable gives
        // icondrawable.
        String key = value + clazz.getSimpleName();
        if(cache.containsKey(key)) {
            return cache.get(key);
        } else {
            return null;
        }
    }

    private static void cacheId(String value, Class<?> clazz, int id) {
        String key = value + clazz.getSimpleName();
        cache.put(key, id);
    }

    private static int lookupResourceId(String value, String resourceType, Context context) {
        int id = -1;
        try {
            id = context.getResources().getIdentifier(value, resourceType, context.getPackageName());
        }
        catch (Exception ex) {
            Logger.logExceptionWithMessage(TAG, "getResourceId", ex);
        }
        return id;
    }
}
