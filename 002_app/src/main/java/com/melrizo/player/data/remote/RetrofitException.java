package com.melrizo.player.data.remote;

import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * A failed REST call, by kind: the server answered with an HTTP error (its JSON error body, e.g.
 * {"error":403,"message":"..."}, is kept), the network failed, or something else went wrong (the
 * cause is kept). The call adapter from rxCallAdapterFactory turns every Retrofit call's error into
 * one of these.
 */
public class RetrofitException extends RuntimeException {

    public enum Kind { HTTP, NETWORK, UNEXPECTED }

    /** The server's error body. */
    public static class ErrorBody {
        public int error;
        public String message;
    }

    private final Kind kind;
    private final ErrorBody errorBody;

    private RetrofitException(String message, Throwable cause, Kind kind, ErrorBody errorBody) {
        super(message, cause);
        this.kind = kind;
        this.errorBody = errorBody;
    }

    public Kind getKind() {
        return kind;
    }

    /** The server's error body for an HTTP error; null for other kinds or a body that is not JSON. */
    public ErrorBody getErrorBody() {
        return errorBody;
    }

    public static RetrofitException from(Throwable throwable) {
        // An exception that is already wrapped passes through unchanged, so wrapping it again
        // keeps its first kind and body.
        if (throwable instanceof RetrofitException) return (RetrofitException) throwable;
        if (throwable instanceof HttpException) {
            HttpException http = (HttpException) throwable;
            // The message reads like "404 Not Found", and the HttpException stays as the cause.
            return new RetrofitException(http.code() + " " + http.message(), http, Kind.HTTP, parse(http));
        }
        // This check comes after the HttpException one. Any I/O failure counts as a network
        // failure, for example a timeout or a refused connection.
        if (throwable instanceof IOException) {
            return new RetrofitException(throwable.getMessage(), throwable, Kind.NETWORK, null);
        }
        return new RetrofitException(throwable.getMessage(), throwable, Kind.UNEXPECTED, null);
    }

    private static ErrorBody parse(HttpException http) {
        // A missing response gives no body instead of a NullPointerException.
        ResponseBody body = http.response() != null ? http.response().errorBody() : null;
        if (body == null) return null;
        try {
            // string() consumes the body, so the raw error text cannot be read a second time.
            return new Gson().fromJson(body.string(), ErrorBody.class);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** RxJava 2 call adapters whose streams fail with a RetrofitException. */
    public static CallAdapter.Factory rxCallAdapterFactory() {
        return new CallAdapter.Factory() {
            private final RxJava2CallAdapterFactory rx = RxJava2CallAdapterFactory.create();

            @Override
            @SuppressWarnings("unchecked")
            public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
                // For return types the RxJava 2 factory does not handle, this returns null, and
                // Retrofit moves on to its next factory.
                CallAdapter<Object, Object> adapter = (CallAdapter<Object, Object>) rx.get(returnType, annotations, retrofit);
                if (adapter == null) return null;
                return new CallAdapter<Object, Object>() {
                    @Override
                    public Type responseType() {
                        // The response type passes through unchanged, so the converter still
                        // decodes the same body type.
                        return adapter.responseType();
                    }

                    @Override
                    public Object adapt(Call<Object> call) {
                        return wrapErrors(adapter.adapt(call));
                    }
                };
            }
        };
    }

    private static Object wrapErrors(Object stream) {
        if (stream instanceof Single) return ((Single<?>) stream).onErrorResumeNext(t -> Single.error(from(t)));
        if (stream instanceof Observable) return ((Observable<?>) stream).onErrorResumeNext((Throwable t) -> Observable.error(from(t)));
        if (stream instanceof Maybe) return ((Maybe<?>) stream).onErrorResumeNext((Throwable t) -> Maybe.error(from(t)));
        if (stream instanceof Completable) return ((Completable) stream).onErrorResumeNext(t -> Completable.error(from(t)));
        // Any other stream type, such as Flowable, passes through with its errors unconverted.
        return stream;
    }
}
