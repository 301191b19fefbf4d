/*
 * Shows a list of keyword strings with a delete icon on each row and treats the entry "전체" as
 * permanent: its icon is hidden and clicks on it are ignored. Deleting a row removes it from the
 * shared list, shows a toast and then sends an empty message with what 0 to the Handler.
 * getKeywordList turns the remaining keywords into one string for callers.
 */
package com.brinorel.moanews.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.R;
import com.brinorel.moanews.lib.MyToast;

import java.util.ArrayList;

public class ShopKeywordListAdapter extends RecyclerView.Adapter<ShopKeywordListAdapter.ViewHolders> {

    private final String TAG = this.getClass().getSimpleName();

    Context context;
    int layoutRes;
    ArrayList<String> itemList;
    Handler handler;

    public ShopKeywordListAdapter(Context context, int layoutRes, ArrayList<String> itemList, Handler handler) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.itemList = itemList;
        this.handler = handler;
    }

    public void setItemList(ArrayList<String> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    public void addItemList(ArrayList<String> list) {
        int index = itemList.size();
        itemList.addAll(list);
        notifyItemRangeInserted(index, list.size());
    }

    public void addItem(String item) {
        itemList.add(0, item);
        notifyItemInserted(0);
        notifyDataSetChanged();
    }

    public void removeItem(int index) {
        itemList.remove(index);
        notifyItemChanged(index);
        notifyDataSetChanged();
    }

    public String getItem(int index) {
        return itemList.get(index);
    }

    /**
     * Appends every keyword except "전체" followed by "@". For example, ["전체", "a", "b"] yields
     * "a@b@", and an empty list or one holding only "전체" yields an empty string.
     */
    public String getKeywordList() {
        String keywordList = "";
        for (String keyword : itemList) {
            if (keyword.equals("전체")) {
                continue;
            }

            keywordList += keyword + "@";
        }
        return keywordList;
    }

    @Override
    public ViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        ViewHolders viewHolders = new ViewHolders(view);
        return viewHolders;
    }

    @Override
    public void onBindViewHolder(ViewHolders holder, final int position) {
        final String item = itemList.get(position);

        holder.keywordText.setText(item);

        // Both branches set visibility because holders are recycled. INVISIBLE keeps the icon's
        // space in the row, unlike GONE.
        if (item.equals("전체")) {
            holder.deleteImage.setVisibility(View.INVISIBLE);
        } else {
            holder.deleteImage.setVisibility(View.VISIBLE);
        }

        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the visibility rule, so a click that reaches the icon still cannot
                // delete "전체".
                if (item.equals("전체")) {
                    return;
                }

                // Uses the position captured when the row was bound. The Handler is told only
                // after the list has already changed.
                removeItem(position);
                MyToast.s(context, "관심 키워드를 삭제했습니다.");

                handler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so the adapter shows no rows.
        return itemList == null ? 0 : itemList.size();
    }

    class ViewHolders extends RecyclerView.ViewHolder {
        TextView keywordText;
        ImageView deleteImage;

        public ViewHolders(View itemView) {
            super(itemView);
            keywordText = itemView.findViewById(R.id.keyword);
            deleteImage = itemView.findViewById(R.id.delete);
        }
    }

}
