/*
 * Shared UI and membership helpers, reached through one eagerly created instance. They map a news
 * title, a message type or a message prefix to a color, background or icon. They decide package
 * membership from the member item and from stored preferences, and they show incoming messages.
 * Messages go through showFrontNoti, which posts a head-up notification on Android 11 and later
 * and shows a custom toast on the main thread on older releases. The membership checks feed the
 * keyword-limit getters, and the color and background lookups feed the toast, so changing one rule
 * changes every caller that reads it.
 */
package com.brinorel.moanews.lib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.brinorel.moanews.MainActivity;
import com.brinorel.moanews.R;
import com.brinorel.moanews.item.ArticleItem;
import com.brinorel.moanews.item.ScrapItem;

import org.parceler.apache.commons.lang.StringUtils;

public class CommonLib {

    private final String TAG = CommonLib.class.getSimpleName();

    private CommonLib(){}
    /**
     * Created eagerly at class load, so getInstance never returns null and every caller shares
     * this one object, which holds no mutable state.
     */
    private static final CommonLib ourInstance = new CommonLib();
    public static CommonLib getInstance() {
        return ourInstance;
    }

    /**
     * Gives a 20 ms haptic tick, then asks RemoteLib to record the scrap for this device by the
     * item's type and seq, then shows a short toast. The toast is shown right after the call
     * returns and does not depend on any result from it.
     */
    public void insertScrap(Context context, ArticleItem item){
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(20); // 진동 20ms

        RemoteLib.getInstance().insertScrap(MainActivity.DEVICE_ID, item.type, item.seq);

        MyToast.s(context, "스크랩에 등록했습니다.");
    }

    /**
     * Copies only title, summary and viewCnt into a throwaway ArticleItem, so a scrap follows
     * exactly the same coloring rules as an article.
     */
    public void setNewsTitleColor(Context context, TextView textView, ScrapItem scrapItem) {
        ArticleItem articleItem = new ArticleItem();
        articleItem.title = scrapItem.title;
        articleItem.summary = scrapItem.summary;
        articleItem.viewCnt = scrapItem.viewCnt;
        setNewsTitleColor(context, textView, articleItem);
    }

    public void setNewsTitleColor(Context context, TextView textView, ArticleItem articleItem) {
        // A view count of 10 or more overrides the title rule. For example, viewCnt 12 gives the
        // primary dark color even for a title holding a marker that would otherwise make it red.
        if (articleItem.viewCnt >= 10){
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        } else {
            textView.setTextColor(getNewsTitleColor(context, articleItem.title));
        }
    }

    /**
     * Checks the markers as substrings in a fixed order and returns on the first hit, so a title
     * containing both the first and the third marker gets the primary dark color. Blank or null
     * titles also get primary dark, and titles with no marker get black.
     */
    public int getNewsTitleColor(Context context, String title){
        if (StringUtils.isBlank(title)){
            return ContextCompat.getColor(context, R.color.colorPrimaryDark);
        } else {
            if (title.contains("키워드")){
                return ContextCompat.getColor(context, R.color.colorPrimaryDark);
            } else if (title.contains("단독")){
                return ContextCompat.getColor(context, R.color.colorGreen);
            } else if (title.contains("속보")){
                return ContextCompat.getColor(context, R.color.colorRed);
            } else if (title.contains("공시")){
                return ContextCompat.getColor(context, R.color.colorGold);
            } else if (title.contains("특징주")){
                return ContextCompat.getColor(context, R.color.colorOrange);
            } else {
                return ContextCompat.getColor(context, R.color.colorBlack);
            }
        }

    }

    /**
     * Uses the same markers in the same order as getNewsTitleColor, but the whole type must equal
     * a marker rather than contain it. The second marker maps to blue here instead of green.
     */
    public int getFirebaseMessageColor(Context context, String type){
        if (StringUtils.isBlank(type)){
            return ContextCompat.getColor(context, R.color.colorPrimaryDark);
        } else {
            if (type.equals("키워드")){
                return ContextCompat.getColor(context, R.color.colorPrimaryDark);
            } else if (type.equals("단독")){
                return ContextCompat.getColor(context, R.color.colorBlue);
            } else if (type.equals("속보")){
                return ContextCompat.getColor(context, R.color.colorRed);
            } else if (type.equals("공시")){
                return ContextCompat.getColor(context, R.color.colorGold);
            } else if (type.equals("특징주")){
                return ContextCompat.getColor(context, R.color.colorOrange);
            } else {
                return ContextCompat.getColor(context, R.color.colorBlack);
            }
        }
    }

