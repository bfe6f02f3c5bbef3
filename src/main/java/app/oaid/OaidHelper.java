/*
 * Caches, once per class load, a reflective handle to a provider class, an instance of it, and its
 * three Context-taking getters. Static readers then forward a Context to Utils.rL. invokeIdMethod
 * accepts a Context and any Method, which can be one of the cached fields.
 */
package app.oaid;

import android.content.Context;

import com.netease.nis.sdkwrapper.Utils;

import java.lang.reflect.Method;

public class OaidHelper {
    public static final String IDENTIFIER_MANAGER_NAME = "IdentifierManager";
    public static Class<?> idProviderClass = null;
    public static Object providerInstance = null;
    public static Method oaidMethod = null;
    /**
     * Like oaidMethod, these stay null unless the lookup below succeeds.
     */
    public static Method vaidMethod;
    public static Method aaidMethod;
    
    // Resolves the system id provider and its id getters by reflection
    static {
        try {
            // If forName succeeds but newInstance fails, idProviderClass is set while
            // providerInstance stays null. If forName fails, both stay null.
            providerInstance = (idProviderClass = Class.forName("com.android.id.impl.IdProviderImpl")).newInstance();
        } catch (Exception e) {
        }

        try {
            // Each lookup is in its own try block, so one missing getter leaves only its own field
            // null. When the class is absent, the lookup is skipped.
            if (idProviderClass != null) {
                // getMethod finds only public methods, including inherited ones, whose sole
                // parameter is Context.
                oaidMethod = idProviderClass.getMethod("getOAID", Context.class);
            }
        } catch (Exception e) {
        }

        try {
            if (idProviderClass != null) {
                vaidMethod = idProviderClass.getMethod("getVAID", Context.class);
            }
        } catch (Exception e) {
        }

        try {
            if (idProviderClass != null) {
                aaidMethod = idProviderClass.getMethod("getAAID", Context.class);
            }
        } catch (Exception e) {
        }

    }
    
    public OaidHelper() {
    }
    
    public static String readOaidOaid(Context context) {
        return (String) Utils.rL(new Object[]{null, context, 98, 1606976968570L});
    }
    
    public static String readVaid(Context context) {
        return (String) Utils.rL(new Object[]{null, context, 99, 1606976968571L});
    }
    
    public static String readAaidOaid(Context context) {
        return (String) Utils.rL(new Object[]{null, context, 100, 1606976968572L});
    }
    
    public static String readSecondaryId(Context context) {
        return (String) Utils.rL(new Object[]{null, context, 101, 1606976968573L});
    }

    /**
     * A null result from Utils.rL throws NullPointerException when unboxed.
     */
    public static boolean isSupported() {
        return (Boolean) Utils.rL(new Object[]{null, 103, 1606976968575L});
    }
    
    /**
     * The method argument may be null when its lookup failed.
     */
    public static String invokeIdMethod(Context context, Method method) {
        return (String) Utils.rL(new Object[]{null, context, method, 102, 1606976968574L});
    }
}
