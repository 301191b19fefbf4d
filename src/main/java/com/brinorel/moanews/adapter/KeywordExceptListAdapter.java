/*
 * Shows the list of excluded keywords, each row with a delete icon, and keeps the RecyclerView in
 * step with the backing list through notify calls after every change. Any entry can be deleted; a
 * delete removes the row, shows a toast and sends empty message 0 to the owner's handler.
 * getKeywordExceptList gives the owner the whole list as one "@"-separated string without a
 * trailing separator.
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

public class KeywordExceptListAdapter extends RecyclerView.Adapter<KeywordExceptListAdapter.ViewHolders> {
    private final String TAG = getClass().getSimpleName();

    int layoutRes;

    Handler handler;
    Context context;
    /**
     * Held by reference, so changes made here show up in the caller's list; getItemCount treats
     * null as empty, the mutators do not.
     */
    ArrayList<String> itemList;

    public KeywordExceptListAdapter(Context context, int layoutRes, ArrayList<String> itemList, Handler handler) {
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
     * prevSize is taken before addAll so the inserted range starts at the first new row, e.g. 2
     * rows plus 3 new gives start 2, count 3.
     */
    public void addItemList(ArrayList<String> list) {
        int prevSize = itemList.size();
        this.itemList.addAll(list);
        notifyItemRangeInserted(prevSize, list.size());
    }

    /**
     * New entries go to the top; the full data-set notice that follows redraws every row, since
     * all later positions move down by one.
     */
    public void addItem(String item) {
        this.itemList.add(0, item);
        notifyItemChanged(0);
        notifyDataSetChanged();
    }

    /**
     * Removes by index, so a position outside the list throws from ArrayList.remove; the full
     * notice afterwards redraws the remaining rows.
     */
    public void removeItem(int position) {
        this.itemList.remove(position);
        notifyItemChanged(position);
        notifyDataSetChanged();
    }

    public String getItem(int position) {
        return this.itemList.get(position);
    }

    /**
     * Appends "@" after each keyword and then drops the final one, so ["x","y","z"] gives "x@y@z"
     * and an empty list gives an empty string.
     */
    public String getKeywordExceptList() {
        String keywordExceptList = "";

        for(String keyword : itemList) {
            keywordExceptList += keyword + "@";
        }

        // Without the endsWith check an empty result would reach substring with end index -1 and
        // throw.
        if(keywordExceptList.endsWith("@")) keywordExceptList = keywordExceptList.substring(0, keywordExceptList.length() - 1);

        return keywordExceptList;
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

        holders.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeItem(position);
                MyToast.s(context, "제외 키워드를 삭제했습니다.");
                // Message 0 only signals a delete; the owner reads the updated list back, for
                // example through getKeywordExceptList.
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
