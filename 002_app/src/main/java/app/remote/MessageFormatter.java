/*
 * Builds a message by replacing each %s in the template, from left to right, with the next
 * argument's string form. Arguments are first converted by a toString wrapper that does not let
 * exceptions escape. Placeholders beyond the argument count stay as literal %s, and surplus
 * arguments are appended in square brackets.
 */
package app.remote;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class MessageFormatter {
    
    /**
     * A null template or a null args array throws NullPointerException; null elements become the
     * text null.
     */
    public static String format(final String template, Object... args) {
        final int argCount = args.length;
        for(int i = 0; i < argCount; i++) {
            // Overwrites the caller's varargs array in place with the converted strings.
            args[i] = lenientToString(args[i]);
        }
        
        int argIndex = 0;
        int startIndex = 0;
        int templateLength = template.length();
        StringBuilder builder = new StringBuilder(templateLength + 16 * args.length);
        
        while(argIndex < args.length) {
            int index = template.indexOf("%s", startIndex);
            if(index == -1) {
                break;
            }
            
            builder.append(template, startIndex, index);
            builder.append(args[argIndex++]);
            
            // Skips both characters of %s so the next search starts after it.
            startIndex = index + 2;
        }
        
        builder.append(template, startIndex, template.length());
        
        // Example: format("a %s", 1, 2) gives "a 1 [2]", and format("%s %s", 1) gives "1 %s".
        if(argIndex < args.length) {
            builder.append(" [");
            builder.append(args[argIndex++]);
            while(argIndex < args.length) {
                builder.append(", ");
                builder.append(args[argIndex++]);
            }
            builder.append(']');
        }
        
        return builder.toString();
    }
    
    private static String lenientToString(Object value) {
        if(value == null) {
            return "null";
        }
        try {
            return value.toString();
        } catch(Exception e) {
            final String objectToString =
                          value.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(value));
            Logger.getLogger("com.google.common.base.Strings").logp(
                          Level.WARNING,
                          "com.google.common.base.Strings",
                          "lenientToString",
                          "Exception during lenientFormat for " + objectToString,
                          e);
            // When toString throws, the text falls back to the class name and identity hash, as in
            // <Foo@1a2b threw java.lang.RuntimeException>, and the exception is logged.
            return "<" + objectToString + " threw " + e.getClass().getName() + ">";
        }
    }
    
}
