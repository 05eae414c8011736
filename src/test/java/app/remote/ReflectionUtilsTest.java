/*
 * Calls Integer.valueOf(String) by name, giving the parameter type through ReflectionArg, and
 * expects the boxed 42.
 */
package app.remote;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReflectionUtilsTest {
    @Test
    public void callsTheNamedStaticMethodWithItsArguments() {
        assertEquals(42, ReflectionUtils.callStaticMethod(Integer.class, "valueOf", new ReflectionArg(String.class, "42")));
    }
}
