package nbi.util;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates instances of classes named in the configuration.
 */
public class ReflectionUtil {

    /**
     * Calls the public constructor of className that takes exactly paramType.
     */
    public static Object getInstance(String className, Class paramType, Object arg) throws ClassNotFoundException,
            NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        return Class.forName(className).getConstructor(new Class[] { paramType }).newInstance(new Object[] { arg });
    }

    /**
     * Calls the public no-argument constructor of className.
     */
    public static Object getInstance(String className) throws ClassNotFoundException, NoSuchMethodException,
            InstantiationException, IllegalAccessException, InvocationTargetException {
        return Class.forName(className).getConstructor(new Class[0]).newInstance(new Object[0]);
    }
}
