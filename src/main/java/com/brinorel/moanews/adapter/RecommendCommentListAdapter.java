/*
 * Binds RecommendCommentItem records into RecyclerView rows, each holding a first comment and an
 * optional second one. The first comment's name, text and date are always shown, while the second
 * section appears only when the item's deviceId2 is non-blank. Tapping the reply text posts the
 * row position as an empty message on the caller's Handler, if one was given, leaving the reaction
 * to that handler. Only set, append and prepend mutators are offered, all working on the caller's
 * list in place.
 */
package com.brinorel.moanews.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.R;
import com.brinorel.moanews.item.RecommendCommentItem;

import java.util.ArrayList;

import org.parceler.apache.commons.lang.StringUtils;

public class RecommendCommentListAdapter extends RecyclerView.Adapter<RecommendCommentListAdapter.ViewHolders> {
    private final String TAG = getClass().getSimpleName();

    Context context;
    ArrayList<RecommendCommentItem> itemList;
    int layoutRes;
    /**
     * May be null; reply taps are then ignored.
     */
    Handler handler;

    public RecommendCommentListAdapter(Context context, int layoutRes, ArrayList<RecommendCommentItem> itemList, Handler handler) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.itemList = itemList;
        this.handler = handler;

    }

    public void setItemList(ArrayList<RecommendCommentItem> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    public void addItemList(ArrayList<RecommendCommentItem> itemList) {
        // The old size is taken first so the notified range covers exactly the appended comments;
        // 5 existing plus 2 new reports positions 5 and 6.
        int lastPosition = this.itemList.size();
        this.itemList.addAll(itemList);
        notifyItemRangeInserted(lastPosition, itemList.size());
    }

    public void addItem(RecommendCommentItem item) {
        // Prepends the item, so earlier comments move down one position.
        itemList.add(0, item);
        notifyItemInserted(0);

        notifyDataSetChanged();
    }

    public RecommendCommentItem getItem(int position) {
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
        final RecommendCommentItem item = itemList.get(position);

        holders.nameText1.setText(item.name1);
        holders.commentText1.setText(item.comment1);
        holders.dateText1.setText(item.regDate1);

        // Null, empty or whitespace deviceId2 hides the second comment. Its text views are not
        // rewritten in that case, so a recycled holder keeps old text but it stays hidden.
        if (StringUtils.isBlank(item.deviceId2)) {
            holders.commentLayout2.setVisibility(View.GONE);
        } else {
            holders.commentLayout2.setVisibility(View.VISIBLE);
            holders.nameText2.setText(item.name2);
            holders.commentText2.setText(item.comment2);
            holders.dateText2.setText(item.regDate2);

        }

        // A new listener is set on every bind, replacing the one from any earlier binding of this
        // recycled holder, so the message carries this row's bound position.
        holders.replyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handler != null) {
                    handler.sendEmptyMessage(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows rather than causing a failure.
        if (itemList == null) {
            return 0;
        } else {
            return itemList.size();
        }
    }

    class ViewHolders extends RecyclerView.ViewHolder {
        TextView nameText1;
        TextView commentText1;
        TextView dateText1;
        TextView replyText;

        /**
         * Container for the second comment, shown or hidden as a whole in onBindViewHolder.
         */
        View commentLayout2;
        TextView nameText2;
        TextView commentText2;
        TextView dateText2;

        public ViewHolders(View view) {
            super(view);

            nameText1 = view.findViewById(R.id.name1);
            commentText1 = view.findViewById(R.id.comment1);
            dateText1 = view.findViewById(R.id.date1);
            replyText = view.findViewById(R.id.reply);

            commentLayout2 = view.findViewById(R.id.commentLayout2);
            nameText2 = view.findViewById(R.id.name2);
            commentText2 = view.findViewById(R.id.comment2);
            dateText2 = view.findViewById(R.id.date2);

        }
    }
}
