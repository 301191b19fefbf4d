/*
 * Renders a ranked list of search terms with their counts and forwards a tapped term to the
 * Handler. Rank numbers come from the adapter position rather than the item, so the order of
 * itemList is the ranking. A click sends a Message whose obj is the item's search string.
 */
package com.brinorel.moanews.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.R;
import com.brinorel.moanews.item.ThemeSearchRankingItem;

import java.util.ArrayList;

public class ThemeSearchRankingAdapter extends RecyclerView.Adapter<ThemeSearchRankingAdapter.ViewHolders> {

    private final String TAG = this.getClass().getSimpleName();

    Context context;
    int layoutRes;
    ArrayList<ThemeSearchRankingItem> itemList;
    Handler handler;

    public ThemeSearchRankingAdapter(Context context, int layoutRes, ArrayList<ThemeSearchRankingItem> itemList, Handler handler) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.itemList = itemList;
        this.handler = handler;
    }

    public void setItemList(ArrayList<ThemeSearchRankingItem> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    /**
     * Appends and reports only the new range, so appended rows are numbered after the existing
     * ones.
     */
    public void addItemList(ArrayList<ThemeSearchRankingItem> list) {
        int index = itemList.size();
        itemList.addAll(list);
        notifyItemRangeInserted(index, list.size());
    }

    /**
     * Shrinks the list. Rows after the removed one show their new rank numbers once they are
     * rebound.
     */
    public void removeItem(int index) {
        itemList.remove(index);
        notifyItemChanged(index);
        notifyDataSetChanged();
    }

    public ThemeSearchRankingItem getItem(int index) {
        return itemList.get(index);
    }

    @Override
    public ViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        ViewHolders viewHolders = new ViewHolders(view);
        return viewHolders;
    }

    @Override
    public void onBindViewHolder(ViewHolders holder, final int position) {
        final ThemeSearchRankingItem item = itemList.get(position);

        // Position 0 shows "1." and position 9 shows "10.".
        holder.rankingText.setText((position + 1) + ".");
        holder.searchText.setText(item.search);
        // The count gets the suffix "회" appended, so 15 shows "15회".
        holder.cntText.setText(item.cnt + "회");

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 해당 키워드 검색
                Message message = Message.obtain();
                // The search string travels in obj, and the Handler reads the term from it.
                message.obj = item.search;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so an adapter built without data shows no rows.
        return itemList == null ? 0 : itemList.size();
    }

    class ViewHolders extends RecyclerView.ViewHolder {
        View layout;
        TextView rankingText;
        TextView searchText;
        TextView cntText;

        public ViewHolders(View itemView) {
            super(itemView);
            // Marks the holder as not recyclable, so the RecyclerView does not reuse this holder's
            // view for other rows.
            setIsRecyclable(false);
            layout = itemView.findViewById(R.id.layout);
            rankingText = itemView.findViewById(R.id.ranking);
            searchText = itemView.findViewById(R.id.search);
            cntText = itemView.findViewById(R.id.cnt);
        }
    }

}
