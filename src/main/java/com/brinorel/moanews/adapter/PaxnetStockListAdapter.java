/*
 * Binds PaxnetStockItem records into RecyclerView rows showing stock, title, writer and display
 * date, with the title trimmed of any leading bracketed part. Rows at positions 2, 22, 42 and so
 * on also show a banner ad unless the member's maxNoAdDate is non-blank and DateLib reports it as
 * in date. One AdRequest is built in the constructor and reused for each ad load. The mutator
 * methods change the caller's list in place and notify the RecyclerView.
 */
package com.brinorel.moanews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brinorel.moanews.MainActivity;
import com.brinorel.moanews.R;
import com.brinorel.moanews.item.PaxnetStockItem;
import com.brinorel.moanews.lib.DateLib;

import java.util.ArrayList;

import org.parceler.apache.commons.lang.StringUtils;

public class PaxnetStockListAdapter extends RecyclerView.Adapter<PaxnetStockListAdapter.ViewHolders> {
    private final String TAG = getClass().getSimpleName();

    Context context;
    ArrayList<PaxnetStockItem> itemList;
    int layoutRes;

    AdRequest adRequest;

    public PaxnetStockListAdapter(Context context, int layoutRes, ArrayList<PaxnetStockItem> itemList) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.itemList = itemList;

        // Created once so each ad row reuses the same request instead of building a new one on
        // every bind.
        adRequest = new AdRequest.Builder().build();
        
    }

    public void setItemList(ArrayList<PaxnetStockItem> itemList) {
        this.itemList = itemList;

        notifyDataSetChanged();
    }

    public void addItemList(ArrayList<PaxnetStockItem> itemList) {
        // The old size is captured before addAll so the notified range starts at the first
        // appended item; 20 existing plus 20 new reports positions 20 to 39.
        int lastPosition = this.itemList.size();
        this.itemList.addAll(itemList);

        notifyItemRangeInserted(lastPosition, itemList.size());
    }

    public void addItem(PaxnetStockItem item) {
        itemList.add(0, item);
        notifyItemInserted(0);

        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        itemList.remove(position);
        notifyItemChanged(position);

        notifyDataSetChanged();
    }

    public void clear() {
        itemList.clear();

        notifyDataSetChanged();
    }

    public PaxnetStockItem getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public ViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        ViewHolders viewHolders = new ViewHolders(view);

        return viewHolders;
    }

    @Override
    public void onBindViewHolder(final ViewHolders holders, final int position) {
        PaxnetStockItem item = itemList.get(position);

        holders.stockText.setText(item.stock);
        // Keeps only the text after the first ']'; with no ']' indexOf returns -1, so the start is
        // 0 and the whole title is kept. For example "[tag] Rise" becomes " Rise" with the leading
        // space kept. The title must be non-null.
        holders.titleText.setText(item.title.substring(item.title.indexOf("]") + 1));
        holders.writerText.setText(item.writer);
        holders.regDateText.setText(item.displayRegDate);

        // 20개 리스트마다 광고 표시
        if ((position % 20) == 2) {
            // The ad is suppressed only when maxNoAdDate is non-blank and DateLib judges it in
            // date; otherwise it loads. For example, position 22 gives 22 % 20 = 2 and reaches
            // this check.
            boolean isNoAd = false;
            String maxNoAdDate = MainActivity.getMemberItem().maxNoAdDate;
            if (!StringUtils.isBlank(maxNoAdDate)) {
                if (DateLib.getInstance().isInDate(maxNoAdDate)) {
                    isNoAd = true;
                }
            }

            if (isNoAd) {
                holders.adView.setVisibility(View.GONE);
            } else {
                holders.adView.setVisibility(View.VISIBLE);
                holders.adView.loadAd(adRequest);
            }

        } else {
            // A recycled holder may still have adView visible from an earlier ad row, so every
            // non-ad row hides it again.
            holders.adView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (itemList == null) {
            return 0;
        } else {
            return itemList.size();
        }
    }

    /**
     * Caches the four text views and the ad view once per inflated layout.
     */
    class ViewHolders extends RecyclerView.ViewHolder {
        TextView stockText;
        TextView titleText;
        TextView writerText;
        TextView regDateText;
        AdView adView;

        public ViewHolders(View view) {
            super(view);

            stockText = view.findViewById(R.id.stock);
            titleText = view.findViewById(R.id.title);
            writerText = view.findViewById(R.id.writer);
            regDateText = view.findViewById(R.id.regDate);
            adView = view.findViewById(R.id.adView);

        }
    }
}
