package app.coroutines;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicReference;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import org.junit.Test;

public class CoroutinesKtTest {
    @Test
    public void startCoroutineRunsBlockAndResumesCompletion() {
        AtomicReference<Object> result = new AtomicReference<>();
        Function2<Object, Object, Object> block = (receiver, continuation) -> receiver + " done";
        Continuation<Object> completion = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object value) {
                result.set(value);
            }
        };
        CoroutinesKt.startCoroutine(block, "job", completion);
        assertEquals("job done", result.get());
    }
}
