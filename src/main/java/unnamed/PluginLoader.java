/*
 * Runs plugins by class name through reflection: the class is instantiated with its public
 * no-argument constructor, and its execute(String, Hashtable) method is invoked with the command
 * and parameters. Any failure makes invokePlugin return null and is logged, except for one plugin
 * name.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class PluginLoader {
    /**
     * Class objects for the execute signature, looked up on first use and kept afterwards.
     */
    public static Class stringClass = null;
    public static Class hashtableClass = null;

    /**
     * Passes a null command and discards the result.
     */
    public static final void runPlugin(String name, Hashtable parameters) {
        invokePlugin(name, null, parameters);
    }

    public static final Object invokePlugin(String name, String command, Hashtable parameters) {
        try {
            Class clazz = Class.forName(name);

            Constructor constructor = clazz.getConstructor();
            Object plugin = constructor.newInstance();

            Method method = clazz.getMethod("execute",
                    new Class[]{
                            stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                            hashtableClass == null ? (hashtableClass = loadClass("java.util.Hashtable")) : hashtableClass});

            return method.invoke(plugin, new Object[]{command, parameters});
        } catch (Exception e) {
            boolean skipLog = name.equals("prophet.plugin.Mailer");
            if (!skipLog) Log.writeError("PLG.01: " + name, e);
        }

        return null;
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError with the same message.
     */
    public static final Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
