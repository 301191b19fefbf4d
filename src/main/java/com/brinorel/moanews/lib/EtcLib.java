/*
 * Gathers device and app helpers behind one lazily created shared instance: screen, lock and call
 * state, lookup of the phone number and a device identifier, version and locale reads, keyboard
 * and unit conversion, the app's notification channel, a TLS socket factory that trusts one
 * bundled certificate, clipboard copy and the fixed list of news categories. Most methods are
 * independent and read system services from the Context passed in. getPhoneNumber calls
 * getDeviceId. getLocale caches its result in an instance field, so the first call fixes the
 * country code for as long as the shared instance lives.
 */
package com.brinorel.moanews.lib;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;

import com.brinorel.moanews.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class EtcLib {

    private static volatile EtcLib instance;

    /**
     * Double-checked locking: the volatile field makes an instance built inside the lock visible
     * to threads that skip the lock, and the second null check stops two racing threads from each
     * building one.
     */
    public static EtcLib getInstance() {

        if (instance == null) {
            synchronized (EtcLib.class) {
                if (instance == null) {
                    instance = new EtcLib();
                }
            }
        }

        return instance;
    }

    public final String TAG = this.getClass().getSimpleName();

    public boolean isScreenOn(Context context){

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        MyLog.d(TAG, "=============isScreenOn " + pm.isInteractive());

        return pm.isInteractive();

    }

    public boolean isDeviceLock(Context context){

        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        MyLog.d(TAG, "=============isDeviceLock " + myKM.inKeyguardRestrictedInputMode());

        return myKM.inKeyguardRestrictedInputMode();

    }

    public boolean isCallActive(Context context){

        AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        // Only MODE_IN_CALL counts, so other audio modes such as MODE_IN_COMMUNICATION return
        // false.
        if (manager.getMode() == AudioManager.MODE_IN_CALL) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Country code cached by getLocale. It is null until the first getLocale call and is never
     * reset after that.
     */
    private String COUNTRY_CODE;

    /**
     * Reads the line number only when READ_PHONE_STATE is granted; otherwise number stays null and
     * the fallback branch below runs.
     */
    public String getPhoneNumber(Context context){
        String number = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        int ch_permission = 0;
        ch_permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

        if (ch_permission == PackageManager.PERMISSION_GRANTED)
        {
            number = telephonyManager.getLine1Number();
        }

        // A missing, empty or shorter-than-8 number is treated as unavailable. The method then
        // returns a fixed text instead of a number, or null for the one device id compared below.
        if(number == null || number.equals("") || number.length() < 8){

            // The compared id starts with 01, so it can only match an id that getDeviceId built
            // from the telephony device id.
            if(!"01867981021553378".equals(getDeviceId(context))){

                number = "강원도";

            }else{

                number = null;

            }

        }else{

            // Example: +821012345678 becomes 01012345678. Numbers without this prefix are returned
            // unchanged.
            if(number.startsWith("+82")) {


                number = "0" + number.substring(3);

            }

            MyLog.d(TAG, "number " + number);
        }

        return number;

    }

    /**
     * Formats a number of at least 12 characters that starts with a two-digit country code.
     * Shorter or null input gives an empty string.
     */
    public String getPhoneNumberText(String number){

        String message = "";

        if(number != null && number.length() >= 12){

            // Example: 821012345678 gives +82 010-1234-5678. The middle group is whatever lies
            // between the fourth character and the last four.
            number = "+" + number.substring(0,2) + " 0" + number.substring(2,4)
                    + "-" + number.substring(4,number.length() - 4) + "-" + number.substring(number.length() - 4,number.length());

            message = number;

        }

        return message;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public int getVersionCode(Context context){

        int versionCode = 0;

        try {

            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {

        }

        return versionCode;

    }

    public String getVersionName(Context context){

        String versionName = "";

        try {

            // Appending to an empty string turns a null versionName into the text null. A failed
            // lookup leaves the empty string.
            versionName += context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;

        } catch (PackageManager.NameNotFoundException e) {

        }

        return versionName;

    }

    public String getLocale(Context context){

        String locale = null;

        // Only the first call reads the configuration, so a later change of the device locale is
        // not reflected.
        if (COUNTRY_CODE == null) {

            Locale locLocale = context.getResources().getConfiguration().locale;

            COUNTRY_CODE = locLocale.getCountry();

        }

        if(COUNTRY_CODE == null){

            COUNTRY_CODE = "";

        }

        locale = COUNTRY_CODE;

        return locale;

    }

    /**
     * Builds an id tagged by its source, tried in order: 01 plus the telephony device id when
     * READ_PHONE_STATE is granted, else 02 plus the Android ID, else 03 plus the build serial. It
     * returns null when all three are null.
     */
    public String getDeviceId(Context context){

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );

        String DEVICE_ID = null;

        String AndroidID = null;

        String serial = null;

        int ch_permission = 0;

        ch_permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

        if (ch_permission == PackageManager.PERMISSION_GRANTED)
        {
            DEVICE_ID = telephonyManager.getDeviceId();
        }

        AndroidID = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );

        // The serial is read only when the SDK level is above FROYO.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {

            serial = android.os.Build.SERIAL;

        }

        String deviceId = null;

        if(DEVICE_ID != null){

            deviceId = "01" + DEVICE_ID;

        }else if(AndroidID != null){

            deviceId = "02" + AndroidID;

            // one specific Android ID is replaced with a fixed substitute
            if(deviceId.equals("02227d6ae5cddad377"))
            {
                deviceId = "0248dcdf37010dbd78";
            }

        }else if(serial != null){

            deviceId = "03" + serial;

        }

        return deviceId;

    }

    public String getString(Context context, int ResourceID){

        return context.getResources().getString(ResourceID);

    }

    public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public int getPx(Context context, int dimenDp) {

        // Converts dp to pixels with the display density and truncates. Example: 16 dp at density
        // 2.0 gives 32 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimenDp, context.getResources().getDisplayMetrics());

    }

    /**
     * Creates the channel only on Android O and later, where notifications need a channel. Its id
     * must match the one getNotificationChannel looks up.
     */
    public void setNotificationChannel(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel("NOTI_CHANNEL_ID", "모아뉴스 앱 알림", NotificationManager.IMPORTANCE_LOW);

            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Low importance with no sound and no vibration keeps notifications on this channel
            // silent.
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.setVibrationPattern(null);

            channel.setImportance(NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Returns null below Android O, and also when the channel has not been created yet.
     */
    public NotificationChannel getNotificationChannel(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = notificationManager.getNotificationChannel("NOTI_CHANNEL_ID");

            return channel;

        }
        else
        {
            return null;
        }

    }

    /**
     * Builds a TLS socket factory whose trust store holds only the certificate in R.raw.ssl_key,
     * so server chains that do not lead to it are rejected. Returns null on any failure.
     */
    public static SSLSocketFactory getPinnedCertSslSocketFactory(Context context) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // pinned certificate is stored in res/raw
            InputStream caInput = context.getResources().openRawResource(R.raw.ssl_key);
            Certificate ca = null;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } catch (CertificateException e) {
                e.printStackTrace();
            } finally {
                caInput.close();
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store, so the bundled certificate becomes its
            // only trust anchor.
            keyStore.load(null, null);

            // A parse failure above is only printed, which leaves ca null, and the method then
            // returns null instead of a factory.
            if(ca == null){

                return null;

            }else{

                keyStore.setCertificateEntry("ca", ca);
            }

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void copyClipboard(Context context, String body){
        // Below Honeycomb, the older text clipboard stores the body without the prefix that the
        // newer branch adds.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(body);

        } else{
            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            ClipData clipData = ClipData.newPlainText("[모아뉴스!]", "[모아뉴스!] " + body);

            clipboardManager.setPrimaryClip(clipData);
        }
    }

    /**
     * The first entry matches the text that KeywordLib's total-string methods skip. Callers get a
     * new list on each call.
     */
    public ArrayList<String> getNewsKindLIst(){

        ArrayList<String> arrayList = new ArrayList<>();

        arrayList.add("전체");
        arrayList.add("경제");
        arrayList.add("정치");
        arrayList.add("사회");
        arrayList.add("세계");
        arrayList.add("IT/과학");
        arrayList.add("생활/문화");
        arrayList.add("오피니언");
        arrayList.add("연예");
        arrayList.add("스포츠");

        return arrayList;

    }

}
