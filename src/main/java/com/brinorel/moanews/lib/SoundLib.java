/*
 * Plays the user's chosen notification sound or a short vibration, unless the ring volume is zero
 * or the clock is inside the saved quiet period. playNotiSound(Context) checks the volume, then
 * isAlarmNotTime, then a static isPlaying flag, and only then maps the PrefLib index through
 * Constant.RINGTONE_SOUND_IDS to a raw resource.
 */
package com.brinorel.moanews.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.brinorel.moanews.Constant;

public class SoundLib {
    public final String TAG = SoundLib.class.getSimpleName();
    private static String PHONE_NUMBER;
    private volatile static SoundLib instance = null;

    protected SoundLib() {
    }

    /**
     * The volatile field and the second null test inside the lock keep two threads from building
     * separate instances.
     */
    public static SoundLib getInstance() {
        if (instance == null) {
            synchronized (SoundLib.class) {
                if (instance == null) {
                    instance = new SoundLib();
                }
            }
        }

        return instance;
    }

    /**
     * Reads the ring stream, so a silenced ringer makes playNotiSound return early.
     */
    private int getSoundVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        return am.getStreamVolume(AudioManager.STREAM_RING);
    }


    public void playNotiSound(Context context) {
        if (getSoundVolume(context) == 0){
            return;
        }

        if (isAlarmNotTime(context) == true){
            return;
        }

        if (isPlaying == true){
            return;
        }

        isPlaying = true;

        int soundIndex = new PrefLib(context).getRingtoneSoundIndex();
        // This lookup runs before the index 3 and 4 branches, so any stored index must be valid
        // for RINGTONE_SOUND_IDS even when nothing is played.
        int soundId = Constant.RINGTONE_SOUND_IDS[soundIndex];

        MyLog.d("=================soundIndex" + soundIndex);
        MyLog.d("=================soundId" + soundId);

        if (soundIndex == 4){
            // index 4: silent, nothing is played
        }else {
            if (soundIndex == 3){
                // index 3: vibrate only
                getInstance().playVibrate(context);
            }else {
                // The android.resource scheme addresses a packaged raw resource by its numeric id.
                Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId));
                ringtone.play();
            }
        }

        isPlaying = false;
    }

    public void playVibrate(Context context)
    {
        Vibrator vibrator =
                (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect needs API 26, and amplitude 100 lies in its 1 to 255 range, while older
        // devices vibrate for 300 ms at default strength.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            vibrator.vibrate(VibrationEffect.createOneShot(300,
                    100));
        }
        else {
            vibrator.vibrate(300);
        }
    }

    /**
     * Skips the volume, quiet-period and isPlaying checks of the other overload.
     */
    public void playNotiSound(Context context, int soundId) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId));
        ringtone.play();
    }

    public boolean isAlarmNotTime(Context context) {
        PrefLib prefLib = new PrefLib(context);
        boolean alarmNotTime = prefLib.getAlarmNotTimeEnabled();

        if (alarmNotTime == false){
            return  false;
        }

        MyLog.d("--------------------- getHour " + DateLib.getInstance().getHour());
        MyLog.d("--------------------- getMinutes " + DateLib.getInstance().getMinutes());

        // Times become minutes since midnight, so 22:00 is 1320 and 07:00 is 420.
        int currentTotalMin = (DateLib.getInstance().getHour() * 60) + DateLib.getInstance().getMinutes();

        int alarmNotTimeHour1 = prefLib.getAlarmNotTimeHour1();
        int alarmNotTimeMinutes1 = prefLib.getAlarmNotTimeMinutes1();
        int alarmNotTimeHour2 = prefLib.getAlarmNotTimeHour2();
        int alarmNotTimeMinutes2 = prefLib.getAlarmNotTimeMinutes2();

        int totalMin1 = (alarmNotTimeHour1 * 60) + alarmNotTimeMinutes1;
        int totalMin2 = (alarmNotTimeHour2 * 60) + alarmNotTimeMinutes2;

        // a start later than the end means the quiet period spans midnight
        if (totalMin1 > totalMin2){
            // For a 1320 to 420 window, 23:30 (1410) passes the first test and 06:00 (360) the
            // second, but 12:00 (720) fails both; both ends are inclusive.
            if (totalMin1 <= currentTotalMin || currentTotalMin <= totalMin2){
                return true;
            }
        }else {
            // Equal start and end fall into this branch and match only that one minute.
            if (totalMin1 <= currentTotalMin && currentTotalMin <= totalMin2){
                return true;
            }
        }

        return false;
    }

    /**
     * Static, so one guard is shared by all callers.
     */
    private static boolean isPlaying = false;
}
