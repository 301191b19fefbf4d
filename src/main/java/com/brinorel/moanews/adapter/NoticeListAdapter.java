/*
 * Displays a list of NoticeItem records as RecyclerView rows that show only each notice's title,
 * using a layout resource chosen by the caller. The adapter keeps the caller's list reference, and
 * its add, remove and clear methods modify that same list before notifying the RecyclerView.
 * Reading a position through getItem returns the item currently at that index.
 */
package com.brinorel.moanews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.R;
import com.brinorel.moanews.item.NoticeItem;

import java.util.ArrayList;

public class NoticeListAdapter extends RecyclerView.Adapter<NoticeListAdapter.ViewHolders> {
    private final String TAG = getClass().getSimpleName();

    Context context;
    ArrayList<NoticeItem> itemList;
    int layoutRes;

    public NoticeListAdapter(Context context, int layoutRes, ArrayList<NoticeItem> itemList) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.itemList = itemList;
    }

    public void setItemList(ArrayList<NoticeItem> itemList) {
        this.itemList = itemList;

        notifyDataSetChanged();
    }

    public void addItemList(ArrayList<NoticeItem> itemList) {
        // The old size is read first so the inserted range starts at the first new item; 2
        // existing plus 3 new notifies positions 2 to 4.
        int lastPosition = this.itemList.size();
        this.itemList.addAll(itemList);

        notifyItemRangeInserted(lastPosition, itemList.size());
    }

    public void addItem(NoticeItem item) {
        // Inserts at the top, so every existing notice moves one position down.
        itemList.add(0, item);
        notifyItemInserted(0);

        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        itemList.remove(position);
        notifyItemChanged(position);

        notifyDataSetChanged();
    }

    public void clear() {
        itemList.clear();

        notifyDataSetChanged();
    }

    public NoticeItem getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public ViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        ViewHolders viewHolders = new ViewHolders(view);

        return viewHolders;
    }

    @Override
    public void onBindViewHolder(final ViewHolders holders, final int position) {
        NoticeItem item = itemList.get(position);

        // Only the title is bound, and no click handling is attached here.
        holders.titleText.setText(item.title);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        if (itemList == null) {
            return 0;
        } else {
            return itemList.size();
        }
    }

    class ViewHolders extends RecyclerView.ViewHolder {
        TextView titleText;

        public ViewHolders(View view) {
            super(view);

            titleText = view.findViewById(R.id.title);
        }
    }
}
