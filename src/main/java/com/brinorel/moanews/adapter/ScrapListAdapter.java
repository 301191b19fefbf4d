/*
 * Binds a list of ScrapItem objects to RecyclerView rows. Each row shows either a compact
 * title-only card or a full card with summary and image, depending on a preference read at bind
 * time. Callers change the shared itemList through the adapter's add, update, remove and clear
 * methods, and each of these notifies the RecyclerView. A tap routes through GoLib to either a web
 * page or the article screen, while a long press sends the row position to the supplied Handler.
 * Rows at positions 2, 22, 42 and so on can also show a banner ad, depending on the member's
 * package date.
 */
package com.brinorel.moanews.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brinorel.moanews.MainActivity;
import com.brinorel.moanews.R;
import com.brinorel.moanews.item.ScrapItem;
import com.brinorel.moanews.lib.CommonLib;
import com.brinorel.moanews.lib.DateLib;
import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.ImageLib;
import com.brinorel.moanews.lib.PrefLib;

import java.util.ArrayList;

import org.parceler.apache.commons.lang.StringUtils;

public class ScrapListAdapter extends RecyclerView.Adapter<ScrapListAdapter.ViewHolders> {

    private final String TAG = this.getClass().getSimpleName();

    Context context;
    int layoutRes;
    /**
     * Held by reference, so the mutators edit the very list the caller passed in. getItemCount
     * tolerates null, but addItemList, addItem, updateItem, removeItem, updateLike and clear all
     * need it non-null.
     */
    ArrayList<ScrapItem> itemList;
    /**
     * Receives long-press events, with the row position carried as the message's what value.
     */
    Handler handler;

    PrefLib prefLib;

    /**
     * Built once in the constructor and reused for every ad load in onBindViewHolder.
     */
    AdRequest adRequest;

    public ScrapListAdapter(Context context, int layoutRes, ArrayList<ScrapItem> itemList, Handler handler) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.itemList = itemList;
        this.handler = handler;

