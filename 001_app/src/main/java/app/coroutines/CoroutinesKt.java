package app.coroutines;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class CoroutinesKt {
    /**
     * Wraps block with its receiver and completion, then resumes it once with a unit result to
     * start it.
     */
    public static final void startCoroutine(Function2 block, Object receiver, Continuation completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
        Result.Companion companion = Result.Companion;
        // Result.constructor-impl is the identity and has no Java name, so Unit goes in as is.
        continuation.resumeWith(kotlin.Unit.INSTANCE);
    }
}
