/*
 * Shows the list of interest keywords, each row with a delete icon, and mirrors each change to the
 * backing list into the RecyclerView through notify calls. The entry "전체" is fixed: its icon is
 * hidden, its click is ignored and getKeywordList skips it. Deleting any other row removes it,
 * shows a toast and sends empty message 0 to the owner's handler. getItemList hands the owner the
 * live list itself.
 */
package com.brinorel.moanews.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.R;
import com.brinorel.moanews.lib.MyToast;

import java.util.ArrayList;

public class NewsKeywordListAdapter extends RecyclerView.Adapter<NewsKeywordListAdapter.ViewHolders> {
    private final String TAG = getClass().getSimpleName();

    int layoutRes;

    Handler handler;
    Context context;
    /**
     * Held by reference, so mutators here change the caller's list; getItemCount treats null as
     * empty, the mutators don't.
     */
    ArrayList<String> itemList;

    public NewsKeywordListAdapter(Context context, int layoutRes, ArrayList<String> itemList, Handler handler) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.itemList = itemList;
        this.handler = handler;
    }

    public void setItemList(ArrayList<String> list) {
        this.itemList = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so edits a caller makes to it skip the notify calls and
     * the RecyclerView shows them only after the next notification.
     */
    public ArrayList<String> getItemList() {
        return this.itemList;
    }

    /**
     * prevSize is taken before addAll so the range notice starts at the first new row, e.g. 3 rows
     * plus 1 new gives start 3, count 1.
     */
    public void addItemList(ArrayList<String> list) {
        int prevSize = itemList.size();
        this.itemList.addAll(list);
        notifyItemRangeInserted(prevSize, list.size());
    }

    /**
     * New keywords go to the top; the full data-set notice redraws all rows, since every later
     * position moves down by one.
     */
    public void addItem(String item) {
        this.itemList.add(0, item);
        notifyItemInserted(0);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        this.itemList.remove(position);
        notifyItemChanged(position);
        notifyDataSetChanged();
    }

    public String getItem(int position) {
        return this.itemList.get(position);
    }

    /**
     * Appends "@" after each keyword other than "전체", so ["전체","x","y"] gives "x@y@" with a
     * trailing separator, and a list holding only "전체" gives an empty string.
     */
    public String getKeywordList() {
        String keywordList = "";
        for(String keyword : itemList) {
            if(keyword.equals("전체")) continue;
            keywordList += keyword + "@";
        }
        return keywordList;
    }

    @NonNull
    @Override
    public ViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ViewHolders(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolders holders, int position) {
        final String item = itemList.get(position);
        holders.keywordText.setText(item);

        // Both branches set visibility because a recycled holder keeps the icon state of the row
        // it showed before.
        if(item.equals("전체")) {
            holders.deleteImage.setVisibility(View.INVISIBLE);
        } else holders.deleteImage.setVisibility(View.VISIBLE);

        holders.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the hidden-icon rule so the fixed entry stays in the list even if a
                // click still reaches the listener.
                if(item.equals("전체")) return;

                removeItem(position);
                MyToast.s(context, "관심 키워드를 삭제했습니다.");
                // Message 0 carries no data; the owner learns of the change and reads the list
                // back, e.g. through getItemList or getKeywordList.
                handler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList == null ? 0 : itemList.size();
    }

    class ViewHolders extends RecyclerView.ViewHolder {
        TextView keywordText;
        ImageView deleteImage;

        public ViewHolders(@NonNull View view) {
            super(view);

            keywordText = view.findViewById(R.id.keyword);
            deleteImage = view.findViewById(R.id.delete);
        }
    }
}
