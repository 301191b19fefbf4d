/*
 * Shows the articles this device has liked as a paged list. Pages are requested by number from the
 * remote service: page 0 replaces the list and later pages are appended. Pull-to-refresh starts
 * over at page 0, and load-more asks for the next page. The currentPage field tracks the newest
 * page asked for, so late answers for other pages are dropped, and empty or failed pages move the
 * counter back. A long press in the adapter reaches LongClickHandler as a message whose what is
 * the row position, which opens a menu to delete the like, share, add to my news or copy the link.
 */
package com.brinorel.moanews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.adapter.NewsMyLikeListAdapter;
import com.brinorel.moanews.item.ArticleItem;
import com.brinorel.moanews.lib.CommonLib;
import com.brinorel.moanews.lib.EtcLib;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.MyToast;
import com.brinorel.moanews.lib.RemoteLib;
import com.brinorel.moanews.lib.ShareLib;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsMyLikeActivity extends AppCompatActivity {
    private final String TAG = this.getClass().getSimpleName();
    Context context;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    View noData;

    NewsMyLikeListAdapter listAdapter;

    /**
     * Page most recently requested; the first page is 0.
     */
    int currentPage = 0;
    /**
     * Passed to the adapter, which reports long presses through it.
     */
    LongClickHandler handler = new LongClickHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_my_like);
        context = this;
        setView();
    }

    private void setView() {
        ImageView backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        noData = findViewById(R.id.noData);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (listAdapter == null) {
            // The adapter starts empty and is filled by the first response.
            listAdapter = new NewsMyLikeListAdapter(context, R.layout.item_article, new ArrayList<ArticleItem>(), handler);
        }
        recyclerView.setAdapter(listAdapter);

        RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(context).setShowBezierWave(false));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The refresh animation ends after one second, whether or not the request below
                // has answered yet.
                refreshLayout.finishRefresh(1000);
                currentPage = 0;
                listNewsMyLike(currentPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(1000);
                // A next page is asked for only once the list holds at least 20 items, so a list
                // of 12 never asks for page 1.
                if (listAdapter.getItemCount() >= 20) {
                    currentPage++;
                    listNewsMyLike(currentPage);
                }
            }
        });
        load();
    }

    private void load() {
        currentPage = 0;
        listNewsMyLike(currentPage);
    }

    /**
     * The parameter shadows the field, and the callback compares the two. Example: page 2 is in
     * flight, a refresh sets the field to 0, and the answer for page 2 then returns early.
     */
    private void listNewsMyLike(int currentPage) {
        RemoteService service =
                ServiceGenerator.createService(RemoteService.class);

        Call<ArrayList<ArticleItem>> call = service.listNewsMyLike(MainActivity.DEVICE_ID, currentPage);
        call.enqueue(new Callback<ArrayList<ArticleItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ArticleItem>> call, Response<ArrayList<ArticleItem>> response) {
                // A page asked for before the list started over is no longer wanted.
                if (currentPage != NewsMyLikeActivity.this.currentPage) return;
                ArrayList<ArticleItem> list = response.body();

                // A null body is handled the same way as an empty one.
                if (response.isSuccessful() && list != null && list.size() > 0) {
                    noData.setVisibility(View.GONE);

                    if (currentPage == 0) {
                        listAdapter.clear();
                        listAdapter.setItemList(list);
                    } else
                        listAdapter.addItemList(list);
                } else {
                    if (currentPage == 0) {
                        listAdapter.clear();
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        // An empty later page moves the counter back, so the next load-more asks
                        // for the same page again: if page 3 comes back empty, currentPage becomes
                        // 2 and the next request is page 3 again.
                        NewsMyLikeActivity.this.currentPage--;
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ArticleItem>> call, Throwable t) {
                // A network failure shows the empty-state view only when nothing is listed.
                if (listAdapter.getItemCount() == 0) noData.setVisibility(View.VISIBLE);
                // Moves the counter back only when this page is still the newest asked for and is
                // not page 0, so a late failure cannot undo a refresh.
                if (currentPage > 0 && currentPage == NewsMyLikeActivity.this.currentPage) NewsMyLikeActivity.this.currentPage--;
                MyLog.d(TAG, "listNewsSearch 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());

            }
        });
    }

    private void showDialogLongClick(final int listPosition) {
        final CharSequence[] sequences = new CharSequence[]{"좋아요 뉴스 삭제", "좋아요 뉴스 공유", "나의 뉴스 등록", "뉴스 링크 복사"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("메뉴 선택");
        // The chosen index maps, in order, to delete, share, add to my news and copy link; -1
        // preselects nothing, and the dialog closes after any choice.
        builder.setSingleChoiceItems(sequences, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    deleteMyLikeNews(listPosition);
                } else if (which == 1) {
                    ShareLib.getInstance().shareNewsMy(context, listAdapter.getItem(listPosition).seq);
                } else if (which == 2) {
                    insertMyNews(listPosition);
                } else if (which == 3) {
                    // Copies the title and the link on two lines.
                    EtcLib.getInstance().copyClipboard(context, listAdapter.getItem(listPosition).title + "\n" + listAdapter.getItem(listPosition).url);
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @SuppressLint("HandlerLeak")
    class LongClickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.what carries the list position; a 30 ms vibration marks the long press before
            // the menu opens.
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(30);
            showDialogLongClick(msg.what);
        }
    }

    /**
     * Sends the delete request and removes the row from the adapter at once, showing the toast
     * without checking any result here.
     */
    private void deleteMyLikeNews(int listPosition) {
        ArticleItem item = listAdapter.getItem(listPosition);

        RemoteLib.getInstance().deleteNewsLike(item.seq, MainActivity.DEVICE_ID);
        MyToast.s(context, "좋아요 뉴스에서 삭제했습니다.");
        listAdapter.removeItem(listPosition);
    }
    /**
     * Hands the article to CommonLib.insertScrap, which the menu labels as adding it to my news.
     */
    private void insertMyNews(int listPosition) {
        ArticleItem item = listAdapter.getItem(listPosition);
        CommonLib.getInstance().insertScrap(context, item);
    }
}
