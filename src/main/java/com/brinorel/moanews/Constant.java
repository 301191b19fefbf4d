/*
 * Holds the string keys, display texts, ringtone choices and numeric limits shared across the app.
 * Interface fields are implicitly public, static and final, so the values are read as
 * Constant.NAME.
 */
package com.brinorel.moanews;

public interface Constant {
    /**
     * These keys carry values between screens, notifications and stored settings, so renaming a
     * value breaks any data already passed under the old key.
     */
    String SEQ = "SEQ";

    String TOPIC_MOANEWS = "MOANEWS";

    String APP_NAME_BOX = "[모아뉴스!]";

    String DEVICE_ID = "DEVICE_ID";
    String TITLE = "TITLE";
    String DESCRIPTION = "DESCRIPTION";
    String DATE_YMD = "DATE_YMD";

    String NOTI_CHANNEL_NAME = "모아뉴스 앱 알림";
    String NOTI_CHANNEL_ID = "NOTI_CHANNEL_ID";

    String TYPE_NEWS = "NEWS";
    String TYPE_SHOP = "SHOP";
    String TYPE_COMM = "COMM";

    String NOTI_TYPE_TITLE = "NOTI_TYPE_TITLE";
    String NOTI_TYPE_BODY = "NOTI_TYPE_BODY";
    String NOTI_TYPE_NEWS_TYPE = "NOTI_TYPE_NEWS_TYPE";
    String NOTI_TYPE_NEWS_SEQ = "NOTI_TYPE_NEWS_SEQ";
    String NOTI_TYPE_SHOP_SEQ = "NOTI_TYPE_SHOP_SEQ";
    String NOTI_TYPE_COMM_SEQ = "NOTI_TYPE_COMM_SEQ";
    String NOTI_TYPE_NEW_APP = "NOTI_TYPE_NEW_APP";
    String NOTI_TYPE_NOTICE_SEQ = "NOTI_TYPE_NOTICE_SEQ";
    String NOTI_TYPE_ARTICLE_TITLE = "NOTI_TYPE_ARTICLE_TITLE";
    String NOTI_TYPE_ARTICLE_URL = "NOTI_TYPE_ARTICLE_URL";
    String NOTI_TYPE_NEWS_TODAY_SEQ = "NOTI_TYPE_NEWS_TODAY_SEQ";
    String NOTI_TYPE_COMM_TODAY_SEQ = "NOTI_TYPE_COMM_TODAY_SEQ";
    String NOTI_TYPE_SHOP_TODAY_SEQ = "NOTI_TYPE_SHOP_TODAY_SEQ";
    String NEWS_WRITER = "NEWS_WRITER";
    String NEWS_SEQ = "NEWS_SEQ";
    String NEWS_LIKE = "NEWS_LIKE";
    String NOTICE_TITLE = "NOTICE_TITLE";
    String NOTICE_DESCRIPTION = "NOTICE_DESCRIPTION";
    String NOTICE_SEQ = "NOTICE_SEQ";
    String LECTURE_SEQ = "LECTURE_SEQ";
    String NOTI_TYPE_STOCK_NEWS_SEQ = "NOTI_TYPE_STOCK_NEWS_SEQ";
    String NOTI_TYPE_STOCK_RECOMMEND_SEQ = "NOTI_TYPE_STOCK_RECOMMEND_SEQ";
    String NOTI_TYPE_STOCK_MENTOR_DEVICE_ID = "NOTI_TYPE_STOCK_MENTOR_DEVICE_ID";
    String STOCK_NEWS_SEQ = "STOCK_NEWS_SEQ";
    String STOCK_NEWS_TITLE = "STOCK_NEWS_TITLE";
    String STOCK_NEWS_DESCRIPTION = "STOCK_NEWS_DESCRIPTION";

    /**
     * Parallel to RINGTONE_SOUND_IDS: the entry at the same index in each array is one ringtone
     * choice, so both arrays must keep the same length and order.
     */
    String[] RINGTONE_SOUND_NAMES = { "맑은벨소리1", "맑은벨소리2", "맑은벨소리3", "진동", "무음"};
    /**
     * The first three entries are raw sound resources; the last two are plain numbers, not
     * resources.
     */
    int[] RINGTONE_SOUND_IDS = { R.raw.noti_bell_1, R.raw.noti_bell_2, R.raw.noti_bell_3, 1, -9};

    /**
     * One-character separator string.
     */
    String DELIMITER = "@";

    String WEB_VIEW_TITLE = "WEB_VIEW_TITLE";
    String WEB_VIEW_URL = "WEB_VIEW_URL";
    String WEB_VIEW_CONTENT = "WEB_VIEW_CONTENT";

    String ARTICLE_TITLE = "ARTICLE_TITLE";
    String ARTICLE_URL = "ARTICLE_URL";
    String ARTICLE_SEQ = "ARTICLE_SEQ";
    String ARTICLE_IS_LIKE= "ARTICLE_IS_LIKE";
    String ARTICLE_TYPE= "ARTICLE_TYPE";

    String POINT_NAME = "모아";
    /**
     * The pro package unit is twice the basic one.
     */
    int PACKAGE_BASIC_UNIT = 1000;
    int PACKAGE_PRO_UNIT = 2000;
    int MAX_NEWS_BOLD_VIEW_CNT = 10;
    /**
     * The basic alarm-keyword limit is 20 for news, community and shop alike; the PRO limits below
     * are 60, three times as many.
     */
    int MAX_NEWS_ALARM_KEYWORD_CNT = 20;
    int MAX_COMM_ALARM_KEYWORD_CNT = 20;
    int MAX_SHOP_ALARM_KEYWORD_CNT = 20;
    int MAX_NEWS_EXCEPT_KEYWORD_CNT = 5;
    int NO_AD_DATE_UNIT = 300;

    int KEYWORD_BUY_UNIT = 50;

    int MAX_PRO_NEWS_ALARM_KEYWORD_CNT = 60;
    int MAX_PRO_COMM_ALARM_KEYWORD_CNT = 60;
    int MAX_PRO_SHOP_ALARM_KEYWORD_CNT = 60;
}
