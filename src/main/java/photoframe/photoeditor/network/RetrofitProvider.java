/*
 * Supplies one shared Retrofit instance, built lazily on first request with a shared OkHttpClient
 * and a Gson converter. The base URL comes from the system property photoframe.server, with a
 * built-in default. It is read only at first build, so later property changes have no effect.
 * getClient and getInstance both delegate to the singleton's getRetrofit.
 */
package photoframe.photoeditor.network;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import app.net.json.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public final class RetrofitProvider {
    private static Retrofit retrofit = null;

    private RetrofitProvider() {
    }

    private static final OkHttpClient okHttpClient;

    static {
        // Every call made through this client gets these timeouts: 8 seconds to connect, 30
        // seconds per read and 15 seconds per write.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(8, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        okHttpClient=builder.build();
    }


    public final Retrofit getRetrofit() {
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            // Retrofit requires the base URL to end with a slash so that relative endpoint paths
            // resolve beneath it.
            builder.baseUrl(System.getProperty("photoframe.server", "https://www.frames-host.example/photo-frame/v2/default/"));
            builder.client(okHttpClient);
            builder.addConverterFactory(GsonConverterFactory.create());
            retrofit = builder.build();
        }

        // Copies the cached instance into a local before the null check and return.
        Retrofit current = retrofit;
        if (current == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return current;
    }

    public static final RetrofitProvider instance = new RetrofitProvider();

    public static Retrofit getClient() { return instance.getRetrofit(); }

    public static Retrofit getInstance() { return instance.getRetrofit(); }
}
