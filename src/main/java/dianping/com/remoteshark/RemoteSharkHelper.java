/*
 * Looks up a static instance(Context) method on a class loaded by name, calls it, and caches the
 * result cast to RemoteNetworkService in a static field. If lookup or invocation fails, it returns
 * the instance cached by an earlier call, or null.
 */
package dianping.com.remoteshark;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RemoteSharkHelper {
    private static RemoteNetworkService idleShark = null;

    public static RemoteNetworkService invokeIdleShark(Context context){
        try {
            Class<?> sharkClass = Class.forName("dianping.com.idleshark.IdleShark");
            Method instanceMethod = sharkClass.getMethod("instance", Context.class);
            idleShark = (RemoteNetworkService) instanceMethod.invoke(null, context);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException e) {
            // IdleShark is optional; fall back to the previously cached instance
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return idleShark;
    }
}
