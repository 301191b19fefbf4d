/*
 * Sends server updates that no screen waits on, through one shared instance. Each public method
 * builds the RemoteService from ServiceGenerator, makes the matching call and passes it to enqueue
 * with the method's name. enqueue only logs the result: the HTTP code on an answer, or the failure
 * otherwise. Nothing is returned, so callers never learn whether the server applied the change.
 */
package com.brinorel.moanews.lib;

import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Singleton for server calls whose result nobody waits for: the callers have already told the
 * user, so the answer is only logged.
 */
public class RemoteLib {

    /**
     * volatile, so a thread that sees a non-null value in the unlocked check also sees a fully
     * built object.
     */
    private static volatile RemoteLib instance;

    public static RemoteLib getInstance() {

        // The first check skips the lock once the instance exists; the second, under the lock,
        // keeps two threads from each creating one.
        if (instance == null) {
            synchronized (RemoteLib.class) {
                if (instance == null) {
                    instance = new RemoteLib();
                }
            }
        }

        return instance;
    }

    public final String TAG = this.getClass().getSimpleName();

    public void insertScrap(String deviceId, String type, int otherSeq) {

        // createService is asked each time, so a call goes to the server named at that moment,
        // even if the address changed since the last call.
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        enqueue("insertScrap", service.insertScrap(deviceId, type, otherSeq));

    }

    public void deleteScrap(int seq, String deviceId) {

        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        enqueue("deleteScrap", service.deleteScrap(seq, deviceId));

    }

    public void deleteNewsLike(int seq, String deviceId) {

        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        enqueue("deleteNewsLike", service.deleteNewsLike(seq, deviceId));

    }

    public void updateAdView(int adSeq, String deviceId) {

        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        enqueue("updateAdView", service.updateAdView(adSeq, deviceId));

    }

    public void updateKeywordNews(String deviceId, String keywords) {

        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        enqueue("updateKeywordNews", service.updateKeywordNews(deviceId, keywords));

    }

    public void updateMemberKeywordExcept(String deviceId, String keywordExcept) {

        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        enqueue("updateMemberKeywordExcept", service.updateMemberKeywordExcept(deviceId, keywordExcept));

    }

    /**
     * Sends the call without blocking. The callbacks run on the main thread through
     * ServiceGenerator's executor, and they only write to the log.
     */
    private void enqueue(final String name, Call<ResponseBody> call) {

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any HTTP answer lands here, error codes such as 404 or 500 included; only the
                // code is logged, for example "deleteScrap 200".
                MyLog.d(TAG, name + " " + response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Every failure is logged under the same text, even when it is not a connection
                // failure; the next line logs the actual exception.
                MyLog.d(TAG, "no internet connectivity");
                MyLog.d(TAG, t.toString());
            }
        });

    }
}
