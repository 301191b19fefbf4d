/*
 * Talks to the push messaging backend: it sends this device's id and messaging token to the app's
 * server through Retrofit, and subscribes the app to one shared topic. Both calls run
 * asynchronously. Their outcome is only logged and never reported to the caller.
 */
package com.brinorel.moanews.lib;

import com.google.firebase.messaging.FirebaseMessaging;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FcmLib {

    private static volatile FcmLib instance;

    /**
     * Double-checked locking over a volatile field, so at most one instance is built even when
     * threads race.
     */
    public static FcmLib getInstance() {

        if (instance == null) {
            synchronized (FcmLib.class) {
                if (instance == null) {
                    instance = new FcmLib();
                }
            }
        }

        return instance;
    }

    public final String TAG = this.getClass().getSimpleName();

    /**
     * Returns before the request finishes. enqueue runs it in the background and delivers the
     * callbacks later.
     */
    public void updateFcmToken(String deviceId, String FcmToken){

        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ResponseBody> call = service.updateFcmToken(deviceId, FcmToken);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-successful HTTP response is silently ignored, and only network or
                // conversion failures reach onFailure.
                if (response.isSuccessful()) {
                    MyLog.d(TAG, "success " + response.body().toString());

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MyLog.d(TAG, "no internet connectivity");
                MyLog.d(TAG, t.toString());
            }
        });

    }

    public void subscribeToTopicAll() {

        // The returned Task is not observed, so a failed subscription goes unnoticed.
        FirebaseMessaging.getInstance().subscribeToTopic("MOANEWS");

        MyLog.d(TAG, "===================== subscribeToTopicAll");

    }
}