        prefLib = new PrefLib(context);
        adRequest = new AdRequest.Builder().build();
    }

    public void setItemList(ArrayList<ScrapItem> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    /**
     * Appends at the end and reports only the new range. For example, with 10 items and a list of
     * 5, positions 10 through 14 are reported as inserted.
     */
    public void addItemList(ArrayList<ScrapItem> list) {
        int index = itemList.size();
        itemList.addAll(list);
        notifyItemRangeInserted(index, list.size());
    }

    /**
     * Inserts at the top, so every existing row shifts down by one position.
     */
    public void addItem(ScrapItem item) {
        itemList.add(0, item);
        notifyItemInserted(0);
        notifyDataSetChanged();
    }

    public void updateItem(int index, ScrapItem item) {
        itemList.set(index, item);
        notifyItemChanged(index);
        notifyDataSetChanged();
    }

    public void removeItem(int index) {
        itemList.remove(index);
        notifyItemChanged(index);
        notifyDataSetChanged();
    }

    /**
     * Scans for the first item whose seq matches, sets its isLike flag in place and refreshes. It
     * stops at that first match and changes nothing if no item matches.
     */
    public void updateLike(int seq, boolean isLike) {
        for (int i=0; i<itemList.size(); i++) {
            ScrapItem item = itemList.get(i);
            if (item.seq == seq) {
                item.isLike = isLike;
                notifyItemChanged(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public ScrapItem getItem(int index) {
        return itemList.get(index);
    }

    @Override
    public ViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // The caller's layout must contain both card variants, the memo views and the ad view,
        // because ViewHolders looks up all of them.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        ViewHolders viewHolders = new ViewHolders(view);
        return viewHolders;
    }

    @Override
    public void onBindViewHolder(ViewHolders holder, final int position) {
        final ScrapItem item = itemList.get(position);

        // Read on every bind, so a changed setting applies as rows are rebound. Each branch sets
        // both card visibilities, so a recycled holder never shows both cards.
        if (prefLib.getNewsOnlyTitleEnabled()) {
            holder.shortCardView.setVisibility(View.VISIBLE);
            holder.cardView.setVisibility(View.GONE);

            holder.shortTitleText.setText(item.title);
            CommonLib.getInstance().setNewsTitleColor(context, holder.shortTitleText, item);
            holder.shortWritingText.setText(item.writing);
            holder.shortRegDateText.setText(item.regDate);

            holder.shortLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Items whose writing starts with this prefix are sent to GoLib.goWeb with
                    // their url. All others open the article screen with type, otherSeq, title and
                    // url. The writing field must be non-null here.
                    if (item.writing.startsWith("인스티즈")) {
                        GoLib.getInstance().goWeb(context, item.url);
                    } else {
                        GoLib.getInstance().goArticleViewActivity(context, item.type, item.otherSeq, item.title, item.url);
                    }
                }
            });

            holder.shortLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Sends the position captured at bind time as the what value, with no object
                    // attached.
                    handler.sendEmptyMessage(position);
                    return true;
                }
            });
        } else {
            holder.shortCardView.setVisibility(View.GONE);
            holder.cardView.setVisibility(View.VISIBLE);

            holder.titleText.setText(item.title);
            CommonLib.getInstance().setNewsTitleColor(context, holder.titleText, item);
            holder.summaryText.setText(item.summary);
            holder.writingText.setText(item.writing);
            holder.regDateText.setText(item.regDate);

            // Only the full card loads an image; the compact card has no image view.
            ImageLib.getInstance().setArticleImage(context, item.type, item.imageUrl, holder.imageView);
            holder.articleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.writing.startsWith("인스티즈")) {
                        GoLib.getInstance().goWeb(context, item.url);
                    } else {
                        GoLib.getInstance().goArticleViewActivity(context, item.type, item.otherSeq, item.title, item.url);
                    }
                }
            });

            holder.articleLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    handler.sendEmptyMessage(position);
                    return true;
                }
            });
        }

        // 메모
        if (StringUtils.isBlank(item.memo)) {
            // StringUtils.isBlank treats null, empty and whitespace-only memos alike and hides the
            // memo area for all of them.
            holder.memoLayout.setVisibility(View.GONE);
        } else {
            holder.memoLayout.setVisibility(View.VISIBLE);
            holder.memoText.setText(item.memo);
        }

        // Ad slots fall where position modulo 20 equals 2. Every other row explicitly hides the ad
        // view, so a recycled holder that once showed an ad does not keep it.
        if (position % 20 == 2) {
            // 광고 제거 정기권 사용자이면서 유효기간 안이면 광고 안보여줌
            String maxPackageDate = MainActivity.getMemberItem().maxPackageDate;
            // A blank maxPackageDate, or one that DateLib reports as out of date, falls through to
            // loadAd, which runs again on each bind of an ad row.
            if (!StringUtils.isBlank(maxPackageDate) && DateLib.getInstance().isInDate(maxPackageDate)) {
                holder.adView.setVisibility(View.GONE);
            } else {
                holder.adView.setVisibility(View.VISIBLE);
                holder.adView.loadAd(adRequest);
            }
        } else {
            holder.adView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so an adapter built without data shows no rows.
        return itemList == null ? 0 : itemList.size();
    }

    /**
     * Looks up every view once per inflated row. A field is null if the layout lacks that id, and
     * binding then fails for that row.
     */
    class ViewHolders extends RecyclerView.ViewHolder {
        CardView shortCardView;
        View shortLayout;
        TextView shortTitleText;
        TextView shortWritingText;
        TextView shortRegDateText;

        CardView cardView;
        View articleLayout;
        ImageView imageView;
        TextView titleText;
        TextView summaryText;
        TextView writingText;
        TextView regDateText;

        LinearLayout memoLayout;
        TextView memoText;

        AdView adView;

        public ViewHolders(View itemView) {
            super(itemView);

            shortCardView = itemView.findViewById(R.id.shortCardView);
            shortLayout = itemView.findViewById(R.id.shortLayout);
            shortTitleText = itemView.findViewById(R.id.shortTitle);
            shortWritingText = itemView.findViewById(R.id.shortWriting);
            shortRegDateText = itemView.findViewById(R.id.shortRegDate);

            cardView = itemView.findViewById(R.id.cardView);
            articleLayout = itemView.findViewById(R.id.articleLayout);
            imageView = itemView.findViewById(R.id.image);
            titleText = itemView.findViewById(R.id.title);
            summaryText = itemView.findViewById(R.id.summary);
            writingText = itemView.findViewById(R.id.writing);
            regDateText = itemView.findViewById(R.id.regDate);

            memoLayout = itemView.findViewById(R.id.memoLayout);
            memoText = itemView.findViewById(R.id.memo);

            adView = itemView.findViewById(R.id.adView);
        }
    }

}
