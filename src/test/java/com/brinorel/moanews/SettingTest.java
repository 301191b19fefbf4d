/*
 * Opens the settings screen the way a user does, from the scrap tab's toolbar. It checks what the
 * screen shows and stores against the test server and against the app code that reads the settings
 * back. Stored values are checked by building a fresh SettingActivity. Their effect is checked by
 * starting the main screen, playing the alarm sound through SoundLib or handing a push to the
 * messaging service. Robolectric's shadows record toasts, dialogs, the vibrator and notifications.
 * After clicks that post work, the main looper is idled so the assertions see the result.
 */
package com.brinorel.moanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.lib.SoundLib;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends AppTest {

    /**
     * The application context, used for system services and secure settings.
     */
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheMemberAndSavesANicknameButNotABlankOne() {
        SettingActivity setting = openSetting();
        // The order follows assertTexts: name, points, the two package dates, then the news, COMM
        // and shop keyword limits.
        assertTexts(setting, "닉네임을 등록해주세요!", "1000 모아", "없음", "없음", "최대 10개", "최대 5개", "최대 5개");
        // A plain member does not see the member count.
        assertEquals(View.GONE, setting.findViewById(R.id.memberCnt).getVisibility());

        // A name of only spaces is refused with a toast, and the label keeps its prompt.
        nickname(setting, "  ");
        assertEquals("닉네임을 입력해주세요!", ShadowToast.getTextOfLatestToast());
        assertEquals("닉네임을 등록해주세요!", text(setting, R.id.name));

        // A real name is saved on the server, shown in the label and read back through
        // selectMember.
        nickname(setting, "모아독자");
        waitFor(() -> "등록(변경)되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("모아독자", text(setting, R.id.name));
        assertEquals("모아독자", call(service().selectMember(MainActivity.DEVICE_ID, "", "")).name);
    }

    /** The app's device id is "02" + ANDROID_ID, so the admin is given as "02admin". */
    @Test
    public void anAdminSeesItsPackageItsKeywordLimitsAndTheMemberCount() throws Exception {
        // Gson's lenient parse accepts the unquoted keys and single quotes. The admin gets 50000
        // points and a far package date.
        useData(data -> data.getAsJsonArray("members").add(new JsonParser().parse(
                "{deviceId:'02admin', name:'관리자', point:50000, isAdmin:true, maxPackageDate:'2099-12-31'}")));
        // Set before openSetting, so the app started there builds its device id from this value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "admin");

        SettingActivity setting = openSetting();
        // As admin, the first package date shows and each keyword limit reads 20.
        assertTexts(setting, "관리자", "50000 모아", "2099-12-31", "없음", "최대 20개", "최대 20개", "최대 20개");
        // The count shows later than the other texts, so the test waits for it before reading it.
        waitFor(() -> setting.findViewById(R.id.memberCnt).getVisibility() == View.VISIBLE);
        assertEquals("2명", text(setting, R.id.memberCnt));
    }

    @Test
    public void switchesAndAutoPlayMinutesAreStoredAndReadBackByTheScreensUsingThem() {
        // These are 15 switches, each clicked once from whatever state it starts in. The check is
        // that every one flips, not that it reaches a fixed value.
        int[] switches = {R.id.newsKeywordSwitch, R.id.commKeywordSwitch, R.id.shopKeywordSwitch, R.id.newsOnlyTitleSwitch,
                R.id.newsImageSwitch, R.id.alarmOnSwitch, R.id.alarmNewsSpeedSwitch, R.id.alarmNewsOnlySwitch,
                R.id.alarmNewsSwitch, R.id.alarmCommSwitch, R.id.alarmShopSwitch, R.id.newsTtsSwitch,
                R.id.notiFrontSwitch, R.id.notiFrontLengthSwitch, R.id.alarmNotTimeSwitch};
        SettingActivity setting = openSetting();
        // This scrap gives the scrap tab a row whose title is checked after the restart.
        call(service().insertScrap(MainActivity.DEVICE_ID, "NEWS", 103));
        boolean[] was = new boolean[switches.length];
        for (int i = 0; i < switches.length; i++) {
            was[i] = ((SwitchCompat) setting.findViewById(switches[i])).isChecked();
            setting.findViewById(switches[i]).performClick();
        }
        ((Spinner) setting.findViewById(R.id.autoPlayList)).setSelection(2);
        // Runs the spinner's selection handler so the choice is stored.
        shadowOf(Looper.getMainLooper()).idle();

        // A new screen can only show stored values, so each switch must show the opposite of how
        // it started.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int i = 0; i < switches.length; i++) {
            assertEquals(!was[i], ((SwitchCompat) again.findViewById(switches[i])).isChecked());
        }
        // Position 2 of the list is the 5-minute entry.
        assertEquals("5", ((Spinner) again.findViewById(R.id.autoPlayList)).getSelectedItem());

        // The next start: no speech button, a play every 5 minutes, titles only; a push shows nothing.
        MainActivity next = startApp();
        // The floating button starts auto play, and its toast reports the stored period.
        next.findViewById(R.id.fab).performClick();
        assertEquals("5분 마다 자동으로 조회합니다.", ShadowToast.getTextOfLatestToast());
        next.findViewById(R.id.fab).performClick(); // stopped: its timer would reload into later tests
        assertEquals(View.GONE, next.findViewById(R.id.fabSpeak).getVisibility());
        next.findViewById(R.id.tabScrap).performClick();
        waitFor(() -> next.getSupportFragmentManager().getFragments().size() == 2);
        RecyclerView scraps = next.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.list);
        assertEquals("[속보] 도심 순환버스 노선 임시 변경", rows(scraps, R.id.shortTitle).get(0));
        push("[속보] 알림");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void quietHoursAndTheRingtoneAreStoredAndReadByTheAlarmSound() {
        SettingActivity setting = openSetting();
        // Turning quiet hours on shows the two time rows.
        setting.findViewById(R.id.alarmNotTimeSwitch).performClick();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.alarmNotTimeLayout).getVisibility());
        // The window runs from 00:00 to 23:59 and so spans the day.
        pickTime(setting, R.id.alarmNotTime1, 0, 0);
        pickTime(setting, R.id.alarmNotTime2, 23, 59);
        // The label has a leading space and a 24-hour figure after the period word.
        assertEquals(" 오전 00:00", text(setting, R.id.alarmNotTime1));

        setting.findViewById(R.id.soundName).performClick();
        AlertDialog sounds = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 3 of the sound list is the vibration entry, and it is confirmed with OK.
        sounds.getListView().performItemClick(null, 3, 3);
        click(sounds, DialogInterface.BUTTON_POSITIVE);
        assertEquals("진동", text(setting, R.id.soundName));

        // A fresh screen shows the stored end time and sound.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(" 오후 23:59", text(again, R.id.alarmNotTime2));
        assertEquals("진동", text(again, R.id.soundName));

        // Quiet all day: no sound; quiet hours off: the chosen vibration.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // A ring volume above zero is set first, so a missing vibration can only come from the
        // quiet hours. cancel clears any vibration left from before.
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
        SoundLib.getInstance().playNotiSound(app);
        assertFalse(shadowOf(vibrator).isVibrating());
        // Switching quiet hours off on the second screen stores the change, so the next play
        // vibrates.
        again.findViewById(R.id.alarmNotTimeSwitch).performClick();
        SoundLib.getInstance().playNotiSound(app);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void theFloatingNoticeTestShowsItAndPushesShowItOnlyWhileOn() {
        SettingActivity setting = openSetting();
        // With the length switch flipped and position 300 typed, the test button posts a notice
        // whose timeout must be 8000 ms.
        setting.findViewById(R.id.notiFrontLengthSwitch).performClick();
        ((EditText) setting.findViewById(R.id.notiFrontPostionEdit)).setText("300");
        setting.findViewById(R.id.notiFront).performClick();
        assertEquals(8000, shadowOf(notifications()).getNotification(0).getTimeoutAfter());
        // The typed position is already stored when a fresh screen opens.
        assertEquals("300", text(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.notiFrontPostionEdit));

        // Clearing first makes index 0 the push's notice rather than the test notice.
        notifications().cancelAll();
        push("첫 알림");
        assertNotNull(shadowOf(notifications()).getNotification(0));
        // The floating notice is turned off, so the next push must post nothing.
        setting.findViewById(R.id.notiFrontSwitch).performClick();
        notifications().cancelAll();
        push("둘째 알림");
        assertNull(shadowOf(notifications()).getNotification(0));

        // Leaving keeps what is typed; a position that is no number is kept as 1000.
        ActivityController<SettingActivity> left = Robolectric.buildActivity(SettingActivity.class).setup();
        ((EditText) left.get().findViewById(R.id.notiFrontPostionEdit)).setText("위");
        // Pausing stores the typed text. A fresh screen then shows 1000 in place of the
        // non-number.
        left.pause();
        assertEquals("1000", text(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.notiFrontPostionEdit));
    }

    @Test
    public void eachRowOpensItsScreen() {
        SettingActivity setting = openSetting();
        // A keyword count or a package date opens the same screen as the label beside it.
        Object[][] links = {{R.id.buyLayout, BuyPointActivity.class}, {R.id.packageDate, MaxBasicPackageDateUpActivity.class},
                {R.id.packageProDateTitle, MaxProPackageDateUpActivity.class}, {R.id.newsKeyword, NewsKeywordRegisterActivity.class},
                {R.id.commKeywordCnt, CommKeywordRegisterActivity.class}, {R.id.shopKeyword, ShopKeywordRegisterActivity.class},
                {R.id.todayNews, NewsTodayActivity.class}, {R.id.todayComm, CommTodayActivity.class},
                {R.id.todayShop, ShopTodayActivity.class}, {R.id.talk, TalkListActivity.class}, {R.id.cafe, CafeListActivity.class},
                {R.id.newspaper, NewsPaperListActivity.class}, {R.id.notice, NoticeListActivity.class},
                {R.id.from, WebViewActivity.class}, {R.id.notiFrontGuide, WebViewActivity.class}};
        // Each entry is clicked on the same settings screen. next returns the screen that click
        // started, which must not be finishing.
        for (Object[] link : links) {
            setting.findViewById((Integer) link[0]).performClick();
            @SuppressWarnings("unchecked")
            Activity screen = next(setting, (Class<? extends Activity>) link[1]);
            assertFalse(screen.isFinishing());
        }
        // Sharing goes out as a chooser, and the text of its inner intent ends with the device id.
        setting.findViewById(R.id.shareApp).performClick();
        Intent share = shadowOf(setting).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(MainActivity.DEVICE_ID));
    }

    /**
     * The settings button is reached from the scrap tab's toolbar, so the test waits until that
     * button exists.
     */
    private SettingActivity openSetting() {
        MainActivity home = startApp();
        home.findViewById(R.id.tabScrap).performClick();
        waitFor(() -> home.findViewById(R.id.toolbarSetting) != null);
        home.findViewById(R.id.toolbarSetting).performClick();
        return next(home, SettingActivity.class);
    }

    /**
     * Returns the text of the TextView with this id, as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * texts must hold at least seven values, one for each id below, in that order.
     */
    private static void assertTexts(Activity setting, String... texts) {
        int[] ids = {R.id.name, R.id.point, R.id.packageDate, R.id.packageProDate, R.id.newsKeywordCnt, R.id.commKeywordCnt, R.id.shopKeywordCnt};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], text(setting, ids[i]));
        }
    }

    /**
     * Clicks a dialog button, then runs what the click posted.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the name dialog from its row, types name and confirms.
     */
    private static void nickname(SettingActivity setting, String name) {
        setting.findViewById(R.id.nameLayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Sets the time on the picker the row opens and confirms it.
     */
    private static void pickTime(SettingActivity setting, int id, int hour, int minute) {
        setting.findViewById(id).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A push of an article, handed to the app's messaging service as FCM would. */
    private void push(String title) {
        // The service is created through Robolectric so its lifecycle runs. The message carries
        // only a title and an article title, and idling lets any notice it posts appear.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app")
                .addData("NOTI_TYPE_TITLE", title).addData("NOTI_TYPE_ARTICLE_TITLE", "기사").build());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
