/*
 * OkHttp interceptor that obtains a connection for the request by asking the chain's Transmitter
 * for a new Exchange, then hands the request, the transmitter and that exchange to the next
 * interceptor.
 */
package net.jalvovia.connection;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

import java.io.IOException;

public final class ConnectInterceptor implements Interceptor {
    public final OkHttpClient client;

    public ConnectInterceptor(OkHttpClient client) {
        this.client = client;
    }

    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // The cast requires OkHttp's RealInterceptorChain; any other Chain implementation fails
        // here with ClassCastException.
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        Request request = realChain.request();
        Transmitter transmitter = realChain.transmitter();
        // Extensive health checks are requested for every method except GET, so a POST, for
        // example, gets a fuller check before a pooled connection is reused.
        return realChain.proceed(request, transmitter, transmitter.newExchange(chain, !request.method().equals("GET")));
    }
}
