package I6;

import java.io.Closeable;
import java.io.IOException;

public abstract class a_2 {
    /**
     * With no pending cause, a close failure propagates. With a cause, the close failure goes to
     * x6.a_2.a together with that cause and is not thrown from here. A null closeable is a no-op.
     */
    public static final void a(Closeable closeable, Throwable cause) throws IOException {
        if (closeable != null) {
            if (cause == null) {
                closeable.close();
                return;
            }
            try {
                closeable.close();
            } catch (Throwable closeException) {
                kotlin.ExceptionsKt.addSuppressed(cause, closeException);
            }
        }
    }
}
