/*
 * Binds a list of ArticleItem records into RecyclerView rows inflated from a caller-supplied
 * layout, each showing title, summary, writing and registration date plus an image loaded through
 * ImageLib. A tap opens the article through GoLib with the item's type, seq, title and url. A long
 * press only posts the row position as an empty message on the caller's Handler, which decides
 * what to do with it. Rows at positions 3, 63, 123 and so on show a banner ad unless the member's
 * maxNoAdDate is non-blank and DateLib reports it as in date. The adapter keeps the caller's list
 * reference and mutates it in place, so the caller and these methods share one list.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brinorel.moanews.MainActivity;
import com.brinorel.moanews.R;
import com.brinorel.moanews.item.AdItem;
import com.brinorel.moanews.item.ArticleItem;
import com.brinorel.moanews.lib.DateLib;
import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.ImageLib;

import java.util.ArrayList;

import org.parceler.apache.commons.lang.StringUtils;

public class NewsMyLikeListAdapter extends RecyclerView.Adapter<NewsMyLikeListAdapter.ViewHolders> {
    private final String TAG = getClass().getSimpleName();

    Context context;
    ArrayList<ArticleItem> itemList;
    AdItem adItem;
    int layoutRes;
    Handler handler;

    /**
     * Built once in the constructor and reused for every ad load in onBindViewHolder.
     */
    AdRequest adRequest;

    public NewsMyLikeListAdapter(Context context, int layoutRes, ArrayList<ArticleItem> itemList, Handler handler) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.handler = handler;
        this.itemList = itemList;

        adRequest = new AdRequest.Builder().build();

    }

    public void setItemList(ArrayList<ArticleItem> itemList) {
        this.itemList = itemList;

        notifyDataSetChanged();
    }

    public void addItemList(ArrayList<ArticleItem> itemList) {
        // The old size is read before addAll so the inserted range starts where the new items
        // land; with 10 existing and 5 new items, positions 10 to 14 are reported. The current
        // list must already be non-null here.
        int lastPosition = this.itemList.size();
        this.itemList.addAll(itemList);

        notifyItemRangeInserted(lastPosition, itemList.size());
    }

    public void addItem(ArticleItem item) {
        // New items go to the top, shifting every existing item down by one position.
        itemList.add(0, item);
        notifyItemInserted(0);

        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        itemList.remove(position);
        notifyItemChanged(position);

        notifyDataSetChanged();
    }

    public void updateLike(int seq, boolean isLike) {
        // Linear scan by seq; only the first matching item is updated and the method returns, and
        // no match leaves the list untouched.
        for (int i = 0; i < itemList.size(); i++) {
            ArticleItem updateItem = itemList.get(i);
            if (updateItem.seq == seq) {
                updateItem.isLike = isLike;
                notifyItemChanged(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void clear() {
        // The null check lets clear run on an adapter built with a null list, matching
        // getItemCount, which reports 0 in that case.
        if (itemList != null) {
            itemList.clear();

            notifyDataSetChanged();
        }
    }

    public ArticleItem getItem(int position) {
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
        final ArticleItem item = itemList.get(position);

        holders.titleText.setText(item.title);
        holders.summaryText.setText(item.summary);
        holders.writingText.setText(item.writing);
        holders.regDateText.setText(item.regDate);

        ImageLib.getInstance().setNewsImage(context, item.imageUrl, holders.imageView);

        holders.newsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoLib.getInstance().goArticleViewActivity(context, item.type, item.seq, item.title, item.url);
            }
        });

        holders.newsView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The message's what field carries the position this row was bound at, and
                // returning true consumes the long press so the click listener does not also fire.
                handler.sendEmptyMessage(position);
                
                return true;
            }
        });

        // 60개 리스트마다 광고 표시
        if ((position % 60) == 3) {
            // The ad is hidden only when a no-ad date exists and DateLib judges it in date; a
            // null, empty or whitespace maxNoAdDate leaves isNoAd false, so the ad shows. For
            // example, position 63 gives 63 % 60 = 3 and takes this branch.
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
            // Recycled holders may come from an ad row where adView was made visible, so every
            // other row must hide it again.
            holders.adView.setVisibility(View.GONE);
        }

        // The separate custom ad card is hidden on every row, and its child views found in the
        // holder are never filled here.
        holders.myAdCardView.setVisibility(View.GONE);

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
     * Looks up each child view once per inflated layout so binding only sets values; ids not
     * present in the layout give null fields.
     */
    class ViewHolders extends RecyclerView.ViewHolder {
        View newsView;
        ImageView imageView;
        TextView titleText;
        TextView summaryText;
        TextView writingText;
        TextView regDateText;
        AdView adView;

        View myAdCardView;
        View myAdLayout;
        ImageView adImageView;
        TextView adTitleText;
        TextView adSummaryText;
        TextView adWritingText;
        TextView adRegDateText;

        public ViewHolders(View view) {
            super(view);

            newsView = view.findViewById(R.id.news);
            imageView = view.findViewById(R.id.image);
            titleText = view.findViewById(R.id.title);
            summaryText = view.findViewById(R.id.summary);
            writingText = view.findViewById(R.id.writing);
            regDateText = view.findViewById(R.id.regDate);
            adView = view.findViewById(R.id.adView);

            myAdCardView = view.findViewById(R.id.myAdCardView);
            myAdLayout = view.findViewById(R.id.myAdLayout);
            adImageView = view.findViewById(R.id.ad_image);
            adTitleText = view.findViewById(R.id.ad_title);
            adSummaryText = view.findViewById(R.id.ad_summary);
            adWritingText = view.findViewById(R.id.ad_writing);
            adRegDateText = view.findViewById(R.id.ad_regDate);

        }
    }
}
