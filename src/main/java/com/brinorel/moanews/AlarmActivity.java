/*
 * Routes a tapped push notification to the screen it points at, then closes so it does not stay on
 * the back stack. It reads the message extras and checks them in a fixed order. The first positive
 * sequence, or the new-app flag, decides which single GoLib call runs.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brinorel.moanews.lib.EtcLib;
import com.brinorel.moanews.lib.GoLib;

/**
 * Opened by a push notification (MyFirebaseMessagingService): opens what the message was about,
 * then closes.
 */
public class AlarmActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GoLib and EtcLib are handed this activity as their context.
        context = this;

        // A notification may start the app here, before MainActivity has set the device id.
        if (MainActivity.DEVICE_ID == null) {
            MainActivity.DEVICE_ID = EtcLib.getInstance().getDeviceId(context);
        }

        Intent intent = getIntent();
        String articleTitle = intent.getStringExtra(Constant.NOTI_TYPE_ARTICLE_TITLE);
        String articleUrl = intent.getStringExtra(Constant.NOTI_TYPE_ARTICLE_URL);
        // A missing int extra comes back as 0, so only positive values below count as present.
        int newsSeq = intent.getIntExtra(Constant.NOTI_TYPE_NEWS_SEQ, 0);
        int commSeq = intent.getIntExtra(Constant.NOTI_TYPE_COMM_SEQ, 0);
        int shopSeq = intent.getIntExtra(Constant.NOTI_TYPE_SHOP_SEQ, 0);

        GoLib goLib = GoLib.getInstance();

        // The order of the checks sets precedence. A message carrying newsSeq 5 and commSeq 7
        // opens only news article 5. The three article kinds pass title and url on to the article
        // screen.
        if (newsSeq > 0) {
            goLib.goArticleViewActivity(context, Constant.TYPE_NEWS, newsSeq, articleTitle, articleUrl);
        } else if (commSeq > 0) {
            goLib.goArticleViewActivity(context, Constant.TYPE_COMM, commSeq, articleTitle, articleUrl);
        } else if (shopSeq > 0) {
            goLib.goArticleViewActivity(context, Constant.TYPE_SHOP, shopSeq, articleTitle, articleUrl);
        } else if (intent.getIntExtra(Constant.NOTI_TYPE_NOTICE_SEQ, 0) > 0) {
            goLib.goActivity(context, NoticeListActivity.class);
        } else if (intent.getIntExtra(Constant.NOTI_TYPE_NEWS_TODAY_SEQ, 0) > 0) {
            goLib.goActivity(context, NewsTodayActivity.class);
        } else if (intent.getIntExtra(Constant.NOTI_TYPE_COMM_TODAY_SEQ, 0) > 0) {
            goLib.goActivity(context, CommTodayActivity.class);
        } else if (intent.getIntExtra(Constant.NOTI_TYPE_SHOP_TODAY_SEQ, 0) > 0) {
            goLib.goActivity(context, ShopTodayActivity.class);
        } else if (intent.getBooleanExtra(Constant.NOTI_TYPE_NEW_APP, false)) {
            // Passes this app's own package name, so the store page opened is this app's.
            goLib.goPlayStore(context, getPackageName());
        }

        // Runs whether or not a match was found, so a message with none of these extras simply
        // closes the activity.
        finish();
    }
}
