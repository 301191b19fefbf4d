package com.brinorel.moanews.remote;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import okhttp3.HttpUrl;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit services on RemoteService.BASE_URL, or on the server named by the
 * "moanews.server" system property when a run gives one (the replacement server on loopback);
 * likewise "moanews.imageServer" stands for RemoteService.BASE_IMAGE_URL.
 */
public class ServiceGenerator {

    public static final String SERVER_PROPERTY = "moanews.server";
    public static final String IMAGE_SERVER_PROPERTY = "moanews.imageServer";

    /**
     * Kept between calls and rebuilt only when the base URL changes, so setting the system
     * property switches every later service to the new server.
     */
    private static Retrofit retrofit;

    /**
     * Synchronized so two threads never build and assign retrofit at the same time.
     */
    public static synchronized <S> S createService(Class<S> serviceClass) {

        String baseUrl = System.getProperty(SERVER_PROPERTY, RemoteService.BASE_URL);

        // Compared as HttpUrl because retrofit.baseUrl() is one; a changed property, such as the
        // offline address in tests, rebuilds Retrofit on the next call.
        if (retrofit == null || !retrofit.baseUrl().equals(HttpUrl.get(baseUrl))) {
            // Scalars first: the Call<String> and Call<Integer> answers are bare numbers. Retrofit
            // finds the main thread by itself only on Dalvik, and the callbacks update views.
            final Handler handler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return retrofit.create(serviceClass);
    }

    /** An address on the image host, moved to the image server that the run names, if any. */
    public static String imageUrl(String url) {
        String imageServer = System.getProperty(IMAGE_SERVER_PROPERTY);
        // With no property the address is returned unchanged; otherwise every occurrence of
        // BASE_IMAGE_URL in it is replaced.
        return imageServer == null ? url : url.replace(RemoteService.BASE_IMAGE_URL, imageServer);
    }
}
