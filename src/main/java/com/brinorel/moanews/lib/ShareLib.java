/*
 * Shares the app's pages as plain text through the system chooser, from one shared instance. Each
 * public method builds the text for a kind of page and hands it to share. share puts the app name
 * box on the first line, then the text. For example, shareNewsMy(context, 7) sends APP_NAME_BOX, a
 * line break, and NEWS_MY followed by 7.
 */
package com.brinorel.moanews.lib;

import android.content.Context;
import android.content.Intent;

import com.brinorel.moanews.Constant;
import com.brinorel.moanews.remote.RemoteService;

/**
 * Singleton sharing the app's pages as text through the system chooser.
 */
public class ShareLib {

    private static volatile ShareLib instance;

    public static ShareLib getInstance() {

        if (instance == null) {
            synchronized (ShareLib.class) {
                if (instance == null) {
                    instance = new ShareLib();
                }
            }
        }

        return instance;
    }

    public final String TAG = this.getClass().getSimpleName();

    public void shareAppForKeywordCnt(Context context, String deviceId) {
        // The device id goes at the end of the share address, so the link points back to this
        // device.
        share(context, RemoteService.APP_SHARE + deviceId);
    }

    public void shareNewsToday(Context context) {
        share(context, RemoteService.NEWS_TODAY);
    }

    public void shareNewsNoti(Context context) {
        share(context, RemoteService.NEWS_NOTI);
    }

    public void shareNewsMy(Context context, int seq) {
        share(context, RemoteService.NEWS_MY + seq);
    }

    public void shareNotice(Context context, int seq) {
        share(context, RemoteService.SHARE_NOTICE + seq);
    }

    /**
     * Shares the scrap's own title and address, each on its own line, not an address on the app's
     * server.
     */
    public void shareScrap(Context context, String title, String url) {
        share(context, title + "\n" + url);
    }

    private void share(Context context, String text) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, Constant.APP_NAME_BOX + "\n" + text);

        Intent chooser = Intent.createChooser(intent, "공유하기");
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);

    }
}
