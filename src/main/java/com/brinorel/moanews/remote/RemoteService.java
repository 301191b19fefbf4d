/*
 * Declares the app's HTTP API as a Retrofit interface, plus fixed server and page addresses.
 * Retrofit generates an implementation whose methods each return an unsent Call; a caller runs it
 * with execute or enqueue, and each Call runs only once, so a retry needs clone. Almost every
 * method is form-encoded, turning each @Field argument into a name=value pair of the POST body.
 * The response becomes the declared item type, list, String, Integer or raw ResponseBody through
 * the converters the Retrofit instance is built with.
 */
package com.brinorel.moanews.remote;

import com.brinorel.moanews.item.AdItem;
import com.brinorel.moanews.item.ArticleItem;
import com.brinorel.moanews.item.ArticleSearchRankingItem;
import com.brinorel.moanews.item.ArticleWritingItem;
import com.brinorel.moanews.item.BuyStateItem;
import com.brinorel.moanews.item.CafeItem;
import com.brinorel.moanews.item.KeywordCntItem;
import com.brinorel.moanews.item.KeywordItem;
import com.brinorel.moanews.item.LectureItem;
import com.brinorel.moanews.item.MemberItem;
import com.brinorel.moanews.item.NewsPaperItem;
import com.brinorel.moanews.item.NewsStockItem;
import com.brinorel.moanews.item.NoticeItem;
import com.brinorel.moanews.item.ScrapItem;
import com.brinorel.moanews.item.StockReportItem;
import com.brinorel.moanews.item.TalkItem;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RemoteService {
    /**
     * Uses HTTPS on a non-default port, while the image host below is plain HTTP on another port.
     */
    String BASE_URL = "https://www.newsapp.example:10443";
    String BASE_IMAGE_URL = "http://www.newsapp.example:10000";

    /**
     * These page addresses end with a slash, so a value appended to them becomes a new path
     * segment.
     */
    String NEWS_TODAY = "http://www.newsapp.example/news/today/";
    String NEWS_MY_TODAY = "http://www.newsapp.example/news/my/today/";
    String NEWS_MY = "http://www.newsapp.example/news/my/";
    String NEWS_NOTI = "http://www.newsapp.example/news/noti/";
    String NEWS_STOCK = "http://www.newsapp.example/news/stock/";

    String SHARE_LECTURE = "http://www.newsapp.example/etc/lecture/share/";
    String SHARE_NOTICE = "http://www.newsapp.example/etc/notice/share/";
    String SHARE_STOCK_NEWS = "http://www.newsapp.example/etc/stock/news/share/";
    String APP_SHARE = "http://www.newsapp.example/etc/app/share/";

    /**
     * Unlike the pages above, this one has no trailing slash, so appended text would join its last
     * segment rather than start a new one.
     */
    String HELP_APP_GUIDE1 = "http://www.newsapp.example/etc/guide1";
    String HELP_BASIC_PACKAGE = "https://blog.example/help/basic-package";

    String KAKAO_TALK_QUESTION = "https://open.kakao.com/o/example";
    /**
     * Built from BASE_IMAGE_URL when the interface initializes; its trailing slash lets a file
     * name be appended.
     */
    String NEWSPAPER_IMAGE_URL = BASE_IMAGE_URL + "/newspaper_image/";

    /**
     * The leading slash on each path makes Retrofit resolve it from the host root of the base URL,
     * dropping any path the base URL carries. ymd and versionCode go as text, exactly as passed.
     */
    @FormUrlEncoded
    @POST("/member/select")
    Call<MemberItem> selectMember(@Field("deviceId") String deviceId, @Field("ymd") String ymd, @Field("versionCode") String versionCode);

    @FormUrlEncoded
    @POST("/member/fcm/token/update")
    Call<ResponseBody> updateFcmToken(@Field("deviceId") String deviceId, @Field("fcmToken") String fcmToken);

    @FormUrlEncoded
    @POST("/member/name/update")
    Call<ResponseBody> updateMemberName(@Field("deviceId") String deviceId, @Field("name") String name);

    /**
     * myStocks travels as a single string, so any list the caller holds must be joined into one
     * value first.
     */
    @FormUrlEncoded
    @POST("/member/my/stocks/update")
    Call<ResponseBody> updateMemberMyStocks(@Field("deviceId") String deviceId, @Field("myStocks") String myStocks);

    @FormUrlEncoded
    @POST("/member/dart/keyword/update")
    Call<ResponseBody> updateMemberDartKeyword(@Field("deviceId") String deviceId, @Field("dartKeyword") String dartKeyword);

    //**************************************************************news
    @FormUrlEncoded
    @POST("/news/today/list")
    Call<ArrayList<ArticleItem>> listNewsToday(@Field("deviceId") String deviceId, @Field("page") int page);

    /**
     * Both lastSeq and page are always sent, because an int field can't be null and so, unlike the
     * String fields, is never dropped from the form.
     */
    @FormUrlEncoded
    @POST("/news/latest/list")
    Call<ArrayList<ArticleItem>> listNewsLatest(@Field("deviceId") String deviceId, @Field("search") String search, @Field("kind") String kind, @Field("except") String except, @Field("myWriting") String myWriting, @Field("lastSeq") int lastSeq, @Field("page") int page);

    /**
     * Takes currentSeq instead of lastSeq and page, and sends no search or except field.
     */
    @FormUrlEncoded
    @POST("/news/latest/reading/list")
    Call<ArrayList<ArticleItem>> listNewsLatestReading(@Field("deviceId") String deviceId, @Field("currentSeq") int currentSeq, @Field("kind") String kind, @Field("myWriting") String myWriting);

    /**
     * Same shape as the reading list above, but keyed by keyword and carrying except.
     */
    @FormUrlEncoded
    @POST("/news/keyword/reading/list")
    Call<ArrayList<ArticleItem>> listNewsKeywordReading(@Field("deviceId") String deviceId, @Field("currentSeq") int currentSeq, @Field("keyword") String keyword, @Field("except") String except, @Field("myWriting") String myWriting);

    @FormUrlEncoded
    @POST("/news/noti/list")
    Call<ArrayList<ArticleItem>> listNewsNoti(@Field("deviceId") String deviceId, @Field("page") int page);

    @FormUrlEncoded
    @POST("/news/keyword/list")
    Call<ArrayList<ArticleItem>> listNewsKeyword(@Field("deviceId") String deviceId, @Field("keyword") String keyword, @Field("myWriting") String myWriting, @Field("lastSeq") int lastSeq, @Field("page") int page);

    @FormUrlEncoded
    @POST("/news/my/like/list")
    Call<ArrayList<ArticleItem>> listNewsMyLike(@Field("deviceId") String deviceId, @Field("page") int page);

    /**
     * One of the few list calls with no deviceId, so the request carries only the search text and
     * page.
     */
    @FormUrlEncoded
    @POST("/news/search/list")
    Call<ArrayList<ArticleItem>> listNewsSearch(@Field("search") String search, @Field("page") int page);

    @FormUrlEncoded
    @POST("/news/search/ranking/list")
    Call<ArrayList<ArticleSearchRankingItem>> listNewsSearchRanking(@Field("deviceId") String deviceId);

    /**
     * The view calls for news, comm and shop all send the sequence as newsSeq, while the like
     * calls send articleSeq.
     */
    @FormUrlEncoded
    @POST("/news/view/insert")
    Call<ResponseBody> insertNewsView(@Field("newsSeq") int newsSeq, @Field("deviceId") String deviceId);

    /**
     * Insert and delete of a like share the same two fields and differ only by path.
     */
    @FormUrlEncoded
    @POST("/news/like/insert")
    Call<ResponseBody> insertNewsLike(@Field("articleSeq") int articleSeq, @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/news/like/delete")
    Call<ResponseBody> deleteNewsLike(@Field("articleSeq") int articleSeq, @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/news/keyword/cnt/list")
    Call<ArrayList<KeywordCntItem>> listKeywordCnt(@Field("deviceId") String deviceId, @Field("keyword") String keyword);

    /**
     * Returns Call<String>, so the response body is read as a single string by whatever converter
     * the Retrofit instance has for String.
     */
    @FormUrlEncoded
    @POST("/news/keyword/cnt/increase")
    Call<String> increaseMemberKeywordCnt(@Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/ad/select")
    Call<AdItem> selectAd(@Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/ad/view/update")
    Call<ResponseBody> updateAdView(@Field("adSeq") int adSeq, @Field("deviceId") String deviceId);

    @POST("/member/cnt/select")
    Call<Integer> selectMemberCnt();

    /**
     * Both package state calls return the same BuyStateItem type and differ only by path.
     */
    @POST("/member/package/state/select")
    Call<BuyStateItem> selectMemberPackageState();

    @POST("/member/package/pro/state/select")
    Call<BuyStateItem> selectMemberProPackageState();

    @FormUrlEncoded
    @POST("/member/keyword/except/update")
    Call<ResponseBody> updateMemberKeywordExcept(@Field("deviceId") String deviceId, @Field("keywordExcept") String keywordExcept);

    @FormUrlEncoded
    @POST("/keyword/news/list")
    Call<ArrayList<KeywordItem>> listKeywordNews(@Field("deviceId") String deviceId);

    /**
     * keywords is one string, so the whole keyword set goes in a single field.
     */
    @FormUrlEncoded
    @POST("/keyword/news/update")
    Call<ResponseBody> updateKeywordNews(@Field("deviceId") String deviceId, @Field("keywords") String keywords);

    /**
     * code is passed through as text, and the reply comes back as a plain string, as in
     * increaseMemberKeywordCnt.
     */
    @FormUrlEncoded
    @POST("/news/keyword/cnt/update")
    Call<String> updateNewsKeywordCnt(@Field("deviceId") String deviceId, @Field("code") String code);

    @FormUrlEncoded
    @POST("/news/delete")
    Call<ResponseBody> deleteNews(@Field("seq") int seq, @Field("deviceId") String deviceId);

    /**
     * buyCnt and buyPoint go as integers and maxDate as text in whatever format the caller builds,
     * since this interface does not check it.
     */
    @FormUrlEncoded
    @POST("/member/noaddate/buy/update")
    Call<ResponseBody> updateMemberNoAdDateBuy(@Field("deviceId") String deviceId, @Field("buyCnt") int buyCnt, @Field("buyPoint") int buyPoint, @Field("maxDate") String maxDate);

    @FormUrlEncoded
    @POST("/news/keyword/buy/update")
    Call<ResponseBody> updateNewsKeywordBuyCnt(@Field("deviceId") String deviceId, @Field("buyCnt") int buyCnt, @Field("buyPoint") int buyPoint);

    /**
     * Same four fields as the no-ad purchase, and the basic and pro variants differ only by path.
     */
    @FormUrlEncoded
    @POST("/member/package/basic/buy/update")
    Call<ResponseBody> updateMemberMaxBasicPackageDateBuy(@Field("deviceId") String deviceId, @Field("buyCnt") int buyCnt, @Field("buyPoint") int buyPoint, @Field("maxDate") String maxDate);

    @FormUrlEncoded
    @POST("/member/package/pro/buy/update")
    Call<ResponseBody> updateMemberMaxProPackageDateBuy(@Field("deviceId") String deviceId, @Field("buyCnt") int buyCnt, @Field("buyPoint") int buyPoint, @Field("maxDate") String maxDate);

    @FormUrlEncoded
    @POST("/member/keywordcntlistview/buy/update")
    Call<ResponseBody> updateMemberKeywordCntListViewBuy(@Field("deviceId") String deviceId, @Field("buyCnt") int buyCnt, @Field("buyPoint") int buyPoint, @Field("maxDate") String maxDate);

    /**
     * Keyword purchases send no maxDate, unlike the date-bound purchases above.
     */
    @FormUrlEncoded
    @POST("/member/keyword/except/buy/update")
    Call<ResponseBody> updateMemberKeywordExceptBuyCnt(@Field("deviceId") String deviceId, @Field("buyCnt") int buyCnt, @Field("buyPoint") int buyPoint);

    /**
     * orderId and purchaseToken are passed through untouched, next to the point amount and memo.
     */
    @FormUrlEncoded
    @POST("/member/point/insert")
    Call<ResponseBody> insertMemberPoint(@Field("deviceId") String deviceId, @Field("point") int point, @Field("orderId") String orderId, @Field("purchaseToken") String purchaseToken, @Field("memo") String memo);

    /**
     * A field-for-field copy of listNewsLatest for the comm section, and listShopLatest below
     * repeats it, so the three calls take identical arguments.
     */
    @FormUrlEncoded
    @POST("/comm/latest/list")
    Call<ArrayList<ArticleItem>> listCommLatest(@Field("deviceId") String deviceId, @Field("search") String search, @Field("kind") String kind, @Field("except") String except, @Field("myWriting") String myWriting, @Field("lastSeq") int lastSeq, @Field("page") int page);

    @FormUrlEncoded
    @POST("/comm/view/insert")
    Call<ResponseBody> insertCommView(@Field("newsSeq") int newsSeq, @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/comm/like/insert")
    Call<ResponseBody> insertCommLike(@Field("articleSeq") int articleSeq, @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/comm/like/delete")
    Call<ResponseBody> deleteCommLike(@Field("articleSeq") int articleSeq, @Field("deviceId") String deviceId);

    /**
     * The comm and shop groups each mirror the news calls: today list, search ranking, delete,
     * writer list, and keyword list and update.
     */
    @FormUrlEncoded
    @POST("/comm/today/list")
    Call<ArrayList<ArticleItem>> listCommToday(@Field("deviceId") String deviceId, @Field("page") int page);

    @FormUrlEncoded
    @POST("/comm/search/ranking/list")
    Call<ArrayList<ArticleSearchRankingItem>> listCommSearchRanking(@Field("deviceId") String deviceId);

    /**
     * Deletes identify the row by seq and also send deviceId.
     */
    @FormUrlEncoded
    @POST("/comm/delete")
    Call<ResponseBody> deleteComm(@Field("seq") int seq, @Field("deviceId") String deviceId);

    /**
     * Returns ArticleWritingItem rather than the ArticleItem used by the article lists.
     */
    @FormUrlEncoded
    @POST("/comm/writer/list")
    Call<ArrayList<ArticleWritingItem>> listCommWriter(@Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/keyword/comm/list")
    Call<ArrayList<KeywordItem>> listKeywordComm(@Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/keyword/comm/update")
    Call<ResponseBody> updateKeywordComm(@Field("deviceId") String deviceId, @Field("keywords") String keywords);

    @FormUrlEncoded
    @POST("/news/writer/list")
    Call<ArrayList<ArticleWritingItem>> listNewsWriter(@Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/shop/latest/list")
    Call<ArrayList<ArticleItem>> listShopLatest(@Field("deviceId") String deviceId, @Field("search") String search, @Field("kind") String kind, @Field("except") String except, @Field("myWriting") String myWriting, @Field("lastSeq") int lastSeq, @Field("page") int page);

    @FormUrlEncoded
    @POST("/shop/view/insert")
    Call<ResponseBody> insertShopView(@Field("newsSeq") int newsSeq, @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/shop/like/insert")
    Call<ResponseBody> insertShopLike(@Field("articleSeq") int articleSeq, @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/shop/like/delete")
    Call<ResponseBody> deleteShopLike(@Field("articleSeq") int articleSeq, @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/shop/today/list")
    Call<ArrayList<ArticleItem>> listShopToday(@Field("deviceId") String deviceId, @Field("page") int page);

    @FormUrlEncoded
    @POST("/shop/search/ranking/list")
    Call<ArrayList<ArticleSearchRankingItem>> listShopSearchRanking(@Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/shop/delete")
    Call<ResponseBody> deleteShop(@Field("seq") int seq, @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/shop/writer/list")
    Call<ArrayList<ArticleWritingItem>> listShopWriter(@Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/keyword/shop/list")
    Call<ArrayList<KeywordItem>> listKeywordShop(@Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/keyword//shop/update")
    Call<ResponseBody> updateKeywordShop(@Field("deviceId") String deviceId, @Field("keywords") String keywords);

    /**
     * Shop counterparts of updateNewsKeywordCnt and updateNewsKeywordBuyCnt, with the same fields
     * and reply types.
     */
    @FormUrlEncoded
    @POST("/shop/keyword/cnt/update")
    Call<String> updateShopKeywordCnt(@Field("deviceId") String deviceId, @Field("code") String code);

    @FormUrlEncoded
    @POST("/shop/keyword/buy/update")
    Call<ResponseBody> updateShopKeywordBuyCnt(@Field("deviceId") String deviceId, @Field("buyCnt") int buyCnt, @Field("buyPoint") int buyPoint);


    /**
     * Unlike the latest lists, these take keywords and page only, with no lastSeq.
     */
    @FormUrlEncoded
    @POST("/comm/my/list")
    Call<ArrayList<ArticleItem>> listCommMy(@Field("deviceId") String deviceId, @Field("keywords") String keywords, @Field("page") int page);

    @FormUrlEncoded
    @POST("/shop/my/list")
    Call<ArrayList<ArticleItem>> listShopMy(@Field("deviceId") String deviceId, @Field("keywords") String keywords, @Field("page") int page);

    /**
     * Returns NewsStockItem, a type distinct from the ArticleItem used by the other news lists.
     */
    @FormUrlEncoded
    @POST("/news/stock/list")
    Call<ArrayList<NewsStockItem>> listNewsStock(@Field("deviceId") String deviceId, @Field("search") String search, @Field("page") int page);

    /**
     * View updates from here on send only seq, with no deviceId.
     */
    @FormUrlEncoded
    @POST("/stocknews/view/update")
    Call<ResponseBody> updateStockNews(@Field("seq") int seq);

    @FormUrlEncoded
    @POST("/stockreport/list")
    Call<ArrayList<StockReportItem>> listStockReport(@Field("search") String search, @Field("page") int page);

    /**
     * The tv list reuses LectureItem, the same type listLecture returns.
     */
    @FormUrlEncoded
    @POST("/tv/list")
    Call<ArrayList<LectureItem>> listTv(@Field("search") String search, @Field("page") int page);

    @FormUrlEncoded
    @POST("/tv/view/update")
    Call<ResponseBody> updateTvView(@Field("seq") int seq);

    @FormUrlEncoded
    @POST("/notice/list")
    Call<ArrayList<NoticeItem>> listNotice(@Field("search") String search, @Field("page") int page);

    @FormUrlEncoded
    @POST("/notice/view/update")
    Call<ResponseBody> updateNotice(@Field("seq") int seq);

    @FormUrlEncoded
    @POST("/lecture/list")
    Call<ArrayList<LectureItem>> listLecture(@Field("search") String search, @Field("page") int page);

    @FormUrlEncoded
    @POST("/lecture/view/update")
    Call<ResponseBody> updateLectureView(@Field("seq") int seq);

    @FormUrlEncoded
    @POST("/talk/list")
    Call<ArrayList<TalkItem>> listTalk(@Field("search") String search, @Field("page") int page);

    /**
     * The only search list without a page field, so no paging value is sent.
     */
    @FormUrlEncoded
    @POST("/newspaper/list")
    Call<ArrayList<NewsPaperItem>> listNewsPaper(@Field("search") String search);

    @FormUrlEncoded
    @POST("/newspaper/view/update")
    Call<ResponseBody> updateNewsPaperViews(@Field("seq") int seq);


    @FormUrlEncoded
    @POST("/cafe/list")
    Call<ArrayList<CafeItem>> listCafe(@Field("search") String search, @Field("page") int page);

    /**
     * Sends type and otherSeq with the device id, and listScrap sends the same type field plus
     * page.
     */
    @FormUrlEncoded
    @POST("/scrap/insert")
    Call<ResponseBody> insertScrap(@Field("deviceId") String deviceId, @Field("type") String type, @Field("otherSeq") int otherSeq);

    @FormUrlEncoded
    @POST("/scrap/list")
    Call<ArrayList<ScrapItem>> listScrap(@Field("deviceId") String deviceId, @Field("type") String type, @Field("page") int page);

    /**
     * Delete takes the scrap seq plus deviceId, while the memo calls below send seq without any
     * deviceId.
     */
    @FormUrlEncoded
    @POST("/scrap/delete")
    Call<ResponseBody> deleteScrap(@Field("seq") int seq, @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/scrap/memo/update")
    Call<ResponseBody> updateScrapMemo(@Field("seq") int seq, @Field("memo") String memo);

    /**
     * Sends only seq and has no memo field, so the call carries no text.
     */
    @FormUrlEncoded
    @POST("/scrap/memo/delete")
    Call<ResponseBody> deleteScrapMemo(@Field("seq") int seq);
}
