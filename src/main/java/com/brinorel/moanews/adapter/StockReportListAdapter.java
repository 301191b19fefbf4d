/*
 * Displays StockReportItem rows as read-only text with no click handling. Each row shows the type
 * in brackets before the title, the writing and writer joined by a pipe, and the report date. The
 * list is held by reference and changed through the add, remove and clear methods, each of which
 * notifies the RecyclerView.
 */
package com.brinorel.moanews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.R;
import com.brinorel.moanews.item.StockReportItem;

import java.util.ArrayList;

public class StockReportListAdapter extends RecyclerView.Adapter<StockReportListAdapter.ViewHolders> {

    private final String TAG = this.getClass().getSimpleName();

    Context context;
    int layoutRes;
    ArrayList<StockReportItem> itemList;

    public StockReportListAdapter(Context context, int layoutRes, ArrayList<StockReportItem> itemList) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.itemList = itemList;
    }

    public void setItemList(ArrayList<StockReportItem> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    /**
     * Appends after the current last index and reports only that range. For example, 3 existing
     * items plus 2 new ones reports positions 3 and 4 as inserted.
     */
    public void addItemList(ArrayList<StockReportItem> list) {
        int index = itemList.size();
        itemList.addAll(list);
        notifyItemRangeInserted(index, list.size());
    }

    /**
     * New reports go to position 0, shifting every existing row down.
     */
    public void addItem(StockReportItem item) {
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
     * Clears the shared list itself, so the caller's reference to it also becomes empty.
     */
    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    public StockReportItem getItem(int index) {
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
        final StockReportItem item = itemList.get(position);

        // Type "A" with title "B" renders as "[A] B". String concatenation renders a null field as
        // the text "null".
        holder.titleText.setText("[" + item.type + "] " + item.title);
        // Shows the writing, then " | ", then the writer.
        holder.writerText.setText(item.writing + " | " + item.writer);
        holder.dateText.setText(item.reportDate);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so an adapter built without data shows no rows.
        return itemList == null ? 0 : itemList.size();
    }

    class ViewHolders extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView writerText;
        TextView dateText;

        public ViewHolders(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            writerText = itemView.findViewById(R.id.writer);
            dateText = itemView.findViewById(R.id.date);
        }
    }

}
