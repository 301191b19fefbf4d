/*
 * Hands MyFirebaseMessagingService the data an FCM push carries, then checks what it posts. Pushes
 * go to NOTI_CHANNEL_ID, and the front notice and warnings go to HEADUP_CHANNEL_ID; the tests also
 * follow where a tapped push leads. news builds an article push and todayNews a digest, and
 * deliver passes each one to a newly created service. Settings are changed the way a user changes
 * them before delivering, and cancelAll empties the notification list so the next count starts at
 * zero.
 */
package com.brinorel.moanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinorel.moanews.item.ArticleItem;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** FCM is the host that delivers pushes: these tests hand the service the data the server sends. */
public class PushTest extends AppTest {

    static final String TITLE_125 = "[단독] 가상 전자회사 접는 태블릿 공개";

    private static RemoteMessage news(int seq, String articleTitle, String newsType) {
        // Data values are strings, so the sequence number is turned into one; the body and article
        // title both take the given title.
        return new RemoteMessage.Builder("to")
                .addData(Constant.NOTI_TYPE_TITLE, "[뉴스] " + articleTitle)
                .addData(Constant.NOTI_TYPE_BODY, articleTitle)
                .addData(Constant.NOTI_TYPE_NEWS_TYPE, newsType)
                .addData(Constant.NOTI_TYPE_NEWS_SEQ, "" + seq)
                .addData(Constant.NOTI_TYPE_ARTICLE_TITLE, articleTitle)
                .addData(Constant.NOTI_TYPE_ARTICLE_URL, "https://moanews.example/news/" + seq)
                .build();
    }

    private static RemoteMessage todayNews(String newsType) {
        // A digest carries NOTI_TYPE_NEWS_TODAY_SEQ and none of the article fields.
        return new RemoteMessage.Builder("to")
                .addData(Constant.NOTI_TYPE_TITLE, "[오늘] 오늘의 뉴스")
                .addData(Constant.NOTI_TYPE_NEWS_TYPE, newsType)
                .addData(Constant.NOTI_TYPE_NEWS_TODAY_SEQ, "1")
                .build();
    }

    /** As FCM does: a new instance of the service gets the message. */
    private static MyFirebaseMessagingService deliver(RemoteMessage message) {
        // create runs the service's onCreate before the message arrives.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message);
        return service;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notifications of a channel: NOTI_CHANNEL_ID for pushes, HEADUP_CHANNEL_ID for the front notice. */
    private static List<Notification> posted(String channel) {
        List<Notification> found = new ArrayList<>();
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            if (n.getChannelId().equals(channel)) {
                found.add(n);
            }
        }
        return found;
    }

    /** The settings as a user reaches them: the scrap tab's setting button. */
    private static SettingActivity settings(MainActivity app) {
        app.findViewById(R.id.tabScrap).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        app.findViewById(R.id.toolbarSetting).performClick();
        return next(app, SettingActivity.class);
    }

    private static void pickTime(SettingActivity settings, int viewId, int hour, int minute) {
        settings.findViewById(viewId).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker; the positive button then hands the time to the dialog's
        // listener, as a user's OK would.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int viewCnt(int seq) {
        for (ArticleItem item : call(service().listNewsLatest(MainActivity.DEVICE_ID, "", "", "", "", 0, 0))) {
            if (item.seq == seq) {
                return item.viewCnt;
            }
        }
        // An article missing from the list fails the test instead of reading as zero views.
        throw new AssertionError("no article " + seq);
    }