    /**
     * Picks the toast background from the message's bracketed prefix. A blank type or blank
     * message falls back to green before the prefix is examined, and so does any message with
     * neither prefix.
     */
    public int getFirebaseMessagBg(String type, String message){
        if (StringUtils.isBlank(type) || StringUtils.isBlank(message)){
            return R.drawable.bg_custom_toast_green;
        } else {
            if (message.startsWith("[알뜰]")){
                return R.drawable.bg_custom_toast_orange;
            } else if (message.startsWith("[커뮤]")){
                return R.drawable.bg_custom_toast_blue;
            } else {
                return R.drawable.bg_custom_toast_green;
            }
        }
    }

    /**
     * Chooses the large icon by the message's bracketed prefix alone. Blank messages and messages
     * without a known prefix get the news icon.
     */
    public int getHeadupNotiLargeIcon(String type, String message){
        if (StringUtils.isBlank(message)){
            return R.drawable.ic_alarm_news;
        } else {
            if (message.startsWith("[알뜰]")){
                return R.drawable.ic_alarm_shop;
            } else if (message.startsWith("[커뮤]")){
                return R.drawable.ic_alarm_comm;
            } else {
                return R.drawable.ic_alarm_news;
            }
        }
    }

    /**
     * True when either tier is active. Each check builds its own PrefLib and reads the member item
     * afresh.
     */
    public boolean isPackageMember(Context context) {
        return isPackageBasicMember(context) || isPackageProMember(context);
    }

    public boolean isPackageBasicMember(Context context) {
        PrefLib prefLib = new PrefLib(context);
        // By Java precedence this reads as (member date non-blank and still in date) or (stored
        // preference date in date). A valid stored date therefore keeps the tier active even when
        // the member item's date is blank or past, and isInDate counts the whole end day.
        return !StringUtils.isBlank(MainActivity.getMemberItem().maxPackageDate) &&
                DateLib.getInstance().isInDate(MainActivity.getMemberItem().maxPackageDate) ||
                DateLib.getInstance().isInDate(prefLib.getMaxPackageDate());
    }

    public boolean isPackageProMember(Context context) {
        PrefLib prefLib = new PrefLib(context);
        // Same grouping as the basic check, applied to the pro dates.
        return !StringUtils.isBlank(MainActivity.getMemberItem().maxPackageProDate) &&
                DateLib.getInstance().isInDate(MainActivity.getMemberItem().maxPackageProDate) ||
                DateLib.getInstance().isInDate(prefLib.getMaxPackageProDate());
    }

    public int getMaxNewsAlarmKeywordCnt(Context context){
        // Pro is tested before basic, so a member holding both tiers gets 60. Only members with
        // neither tier fall back to the per-member count in the member item.
        if (isPackageProMember(context)){
            return 60;
        } else if (isPackageBasicMember(context)){
            return 20;
        } else {
            return MainActivity.getMemberItem().maxNewsKeywordCnt;
        }
    }

    public int getMaxCommAlarmKeywordCnt(Context context){
        // Same tier ladder as the news limit, with the community count as the fallback for members
        // with no tier.
        if (isPackageProMember(context)){
            return 60;
        } else if (isPackageBasicMember(context)){
            return 20;
        } else {
            return MainActivity.getMemberItem().maxCommKeywordCnt;
        }
    }

    public int getMaxShopAlarmKeywordCnt(Context context){
        // Same tier ladder as the news limit, with the shop count as the fallback for members with
        // no tier.
        if (isPackageProMember(context)){
            return 60;
        } else if (isPackageBasicMember(context)){
            return 20;
        } else {
            return MainActivity.getMemberItem().maxShopKeywordCnt;
        }
    }

    // 전면알림 (HeadUp Notification) 보기
    public void showHeadUpNoti(Context context, Intent intent, String message, String type){
        MyLog.d("====================== " + Build.VERSION.SDK_INT);
        // Each guard returns before anything is built, so a message arriving while the screen is
        // off, the device is locked or a call is active is dropped, not queued.
        if (!EtcLib.getInstance().isScreenOn(context)){
            // 화면이 꺼져있으면 return
            return;
        }

        if (EtcLib.getInstance().isDeviceLock(context)){
            // 폰이 잠겨있으면 return
            return;
        }

        if (EtcLib.getInstance().isCallActive(context)) {
            // 통화 중이면 return
            return;
        }

        PrefLib prefLib = new PrefLib(context);

        // 알림 표시 시간
        int timeoutMs = 5 * 1000;
        // The preference lengthens the auto-dismiss from 5 s to 8 s, and setTimeoutAfter below
        // removes the notification once that time elapses.
        if (prefLib.getNotiFrontLengthEnabled()){
            timeoutMs = 8 * 1000;
        }

        // One RemoteViews serves as both the head-up view and the collapsed view, so the message
        // text looks the same in both.
        RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.custom_noti_headup);
        customView.setTextViewText(R.id.title, message);

