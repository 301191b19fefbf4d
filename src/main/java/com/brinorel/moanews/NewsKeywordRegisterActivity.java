/*
 * Edits the news alarm keywords and the excluded keywords in two grids. Alarm keywords come from
 * MainActivity.newsKeywordList. Excluded keywords are parsed from the member's keywordExcept. Each
 * add checks the current count against a limit that is recomputed in onResume. Changes reported by
 * the adapters arrive through the two Handlers, which refresh the counters and raise flags. The
 * upload happens in onPause.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.adapter.KeywordExceptListAdapter;
import com.brinorel.moanews.adapter.NewsKeywordListAdapter;
import com.brinorel.moanews.lib.CommonLib;
import com.brinorel.moanews.lib.EtcLib;
import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.MyToast;
import com.brinorel.moanews.lib.PrefLib;
import com.brinorel.moanews.lib.RemoteLib;

import java.util.ArrayList;

import org.parceler.apache.commons.lang.StringUtils;

/**
 * The news alarm keywords (MainActivity.newsKeywordList) and the member's excluded keywords, with
 * the ways to more slots of each and to the article counts per keyword. The keywords go to the
 * server on every pause, the excluded ones when changed.
 */
public class NewsKeywordRegisterActivity extends AppCompatActivity {
    Context context;

    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    NewsKeywordListAdapter listAdapter;
    RelativeLayout upKeywordButton;
    TextView upKeywordText;
    EditText keywordEdit;
    /**
     * Set from CommonLib in setKeywordCnt, which runs from setView during onCreate and again in
     * each onResume.
     */
    private int MAX_COUNT = 0;

    RecyclerView exceptRecyclerView;
    KeywordExceptListAdapter exceptListAdapter;
    RelativeLayout upKeywordExceptButton;
    TextView upKeywordExceptText;
    EditText keywordExceptEdit;
    /**
     * Set only by setExceptKeywordCnt, which runs in onResume and after each excluded-keyword
     * change.
     */
    private int MAX_EXCEPT_COUNT = 0;

    // The excluded keywords are sent only when changed here, so a member that failed to load does
    // not wipe the server's copy with an empty list.
    boolean isChangedExcept = false;

