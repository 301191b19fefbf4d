/*
 * Settings screen that binds stored preferences (through PrefLib) to switches, a spinner, an edit
 * field, a sound picker and two time pickers, and writes each change back when the user makes it.
 * Member details such as name, points and package dates are read from MainActivity's shared member
 * item. onResume checks static flags on MainActivity, which other screens set, to refresh only the
 * changed parts. onPause saves the typed front-notification position. Nickname changes and an
 * admin-only member count go through Retrofit calls to RemoteService, whose callbacks update this
 * screen's views.
 */
package com.brinorel.moanews;

import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.brinorel.moanews.lib.CommonLib;
import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.MyToast;
import com.brinorel.moanews.lib.PrefLib;
import com.brinorel.moanews.lib.ShareLib;
import com.brinorel.moanews.lib.SoundLib;
import com.brinorel.moanews.lib.StringLib;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;

import okhttp3.ResponseBody;

import org.parceler.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Holds the simple name of the runtime class and is used as the log tag in the Retrofit
     * callbacks.
     */
    private final String TAG = getClass().getSimpleName();
    Context context;

    PrefLib prefLib;

    /**
     * The starting value 1 is replaced by the stored value in onCreate before setView uses it to
     * pick the spinner row.
     */
    int autoPlayMinutes = 1;

    TextView nameText;
    TextView pointText;


    /**
     * prefLib must exist and autoPlayMinutes must be loaded before setView, because setView reads
     * every switch state and the spinner selection from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        context = this;

        prefLib = new PrefLib(context);
        autoPlayMinutes = prefLib.getAutoPlayMinutes();

        setView();

        // The member count is fetched only for admin members, so the memberCnt view stays in
        // whatever state the layout gives it for everyone else.
        if (MainActivity.getMemberItem().isAdmin) {
            selectMemberCnt();
        }
    }

    /**
     * Each flag is cleared before its refresh, so a change made on another screen is applied once
     * per resume; both package-date flags call setInfo, which also refreshes the three keyword
     * limits.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (MainActivity.IS_CHANGED_POINT) {
            MainActivity.IS_CHANGED_POINT = false;
            setPoint();
        }

        if (MainActivity.IS_CHANGED_KEYWORD_CNT) {
            MainActivity.IS_CHANGED_KEYWORD_CNT = false;

            setNewsKeywordCnt();
            setCommKeywordCnt();
            setShopKeywordCnt();
        }

        if (MainActivity.IS_CHANGED_MAX_PACKAGE_DATE) {
            MainActivity.IS_CHANGED_MAX_PACKAGE_DATE = false;
            setInfo();
        }

        if (MainActivity.IS_CHANGED_MAX_PACKAGE_PRO_DATE) {
            MainActivity.IS_CHANGED_MAX_PACKAGE_PRO_DATE = false;
            setInfo();
        }
    }

    /**
     * Reads MainActivity's member item each time it runs, so it shows whatever values other
     * screens have stored there.
     */
    private void setInfo() {
        setMaxPackageDate(MainActivity.getMemberItem().maxPackageDate);
        setMaxPackageProDate(MainActivity.getMemberItem().maxPackageProDate);
        setNewsKeywordCnt();
        setCommKeywordCnt();
        setShopKeywordCnt();
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause so the position typed in the field is stored every time the
        // screen leaves the foreground.
        saveNotiFrontPosition();

        super.onPause();
    }

    /**
     * Parses the field as an int and stores it. An empty, non-numeric or overflowing entry keeps
     * the default of 1000, so "abc" stores 1000 and "25" stores 25. Negative numbers are not
     * rejected.
     */
    private void saveNotiFrontPosition() {
        String text = notiFrontPostionEdit.getText().toString();

        int position = 1000;
        try {
            position = Integer.parseInt(text);
        } catch (Exception e) {

        }
        prefLib.setNotiFrontPostion(position);
    }

    /**
     * Kept as a field because onItemSelected reads the selected entry's text from it.
     */
    ArrayAdapter spinnerAdapter;
    /**
     * Assigned in setView; onPause and the test-notification click read it, and both rely on
     * setView having already run.
     */
    EditText notiFrontPostionEdit;

    /**
     * Finds the views, loads their state from prefLib and the member item, and attaches listeners.
     * Views must be assigned before the helpers that use them run: pointText before setPoint,
     * soundNameText before setSoundNameText, and the time texts before setTime.
     */
    public void setView() {
        nameText = findViewById(R.id.name);
        // A blank or missing nickname shows a prompt asking the user to register one, instead of
        // an empty label.
        if (StringUtils.isBlank(MainActivity.getMemberItem().name)) {
            nameText.setText("닉네임을 등록해주세요!");
        } else {
            nameText.setText(MainActivity.getMemberItem().name);
        }

        /**
         * 패키지날짜 시작
         */
        pointText = findViewById(R.id.point);
        // setPoint writes into pointText, so it must be called after the view is found.
        setPoint();
        setInfo();

        /**
         * 패키지날짜 끝
         */

        /**
         * 자동재생 시작
         */
        soundNameText = findViewById(R.id.soundName);

        Spinner autoPlaySpinner = findViewById(R.id.autoPlayList);
        spinnerAdapter = ArrayAdapter.createFromResource(context, R.array.autoPlayList, R.layout.item_text);
        autoPlaySpinner.setAdapter(spinnerAdapter);
        autoPlaySpinner.setOnItemSelectedListener(this);

        // Compares each spinner entry's text with the stored minutes as a string. For example, a
        // stored 5 matches the entry "5", and that row is selected. If no entry matches, no
        // selection is made here.
        String[] names = getResources().getStringArray(R.array.autoPlayList);
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (name.equals("" + autoPlayMinutes)) {
                // Turns the matched entry back into an int, which gives the same number that was
                // stored.
                autoPlayMinutes = StringLib.getInstance().getInt(name);
                // This selection can trigger onItemSelected, which writes the same minutes back to
                // prefLib.
                autoPlaySpinner.setSelection(i);
            }
        }

        /**
         * 자동재생 끝
         */

        findViewById(R.id.nameLayout).setOnClickListener(this);
        findViewById(R.id.buyLayout).setOnClickListener(this);
        findViewById(R.id.packageDateTitle).setOnClickListener(this);
        findViewById(R.id.packageDate).setOnClickListener(this);
        findViewById(R.id.packageProDateTitle).setOnClickListener(this);
        findViewById(R.id.packageProDate).setOnClickListener(this);

        findViewById(R.id.newsKeyword).setOnClickListener(this);
        findViewById(R.id.newsKeywordCnt).setOnClickListener(this);
        findViewById(R.id.commKeyword).setOnClickListener(this);
        findViewById(R.id.commKeywordCnt).setOnClickListener(this);
        findViewById(R.id.shopKeyword).setOnClickListener(this);
        findViewById(R.id.shopKeywordCnt).setOnClickListener(this);

        findViewById(R.id.todayNews).setOnClickListener(this);
        findViewById(R.id.todayComm).setOnClickListener(this);
        findViewById(R.id.todayShop).setOnClickListener(this);

        findViewById(R.id.talk).setOnClickListener(this);
        findViewById(R.id.cafe).setOnClickListener(this);
        findViewById(R.id.newspaper).setOnClickListener(this);
        findViewById(R.id.from).setOnClickListener(this);
        findViewById(R.id.notice).setOnClickListener(this);
        findViewById(R.id.playstore).setOnClickListener(this);

        findViewById(R.id.shareApp).setOnClickListener(this);

        // Saves the position field first, so the value currently typed is stored before the test
        // front notification is shown.
        findViewById(R.id.notiFront).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNotiFrontPosition();
                CommonLib.getInstance().showFrontNoti(context, null, "전면 알림 테스트 메시지입니다.", "속보");
            }
        });

        findViewById(R.id.notiFrontGuide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoLib.getInstance().goWebViewActivity(context, "전면 알림 무음 설정하기", "http://www.app-site.example/etc/guide1");
            }
        });


        // Each switch is set from its stored value before its listener is attached. The initial
        // setChecked therefore doesn't write anything back, and later toggles are stored right
        // away.
        final SwitchCompat newsKeywordSwitch = findViewById(R.id.newsKeywordSwitch);
        newsKeywordSwitch.setChecked(prefLib.getAlarmNotiKeywordNewsEnabled());
        newsKeywordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefLib.setAlarmNotiKeywordNewsEnabled(isChecked);
            }
        });

        final SwitchCompat commKeywordSwitch = findViewById(R.id.commKeywordSwitch);
        commKeywordSwitch.setChecked(prefLib.getAlarmNotiKeywordCommEnabled());
        commKeywordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefLib.setAlarmNotiKeywordCommEnabled(isChecked);
            }
        });


        final SwitchCompat shopKeywordSwitch = findViewById(R.id.shopKeywordSwitch);
        shopKeywordSwitch.setChecked(prefLib.getAlarmNotiKeywordShopEnabled());
        shopKeywordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefLib.setAlarmNotiKeywordShopEnabled(isChecked);
            }
        });

        final SwitchCompat newsOnlyTitleSwitch = findViewById(R.id.newsOnlyTitleSwitch);
        newsOnlyTitleSwitch.setChecked(prefLib.getNewsOnlyTitleEnabled());
        newsOnlyTitleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefLib.setNewsOnlyTitleEnabled(isChecked);
            }
        });

        final SwitchCompat newsImageSwitch = findViewById(R.id.newsImageSwitch);
        newsImageSwitch.setChecked(prefLib.getNewsImageEnabled());
        newsImageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefLib.setNewsImageEnabled(isChecked);
            }
        });


        // Unlike the other switches, this one also shows a toast confirming whether notifications
        // are now allowed or stopped.
        final SwitchCompat alarmOnSwitch = findViewById(R.id.alarmOnSwitch);
        alarmOnSwitch.setChecked(prefLib.getAlarmOnEnabled());
        alarmOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefLib.setAlarmOnEnabled(isChecked);

                if (isChecked) {
                    MyToast.s(context, "알림 수신을 허용합니다.");
                } else {
                    MyToast.s(context, "알림 수신을 중지합니다.");
                }
            }
        });

        /**
         * 알림 설정 시작
         */
        final SwitchCompat alarmNewsSpeedSwitch = findViewById(R.id.alarmNewsSpeedSwitch);
        alarmNewsSpeedSwitch.setChecked(prefLib.getAlarmNotiSpeedNewsEnabled());
        alarmNewsSpeedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefLib.setAlarmNotiSpeedNewsEnabled(isChecked);
            }
        });

        final SwitchCompat alarmNewsOnlySwitch = findViewById(R.id.alarmNewsOnlySwitch);
        alarmNewsOnlySwitch.setChecked(prefLib.getAlarmNotiOnlyNewsEnabled());
        alarmNewsOnlySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefLib.setAlarmNotiOnlyNewsEnabled(isChecked);
            }
        });

        final SwitchCompat alarmNewsSwitch = findViewById(R.id.alarmNewsSwitch);
        alarmNewsSwitch.setChecked(prefLib.getAlarmNotiNewsEnabled());
        alarmNewsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefLib.setAlarmNotiNewsEnabled(isChecked);
            }
        });

        final SwitchCompat alarmCommSwitch = findViewById(R.id.alarmCommSwitch);
        alarmCommSwitch.setChecked(prefLib.getAlarmNotiCommEnabled());
        alarmCommSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefLib.setAlarmNotiCommEnabled(isChecked);
            }
        });

        final SwitchCompat alarmShopSwitch = findViewById(R.id.alarmShopSwitch);
        alarmShopSwitch.setChecked(prefLib.getAlarmNotiShopEnabled());
        alarmShopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefLib.setAlarmNotiShopEnabled(isChecked);
            }
        });


        /**
         * 알림 설정 끝
         */


        final SwitchCompat newsTtsSwitch = findViewById(R.id.newsTtsSwitch);
        newsTtsSwitch.setChecked(prefLib.getNewsTtsEnabled());
        newsTtsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefLib.setNewsTtsEnabled(isChecked);
            }
        });


        final SwitchCompat notiFrontSwitch = findViewById(R.id.notiFrontSwitch);
        notiFrontSwitch.setChecked(prefLib.getNotiFrontEnabled());
        notiFrontSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefLib.setNotiFrontEnabled(isChecked);
            }
        });

        final SwitchCompat notiFrontLengthSwitch = findViewById(R.id.notiFrontLengthSwitch);
        notiFrontLengthSwitch.setChecked(prefLib.getNotiFrontLengthEnabled());
        notiFrontLengthSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefLib.setNotiFrontLengthEnabled(isChecked);
            }
        });

        // Shows the stored position. Edits are stored only when saveNotiFrontPosition runs on
        // pause or on the test click.
        notiFrontPostionEdit = findViewById(R.id.notiFrontPostionEdit);
        notiFrontPostionEdit.setText("" + prefLib.getNotiFrontPostion());


        /**
         * 알림 소리 시작
         */
        if ((soundIndex = new PrefLib(context).getRingtoneSoundIndex()) < 0) {
            soundIndex = 0;
        }
        setSoundNameText(Constant.RINGTONE_SOUND_NAMES[soundIndex]);

        // The sound row and the sound name label open the same picker dialog.
        findViewById(R.id.sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoundDiaglog();
            }
        });

        findViewById(R.id.soundName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoundDiaglog();
            }
        });
        /**
         * 알림 소리 끝
         */

        /**
         * 특별한 시간에 알림 끄기 시작
         */
        final SwitchCompat alarmNotTimeSwitch = findViewById(R.id.alarmNotTimeSwitch);
        // The time layout's visibility is set from the stored flag before the listener is
        // attached, so the screen opens in a consistent state.
        alarmNotTimeSwitch.setChecked(prefLib.getAlarmNotTimeEnabled());
        setAlarmNotTimeLayout(prefLib.getAlarmNotTimeEnabled());
        alarmNotTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefLib.setAlarmNotTimeEnabled(isChecked);
                setAlarmNotTimeLayout(isChecked);

            }
        });

        timeText1 = findViewById(R.id.alarmNotTime1);
        timeText2 = findViewById(R.id.alarmNotTime2);

        // Shows the two stored quiet-hour boundaries, formatted by setTime.
        setTime(timeText1, prefLib.getAlarmNotTimeHour1(), prefLib.getAlarmNotTimeMinutes1());
        setTime(timeText2, prefLib.getAlarmNotTimeHour2(), prefLib.getAlarmNotTimeMinutes2());

        // Both time labels go through onClick, which opens a time picker bound to the label that
        // was tapped.
        timeText1.setOnClickListener(this);
        timeText2.setOnClickListener(this);

        /**
         * 특별한 시간에 알림 끄기 끝
         */

    }

    /**
     * Appends the point unit suffix to the member's point value from the shared member item.
     */
    private void setPoint() {
        pointText.setText(MainActivity.getMemberItem().point + " 모아");
    }

    /**
     * A blank or missing date shows the "none" text; any other value is shown as it is.
     */
    private void setMaxPackageDate(String maxPackageDate) {
        TextView packageDateTextView = findViewById(R.id.packageDate);
        if (StringUtils.isBlank(maxPackageDate)) {
            packageDateTextView.setText("없음");
        } else {
            packageDateTextView.setText(maxPackageDate);
        }
    }

    private void setMaxPackageProDate(String maxPackageProDate) {
        TextView packageProDateTextView = findViewById(R.id.packageProDate);
        if (StringUtils.isBlank(maxPackageProDate)) {
            packageProDateTextView.setText("없음");
        } else {
            packageProDateTextView.setText(maxPackageProDate);
        }
    }

    /**
     * The limit comes from CommonLib for this context and is shown as "max N" with a count suffix.
     * The commerce and shop versions below follow the same pattern.
     */
    private void setNewsKeywordCnt() {
        TextView keywordCntText = findViewById(R.id.newsKeywordCnt);
        keywordCntText.setText("최대 " + CommonLib.getInstance().getMaxNewsAlarmKeywordCnt(context) + "개");
    }

    private void setCommKeywordCnt() {
        TextView keywordCntText = findViewById(R.id.commKeywordCnt);
        keywordCntText.setText("최대 " + CommonLib.getInstance().getMaxCommAlarmKeywordCnt(context) + "개");
    }

    private void setShopKeywordCnt() {
        TextView keywordCntText = findViewById(R.id.shopKeywordCnt);
        keywordCntText.setText("최대 " + CommonLib.getInstance().getMaxShopAlarmKeywordCnt(context) + "개");
    }


    /**
     * Shows the quiet-hours time rows only while the feature is on and removes them from the
     * layout otherwise.
     */
    private void setAlarmNotTimeLayout(boolean isSet) {
        if (isSet) {
            findViewById(R.id.alarmNotTimeLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.alarmNotTimeLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Adds an AM or PM label, but the hour itself stays in 24-hour form. For example, hour 15 and
     * minute 30 give " 오후 15:30", and hour 0 and minute 5 give " 오전 00:05". The text starts with a
     * space because the label is appended to an empty string that way.
     */
    private void setTime(TextView view, int hour, int minute) {
        String hourString = "";
        if (hour >= 12 && hour < 24) {
            hourString += " 오후";
        } else {
            hourString += " 오전";
        }

        hourString += " " + String.format("%02d:%02d", hour, minute); //13:00, 15:30 형식

        view.setText(hourString);
    }

    TextView soundNameText;
    /**
     * The selected ringtone index, shared between the picker dialog, its preview and the saved
     * preference.
     */
    int soundIndex;

    private void setSoundNameText(String soundName) {
        soundNameText.setText(soundName);
    }

    // 알림 소리 팝업
    private void showSoundDiaglog() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle("알림소리 선택");
        //noinspection ConstantConditions
        dlg.setSingleChoiceItems(Constant.RINGTONE_SOUND_NAMES, soundIndex,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int pos) {
                        soundIndex = pos;           //선택한 번호
                        playNotiSound(context, Constant.RINGTONE_SOUND_IDS[pos]);
                    }
                });
        dlg.setNegativeButton("닫기", null);
        dlg.setPositiveButton("설정", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new PrefLib(context).setRingtoneSoundIndex(soundIndex);
                setSoundNameText(Constant.RINGTONE_SOUND_NAMES[soundIndex]);
            }
        });
        dlg.show();

    }


    /**
     * Kept so a preview that is still playing can be stopped before the next one starts.
     */
    Ringtone ringtone;

    /**
     * An id of -9 does nothing and an id of 1 vibrates. Any other id is treated as a raw resource
     * in this package and played through an android.resource URI. Errors from building or playing
     * the ringtone are printed and ignored.
     */
    public void playNotiSound(Context context, int soundId) {
        //-9 : 무음, 1 : 진동, 나머지는 포함된 sound
        if (soundId == -9) {
        } else if (soundId == 1) {
            SoundLib.getInstance().playVibrate(context);
        } else {

            Uri sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + context.getPackageName() + "/" + soundId);

            // Stops the earlier preview so quick taps in the dialog don't play sounds on top of
            // each other.
            if (ringtone != null && ringtone.isPlaying()) {
                ringtone.stop();
            }

            try {
                ringtone = RingtoneManager.getRingtone(context, sound);
                ringtone.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts the selected entry's text to minutes with StringLib and stores it right away. No
     * value is saved until the user picks a row.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String name = (String) spinnerAdapter.getItem(position);
        int minutes = StringLib.getInstance().getInt(name);
        prefLib.setAutoPlayMinutes(minutes);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Chooses an action by the clicked view's id. Ids with no matching branch are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (v.getId() == R.id.nameLayout) {
            showNameInput();
        } else if (id == R.id.buyLayout) {
            GoLib.getInstance().goActivity(context, BuyPointActivity.class);
        } else if (id == R.id.packageDateTitle || id == R.id.packageDate) {
            GoLib.getInstance().goActivity(context, MaxBasicPackageDateUpActivity.class);
        } else if (id == R.id.packageProDateTitle || id == R.id.packageProDate) {
            GoLib.getInstance().goActivity(context, MaxProPackageDateUpActivity.class);
        } else if (id == R.id.newsKeyword) {
            GoLib.getInstance().goActivity(context, NewsKeywordRegisterActivity.class);
        } else if (id == R.id.newsKeywordCnt) {
            GoLib.getInstance().goActivity(context, NewsKeywordRegisterActivity.class);
        } else if (id == R.id.commKeyword) {
            GoLib.getInstance().goActivity(context, CommKeywordRegisterActivity.class);
        } else if (id == R.id.commKeywordCnt) {
            GoLib.getInstance().goActivity(context, CommKeywordRegisterActivity.class);
        } else if (id == R.id.shopKeyword) {
            GoLib.getInstance().goActivity(context, ShopKeywordRegisterActivity.class);
        } else if (id == R.id.shopKeywordCnt) {
            GoLib.getInstance().goActivity(context, ShopKeywordRegisterActivity.class);
        } else if (id == R.id.todayNews) {
            GoLib.getInstance().goActivity(context, NewsTodayActivity.class);
        } else if (id == R.id.todayComm) {
            GoLib.getInstance().goActivity(context, CommTodayActivity.class);
        } else if (id == R.id.todayShop) {
            GoLib.getInstance().goActivity(context, ShopTodayActivity.class);
        } else if (id == R.id.alarmNotTime1) {
            showTimeDialog(timeText1);
        } else if (id == R.id.alarmNotTime2) {
            showTimeDialog(timeText2);

        } else if (id == R.id.talk) {
            GoLib.getInstance().goActivity(context, TalkListActivity.class);
        } else if (id == R.id.cafe) {
            GoLib.getInstance().goActivity(context, CafeListActivity.class);
        } else if (id == R.id.newspaper) {
            GoLib.getInstance().goActivity(context, NewsPaperListActivity.class);
        } else if (id == R.id.from) {
            GoLib.getInstance().goWebViewActivity(context, "정보(뉴스/커뮤니티/알뜰정보) 출처", "http://www.app-site.example/etc/from");
        } else if (id == R.id.notice) {
            GoLib.getInstance().goActivity(context, NoticeListActivity.class);
        } else if (id == R.id.shareApp) {
            // Shares the app with the device id, which is passed to ShareLib.
            ShareLib.getInstance().shareAppForKeywordCnt(context, MainActivity.DEVICE_ID);
        } else if (id == R.id.playstore) {
            GoLib.getInstance().goPlayStore(context, context.getApplicationContext().getPackageName());
        }

    }

    /**
     * The picker always opens at 00:00 in 12-hour mode rather than at the stored time. The chosen
     * time is passed, along with the label that was tapped, to setSettingTime.
     */
    private void showTimeDialog(final TextView textView) {

        TimePickerDialog timeDlg = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hour, int minute) {

                setSettingTime(textView, hour, minute);
            }
        }, 0, 0, false);
        timeDlg.show();

    }

    TextView timeText1;
    TextView timeText2;

    /**
     * Uses the label's view id to choose which stored slot (first or second) gets the hour and
     * minute, then refreshes that label with setTime.
     */
    private void setSettingTime(TextView view, int hour, int minute) {
        if (view.getId() == R.id.alarmNotTime1) {
            prefLib.setAlarmNotTimeHour1(hour);
            prefLib.setAlarmNotTimeMinutes1(minute);

        } else if (view.getId() == R.id.alarmNotTime2) {
            prefLib.setAlarmNotTimeHour2(hour);
            prefLib.setAlarmNotTimeMinutes2(minute);
        }

        setTime(view, hour, minute);
    }

    // 닉네임 팝업
    private void showNameInput() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_member_name, null);
        final EditText nameEdit = dialogView.findViewById(R.id.name);
        nameEdit.setText(MainActivity.getMemberItem().name);

        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setView(dialogView)
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("등록(변경)", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameEdit.getText().toString();

                        updateMemberName(name);

                    }
                })
                .create();

        dlg.show();
    }

    // 닉네임 변경
    private void updateMemberName(String name) {
        if (StringUtils.isBlank(name)) {
            MyToast.s(context, "닉네임을 입력해주세요!");
            return;
        }

        MainActivity.getMemberItem().name = name;
        nameText.setText(name);

        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ResponseBody> call = service.updateMemberName(MainActivity.DEVICE_ID, name);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Logs the response body object's toString, not the body text.
                    MyLog.d(TAG, "success " + response.body().toString());
                    MyToast.s(context, "등록(변경)되었습니다.");
                } else {
                    MyToast.s(context, "나중에 다시 시도해주세요");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MyLog.d(TAG, "no internet connectivity");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    /**
     * Called from onCreate only for admins. A successful response's integer body is passed to
     * setMemberCnt, and a non-success code shows an error toast.
     */
    public void selectMemberCnt() {

        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<Integer> call = service.selectMemberCnt();
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    Integer cnt = response.body();
                    setMemberCnt(cnt);
                } else {
                    MyToast.s(context, "정상적인 코드가 아닙니다.");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                MyLog.d(TAG, "no internet connectivity");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    /**
     * Makes the count view visible and shows the number with a people-count suffix, for example
     * 120 shows "120명".
     */
    private void setMemberCnt(int cnt) {
        TextView textView = findViewById(R.id.memberCnt);
        textView.setVisibility(View.VISIBLE);
        textView.setText(cnt + "명");
    }


}
