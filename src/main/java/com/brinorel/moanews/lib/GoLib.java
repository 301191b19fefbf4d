/*
 * Starts the app's screens and outside apps. Each method builds an Intent, attaches extras under
 * fixed string keys and launches it from the given Context. The extra keys and value types must
 * match what the target activity reads. Most in-app screens add FLAG_ACTIVITY_CLEAR_TOP, so if the
 * target is already in the back stack, the screens above it are closed rather than a second copy
 * being stacked. Ad articles, links, the dialer and the store open outside the app through
 * ACTION_VIEW or ACTION_DIAL.
 */
package com.brinorel.moanews.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brinorel.moanews.ArticleViewActivity;
import com.brinorel.moanews.CommEachListActivity;
import com.brinorel.moanews.NewsEachListActivity;
import com.brinorel.moanews.NewsMyLikeActivity;
import com.brinorel.moanews.NewsNotiActivity;
import com.brinorel.moanews.NoticeTextViewActivity;
import com.brinorel.moanews.NoticeViewActivity;
import com.brinorel.moanews.SearchActivity;
import com.brinorel.moanews.ShopEachListActivity;
import com.brinorel.moanews.WebViewActivity;

import org.parceler.apache.commons.lang.StringUtils;

public class GoLib {

    private static volatile GoLib instance;

    /**
     * Double-checked locking over a volatile field builds one shared instance lazily.
     */
    public static GoLib getInstance() {

        if (instance == null) {
            synchronized (GoLib.class) {
                if (instance == null) {
                    instance = new GoLib();
                }
            }
        }

        return instance;
    }

    public final String TAG = this.getClass().getSimpleName();

    /**
     * Unlike the other in-app launches, this one adds no flags, so it always pushes a new instance
     * of the given activity.
     */
    public void goActivity(Context context, Class activity) {

        Intent intent = new Intent(context, activity);

        context.startActivity(intent);

    }

    public void goWebViewActivity(Context context, String title, String url) {

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("WEB_VIEW_TITLE", title);
        intent.putExtra("WEB_VIEW_URL", url);
        context.startActivity(intent);

    }

    public void goNoticeActivity(Context context, int notice_seq, String title, String url) {

        Intent intent = new Intent(context, NoticeViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NOTICE_SEQ", notice_seq);
        intent.putExtra("WEB_VIEW_TITLE", title);
        intent.putExtra("WEB_VIEW_URL", url);
        context.startActivity(intent);

    }

    public void goNoticeTextActivity(Context context, int notice_seq, String title, String description) {

        Intent intent = new Intent(context, NoticeTextViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NOTICE_SEQ", notice_seq);
        intent.putExtra("NOTICE_TITLE", title);
        intent.putExtra("NOTICE_DESCRIPTION", description);
        context.startActivity(intent);

    }

    public void goArticleViewActivity(Context context, String article_type, int article_seq, String article_title, String article_url) {

        // A title starting with the ad marker goes to the external browser with the URL instead of
        // the in-app article view. Blank or null titles always take the in-app path.
        if(!StringUtils.isBlank(article_title) && article_title.startsWith("[광고]")){

            getInstance().goWeb(context, article_url);

        }else{

            Intent intent = new Intent(context, ArticleViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ARTICLE_TYPE", article_type);
            intent.putExtra("ARTICLE_SEQ", article_seq);
            intent.putExtra("ARTICLE_TITLE", article_title);
            intent.putExtra("ARTICLE_URL", article_url);
            context.startActivity(intent);

        }

    }

    public void goNewsEachListActivity(Context context, String writer) {

        Intent intent = new Intent(context, NewsEachListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NEWS_WRITER", writer);
        context.startActivity(intent);

    }

    public void goCommEachListActivity(Context context, String writer) {

        Intent intent = new Intent(context, CommEachListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NEWS_WRITER", writer);
        context.startActivity(intent);

    }

    public void goShopEachListActivity(Context context, String writer) {

        Intent intent = new Intent(context, ShopEachListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NEWS_WRITER", writer);
        context.startActivity(intent);

    }

    /**
     * Reuses WebViewActivity, passing description as the URL to load, with the lecture sequence as
     * an extra extra.
     */
    public void goTvViewActivity(Context context, String title, String description, int jbseq) {

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("LECTURE_SEQ", jbseq);
        intent.putExtra("WEB_VIEW_TITLE", title);
        intent.putExtra("WEB_VIEW_URL", description);
        context.startActivity(intent);

    }

    public void goNewsMyLike(Context context) {

        Intent intent = new Intent(context, NewsMyLikeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }

    public void goNewsNoti(Context context) {

        Intent intent = new Intent(context, NewsNotiActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }

    /**
     * With no app able to handle the URL, startActivity throws ActivityNotFoundException, which is
     * not caught here.
     */
    public void goWeb(Context context, String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);

    }

    public void goSearchActivity(Context context) {

        Intent intent = new Intent(context, SearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }

    public void goDialActivity(Context context, String phoneNumber) {

        // ACTION_DIAL only opens the dialer with the number filled in. It places no call, so no
        // call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);

    }

    /**
     * Tries the store app's market scheme first and falls back to the web page when no app handles
     * it. FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start either one.
     */
    public void goPlayStore(Context context, String packageName){

        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=" + packageName));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

    }

}
