/*
 * Shows a checklist of writers for one section type, given at construction and compared against
 * "NEWS", "COMM" and "SHOP". Check state lives on each ArticleWritingItem. The checkbox writes
 * isCheck back on each toggle, setMyWriterList and setTotalChecked set it in bulk, and
 * getWriterList turns the checked items into a quoted, comma-separated string. Tapping a writer's
 * name opens that writer's list screen for the section type.
 */
package com.brinorel.moanews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.R;
import com.brinorel.moanews.item.ArticleWritingItem;
import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.PrefLib;

import java.util.ArrayList;

import org.parceler.apache.commons.lang.StringUtils;

public class ArticleWritingListAdapter extends RecyclerView.Adapter<ArticleWritingListAdapter.ViewHolders> {
    private final String TAG = this.getClass().getSimpleName();

    Context context;
    int layoutRes;
    ArrayList<ArticleWritingItem> itemList;

    /**
     * Chooses both the saved-preference key in setMyWriterList and the screen opened on a name
     * tap. Any other value leads to neither.
     */
    String type;

    public ArticleWritingListAdapter(Context context, int layoutRes, String type, ArrayList<ArticleWritingItem> itemList) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.type = type;
        this.itemList = itemList;
    }

    public void setItemList(ArrayList<ArticleWritingItem> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    public void addItemList(ArrayList<ArticleWritingItem> itemList) {
        int startIndex = this.itemList.size();
        int itemSize = itemList.size();
        this.itemList.addAll(itemList);
        notifyItemRangeInserted(startIndex, itemSize);
    }

    public void removeItem(int position) {
        itemList.remove(position);
        notifyItemChanged(position);
        notifyDataSetChanged();
    }

    public ArticleWritingItem getItem(int position) {
        return itemList.get(position);
    }

    /**
     * Each checked writer is wrapped in single quotes and joined with commas: checking A and C out
     * of A, B, C gives 'A','C'. An empty list, no checks and all checks each give an empty string.
     */
    public String getWriterList() {
        String list = "";
        int finalCnt = 0;
        for (ArticleWritingItem item : itemList) {
            if (item.isCheck) {
                finalCnt++;

                if (!StringUtils.isBlank(list))
                    list += ",";
                list += "'" + item.writing + "'";
            }
        }

        // All writers selected means no filter
        if (finalCnt == itemList.size())
            list = "";

        return list;
    }

    /**
     * With a null type the method returns before touching any item. With an unrecognised type
     * myWriter stays null, so every item is checked.
     */
    public void setMyWriterList() {
        PrefLib prefLib = new PrefLib(context);

        if (type == null)
            return;

        String myWriter = null;
        if (type.equals("NEWS"))
            myWriter = prefLib.getMyNewsWriter();
        else if (type.equals("COMM"))
            myWriter = prefLib.getMyCommWriter();
        else if (type.equals("SHOP"))
            myWriter = prefLib.getMyShopWriter();

        MyLog.d("================ myWriter " + myWriter);

        for (int i = 0; i < itemList.size(); i++) {
            ArticleWritingItem item = itemList.get(i);
            MyLog.d("================ " + myWriter + "   " + item.writing);
            // A blank saved value checks every item. Otherwise the quotes make the match exact: a
            // saved 'AB' does not check writer A. Items already checked are never unchecked here.
            if (StringUtils.isBlank(myWriter) || myWriter.contains("'" + item.writing + "'"))
                item.isCheck = true;
            notifyItemChanged(i);
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the same state on every item and redraws all rows, for select-all and clear-all.
     */
    public void setTotalChecked(boolean check) {
        for (ArticleWritingItem item : itemList) {
            item.isCheck = check;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ArticleWritingListAdapter.ViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ArticleWritingListAdapter.ViewHolders(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleWritingListAdapter.ViewHolders holders, int position) {
        ArticleWritingItem item = itemList.get(position);

        MyLog.d("================ " + item.writing + " " + item.isCheck);
        holders.checkText.setChecked(item.isCheck);
        holders.writerText.setText(item.writing);

        // Writes each toggle straight back into the item, and that is the state getWriterList
        // reads later.
        holders.checkText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.isCheck = isChecked;
                MyLog.d("================ " + item.writing + " " + item.isCheck);
            }
        });

        // Opens the section-specific list filtered to this writer. A type outside the three values
        // does nothing.
        holders.writerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.d("============================== writer  " + item.writing);

                if (type.equals("NEWS"))
                    GoLib.getInstance().goNewsEachListActivity(context, item.writing);
                else if (type.equals("COMM"))
                    GoLib.getInstance().goCommEachListActivity(context, item.writing);
                else if (type.equals("SHOP"))
                    GoLib.getInstance().goShopEachListActivity(context, item.writing);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (itemList == null)
            return 0;
        else
            return itemList.size();
    }

    class ViewHolders extends RecyclerView.ViewHolder {
        CheckBox checkText;
        TextView writerText;

        public ViewHolders(@NonNull View itemView) {
            super(itemView);

            // Holders are kept out of the recycled view pool.
            setIsRecyclable(false);

            checkText = itemView.findViewById(R.id.check);
            writerText = itemView.findViewById(R.id.writer);
        }
    }
}