    @Test
    public void keywordNewsOpensItsArticleUnlessSwitchedOff() {
        MainActivity app = startApp();
        // The count before the push, to compare with once the article has been opened.
        int views = viewCnt(125);

        deliver(news(125, TITLE_125, "키워드"));

        // One keyword push posts both the front notice and the push itself.
        assertEquals(1, posted("HEADUP_CHANNEL_ID").size());
        // The intent saved in the push's PendingIntent shows where a tap leads.
        Intent intent = shadowOf(posted("NOTI_CHANNEL_ID").get(0).contentIntent).getSavedIntent();
        assertEquals(AlarmActivity.class.getName(), intent.getComponent().getClassName());
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
        // AlarmActivity finishes itself and hands the article to ArticleViewActivity, which shows
        // the title and loads the URL.
        assertTrue(alarm.isFinishing());
        ArticleViewActivity article = next(alarm, ArticleViewActivity.class);
        assertEquals(TITLE_125, ((TextView) article.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals("https://moanews.example/news/125", shadowOf(article.webView).getLastLoadedUrl());
        // Opening the article raises the server's view count by one, asynchronously, hence the
        // wait.
        waitFor(() -> viewCnt(125) == views + 1);

        // performClick toggles the switch, here turning keyword news off.
        settings(app).findViewById(R.id.newsKeywordSwitch).performClick();
        notifications().cancelAll();
        deliver(news(125, TITLE_125, "키워드"));
        assertEquals(0, posted("NOTI_CHANNEL_ID").size());
    }

    @Test
    public void todayDigestOpensTheTodayScreenUnlessSwitchedOff() {
        MainActivity app = startApp();

        deliver(todayNews(""));
        Intent intent = shadowOf(posted("NOTI_CHANNEL_ID").get(0).contentIntent).getSavedIntent();
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
        // For a digest, AlarmActivity starts NewsTodayActivity instead.
        assertEquals(NewsTodayActivity.class.getName(), shadowOf(alarm).getNextStartedActivity().getComponent().getClassName());

        settings(app).findViewById(R.id.alarmNewsSwitch).performClick();
        notifications().cancelAll();
        deliver(todayNews(""));
        assertEquals(0, posted("NOTI_CHANNEL_ID").size());
    }

    @Test
    public void alarmsOffDropEverything() {
        MainActivity app = startApp();
        // With the master switch off, neither an article nor a digest is posted.
        settings(app).findViewById(R.id.alarmOnSwitch).performClick();

        deliver(news(125, TITLE_125, "키워드"));
        deliver(todayNews(""));

        assertEquals(0, posted("NOTI_CHANNEL_ID").size());
    }

    /** The 단독 and 속보 switches drop article pushes of their type only; a digest of that type still passes. */
    @Test
    public void onlyAndSpeedSwitchesDropArticlesOfTheirType() {
        MainActivity app = startApp();
        SettingActivity settings = settings(app);
        settings.findViewById(R.id.alarmNewsOnlySwitch).performClick();
        settings.findViewById(R.id.alarmNewsSpeedSwitch).performClick();

        deliver(news(125, TITLE_125, "단독"));
        deliver(news(112, "[속보] 가상 해협서 화물선 좌초…인명 피해 없어", "속보"));
        assertEquals(0, posted("NOTI_CHANNEL_ID").size());

        deliver(todayNews("단독"));
        assertEquals(1, posted("NOTI_CHANNEL_ID").size());
    }

    /** A member holding more news keywords than the limit gets the warning notice instead of the push. */
    @Test
    public void keywordsOverTheLimitShowTheWarningInstead() throws Exception {
        useData(data -> {
            // A member with a limit of one news keyword but two NEWS keywords registered, so the
            // limit is exceeded.
            data.getAsJsonArray("members").add(new JsonParser().parse("{\"deviceId\": \"02push\", \"maxNewsKeywordCnt\": 1, \"point\": 100}"));
            for (String keyword : new String[]{"단독", "속보"}) {
                data.getAsJsonArray("keywords").add(new JsonParser().parse(
                        "{\"deviceId\": \"02push\", \"type\": \"NEWS\", \"keyword\": \"" + keyword + "\"}"));
            }
        });
        // The test relies on this ANDROID_ID leading the app to the member added above.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "push");
        MainActivity app = startApp();

        deliver(news(125, TITLE_125, "키워드"));

        assertEquals(0, posted("NOTI_CHANNEL_ID").size());
        Notification notice = posted("HEADUP_CHANNEL_ID").get(0);
        Context context = RuntimeEnvironment.getApplication();
        // The notice uses custom RemoteViews; applying them inflates the views so the title text
        // can be read.
        TextView text = notice.contentView.apply(context, new FrameLayout(context)).findViewById(R.id.title);
        assertEquals("관심뉴스 키워드가 설정할 수 있는 키워드 개수보다 많습니다. 조정이 필요합니다!", text.getText().toString());

        // A slot bought: back on the tabs, the limit of 2 holds both keywords and pushes come again.
        main.pause();
        PointsTest.buy(PointsTest.open(app, NewsKeywordCntUpActivity.class).get(), 0);
        main.resume();
        deliver(news(109, "환율 소폭 하락…수출기업 표정 엇갈려", "키워드"));
        assertEquals(1, posted("NOTI_CHANNEL_ID").size());
    }

    /** The service remembers the titles it posted and drops a repeat, even about another article. */
    @Test
    public void aRepeatedTitleIsDropped() {
        startApp();
        // The instance is kept so that the repeat reaches the same service that saw the first
        // title.
        MyFirebaseMessagingService service = deliver(news(125, TITLE_125, "키워드"));
        notifications().cancelAll();

        // Another article, 101, with the same title posts nothing.
        service.onMessageReceived(news(101, TITLE_125, "키워드"));

        assertEquals(0, posted("NOTI_CHANNEL_ID").size());
    }

    /** A data push without a title doesn't stop the pushes after it. */
    @Test
    public void aPushWithoutTitleLeavesLaterPushesComing() {
        startApp();
        // A push with a body but no title.
        deliver(new RemoteMessage.Builder("to").addData(Constant.NOTI_TYPE_BODY, "제목 없는 알림").build());
        notifications().cancelAll();

        // The next ordinary push still posts one notification.
        deliver(news(125, TITLE_125, "키워드"));

        assertEquals(1, posted("NOTI_CHANNEL_ID").size());
    }

    /** The front notice opens the latest push; in the quiet hours the push comes without it. */
    @Test
    public void frontNoticeOpensTheLatestPushOutsideQuietHours() {
        MainActivity app = startApp();
        deliver(news(125, TITLE_125, "키워드"));
        deliver(news(109, "환율 소폭 하락…수출기업 표정 엇갈려", "키워드"));
        // After two pushes, the front notice belongs to the later one: its full-screen intent
        // carries sequence 109.
        Notification notice = posted("HEADUP_CHANNEL_ID").get(0);
        // Only a channel of high importance shows as a heads-up notice.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications().getNotificationChannel("HEADUP_CHANNEL_ID").getImportance());
        assertEquals(109, shadowOf(notice.fullScreenIntent).getSavedIntent().getIntExtra(Constant.NOTI_TYPE_NEWS_SEQ, 0));

        SettingActivity settings = settings(app);
        // Quiet hours from 00:00 to 23:59 cover almost the whole day, so the next push falls
        // inside them.
        settings.findViewById(R.id.alarmNotTimeSwitch).performClick();
        pickTime(settings, R.id.alarmNotTime1, 0, 0);
        pickTime(settings, R.id.alarmNotTime2, 23, 59);
        notifications().cancelAll();
        deliver(news(112, "[속보] 가상 해협서 화물선 좌초…인명 피해 없어", "속보"));

        // Inside the quiet hours the push is still posted, but with no front notice.
        assertEquals(1, posted("NOTI_CHANNEL_ID").size());
        assertEquals(0, posted("HEADUP_CHANNEL_ID").size());
    }
}
