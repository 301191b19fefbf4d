/*
 * Persists and reads the app's user settings and server-supplied limits in the default
 * SharedPreferences file, one setter/getter pair per key. Each call looks up the shared
 * preferences from the stored Context, so every PrefLib instance built on the same application
 * reads and writes the same values. Values are never cached in fields, so a get made right after a
 * set on any instance sees the new value. Most setters write with commit() and a few use apply();
 * getters supply a fixed default when the key has never been written.
 */
package com.brinorel.moanews.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefLib {
	/**
	 * Each constant's text is the key name actually written to the preferences file, so changing
	 * the text of a constant makes previously saved values unreachable and the getter falls back
	 * to its default.
	 */
	private final String SETTING_DATE = "SETTING_DATE";                     // 마지막 설정 값 받아온 날짜
	private final String AUTO_PLAY_MINUTES = "AUTO_PLAY_MINUTES";			// 자동 재생 용
	private final String NEWS_KEYWORD_LIST = "NEWS_KEYWORD_LIST";          	// 뉴스 키워드 목록
	private final String MAX_PACKAGE_DATE = "MAX_PACKAGE_DATE";
	private final String MAX_PACKAGE_PRO_DATE = "MAX_PACKAGE_PRO_DATE";
	private final String ALARM_NOTI_KEYWORD_NEWS = "ALARM_NOTI_KEYWORD_NEWS";   // 알림 받을 키워드 뉴스 용
	private final String ALARM_NOTI_KEYWORD_COMM = "ALARM_NOTI_KEYWORD_COMM";
	private final String ALARM_NOTI_KEYWORD_SHOP = "ALARM_NOTI_KEYWORD_SHOP";
	private final String NEWS_ONLY_TITLE = "NEWS_ONLY_TITLE";               // 뉴스 이미지 삭제 및 본문 없음 설정 값
	private final String NEWS_IMAGE = "NEWS_IMAGE";              			// 뉴스 이미지 설정 값
	/**
	 * Used by setAlarmOnEnabled/getAlarmOnEnabled: the boolean stored here is returned as-is as
	 * the "alarm on" state, so a stored true reads back as enabled.
	 */
	private final String ALARM_OFF = "ALARM_OFF";                           // 알람 키기/끄기 유무
	private final String ALARM_NOTI_SPEED_NEWS = "ALARM_NOTI_SPEED_NEWS";   // 속보 뉴스 알람 설정 값
	private final String ALARM_NOTI_ONLY_NEWS = "ALARM_NOTI_ONLY_NEWS";     // 단독 뉴스 알람 설정 값
	private final String ALARM_NOTI_NEWS_DISCLOSURE = "ALARM_NOTI_NEWS_DISCLOSURE"; // 기업공시 알람 설정 값
	private final String ALARM_NOT_TIME = "ALARM_NOT_TIME";               	// 알람 제외 시간대 사용 유무
	private final String ALARM_NOT_TIME_HOUR1 = "ALARM_NOT_TIME_HOUR1";			// 알람 제외 시간대1 Hour
	private final String ALARM_NOT_TIME_MINUTES1 = "ALARM_NOT_TIME_MINUTES1";	// 알람 제외 시간대1 Minute
	private final String ALARM_NOT_TIME_HOUR2 = "ALARM_NOT_TIME_HOUR2";			// 알람 제외 시간대2 Hour
	private final String ALARM_NOT_TIME_MINUTES2 = "ALARM_NOT_TIME_MINUTES2";	// 알람 제외 시간대2 Minute
	private final String ALARM_NOTI_SPECIAL = "ALARM_NOTI_SPECIAL";
	private final String ALARM_NOTI_NEWS = "ALARM_NOTI_NEWS";         		// 소식글 연동 알람 On/Off 값
	private final String ALARM_NOTI_COMM = "ALARM_NOTI_COMM";
	private final String ALARM_NOTI_SHOP = "ALARM_NOTI_SHOP";	    
	private final String KEYWORD_CNT_NEWS = "KEYWORD_CNT_NEWS";            // 현재 구독중 키워드 NEWS 개수 
	private final String KEYWORD_CNT_COMM = "KEYWORD_CNT_COMM";            // 현재 구독중 키워드 COMM 개수
	private final String KEYWORD_CNT_SHOP = "KEYWORD_CNT_SHOP";            // 현재 구독중 키워드 SHOP 개수
	private final String KEYWORD_MAX_CNT_NEWS = "KEYWORD_MAX_CNT_NEWS";		// 최대 사용가능 키워드 NEWS 개수
	private final String KEYWORD_MAX_CNT_COMM = "KEYWORD_MAX_CNT_COMM";		// 최대 사용가능 키워드 COMM 개수
	private final String KEYWORD_MAX_CNT_SHOP = "KEYWORD_MAX_CNT_SHOP";		// 최대 사용가능 키워드 SHOP 개수
	private final String MY_NEWS_WRITER = "MY_NEWS_WRITER";					// 내 기자 NEWS 등록
	private final String MY_COMM_WRITER = "MY_COMM_WRITER";					// 내 기자 COMM 등록
	private final String MY_SHOP_WRITER = "MY_SHOP_WRITER";					// 내 기자 SHOP 등록
	private final String KEYWORD_EXCEPT = "KEYWORD_EXCEPT";					// 키워드 제외 처리
	private final String DART_KEYWORD = "DART_KEYWORD";						// 다트 키워드
	private final String MY_STOCKS = "MY_STOCKS";							// 관심 종목

	/**
	 * Keys for playback and overlay options; NOTI_FRONT_LENGTH holds a boolean flag and
	 * NOTI_FRONT_POSITION an int, as the accessors below read them.
	 */
	private final String NEWS_TTS = "NEWS_TTS";								// TTS 사용 유무
	private final String NOTI_FRONT = "NOTI_FRONT";							// 정보 오버레이 사용유무
	private final String NOTI_FRONT_LENGTH = "NOTI_FRONT_LENGTH";			// 정보 오버레이 길이
	private final String NOTI_FRONT_POSITION = "NOTI_FRONT_POSITION";		// 정보 오버레이 위치
	private final String RINGTONE_SOUND_INDEX = "RINGTONE_SOUND_INDEX";		// 벨소리 설정

	private final String NEWS_READING_SUMMARY_ON = "NEWS_READING_SUMMARY_ON";

	/**
	 * Only state held by the object; every accessor resolves the default SharedPreferences from it
	 * on each call.
	 */
	Context context;
	/**
	 * The Context is kept for the instance's lifetime and must be non-null before any accessor is
	 * called, since each one passes it to PreferenceManager.
	 */
	public PrefLib(Context c) {
		super();
		this.context = c;
	}	

	/**
	 * commit() writes to disk synchronously and returns a success flag that is ignored here;
	 * passing null removes the key, so the getter then returns "".
	 */
	public void setSettingDate(String date) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);      
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(SETTING_DATE, date);
		editor.commit();
	}

	/**
	 * Returns "" when no date was ever stored or the key was removed.
	 */
	public String getSettingDate() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(SETTING_DATE, "");
	}

	/**
	 * Stored with commit(); any int is accepted, including zero or negatives.
	 */
	public void setAutoPlayMinutes(int time) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);      
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(AUTO_PLAY_MINUTES, time);
		editor.commit();
	}

	/**
	 * Defaults to 1 when never set, so callers always get a usable minute count.
	 */
	public int getAutoPlayMinutes() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(AUTO_PLAY_MINUTES, 1);
	}

	/**
	 * apply() updates the in-memory value at once and writes to disk in the background, so a
	 * following get on any instance already sees the new date.
	 */
	public void setMaxPackageDate(String date) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(MAX_PACKAGE_DATE, date);
		editor.apply();
	}

	/**
	 * Returns "" when unset.
	 */
	public String getMaxPackageDate() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(MAX_PACKAGE_DATE, "");
	}

	/**
	 * Same apply() behaviour as setMaxPackageDate, but under its own key, so the two dates are
	 * independent.
	 */
	public void setMaxPackageProDate(String date) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(MAX_PACKAGE_PRO_DATE, date);
		editor.apply();
	}

	/**
	 * Returns "" when unset.
	 */
	public String getMaxPackageProDate() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(MAX_PACKAGE_PRO_DATE, "");
	}

	/**
	 * Uses a literal key instead of a constant, and unlike the other string getters defaults to
	 * null, so callers must handle a missing token as null rather than "".
	 */
	public String getMemberFcmToken() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString("MEMBER_FCM_TOKEN", null);
	}

	/**
	 * Written with commit() under the same literal key the getter reads; both literals must stay
	 * identical or the token is lost.
	 */
	public void setMemberFcmToken(String token) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("MEMBER_FCM_TOKEN", token);
		editor.commit();
	}

	/**
	 * Written with apply(); the only-title flag and the image flag are stored separately, so both
	 * can be true at once.
	 */
	public void setNewsOnlyTitleEnabled(boolean status) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(NEWS_ONLY_TITLE, status);
		editor.apply();
	}

	/**
	 * Defaults to false when never set.
	 */
	public boolean getNewsOnlyTitleEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(NEWS_ONLY_TITLE, false);
	}

	/**
	 * Written with apply() under its own key.
	 */
	public void setNewsImageEnabled(boolean status) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(NEWS_IMAGE, status);
		editor.apply();
	}

	/**
	 * Defaults to true, the opposite default of the only-title flag.
	 */
	public boolean getNewsImageEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(NEWS_IMAGE, true);
	}	
	
	/**
	 * The three keyword-alarm flags (news, comm, shop) are written with commit() and read with a
	 * default of true, so alarms for each are on until explicitly turned off.
	 */
	public void setAlarmNotiKeywordNewsEnabled(boolean status) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);      
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(ALARM_NOTI_KEYWORD_NEWS, status);
		editor.commit();
	}

	/**
	 * Defaults to true when unset.
	 */
	public boolean getAlarmNotiKeywordNewsEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(ALARM_NOTI_KEYWORD_NEWS, true);
	}

	public void setAlarmNotiKeywordCommEnabled(boolean status) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);      
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(ALARM_NOTI_KEYWORD_COMM, status);
		editor.commit();
	}

	/**
	 * Defaults to true when unset.
	 */
	public boolean getAlarmNotiKeywordCommEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(ALARM_NOTI_KEYWORD_COMM, true);
	}

	public void setAlarmNotiKeywordShopEnabled(boolean status) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);      
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(ALARM_NOTI_KEYWORD_SHOP, status);
		editor.commit();
	}

	/**
	 * Defaults to true when unset.
	 */
	public boolean getAlarmNotiKeywordShopEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(ALARM_NOTI_KEYWORD_SHOP, true);
	}

	/**
	 * Written with apply() rather than commit(), so the disk write may finish after this returns,
	 * while the in-memory value changes immediately.
	 */
	public void setAlarmOnEnabled(boolean status) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(ALARM_OFF, status);
		editor.apply();
	}

	/**
	 * Defaults to true, so the alarm counts as on until false is stored.
	 */
	public boolean getAlarmOnEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(ALARM_OFF, true);
	}

	/**
	 * Breaking-news alarm flag, committed synchronously.
	 */
	public void setAlarmNotiSpeedNewsEnabled(boolean status) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(ALARM_NOTI_SPEED_NEWS, status);
		editor.commit();
	}

	/**
	 * Defaults to true when unset.
	 */
	public boolean getAlarmNotiSpeedNewsEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(ALARM_NOTI_SPEED_NEWS, true);
	}

	/**
	 * Exclusive-news alarm flag, committed synchronously.
	 */
	public void setAlarmNotiOnlyNewsEnabled(boolean status) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(ALARM_NOTI_ONLY_NEWS, status);
		editor.commit();
	}

	/**
	 * Defaults to true when unset.
	 */
	public boolean getAlarmNotiOnlyNewsEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(ALARM_NOTI_ONLY_NEWS, true);
	}

	/**
	 * Stored under ALARM_NOTI_NEWS_DISCLOSURE, not ALARM_NOTI_NEWS, so it is independent of
	 * setAlarmNotiNewsEnabled.
	 */
	public void setAlarmNotiDisclosureEnabled(boolean status) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(ALARM_NOTI_NEWS_DISCLOSURE, status);
		editor.commit();
	}

	/**
	 * Defaults to true when unset.
	 */
	public boolean getAlarmNotiDisclosureEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(ALARM_NOTI_NEWS_DISCLOSURE, true);
	}	
	
	/**
	 * Committed synchronously under its own key.
	 */
	public void setAlarmNotiSpecialEnabled(boolean status) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(ALARM_NOTI_SPECIAL, status);
		editor.commit();
	}

	/**
	 * Defaults to true when unset.
	 */
	public boolean getAlarmNotiSpecialEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(ALARM_NOTI_SPECIAL, true);
	}
	
	/**
	 * Flag for news-post alarms, kept separate from the keyword-news flag stored by
	 * setAlarmNotiKeywordNewsEnabled.
	 */
	public void setAlarmNotiNewsEnabled(boolean status) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(ALARM_NOTI_NEWS, status);
		editor.commit();
	}

	/**
	 * Defaults to true when unset.
	 */
	public boolean getAlarmNotiNewsEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(ALARM_NOTI_NEWS, true);
	}

	/**
	 * Comm post-alarm flag, separate from the comm keyword flag.
	 */
	public void setAlarmNotiCommEnabled(boolean status) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(ALARM_NOTI_COMM, status);
		editor.commit();
	}

	/**
	 * Defaults to true when unset.
	 */
	public boolean getAlarmNotiCommEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(ALARM_NOTI_COMM, true);
	}
	
	/**
	 * Shop post-alarm flag, separate from the shop keyword flag.
	 */
	public void setAlarmNotiShopEnabled(boolean status) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(ALARM_NOTI_SHOP, status);
		editor.commit();
	}

	/**
	 * Defaults to true when unset.
	 */
	public boolean getAlarmNotiShopEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(ALARM_NOTI_SHOP, true);
	}	

	/**
	 * Stores the current keyword count as given; no check against the stored maximum is made here.
	 */
	public void setKeywordCntNews(int count) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(KEYWORD_CNT_NEWS, count);
		editor.commit();
	}

	/**
	 * Defaults to 0 when unset.
	 */
	public int getKeywordCntNews() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(KEYWORD_CNT_NEWS, 0);
	}

	public void setKeywordCntComm(int count) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(KEYWORD_CNT_COMM, count);
		editor.commit();
	}

	/**
	 * Defaults to 0 when unset.
	 */
	public int getKeywordCntComm() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(KEYWORD_CNT_COMM, 0);
	}	
	
	public void setKeywordCntShop(int count) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(KEYWORD_CNT_SHOP, count);
		editor.commit();
	}

	/**
	 * Defaults to 0 when unset.
	 */
	public int getKeywordCntShop() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(KEYWORD_CNT_SHOP, 0);
	}

	/**
	 * The three maximum counts are stored separately from the current counts, so comparing them is
	 * left to callers.
	 */
	public void setKeywordMaxCntNews(int count) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(KEYWORD_MAX_CNT_NEWS, count);
		editor.commit();
	}

	/**
	 * Defaults to 0 when unset, the same as the current-count default, so before any maximum is
	 * stored both read 0.
	 */
	public int getKeywordMaxCntNews() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(KEYWORD_MAX_CNT_NEWS, 0);
	}

	public void setKeywordMaxCntComm(int count) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(KEYWORD_MAX_CNT_COMM, count);
		editor.commit();
	}

	/**
	 * Defaults to 0 when unset.
	 */
	public int getKeywordMaxCntComm() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(KEYWORD_MAX_CNT_COMM, 0);
	}

	public void setKeywordMaxCntShop(int count) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(KEYWORD_MAX_CNT_SHOP, count);
		editor.commit();
	}

	/**
	 * Defaults to 0 when unset.
	 */
	public int getKeywordMaxCntShop() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(KEYWORD_MAX_CNT_SHOP, 0);
	}

	/**
	 * Committed synchronously.
	 */
	public void setNewsTtsEnabled(boolean status) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(NEWS_TTS, status);
		editor.commit();
	}

	/**
	 * Defaults to true, so TTS counts as enabled until false is stored.
	 */
	public boolean getNewsTtsEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(NEWS_TTS, true);
	}

	/**
	 * Overlay on/off flag, committed synchronously.
	 */
	public void setNotiFrontEnabled(boolean status) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(NOTI_FRONT, status);
		editor.commit();
	}
	
	/**
	 * Defaults to true when unset.
	 */
	public boolean getNotiFrontEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(NOTI_FRONT, true);
	}	

	/**
	 * Stores a boolean under the overlay-length key with apply().
	 */
	public void setNotiFrontLengthEnabled(boolean status) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(NOTI_FRONT_LENGTH, status);
		editor.apply();
	}

	/**
	 * Defaults to false when unset.
	 */
	public boolean getNotiFrontLengthEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(NOTI_FRONT_LENGTH, false);
	}

	/**
	 * Stored with apply(); any int is accepted without range checks.
	 */
	public void setNotiFrontPostion(int position) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(NOTI_FRONT_POSITION, position);
		editor.apply();
	}

	/**
	 * Returns 220 when no position has been saved.
	 */
	public int getNotiFrontPostion() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(NOTI_FRONT_POSITION, 220);
	}

	/**
	 * The three writer strings (news, comm, shop) are stored as single strings; any structure
	 * inside them is left to callers.
	 */
	public void setMyNewsWriter(String writer) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(MY_NEWS_WRITER, writer);
		editor.commit();
	}

	/**
	 * Returns "" when unset.
	 */
	public String getMyNewsWriter() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(MY_NEWS_WRITER, "");
	}

	public void setMyCommWriter(String writer) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(MY_COMM_WRITER, writer);
		editor.commit();
	}

	/**
	 * Returns "" when unset.
	 */
	public String getMyCommWriter() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(MY_COMM_WRITER, "");
	}

	public void setMyShopWriter(String writer) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(MY_SHOP_WRITER, writer);
		editor.commit();
	}

	/**
	 * Returns "" when unset.
	 */
	public String getMyShopWriter() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(MY_SHOP_WRITER, "");
	}

	/**
	 * Stored as one string, replacing any previous value rather than appending to it.
	 */
	public void setKeywordExcept(String word) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEYWORD_EXCEPT, word);
		editor.commit();
	}

	/**
	 * Returns "" when unset.
	 */
	public String getKeywordExcept() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(KEYWORD_EXCEPT, "");
	}

	/**
	 * Replaces the whole stored string on each call.
	 */
	public void setDartKeyword(String word) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(DART_KEYWORD, word);
		editor.commit();
	}

	/**
	 * Returns "" when unset.
	 */
	public String getDartKeyword() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(DART_KEYWORD, "");
	}

	/**
	 * The whole stock list is kept as one string, so updating it means writing the full new value.
	 */
	public void setMyStocks(String stocks) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(MY_STOCKS, stocks);
		editor.commit();
	}

	/**
	 * Returns "" when unset.
	 */
	public String getMyStocks() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(MY_STOCKS, "");
	}

	/**
	 * Stores the index as given, without a range check.
	 */
	public void setRingtoneSoundIndex(int soundIndex) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(RINGTONE_SOUND_INDEX, soundIndex);
		editor.commit();
	}

	/**
	 * Defaults to index 0 when unset.
	 */
	public int getRingtoneSoundIndex() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(RINGTONE_SOUND_INDEX, 0);
	}

	/**
	 * Flag for whether the excluded time range applies; the hour and minute values below are
	 * stored even when it is false.
	 */
	public void setAlarmNotTimeEnabled(boolean status) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(ALARM_NOT_TIME, status);
		editor.commit();
	}

	/**
	 * Defaults to false, so the excluded time range is off until enabled.
	 */
	public boolean getAlarmNotTimeEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(ALARM_NOT_TIME, false);
	}

	/**
	 * Hour and minute of each excluded-time endpoint are four separate keys, so changing one does
	 * not touch the others.
	 */
	public void setAlarmNotTimeHour1(int time) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(ALARM_NOT_TIME_HOUR1, time);
		editor.commit();
	}

	/**
	 * Defaults to 22; with minutes1 defaulting to 0, the first endpoint reads as hour 22, minute
	 * 0.
	 */
	public int getAlarmNotTimeHour1() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(ALARM_NOT_TIME_HOUR1, 22);
	}

	public void setAlarmNotTimeMinutes1(int minutes) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(ALARM_NOT_TIME_MINUTES1, minutes);
		editor.commit();
	}

	/**
	 * Defaults to 0 when unset.
	 */
	public int getAlarmNotTimeMinutes1() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(ALARM_NOT_TIME_MINUTES1, 0);
	}

	public void setAlarmNotTimeHour2(int time) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(ALARM_NOT_TIME_HOUR2, time);
		editor.commit();
	}

	/**
	 * Defaults to 8; with minutes2 defaulting to 0, the second endpoint reads as hour 8, minute 0.
	 */
	public int getAlarmNotTimeHour2() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(ALARM_NOT_TIME_HOUR2, 8);
	}

	public void setAlarmNotTimeMinutes2(int minutes) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(ALARM_NOT_TIME_MINUTES2, minutes);
		editor.commit();
	}

	/**
	 * Defaults to 0 when unset.
	 */
	public int getAlarmNotTimeMinutes2() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(ALARM_NOT_TIME_MINUTES2, 0);
	}

	/**
	 * Committed synchronously under its own key.
	 */
	public void setNewsReadingSummaryOn(boolean status) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(NEWS_READING_SUMMARY_ON, status);
		editor.commit();
	}

	/**
	 * Defaults to true when unset.
	 */
	public boolean getNewsReadingSummaryOn() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(NEWS_READING_SUMMARY_ON, true);
	}
}
