/*
 * Shows a list of keyword strings in a RecyclerView, each row with a delete icon, and mirrors
 * every change to the backing list into the view through notify calls. The literal entry "전체" is
 * fixed: its delete icon is hidden, its click is ignored and getKeywordList leaves it out.
 * Deleting any other row removes it, shows a toast and sends empty message 0 to the handler given
 * by the owner, so the owner learns the list changed.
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

public class CommKeywordListAdapter extends RecyclerView.Adapter<CommKeywordListAdapter.ViewHolders> {
    private final String TAG = getClass().getSimpleName();

    int layoutRes;

    Handler handler;
    Context context;
    /**
     * Held by reference, not copied, so addItemList, addItem and removeItem change the caller's
     * list too; getItemCount treats null as empty, but the mutators need a non-null list.
     */
    ArrayList<String> itemList;

    public CommKeywordListAdapter(Context context, int layoutRes, ArrayList<String> itemList, Handler handler) {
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
     * prevSize is read before addAll so the range notice starts at the first new row, e.g. 3 rows
     * plus 2 new gives a range starting at 3 with count 2.
     */
    public void addItemList(ArrayList<String> list) {
        int prevSize = itemList.size();
        this.itemList.addAll(list);
        notifyItemRangeInserted(prevSize, list.size());
    }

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
     * Appends "@" after every keyword except "전체", so ["전체","a","b"] gives "a@b@" and a list
     * holding only "전체" gives an empty string.
     */
    public String getKeywordList() {
        String keywordList = "";

        for (String keyword : itemList) {
            if (keyword.equals("전체")) continue;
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

        // Visibility is set in both branches because a recycled holder keeps whatever state its
        // previous row left.
        if (item.equals("전체")) {
            holders.deleteImage.setVisibility(View.INVISIBLE);
        } else holders.deleteImage.setVisibility(View.VISIBLE);

        holders.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the hidden-icon rule so the fixed entry can't be removed even if the
                // click still arrives.
                if (item.equals("전체")) return;

                removeItem(position);
                MyToast.s(context, "관심 키워드를 삭제했습니다.");
                // Message 0 carries no data; the owner reads the current list back itself, for
                // instance through getKeywordList.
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
