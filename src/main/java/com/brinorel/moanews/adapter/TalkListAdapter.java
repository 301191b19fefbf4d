/*
 * Binds TalkItem objects to simple two-line rows that show only title and summary, with no click
 * or long-press handling. The adapter keeps the caller's list by reference. setItemList swaps in a
 * new list, while the other mutators edit the current one in place before notifying the
 * RecyclerView.
 */
package com.brinorel.moanews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.R;
import com.brinorel.moanews.item.TalkItem;

import java.util.ArrayList;

public class TalkListAdapter extends RecyclerView.Adapter<TalkListAdapter.ViewHolders> {

    private final String TAG = this.getClass().getSimpleName();

    Context context;
    int layoutRes;
    ArrayList<TalkItem> itemList;

    public TalkListAdapter(Context context, int layoutRes, ArrayList<TalkItem> itemList) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.itemList = itemList;
    }

    public void setItemList(ArrayList<TalkItem> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    /**
     * Appends and reports only the new range. For example, 4 items plus 3 new ones reports
     * positions 4 to 6 as inserted.
     */
    public void addItemList(ArrayList<TalkItem> list) {
        int index = itemList.size();
        itemList.addAll(list);
        notifyItemRangeInserted(index, list.size());
    }

    /**
     * New items go to position 0, pushing existing rows down.
     */
    public void addItem(TalkItem item) {
        itemList.add(0, item);
        notifyItemInserted(0);
        notifyDataSetChanged();
    }

    public void removeItem(int index) {
        itemList.remove(index);
        notifyItemChanged(index);
        notifyDataSetChanged();
    }

    /**
     * Empties the shared list itself, so the caller's reference to it also becomes empty.
     */
    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    public TalkItem getItem(int index) {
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
        TalkItem item = itemList.get(position);

        holder.titleText.setText(item.title);
        holder.summaryText.setText(item.summary);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so an adapter built without data shows no rows.
        return itemList == null ? 0 : itemList.size();
    }

    class ViewHolders extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView summaryText;

        /**
         * Looks up the two text views once per inflated row, so the layout must define both ids.
         */
        public ViewHolders(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            summaryText = itemView.findViewById(R.id.summary);
        }
    }

}
