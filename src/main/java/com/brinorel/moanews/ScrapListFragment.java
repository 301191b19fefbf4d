/*
 * Shows the device's saved scraps in a paged list that can be filtered by kind, and lets the user
 * share, delete, annotate or copy each one. The view is built in setView once the view is created,
 * and the spinner's selection callback starts the loading: onItemSelected stores the kind in the
 * static type field and requests page 0. listScrap fetches one page, and pull-to-refresh and
 * load-more also call it, with the currentPage field tracking the last page asked for. A long
 * click in the adapter reaches LongClickHandler, which opens the action menu whose choices call
 * the remove and memo methods.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.adapter.ScrapListAdapter;
import com.brinorel.moanews.item.ScrapItem;
import com.brinorel.moanews.lib.EtcLib;
import com.brinorel.moanews.lib.GoLib;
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

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScrapListFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Log tag taken from the runtime class name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Set from getActivity() in onCreateView. Every dialog, toast and the Vibrator lookup use it.
     */
    private Context context;
    private View noData;
    private RecyclerView recyclerView;
    private ScrapListAdapter listAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Highest page asked for so far. Responses for any other page are ignored, and a failed or
     * empty later page steps this back so it is asked for again.
     */
    private int currentPage = 0;

    View view;
    /**
     * Static, so the chosen kind is shared by every instance and outlives the fragment's view.
     * onResume uses it to put the spinner back on the matching entry, and listScrap sends it as
     * the filter.
     */
    static String type = "전체";
    /**
     * Its order fixes the spinner positions, and onItemSelected reads the kind back by position.
     */
    ArrayList<String> typeList;
    Spinner spinner;
    ArrayAdapter spinnerAdapter;

    /**
     * Handed to the adapter so that long clicks come back here as messages.
     */
    LongClickHandler handler = new LongClickHandler();

    public static ScrapListFragment newInstance() {
        return new ScrapListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because the async callbacks and dialogs need a Context after this method
        // returns.
        context = getActivity();
        return inflater.inflate(R.layout.fragment_scrap_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;
        setView(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        setSpinnerData();

        // A positive sequence means MainActivity recorded a like change. It is applied to the
        // matching row and then reset to 0/false, so the same change is not applied on the next
        // resume.
        if (MainActivity.ARTICLE_LIKE_SEQ > 0) {
            listAdapter.updateLike(MainActivity.ARTICLE_LIKE_SEQ, MainActivity.ARTICLE_IS_LIKE);
            MainActivity.ARTICLE_LIKE_SEQ = 0;
            MainActivity.ARTICLE_IS_LIKE = false;
        }
    }

    /**
     * Must run before onResume, because setSpinnerData reads typeList and spinner. onViewCreated
     * calls it through setView, which comes first in the lifecycle.
     */
    private void setSpinner() {
        typeList = new ArrayList<>();
        typeList.add("전체");
        typeList.add("뉴스");
        typeList.add("커뮤니티");
        typeList.add("알뜰구매");
        spinner = view.findViewById(R.id.kindList);
        spinnerAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, typeList);
        spinner.setAdapter(spinnerAdapter);
        // Nothing else in this class calls load, so the list is filled only when the spinner
        // reports a selection through this listener.
        spinner.setOnItemSelectedListener(this);
    }

    /**
     * Finds the entry equal to the saved type and selects it. If no entry matches, the selection
     * is left unchanged.
     */
    private void setSpinnerData() {
        for (int i = 0; i < typeList.size(); i++) {
            if (type.equals(typeList.get(i))) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    public void setView(View view) {

        view.findViewById(R.id.toolbarSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoLib.getInstance().goActivity(context, SettingActivity.class);
            }
        });

        setSpinner();

        noData = view.findViewById(R.id.noData);
        recyclerView = view.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Keeps the existing adapter and its rows when the view is created again for the same
        // fragment instance.
        if (listAdapter == null) {
            listAdapter = new ScrapListAdapter(context, R.layout.item_scrap, new ArrayList<ScrapItem>(), handler);
        }
        recyclerView.setAdapter(listAdapter);

        RefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(context).setShowBezierWave(false));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Only ends the refresh animation after 1000 ms. It does not wait for the request
                // below.
                refreshlayout.finishRefresh(1000);
                currentPage = 0;
                listScrap(currentPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadMore(1000);

                // Another page is asked for only after at least 20 rows are listed. For example,
                // with 12 rows on page 0, load-more just closes its indicator and currentPage
                // stays 0.
                if (listAdapter.getItemCount() >= 20) {
                    currentPage++;
                    listScrap(currentPage);
                }
            }
        });
    }

    private void load() {

        listScrap(currentPage);
    }

    /**
     * The parameter shadows the field. Inside the callbacks, currentPage is the page this request
     * asked for, and ScrapListFragment.this.currentPage is the latest one. For example, if page 2
     * is in flight and a refresh sets the field back to 0, the page 2 reply is dropped.
     */
    private void listScrap(final int currentPage) {

        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ArrayList<ScrapItem>> call = service.listScrap(MainActivity.DEVICE_ID, type, currentPage);
        call.enqueue(new Callback<ArrayList<ScrapItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ScrapItem>> call, Response<ArrayList<ScrapItem>> response) {
                // A page asked for before the list started over is no longer wanted.
                if (currentPage != ScrapListFragment.this.currentPage) return;

                ArrayList<ScrapItem> list = response.body();
                // A success with an empty list counts as "no more data". On page 0 this clears the
                // list and shows the empty view; a later page is asked for again next time.
                if (response.isSuccessful() && list != null && list.size() > 0) {
                    noData.setVisibility(View.GONE);
                    // Page 0 replaces the list and scrolls to the top, and later pages are
                    // appended to the end.
                    if (currentPage == 0) {
                        listAdapter.clear();
                        listAdapter.setItemList(list);
                        layoutManager.smoothScrollToPosition(recyclerView, null, 0);
                    } else {
                        listAdapter.addItemList(list);
                    }
                } else {
                    if (currentPage == 0) {
                        listAdapter.clear();
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        // For example, if page 3 comes back empty, the field goes back to 2, so
                        // the next load-more asks for page 3 again.
                        ScrapListFragment.this.currentPage--;
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ScrapItem>> call, Throwable t) {
                // A network failure shows the empty view only when nothing is listed, and the failed
                // page is asked for again next time.
                if (listAdapter.getItemCount() == 0) noData.setVisibility(View.VISIBLE);
                // Only the newest page is stepped back, and only if it is past page 0. An older
                // request failing leaves the count alone.
                if (currentPage > 0 && currentPage == ScrapListFragment.this.currentPage) ScrapListFragment.this.currentPage--;
                MyLog.d(TAG, "listScrap 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    /**
     * The position is captured when the dialog opens, and every menu action works on that row.
     */
    private void showDialogLongClick(int listPosition) {

        final int position = listPosition;
        final ScrapItem item = listAdapter.getItem(position);

        final CharSequence[] items = new CharSequence[] {
                "스크랩 공유",
                "스크랩 삭제",
                "메모 등록",
                "메모 삭제",
                "링크 복사"
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("메뉴 선택");
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The which index follows the order of the items array above. Reordering that
                // array means changing these branches too.
                if (which == 0) {
                    ShareLib.getInstance().shareScrap(context, item.title, item.url);
                } else if (which == 1) {
                    removeItem(position);
                } else if (which == 2) {
                    showMemoDialog(position);
                } else if (which == 3) {
                    showMemoDelete(position);
                } else if (which == 4) {
                    EtcLib.getInstance().copyClipboard(context, item.title + "\n" + item.url);
                }
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sends the delete through RemoteLib, then shows the toast and drops the row locally. No
     * result from the call is checked here.
     */
    private void removeItem(int listPosition) {

        ScrapItem item = listAdapter.getItem(listPosition);
        RemoteLib.getInstance().deleteScrap(item.seq, MainActivity.DEVICE_ID);

        MyToast.s(context,"스크랩에서 삭제했습니다.");

        listAdapter.removeItem(listPosition);
    }

    /**
     * Fills the editor with the current memo. Only the positive button saves, and cancel leaves
     * the item untouched.
     */
    private void showMemoDialog(int listPosition) {

        final int position = listPosition;
        final ScrapItem item = listAdapter.getItem(position);

        View promptView = getLayoutInflater().inflate(R.layout.dialog_scrap_memo, null);
        final EditText memoEdit = promptView.findViewById(R.id.memo);
        memoEdit.setText(item.memo);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(promptView)
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                })
                .setPositiveButton("등록(변경)", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String memo = memoEdit.getText().toString();
                        saveMemo(position, memo);
                    }
                })
                .create();
        builder.show();
    }

    /**
     * Changes the row in memory and refreshes it before the server call. A failed update only
     * shows a toast, and the local memo keeps the new text.
     */
    private void saveMemo(int listPosition, String memo) {

        ScrapItem item = listAdapter.getItem(listPosition);
        item.memo = memo;
        listAdapter.updateItem(listPosition, item);
        updateScrapMemo(item.seq, memo);
    }

    /**
     * After confirmation, clears the memo on the local row first and then asks the server to
     * delete it.
     */
    private void showMemoDelete(int listPosition) {

        final int position = listPosition;
        final ScrapItem item = listAdapter.getItem(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("등록된 메모를 삭제하시겠습니까?")
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton("삭제", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        item.memo = "";
                        listAdapter.updateItem(position, item);
                        deleteScrapMemo(item.seq);
                    }
                })
                .create();
        builder.show();
    }

    /**
     * Success and failure each show a toast, and success also logs the response body.
     */
    private void updateScrapMemo(int seq, String memo) {

        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ResponseBody> call = service.updateScrapMemo(seq, memo);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    MyLog.d(TAG, "success " + response.body().toString());
                    MyToast.s(context, "등록되었습니다.");
                } else {
                    MyToast.s(context, "나중에 다시 시도해주세요");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MyToast.s(context, "나중에 다시 시도해주세요");
                MyLog.d(TAG, "no internet connectivity");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    private void deleteScrapMemo(int seq) {

        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ResponseBody> call = service.deleteScrapMemo(seq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply that is not successful shows no message. Only a network failure shows
                // the retry toast.
                if (response.isSuccessful()) {
                    MyLog.d(TAG, "success " + response.body().toString());
                    MyToast.s(context, "삭제했습니다.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MyToast.s(context, "나중에 다시 시도해주세요");
                MyLog.d(TAG, "no internet connectivity");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    /**
     * Any selection, including the one matching the current kind, restarts paging at page 0 with
     * the chosen kind.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        type = (String) spinnerAdapter.getItem(position);

        currentPage = 0;
        load();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    /**
     * Runs on the message queue the adapter posts to. It gives a 30 ms vibration and then opens
     * the action menu for the row number carried in what.
     */
    class LongClickHandler extends Handler {

        // msg.what carries the long-clicked list position
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(30);

            showDialogLongClick(msg.what);
        }
    }
}