    /**
     * The adapters are handed these handlers; messages from them are what trigger the counter and
     * flag updates below.
     */
    UpdateHandler handler = new UpdateHandler();
    ExceptUpdateHandler exceptHandler = new ExceptUpdateHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_keyword_register);
        context = this;
        setView();
    }

    public void setView() {
        findViewById(R.id.toolbarKeywordCnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoLib.getInstance().goActivity(context, KeywordCntListActivity.class);
            }
        });

        upKeywordText = findViewById(R.id.upKeywordText);
        upKeywordButton = findViewById(R.id.upKeyword);
        upKeywordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoLib.getInstance().goActivity(context, NewsKeywordCntUpActivity.class);
            }
        });

        keywordEdit = findViewById(R.id.keyword);
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add();
            }
        });

        recyclerView = findViewById(R.id.list);
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts with an empty list; setList at the end of setView fills it.
        listAdapter = new NewsKeywordListAdapter(context, R.layout.item_keyword, new ArrayList<String>(), handler);
        recyclerView.setAdapter(listAdapter);

        upKeywordExceptText = findViewById(R.id.upKeywordExceptText);
        upKeywordExceptButton = findViewById(R.id.upKeywordExcept);
        upKeywordExceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoLib.getInstance().goActivity(context, KeywordExceptCntUpActivity.class);
            }
        });

        keywordExceptEdit = findViewById(R.id.keywordExcept);
        findViewById(R.id.addExcept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addExcept();
            }
        });

        exceptRecyclerView = findViewById(R.id.exceptList);
        exceptRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        exceptRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Built from the member's string, while the keyword adapter is given the static list
        // through setList.
        exceptListAdapter = new KeywordExceptListAdapter(context, R.layout.item_keyword, getExceptList(), exceptHandler);
        exceptRecyclerView.setAdapter(exceptListAdapter);

        setList();
    }

    private void setList() {
        // Called again after each add so the grid and counter show the new entry.
        listAdapter.setItemList(MainActivity.newsKeywordList);
        setKeywordCnt();
    }

    /**
     * The member's excluded keywords x@y@z as a list, empty parts dropped.
     */
    private ArrayList<String> getExceptList() {
        ArrayList<String> list = new ArrayList<>();
        String keywordExcept = MainActivity.getMemberItem().keywordExcept;
        if (StringUtils.isBlank(keywordExcept)) return list;

        // Example: "a@@b" splits into "a", "" and "b". The blank part is skipped, giving [a, b].
        for (String keyword : keywordExcept.split("@")) {
            if (!StringUtils.isBlank(keyword)) list.add(keyword);
        }
        return list;
    }

    private void setKeywordCnt() {
        MAX_COUNT = CommonLib.getInstance().getMaxNewsAlarmKeywordCnt(context);
        // Shows the adapter's count over the limit, e.g. 3/5.
        upKeywordText.setText("최대 키워드 개수 " + listAdapter.getItemCount() + "/" + MAX_COUNT);
    }

    private void setExceptKeywordCnt() {
        MAX_EXCEPT_COUNT = MainActivity.getMemberItem().maxNewsKeywordExceptCnt;
        upKeywordExceptText.setText("최대 제외 키워드 개수 " + exceptListAdapter.getItemCount() + "/" + MAX_EXCEPT_COUNT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The limits are read again on return from the slot screens.
        setKeywordCnt();
        setExceptKeywordCnt();
        setPoint();
    }

    private void setPoint() {
        TextView point_count = findViewById(R.id.toolbarPoint);
        point_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoLib.getInstance().goActivity(context, BuyPointActivity.class);
            }
        });
        // The point balance is read from the static member each time the screen resumes.
        point_count.setText(MainActivity.getMemberItem().point + " 모아");
    }

    private void add() {
        // The limit is checked before the input. At 5 of 5 a press shows the limit toast even when
        // the field is empty.
        if (listAdapter.getItemCount() >= MAX_COUNT) {
            MyToast.s(context, "관심 키워드는 최대 " + MAX_COUNT + "개 까지만 등록이 가능합니다.");
            return;
        }

        String keyword = keywordEdit.getText().toString().trim();
        if (StringUtils.isBlank(keyword)) {
            MyToast.s(context, "키워드를 먼저 입력해주세요!");
            return;
        }
        keywordEdit.clearFocus();
        EtcLib.getInstance().hideKeyboard(this);

        // The word goes straight into the shared static list. Nothing here checks for duplicates,
        // so the same word can be entered twice.
        MainActivity.newsKeywordList.add(keyword);
        MyToast.s(context, "관심 키워드를 등록했습니다.");
        keywordEdit.setText("");
        setList();
        // Lets the keyword tab know its list changed.
        MainActivity.IS_CHANGED_NEWS_KEYWORDLIST = true;
    }

    private void addExcept() {
        if (exceptListAdapter.getItemCount() >= MAX_EXCEPT_COUNT) {
            MyToast.s(context, "제외 키워드는 최대 " + MAX_EXCEPT_COUNT + "개 까지만 등록이 가능합니다.");
            return;
        }

        String keyword = keywordExceptEdit.getText().toString().trim();
        if (StringUtils.isBlank(keyword)) {
            MyToast.s(context, "키워드를 먼저 입력해주세요!");
            return;
        }
        keywordExceptEdit.clearFocus();
        EtcLib.getInstance().hideKeyboard(this);

        // The adapter holds the excluded list; setExcept then reads the joined string back from
        // it.
        exceptListAdapter.addItem(keyword);
        MyToast.s(context, "제외 키워드를 등록했습니다.");
        keywordExceptEdit.setText("");
        setExcept();
    }

    /**
     * The latest lists send the member's keywordExcept, so it is changed at once; the server copy
     * follows on pause.
     */
    private void setExcept() {
        String keywordExcept = exceptListAdapter.getKeywordExceptList();
        MainActivity.getMemberItem().keywordExcept = keywordExcept;
        new PrefLib(context).setKeywordExcept(keywordExcept);
        MainActivity.IS_CHANGED_EXCEPT_KEYWORDLIST = true;
        isChangedExcept = true;
        setExceptKeywordCnt();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 뒤로 가거나 종료시 키워드를 서버로 보내준다.
        RemoteLib.getInstance().updateKeywordNews(MainActivity.DEVICE_ID, listAdapter.getKeywordList());
        // The flag is cleared before sending, so a later pause without new changes does not send
        // the string again.
        if (isChangedExcept) {
            isChangedExcept = false;
            RemoteLib.getInstance().updateMemberKeywordExcept(MainActivity.DEVICE_ID, exceptListAdapter.getKeywordExceptList());
        }
    }

    /**
     * A keyword was deleted from the list: the keyword tab rebuilds its spinner.
     */
    class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Recomputes the counter from the adapter's current count and raises the changed flag
            // for the keyword tab.
            setKeywordCnt();
            MainActivity.IS_CHANGED_NEWS_KEYWORDLIST = true;
        }
    }

    class ExceptUpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message re-reads the adapter's string and stores it on the member and in
            // preferences. It also raises the flags and refreshes the counter, so the upload
            // happens on the next pause.
            setExcept();
        }
    }
}
