package com.brinorel.moanews;

import com.brinorel.moanews.item.ArticleItem;
import com.brinorel.moanews.lib.KeywordLib;
import com.brinorel.moanews.remote.RemoteService;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Reads the keyword news aloud, as NewsLatestReadingActivity does the latest news, with the
 * keyword tab's keywords in place of the categories. Opened by the keyword tab's speak button.
 */
public class NewsKeywordReadingActivity extends NewsLatestReadingActivity {

    @Override
    ArrayList<String> getSpinnerList() {
        // A copy, so that "전체" is not added to MainActivity.newsKeywordList.
        ArrayList<String> list = (ArrayList<String>) MainActivity.newsKeywordList.clone();
        // "전체" is put first, so it is the first choice in the spinner.
        list.add(0, "전체");
        return list;
    }

    @Override
    Call<ArrayList<ArticleItem>> getReadingCall(RemoteService service, int seq, String myWriter) {
        // "전체" stands for all the keywords together.
        String keyword = kind.equals("전체") ? KeywordLib.getInstance().getNewsKeywordTotalStr() : kind;
        // The excluded keywords go with every call. NewsKeywordRegisterActivity changes them in
        // the member at once.
        return service.listNewsKeywordReading(MainActivity.DEVICE_ID, seq, keyword,
                MainActivity.getMemberItem().keywordExcept, myWriter);
    }
}
