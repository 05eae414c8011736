package app.coroutines;

import L6.p;

import M6.i;

import kotlin.Result;
import kotlin.coroutines.intrinsics.a_2;

public abstract class CoroutinesKt {
    /**
     * Wraps block with its receiver and completion, then resumes it once with a unit result to
     * start it.
     */
    public static final void startCoroutine(p block, Object receiver, Continuation completion) {
        i.f(block, "<this>");
        i.f(completion, "completion");
        Continuation continuation = a_2.b(a_2.a(block, receiver, completion));
        Result.a_2 companion = Result.o;
        continuation.resumeWith(Result.b(x6.i.a));
    }
}
