/*
 * Shows a ranked list of search terms with their counts, numbering rows from 1 by position.
 * Tapping a row sends a Message whose obj is that row's search string to the owner's handler, so
 * the owner receives the term itself rather than an index. Holders are marked non-recyclable in
 * their constructor, so each row keeps its own views.
 */
package com.brinorel.moanews.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.R;
import com.brinorel.moanews.item.ArticleSearchRankingItem;

import java.util.ArrayList;

public class NewsLatestSearchRankingAdapter extends RecyclerView.Adapter<NewsLatestSearchRankingAdapter.ViewHolders> {
    private final String TAG = getClass().getSimpleName();

    int layoutRes;

    Handler handler;
    Context context;
    /**
     * Held by reference; rank numbers come from list order, so the list must already be sorted by
     * ranking when it is set.
     */
    ArrayList<ArticleSearchRankingItem> itemList;

    public NewsLatestSearchRankingAdapter(Context context, int layoutRes, ArrayList<ArticleSearchRankingItem> itemList, Handler handler) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.itemList = itemList;
        this.handler = handler;
    }

    public void setItemList(ArrayList<ArticleSearchRankingItem> list) {
        this.itemList = list;
        notifyDataSetChanged();
    }

    /**
     * prevSize is read before addAll so new rows are announced from the first appended position,
     * e.g. 5 rows plus 5 new gives start 5, count 5, numbered 6 to 10.
     */
    public void addItemList(ArrayList<ArticleSearchRankingItem> list) {
        int prevSize = itemList.size();
        this.itemList.addAll(list);
        notifyItemRangeInserted(prevSize, list.size());
    }

    /**
     * Removing a row shifts every later rank up by one, so the full data-set notice is what
     * redraws their numbers.
     */
    public void removeItem(int position) {
        this.itemList.remove(position);
        notifyItemChanged(position);
        notifyDataSetChanged();
    }

    public ArticleSearchRankingItem getItem(int position) {
        return this.itemList.get(position);
    }

    @NonNull
    @Override
    public ViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ViewHolders(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolders holders, int position) {
        final ArticleSearchRankingItem item = itemList.get(position);
        // position + 1 is evaluated as integer addition before the string concatenation because +
        // groups left to right, so position 4 shows "5." and not "41.".
        holders.rankingText.setText(position + 1 + ".");
        holders.searchText.setText(item.search);
        // The count is shown with a fixed suffix appended.
        holders.cntText.setText(item.cnt + "회");

        holders.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Message.obtain takes a pooled Message; only obj is set, so what stays 0 and the
                // handler must read the term from obj.
                Message message = Message.obtain();
                message.obj = item.search;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList == null ? 0 : itemList.size();
    }

    class ViewHolders extends RecyclerView.ViewHolder {
        View layout;
        TextView rankingText;
        TextView searchText;
        TextView cntText;

        public ViewHolders(@NonNull View view) {
            super(view);

            // Marked non-recyclable so the RecyclerView does not return this holder to its pool
            // for reuse by another row; rows that scroll back into view need a fresh inflation in
            // onCreateViewHolder.
            setIsRecyclable(false);

            layout = view.findViewById(R.id.layout);
            rankingText = view.findViewById(R.id.ranking);
            searchText = view.findViewById(R.id.search);
            cntText = view.findViewById(R.id.cnt);
        }
    }
}
