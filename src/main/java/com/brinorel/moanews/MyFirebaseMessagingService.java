/*
 * Receives push messages and turns their data payload into a system notification, but only when
 * the stored alarm switch is on. sendNotification parses the data map and drops a message whose
 * title matches one of the recent titles, or whose category or type the user's stored switches
 * turn off. Otherwise it posts a notification that opens AlarmActivity, with the parsed values as
 * extras, and it may also show an in-app front notice. onMessageReceived must set prefLib before
 * sendNotification reads it. A static busy flag stops overlapping runs, and a per-instance list
 * holds the recent titles.
 */
package com.brinorel.moanews;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brinorel.moanews.lib.CommonLib;
import com.brinorel.moanews.lib.EtcLib;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.PrefLib;
import com.brinorel.moanews.lib.SoundLib;

import java.util.ArrayList;

import org.parceler.apache.commons.lang.StringUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    PrefLib prefLib;

    /**
     * Static, so it is shared by all instances; sendNotification sets it on entry and clears it on
     * each exit path, and a call that finds it set returns without doing anything.
     */
    private static boolean isDoing = false;

    private int NOTIFICATION_DEFAULT_ID = 1;
    private int NOTIFICATION_RECOMMEND_ID = 2;
    /**
     * Incremented before each notify and wrapped to 1 once past 20, so ids run 2, 3 … 20, 1, 2;
     * only 20 slots exist, and a new notification replaces the one shown with the same id.
     */
    private int notification_id = 1;

    /**
     * Holds at most 10 recent titles, oldest first; it lives in this instance only, so a new
     * service instance starts with an empty list.
     */
    ArrayList<String> preTitleList = new ArrayList<>();

    public MyFirebaseMessagingService() {

    }

    /**
     * 파이어베이스 메시징 토큰 결과값
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("NEW_TOKEN", token);

    }

    /**
     * 푸시메시지 수신 주요 함수
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e(TAG, "From: " + remoteMessage.getFrom());

        Log.e(TAG, "Notification data Body: " + remoteMessage.getData().toString());

        // A fresh PrefLib per message, so each message reads the current settings;
        // sendNotification relies on this field being set here first.
        prefLib = new PrefLib(getApplicationContext());

        if (prefLib.getAlarmOnEnabled()) {
            // Notification 메시지를 처리하는 부분.
            sendNotification(remoteMessage);
        }

    }

    /**
     * 푸시메시지 화면 처리
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        // Drops the message when another run is still in progress.
        if (isDoing) return;
        isDoing = true;

        String title = "";
        String body = "";
        String newsType = "";
        String articleTitle = "";
        String articleUrl = "";

        int newsSeq = 0;
        int commSeq = 0;
        int shopSeq = 0;
        int noticeSeq = 0;
        int newsTodaySeq = 0;
        int commTodaySeq = 0;
        int shopTodaySeq = 0;
        boolean newApp = false;

        // With an empty data map, every value keeps its default: the title and body stay "" and
        // all sequence numbers stay 0. No filter below then matches, and a notification with empty
        // text is posted.
        if (remoteMessage.getData().size() > 0) {
            title = remoteMessage.getData().get("NOTI_TYPE_TITLE");
            body = remoteMessage.getData().get("NOTI_TYPE_BODY");
            if (title == null) {
                title = "";
            }

            // Any title already among the last 10 is dropped, and a missing title counts as "". A
            // second untitled message is therefore also dropped.
            if (preTitleList.contains(title)) {
                isDoing = false;
                return;
            }
            preTitleList.add(title);
            // Keeps the list at 10 by evicting the oldest title.
            if (preTitleList.size() > 10) {
                preTitleList.remove(0);
            }

            String _newsSeq = remoteMessage.getData().get("NOTI_TYPE_NEWS_SEQ");
            String _commSeq = remoteMessage.getData().get("NOTI_TYPE_COMM_SEQ");
            String _shopSeq = remoteMessage.getData().get("NOTI_TYPE_SHOP_SEQ");
            newsType = remoteMessage.getData().get("NOTI_TYPE_NEWS_TYPE");
            articleTitle = remoteMessage.getData().get("NOTI_TYPE_ARTICLE_TITLE");
            articleUrl = remoteMessage.getData().get("NOTI_TYPE_ARTICLE_URL");

            if (newsType == null) {
                newsType = "";
            }

            String _noticeSeq = remoteMessage.getData().get("NOTI_TYPE_NOTICE_SEQ");
            String _stockNewsSeq = remoteMessage.getData().get("NOTI_TYPE_STOCK_NEWS_SEQ");
            String _newsTodaySeq = remoteMessage.getData().get("NOTI_TYPE_NEWS_TODAY_SEQ");
            String _commTodaySeq = remoteMessage.getData().get("NOTI_TYPE_COMM_TODAY_SEQ");
            String _shopTodaySeq = remoteMessage.getData().get("NOTI_TYPE_SHOP_TODAY_SEQ");
            String _newApp = remoteMessage.getData().get("NOTI_TYPE_NEW_APP");

            MyLog.d("================ NOTI_TYPE_NEWS_SEQ " + _newsSeq);
            MyLog.d("================ NOTI_TYPE_NEWS_TYPE " + newsType);
            MyLog.d("================ NOTI_TYPE_ARTICLE_TITLE " + articleTitle);
            MyLog.d("================ NOTI_TYPE_ARTICLE_URL " + articleUrl);
            MyLog.d("================ NOTI_TYPE_NOTICE_SEQ " + _noticeSeq);
            MyLog.d("================ NOTI_TYPE_STOCK_NEWS_SEQ " + _stockNewsSeq);
            MyLog.d("================ NOTI_TYPE_NEWS_TODAY_SEQ " + _newsTodaySeq);
            MyLog.d("================ NOTI_TYPE_COMM_TODAY_SEQ " + _commTodaySeq);
            MyLog.d("================ NOTI_TYPE_SHOP_TODAY_SEQ " + _shopTodaySeq);

            // Each sequence value follows this pattern: a blank or unparsable value leaves 0, so
            // "42" gives 42 and "12a" gives 0 via NumberFormatException; only values above 0
            // trigger the checks below.
            if (!StringUtils.isBlank(_newsSeq)) {
                try {
                    newsSeq = Integer.parseInt(_newsSeq);
                } catch (Exception e) {
                    newsSeq = 0;
                }
            }
            if (!StringUtils.isBlank(_commSeq)) {
                try {
                    commSeq = Integer.parseInt(_commSeq);
                } catch (Exception e) {
                    commSeq = 0;
                }
            }
            if (!StringUtils.isBlank(_shopSeq)) {
                try {
                    shopSeq = Integer.parseInt(_shopSeq);
                } catch (Exception e) {
                    shopSeq = 0;
                }
            }
            if (!StringUtils.isBlank(_noticeSeq)) {
                try {
                    noticeSeq = Integer.parseInt(_noticeSeq);
                } catch (Exception e) {
                    noticeSeq = 0;
                }
            }
            if (!StringUtils.isBlank(_newsTodaySeq)) {
                try {
                    newsTodaySeq = Integer.parseInt(_newsTodaySeq);
                } catch (Exception e) {
                    newsTodaySeq = 0;
                }
            }
            if (!StringUtils.isBlank(_commTodaySeq)) {
                try {
                    commTodaySeq = Integer.parseInt(_commTodaySeq);
                } catch (Exception e) {
                    commTodaySeq = 0;
                }
            }
            if (!StringUtils.isBlank(_shopTodaySeq)) {
                try {
                    shopTodaySeq = Integer.parseInt(_shopTodaySeq);
                } catch (Exception e) {
                    shopTodaySeq = 0;
                }
            }
            // Only the exact string "1" sets newApp; "true" or "2" leave it false.
            if (!StringUtils.isBlank(_newApp) && _newApp.equals("1")) {
                newApp = true;
            }
        }

        // The keyword checks for each title prefix apply only when that category's sequence is
        // positive. When the stored keyword count exceeds its maximum, a front warning is shown
        // and no system notification is posted.
        if (title.startsWith("[뉴스]") && newsSeq > 0) {
            if (!prefLib.getAlarmNotiKeywordNewsEnabled()) {
                isDoing = false;
                return;
            }

            if (prefLib.getKeywordCntNews() > prefLib.getKeywordMaxCntNews()) {
                CommonLib.getInstance().showFrontNoti(getApplicationContext(), null, "관심뉴스 키워드가 설정할 수 있는 키워드 개수보다 많습니다. 조정이 필요합니다!", newsType);
                isDoing = false;
                return;
            }
        }

        if (title.startsWith("[커뮤]") && commSeq > 0) {
            if (!prefLib.getAlarmNotiKeywordCommEnabled()) {
                isDoing = false;
                return;
            }

            if (prefLib.getKeywordCntComm() > prefLib.getKeywordMaxCntComm()) {
                CommonLib.getInstance().showFrontNoti(getApplicationContext(), null, "관심뉴스 키워드가 설정할 수 있는 키워드 개수보다 많습니다. 조정이 필요합니다!", newsType);
                isDoing = false;
                return;
            }
        }

        if (title.startsWith("[알뜰]") && shopSeq > 0) {
            if (!prefLib.getAlarmNotiKeywordShopEnabled()) {
                isDoing = false;
                return;
            }

            if (prefLib.getKeywordCntShop() > prefLib.getKeywordMaxCntShop()) {
                CommonLib.getInstance().showFrontNoti(getApplicationContext(), null, "관심뉴스 키워드가 설정할 수 있는 키워드 개수보다 많습니다. 조정이 필요합니다!", newsType);
                isDoing = false;
                return;
            }
        }

        // The newsType switches filter only messages that carry a positive newsSeq.
        if (newsType.equals("단독") && !prefLib.getAlarmNotiOnlyNewsEnabled() && newsSeq > 0) {
            isDoing = false;
            return;
        }

        if (newsType.equals("속보") && !prefLib.getAlarmNotiSpeedNewsEnabled() && newsSeq > 0) {
            isDoing = false;
            return;
        }

        // The "today" messages are filtered by their category switch whenever their sequence is
        // positive, whatever the title.
        if (!prefLib.getAlarmNotiNewsEnabled() && newsTodaySeq > 0) {
            isDoing = false;
            return;
        }

        if (!prefLib.getAlarmNotiCommEnabled() && commTodaySeq > 0) {
            isDoing = false;
            return;
        }

        if (!prefLib.getAlarmNotiShopEnabled() && shopTodaySeq > 0) {
            isDoing = false;
            return;
        }

        // Carries every parsed value, defaults included, so AlarmActivity can tell which kind of
        // message it is from the positive sequence.
        Intent intent = new Intent(this, AlarmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("NOTI_TYPE_NEWS_SEQ", newsSeq);
        intent.putExtra("NOTI_TYPE_COMM_SEQ", commSeq);
        intent.putExtra("NOTI_TYPE_SHOP_SEQ", shopSeq);
        intent.putExtra("NOTI_TYPE_ARTICLE_TITLE", articleTitle);
        intent.putExtra("NOTI_TYPE_ARTICLE_URL", articleUrl);
        intent.putExtra("NOTI_TYPE_NOTICE_SEQ", noticeSeq);
        intent.putExtra("NOTI_TYPE_NEWS_TODAY_SEQ", newsTodaySeq);
        intent.putExtra("NOTI_TYPE_COMM_TODAY_SEQ", commTodaySeq);
        intent.putExtra("NOTI_TYPE_SHOP_TODAY_SEQ", shopTodaySeq);
        intent.putExtra("NOTI_TYPE_NEW_APP", newApp);
        // The request code is derived from the current time, so successive notifications usually
        // get different codes and keep their own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() % 10000, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = null;
        // On Android O and later a channel is required: it is fetched, created through EtcLib if
        // absent, then fetched again, and its id goes to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = EtcLib.getInstance().getNotificationChannel(getApplicationContext());
            if (notificationChannel == null) {
                EtcLib.getInstance().setNotificationChannel(getApplicationContext());
                notificationChannel = EtcLib.getInstance().getNotificationChannel(getApplicationContext());
            }
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build();
            notificationBuilder = new NotificationCompat.Builder(this, notificationChannel.getId());
            notificationBuilder.setDefaults(0);
            notificationBuilder.setVibrate(new long[] { -1 }); // 진동 없음
        } else {
            // Below Android O the channel id is ignored by NotificationCompat, so a fixed string
            // is enough.
            notificationBuilder = new NotificationCompat.Builder(this, "M_CH_ID");
            notificationBuilder.setDefaults(0);
            notificationBuilder.setVibrate(new long[] { -1 }); // 진동 없음
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(Notification.CATEGORY_MESSAGE).setPriority(Notification.PRIORITY_DEFAULT).setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        // 알림 소리 및 진동 체크
        SoundLib.getInstance().playNotiSound(this);

        // CommonLib picks the large icon resource from the news type and title.
        int imgResId = CommonLib.getInstance().getHeadupNotiLargeIcon(newsType, title);

        notificationBuilder
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), imgResId))
                .setSmallIcon(R.drawable.ic_moanews_small)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        notification_id++;
        if (notification_id > 20) {
            notification_id = 1;
        }

        // A failure to post is caught; the busy flag is cleared, and the method still goes on to
        // the front notice.
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notification_id, notificationBuilder.build());
        } catch (Exception e) {
            isDoing = false;
        }

        // 플로팅뷰
        if (!StringUtils.isBlank(articleTitle)) {
            // The front notice also needs an article title, the front-notice switch on, and
            // SoundLib reporting that this is not a quiet time; it reuses the notification's
            // intent.
            if (prefLib.getNotiFrontEnabled() && !SoundLib.getInstance().isAlarmNotTime(getApplicationContext())) {
                // 커스텀 알림창
                CommonLib.getInstance().showFrontNoti(getApplicationContext(), intent, title, newsType);
            }
        }

        // Clears the flag on the normal path so the next message is handled.
        isDoing = false;
    }

    /**
     * 토스트 메시지 표시
     */
    private void showMessage(String msg, String type) {
        // Inflates custom_toast and sets the message text with a background chosen from type and
        // message. It shows the type text in a type-dependent colour as a long toast near the top,
        // offset 300 pixels.
        MyLog.d("====================" + msg);

        Context context = getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.custom_toast, null);

            TextView textView = layout.findViewById(R.id.text);
            textView.setText(msg);
            textView.setBackgroundResource(CommonLib.getInstance().getFirebaseMessagBg(type, msg));

        TextView typeTextView = layout.findViewById(R.id.type);
        typeTextView.setText(type);
        typeTextView.setTextColor(CommonLib.getInstance().getFirebaseMessageColor(getApplicationContext(), type));

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.TOP, 0, 300);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

}
