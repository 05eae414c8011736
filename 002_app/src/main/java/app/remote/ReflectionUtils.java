/*
 * Calls a static method declared on a class by reflection, building the parameter type and value
 * arrays from ReflectionArg pairs.
 */
package app.remote;

public abstract class ReflectionUtils {
    
    public static Object callStaticMethod(final Class type, final String methodName, final ReflectionArg... args) {
        return invokeDeclaredMethod(type, methodName, null, false, args);
    }
    
    private static Object invokeDeclaredMethod(Class type, String methodName, final Object target, final boolean accessible, final ReflectionArg... args) {
        try {
            Class[] parameters = new Class[args.length];
            Object[] argValues = new Object[args.length];
            for(int i = 0; i < args.length; i++) {
                parameters[i] = args[i].type;
                argValues[i] = args[i].value;
            }
            // A null receiver works only for static methods, and getDeclaredMethod finds only
            // methods declared on type itself, not inherited ones.
            return type.getDeclaredMethod(methodName, parameters).invoke(null, argValues);
        } catch(Throwable throwable) {
            throw rethrow(throwable);
        }
    }
    
    /**
     * The unchecked cast lets any Throwable, checked ones included, escape unwrapped; the method
     * never actually returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
        throw (T) throwable;
    }
    
}