        // Channels exist only from Android 8 on, and this runs for every notice. Recreating an
        // existing channel id does not change its importance or sound, so changing those needs a
        // new channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Oreo채널 설정: 채널아이디, 채널이름 설정
            NotificationChannel channel = new NotificationChannel(
                    "HEADUP_CHANNEL_ID",
                    context.getResources().getString(R.string.app_name) + " 전면알림",
                    NotificationManager.IMPORTANCE_HIGH);
            // Silencing the channel, together with setSound(null) on the builder, keeps the
            // high-importance pop-up quiet.
            channel.setSound(null, null);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(channel);
        }


        // The resource is decoded to a Bitmap because setLargeIcon takes a Bitmap, not a resource
        // id.
        int largeIcon = getHeadupNotiLargeIcon(type, message);
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), largeIcon);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "HEADUP_CHANNEL_ID")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.ic_moanews_small)
                .setLargeIcon(bm)
                .setCustomHeadsUpContentView(customView)
                .setCustomContentView(customView)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setAutoCancel(true)
                .setTimeoutAfter(timeoutMs)
                .setDefaults(0)
                .setSound(null)
                .setVibrate(new long[]{-1, });

        // A null intent is allowed and only skips setting the full-screen intent.
        if (intent != null){
            // Every notice uses request code 0 and intents that differ only in their extras, so
            // without UPDATE_CURRENT a later notice would open the first notice's article.
            PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setFullScreenIntent(fullScreenPendingIntent, true);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new head-up notice replace the previous one instead of
        // stacking.
        notificationManager.notify(0, builder.build());
    }

    /**
     * Inflates the custom toast layout, colors the type label by exact type, picks the message
     * background from its prefix and shows a long toast. It touches views and Toast, so it needs a
     * thread with a Looper, which showFrontNoti provides.
     */
    public void showToastMessage(final Context context, String message, String type) {
        final PrefLib prefLib = new PrefLib(context);
        MyLog.d("====================" + message);
        LayoutInflater inflater = LayoutInflater.from(context);
        View toastDesign = inflater.inflate(R.layout.custom_toast, null);
        TextView txtMsg = toastDesign.findViewById(R.id.text);
        txtMsg.setText(message); // 메시지
        txtMsg.setBackgroundResource(CommonLib.getInstance().getFirebaseMessagBg(type, message));
        TextView txtType = toastDesign.findViewById(R.id.type);
        txtType.setText(type);
        txtType.setTextColor(CommonLib.getInstance().getFirebaseMessageColor(context, type));
        Toast t = new Toast(context);
        // The stored position is negated and used as the y offset from center, so a larger value
        // lifts the toast higher. For example, 200 places it 200 px above center.
        t.setGravity(Gravity.CENTER, 0, -prefLib.getNotiFrontPostion());
        t.setDuration(Toast.LENGTH_LONG);
        t.setView(toastDesign);
        t.show();
    }

    public void showFrontNoti(final Context context, Intent intent, final String message, final String type) {
        final PrefLib prefLib = new PrefLib(context);

        /*
         * 알림 표시 정책
         * 1. 전면알림 : Android 11 이상
         * 2. 팝업(Toast) : Android 10 이하
         */
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
            // SDK_INT above Q means Android 11 and up. Only this path applies the screen, lock and
            // call checks; the toast path below shows regardless of them.
            CommonLib.getInstance().showHeadUpNoti(context, intent, message, type);
        } else {
            // Main Thread 변경
            Handler mHandler = new Handler(Looper.getMainLooper());
            // Posting to the main Looper lets this method be called from a background thread,
            // since Toast needs a Looper. The toasts appear once the main thread's current work
            // finishes.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CommonLib.getInstance().showToastMessage(context, message, type);
                    // 길게, 두 줄로 알림
                    if (prefLib.getNotiFrontLengthEnabled()){
                        // The system queues toasts, so showing the same toast again keeps the
                        // message on screen for about two long durations instead of one.
                        CommonLib.getInstance().showToastMessage(context, message, type);
                    }
                }
            });
        }
    }

    public boolean isNoAd(Context context){
        return false;
    }
}
