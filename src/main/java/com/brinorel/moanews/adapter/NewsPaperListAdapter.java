/*
 * Shows a list of NewsPaperItem records as image-only RecyclerView rows inflated from a
 * caller-supplied layout. Each row's image address is built by appending the item's imageName to
 * RemoteService.NEWSPAPER_IMAGE_URL and passing the result through ServiceGenerator.imageUrl, then
 * ImageLib loads it into the row. The mutator methods change the caller's list in place and notify
 * the RecyclerView so it redraws.
 */
package com.brinorel.moanews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.R;
import com.brinorel.moanews.item.NewsPaperItem;
import com.brinorel.moanews.lib.ImageLib;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;

import java.util.ArrayList;

public class NewsPaperListAdapter extends RecyclerView.Adapter<NewsPaperListAdapter.ViewHolders> {
    private final String TAG = getClass().getSimpleName();

    Context context;
    ArrayList<NewsPaperItem> itemList;
    int layoutRes;

    public NewsPaperListAdapter(Context context, int layoutRes, ArrayList<NewsPaperItem> itemList) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.itemList = itemList;
    }

    public void setItemList(ArrayList<NewsPaperItem> itemList) {
        this.itemList = itemList;

        notifyDataSetChanged();
    }

    public void addItemList(ArrayList<NewsPaperItem> itemList) {
        // The old size is captured before addAll so the notified range begins at the first
        // appended item; 4 existing plus 3 new reports positions 4 to 6.
        int lastPosition = this.itemList.size();
        this.itemList.addAll(itemList);

        notifyItemRangeInserted(lastPosition, itemList.size());
    }

    public void addItem(NewsPaperItem item) {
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
        // Unlike getItemCount, this dereferences itemList directly, so the list must be non-null
        // when clear is called.
        itemList.clear();

        notifyDataSetChanged();
    }

    public NewsPaperItem getItem(int position) {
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
        NewsPaperItem item = itemList.get(position);

        // Only imageName varies per item; the prefix constant and ServiceGenerator.imageUrl decide
        // the full address handed to ImageLib.
        String imageUrl = ServiceGenerator.imageUrl(RemoteService.NEWSPAPER_IMAGE_URL + item.imageName);
        ImageLib.getInstance().setNewsPaperImage(context, imageUrl, holders.imageView);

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
     * Holds the single image view, looked up once when the layout is inflated.
     */
    class ViewHolders extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolders(View view) {
            super(view);

            imageView = view.findViewById(R.id.image);
        }
    }
}
