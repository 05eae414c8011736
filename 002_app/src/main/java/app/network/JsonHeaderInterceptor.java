/*
 * An OkHttp interceptor that adds a Content-Type: application/json header to each request before
 * passing it on down the chain.
 */
package app.network;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class JsonHeaderInterceptor implements Interceptor {

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    Request.Builder builder = chain.request().newBuilder();
    Map<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/json");
    for (Map.Entry<String, String> entry : headers.entrySet()) {
      // addHeader appends rather than replaces, so a request that already has a Content-Type
      // carries both values.
      builder.addHeader(entry.getKey(), entry.getValue());
    }
    // Only the rebuilt request with the extra header goes on down the chain.
    return chain.proceed(builder.build());
  }
}
