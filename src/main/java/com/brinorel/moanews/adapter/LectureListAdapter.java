/*
 * Binds LectureItem objects to rows showing an image, title, summary, like count and view count,
 * with no click handling and no handler. Images are loaded through ImageLib's shared instance,
 * which is given the context and the target ImageView on each bind. The list is kept by reference,
 * and clear empties that same list before asking the RecyclerView to redraw.
 */
package com.brinorel.moanews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.R;
import com.brinorel.moanews.item.LectureItem;
import com.brinorel.moanews.lib.ImageLib;

import java.util.ArrayList;

public class LectureListAdapter extends RecyclerView.Adapter<LectureListAdapter.ViewHolders> {
    private final String TAG = getClass().getSimpleName();

    int layoutRes;

    Context context;
    /**
     * The caller's list, not a copy; getItemCount treats null as empty, but addItemList, addItem,
     * removeItem and clear need it non-null.
     */
    ArrayList<LectureItem> itemList;

    public LectureListAdapter(Context context, int layoutRes, ArrayList<LectureItem> itemList) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.itemList = itemList;
    }

    public void setItemList(ArrayList<LectureItem> list) {
        this.itemList = list;
        notifyDataSetChanged();
    }

    /**
     * prevSize is read before addAll so the range notice begins at the first appended row, e.g. 10
     * rows plus 10 more gives start 10, count 10.
     */
    public void addItemList(ArrayList<LectureItem> list) {
        int prevSize = itemList.size();
        this.itemList.addAll(list);
        notifyItemRangeInserted(prevSize, list.size());
    }

    /**
     * Inserts at the top; the full data-set notice redraws every row because all later positions
     * shift by one.
     */
    public void addItem(LectureItem item) {
        this.itemList.add(0, item);
        notifyItemInserted(0);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        this.itemList.remove(position);
        notifyItemChanged(position);
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place rather than replacing it, so every other holder of the same
     * ArrayList also sees it empty, and a later addItemList appends from position 0.
     */
    public void clear() {
        this.itemList.clear();
        notifyDataSetChanged();
    }

    public LectureItem getItem(int position) {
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
        LectureItem item = itemList.get(position);

        holders.titleText.setText(item.title);
        holders.summaryText.setText(item.summary);
        // Counts are turned into text by concatenation so setText receives a CharSequence rather
        // than a number it would read as a resource id.
        holders.likeCntText.setText(item.likeCnt + "");
        holders.viewCntText.setText(item.viewCnt + "");

        // Called on every bind, so a recycled holder's ImageView is handed the current row's image
        // URL instead of keeping the previous row's target.
        ImageLib.getInstance().setLectureImage(context, item.imageUrl, holders.imageView);
    }

    @Override
    public int getItemCount() {
        return itemList == null ? 0 : itemList.size();
    }

    class ViewHolders extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleText;
        TextView summaryText;
        TextView viewCntText;
        TextView likeCntText;

        public ViewHolders(@NonNull View view) {
            super(view);

            imageView = view.findViewById(R.id.image);
            titleText = view.findViewById(R.id.title);
            summaryText = view.findViewById(R.id.summary);
            viewCntText = view.findViewById(R.id.viewCnt);
            likeCntText = view.findViewById(R.id.likeCnt);
        }
    }
}
