/*
 * Lists keyword/count pairs from KeywordCntItem objects and reports taps to the owner. A tap on a
 * row's layout sends an empty message whose what value is the row's position, so the owner's
 * handler can look the item up with getItem. The list is kept by reference, and each mutator
 * changes it and then notifies the RecyclerView.
 */
package com.brinorel.moanews.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.R;
import com.brinorel.moanews.item.KeywordCntItem;

import java.util.ArrayList;

public class KeywordCntListAdapter extends RecyclerView.Adapter<KeywordCntListAdapter.ViewHolders> {
    private final String TAG = getClass().getSimpleName();

    int layoutRes;

    Handler handler;
    Context context;
    /**
     * The caller's list itself, not a copy; getItemCount treats null as empty, but addItemList,
     * addItem and removeItem need it non-null.
     */
    ArrayList<KeywordCntItem> itemList;

    public KeywordCntListAdapter(Context context, int layoutRes, ArrayList<KeywordCntItem> itemList, Handler handler) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.itemList = itemList;
        this.handler = handler;
    }

    public void setItemList(ArrayList<KeywordCntItem> list) {
        this.itemList = list;
        notifyDataSetChanged();
    }

    /**
     * prevSize is read before addAll, so with 5 rows and 2 added the range notice is start 5,
     * count 2.
     */
    public void addItemList(ArrayList<KeywordCntItem> list) {
        int prevSize = itemList.size();
        this.itemList.addAll(list);
        notifyItemRangeInserted(prevSize, list.size());
    }

    /**
     * Inserts at the top; the full data-set notice then redraws every row because all later
     * positions shift by one.
     */
    public void addItem(KeywordCntItem item) {
        this.itemList.add(0, item);
        notifyItemInserted(0);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        this.itemList.remove(position);
        notifyItemChanged(position);
        notifyDataSetChanged();
    }

    public KeywordCntItem getItem(int position) {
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
        KeywordCntItem item = itemList.get(position);
        holders.keywordText.setText(item.keyword);
        // The count is turned into text by concatenation so setText receives a CharSequence; a
        // numeric value passed directly would be read as a string resource id.
        holders.cntText.setText(item.cnt + "");

        holders.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time becomes Message.what, e.g. tapping the third
                // row sends 2.
                handler.sendEmptyMessage(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList == null ? 0 : itemList.size();
    }

    class ViewHolders extends RecyclerView.ViewHolder {
        /**
         * Root area found by R.id.layout; the tap listener goes here so the whole row reacts, not
         * just its text views.
         */
        View layout;
        TextView keywordText;
        TextView cntText;

        public ViewHolders(@NonNull View view) {
            super(view);

            layout = view.findViewById(R.id.layout);
            keywordText = view.findViewById(R.id.keyword);
            cntText = view.findViewById(R.id.cnt);
        }
    }
}
