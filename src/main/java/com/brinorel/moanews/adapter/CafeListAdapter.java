/*
 * Displays cafe items as rows that show only the item's title, inflated from a layout the caller
 * supplies. The list-editing methods mirror the article adapter: each change to the list is
 * followed by a RecyclerView notify.
 */
package com.brinorel.moanews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.R;
import com.brinorel.moanews.item.CafeItem;

import java.util.ArrayList;

public class CafeListAdapter extends RecyclerView.Adapter<CafeListAdapter.ViewHolders> {
    private final String TAG = this.getClass().getSimpleName();

    Context context;
    int layoutRes;
    ArrayList<CafeItem> itemList;

    public CafeListAdapter(Context context, int layoutRes, ArrayList<CafeItem> itemList) {
        this.context = context;
        this.layoutRes = layoutRes;
        // Keeps the caller's list reference, so changes made through this adapter show up in that
        // list too.
        this.itemList = itemList;
    }

    public void setItemList(ArrayList<CafeItem> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    /**
     * Rows are reported from the old size onward: 4 rows plus 3 new items notifies rows 4 to 6 as
     * inserted.
     */
    public void addItemList(ArrayList<CafeItem> itemList) {
        int startIndex = this.itemList.size();
        int itemSize = itemList.size();
        this.itemList.addAll(itemList);
        notifyItemRangeInserted(startIndex, itemSize);
    }

    /**
     * Adds the item at the top of the list, then refreshes every row.
     */
    public void addItem(CafeItem item) {
        int position = 0;
        itemList.add(position, item);
        notifyItemInserted(position);
        notifyDataSetChanged();
    }

    /**
     * The position must be in range, or ArrayList.remove throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        itemList.remove(position);
        notifyItemChanged(position);
        notifyDataSetChanged();
    }

    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    public CafeItem getItem(int position) {
        return itemList.get(position);
    }

    @NonNull
    @Override
    public ViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ViewHolders(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolders holders, int position) {
        CafeItem item = itemList.get(position);

        holders.titleText.setText(item.title);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (itemList == null)
            return 0;
        else
            return itemList.size();
    }

    /**
     * layoutRes must contain a TextView with id title, which every bind writes to.
     */
    class ViewHolders extends RecyclerView.ViewHolder {
        TextView titleText;

        public ViewHolders(@NonNull View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.title);
        }
    }
}
