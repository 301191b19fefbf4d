/*
 * Shows a list of keyword strings, each row with a delete icon, and mirrors changes to the backing
 * list into the RecyclerView through notify calls. Every entry can be deleted; a delete removes
 * the row, shows a toast and sends empty message 0 to the owner's handler. getKeywordList turns
 * the whole list into one "@"-separated string with no trailing separator.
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

public class DartKeywordListAdapter extends RecyclerView.Adapter<DartKeywordListAdapter.ViewHolders> {
    private final String TAG = getClass().getSimpleName();

    int layoutRes;

    Handler handler;
    Context context;
    /**
     * Held by reference, not copied, so the mutators below also change the list the caller passed
     * in; only getItemCount tolerates null.
     */
    ArrayList<String> itemList;

    public DartKeywordListAdapter(Context context, int layoutRes, ArrayList<String> itemList, Handler handler) {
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
     * prevSize is captured before addAll so the inserted range begins at the first new row, e.g. 4
     * existing rows plus 3 new gives start 4, count 3.
     */
    public void addItemList(ArrayList<String> list) {
        int prevSize = itemList.size();
        this.itemList.addAll(list);
        notifyItemRangeInserted(prevSize, list.size());
    }

    /**
     * New keywords go to the top; the full data-set notice after the single-row one redraws every
     * row, so the rows shifted down show their new contents.
     */
    public void addItem(String item) {
        this.itemList.add(0, item);
        notifyItemChanged(0);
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
     * Each keyword gets a trailing "@" and the last one is then cut off, so ["a","b"] gives "a@b"
     * and an empty list gives an empty string.
     */
    public String getKeywordList() {
        String keywordList = "";

        for (String keyword : itemList) {
            keywordList += keyword + "@";
        }

        // The endsWith check keeps substring from running on an empty string, where length() - 1
        // would be -1 and throw.
        if (keywordList.endsWith("@"))
            keywordList = keywordList.substring(0, keywordList.length() - 1);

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

        // No entry is protected here; any row's icon deletes it.
        holders.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeItem(position);
                MyToast.s(context, "제외 키워드를 삭제했습니다.");
                // Message 0 only signals that a delete happened; the owner re-reads the list, e.g.
                // through getKeywordList.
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
