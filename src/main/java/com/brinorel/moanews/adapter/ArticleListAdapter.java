/*
 * Binds a caller-owned list of articles to RecyclerView rows, each inflated from one layout
 * holding a title-only card, a full card with summary and image, a banner slot and an in-house
 * promo card. Preferences read on every bind decide which article card and image are visible. A
 * tap opens the article, either in a browser or the in-app viewer, then may show a full-screen
 * interstitial that the adapter starts loading when it is built and reloads after each show. A
 * long press saves a scrap. Promo content and member data come from MainActivity's static state
 * and are read again on every bind.
 */
package com.brinorel.moanews.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.brinorel.moanews.BuyPointActivity;
import com.brinorel.moanews.CommTodayActivity;
import com.brinorel.moanews.MainActivity;
import com.brinorel.moanews.NewsKeywordCntUpActivity;
import com.brinorel.moanews.NewsPaperListActivity;
import com.brinorel.moanews.NewsTodayActivity;
import com.brinorel.moanews.NewsWriterSelectorActivity;
import com.brinorel.moanews.NoAdDateUpActivity;
import com.brinorel.moanews.R;
import com.brinorel.moanews.ShopKeywordRegisterActivity;
import com.brinorel.moanews.ShopTodayActivity;
import com.brinorel.moanews.item.AdItem;
import com.brinorel.moanews.item.ArticleItem;
import com.brinorel.moanews.lib.CommonLib;
import com.brinorel.moanews.lib.DateLib;
import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.ImageLib;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.PrefLib;
import com.brinorel.moanews.lib.RemoteLib;
import com.brinorel.moanews.lib.ShareLib;

import java.util.ArrayList;

import org.parceler.apache.commons.lang.StringUtils;

public class ArticleListAdapter extends RecyclerView.Adapter<ArticleListAdapter.ViewHolders> {
    private final String TAG = this.getClass().getSimpleName();

    // Ad item types sent by the server
    private static final String AD_SHARE = "공유";
    private static final String AD_KEYWORD = "키워드개수";
    private static final String AD_REMOVE = "광고제거";
    private static final String AD_POINT = "포인트구매";
    private static final String AD_MYLIKE = "좋아요뉴스";
    private static final String AD_NEWSTODAY = "인기뉴스";
    private static final String AD_COMMTODAY = "인기커뮤";
    private static final String AD_SHOPTODAY = "인기구매";
    private static final String AD_SHOPKEYWORD = "구매키워드";
    private static final String AD_NEWSPAPER = "신문사";
    private static final String AD_WRITER = "관심신문사";

    Context context;
    int layoutRes;
    ArrayList<ArticleItem> itemList;
    PrefLib prefLib;

    /**
     * Overwritten with MainActivity.adItem on every bind, so a value passed to setAdItem only
     * lasts until the next row is bound.
     */
    AdItem adItem;

    /**
     * Holds the most recently loaded interstitial. It is null until the first load succeeds and is
     * reset to null after a failed load, and showAdFrontView does nothing while it is null.
     */
    private InterstitialAd frontAd;

    /**
     * Built once in the constructor and reused for every banner load in onBindViewHolder.
     */
    AdRequest adRequest;

    public ArticleListAdapter(Context context, int layoutRes, ArrayList<ArticleItem> itemList) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.itemList = itemList;
        prefLib = new PrefLib(context);
        adRequest = new AdRequest.Builder().build();
        // Starts the interstitial load right away, so an ad may already be ready by the first tap.
        setAdFrontView();
    }

    /**
     * Keeps the given list reference rather than a copy, so later add and remove calls change the
     * caller's list.
     */
    public void setItemList(ArrayList<ArticleItem> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    /**
     * startIndex is read before addAll, so the notified range starts at the old end: with 10 rows
     * and 5 new items, rows 10 to 14 are reported as inserted.
     */
    public void addItemList(ArrayList<ArticleItem> itemList) {
        int startIndex = this.itemList.size();
        int itemSize = itemList.size();
        this.itemList.addAll(itemList);
        notifyItemRangeInserted(startIndex, itemSize);
    }

    /**
     * Puts the item at the top (index 0), then also requests a full refresh.
     */
    public void addItem(ArticleItem item) {
        int position = 0;
        itemList.add(position, item);
        notifyItemInserted(position);
        notifyDataSetChanged();
    }

    /**
     * The position must be within the list, or ArrayList.remove throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        itemList.remove(position);
        notifyItemChanged(position);
        notifyDataSetChanged();
    }

    /**
     * Scans in order and updates only the first item whose seq matches. If nothing matches,
     * nothing changes and no refresh is sent.
     */
    public void updateLike(int srvSeq, boolean like) {
        for (int i = 0; i < itemList.size(); i++) {
            ArticleItem item = itemList.get(i);
            if (item.seq == srvSeq) {
                item.isLike = like;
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

    public ArticleItem getItem(int position) {
        return itemList.get(position);
    }

    public void setAdItem(AdItem adItem) {
        this.adItem = adItem;
    }

    @NonNull
    @Override
    public ViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ViewHolders(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolders holders, int position) {
        ArticleItem item = itemList.get(position);

        // Read on every bind, so changing the title-only preference takes effect on rows bound
        // after the change.
        if (prefLib.getNewsOnlyTitleEnabled()) {
            holders.shortCardView.setVisibility(View.VISIBLE);
            holders.cardView.setVisibility(View.GONE);

            holders.shortTitleText.setText(item.title);
            CommonLib.getInstance().setNewsTitleColor(context, holders.shortTitleText, item);
            holders.shortWritingText.setText(item.writing);
            holders.shortRegDateText.setText(item.regDate);

            // Items whose writing starts with the fixed prefix open their url in a browser. All
            // others open the in-app article view with type, seq, title and url. Either way an
            // interstitial may follow.
            holders.shortLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.writing.startsWith("인스티즈"))
                        GoLib.getInstance().goWeb(context, item.url);
                    else
                        GoLib.getInstance().goArticleViewActivity(context, item.type, item.seq, item.title, item.url);

                    showAdFrontView();
                }
            });

            // Returning true consumes the long press, so the click handler does not also fire.
            holders.shortLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CommonLib.getInstance().insertScrap(context, item);
                    return true;
                }
            });
        } else {
            holders.shortCardView.setVisibility(View.GONE);
            holders.cardView.setVisibility(View.VISIBLE);

            holders.titleText.setText(item.title);
            CommonLib.getInstance().setNewsTitleColor(context, holders.titleText, item);
            holders.summaryText.setText(item.summary);
            holders.writingText.setText(item.writing);
            holders.regDateText.setText(item.regDate);

            // Only controls visibility. The image itself is set again by setArticleImage below
            // whatever the preference.
            if (prefLib.getNewsImageEnabled()) {
                holders.imageView.setVisibility(View.VISIBLE);
                ImageLib.getInstance().setNewsImage(context, item.imageUrl, holders.imageView);
            } else {
                holders.imageView.setVisibility(View.GONE);
            }

            ImageLib.getInstance().setArticleImage(context, item.type, item.imageUrl, holders.imageView);

            holders.articleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.writing.startsWith("인스티즈"))
                        GoLib.getInstance().goWeb(context, item.url);
                    else
                        GoLib.getInstance().goArticleViewActivity(context, item.type, item.seq, item.title, item.url);

                    showAdFrontView();
                }
            });

            holders.articleView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CommonLib.getInstance().insertScrap(context, item);
                    return true;
                }
            });
        }

        // The banner slot is used on positions 2, 22, 42 and so on. It is hidden when the member's
        // maxPackageDate is non-blank and DateLib reports it as in date. Otherwise it is shown and
        // loaded.
        if (position % 20 == 2) {
            String maxPackageDate = MainActivity.getMemberItem().maxPackageDate;
            if (!StringUtils.isBlank(maxPackageDate) && DateLib.getInstance().isInDate(maxPackageDate))
                holders.adView.setVisibility(View.GONE);
            else {
                holders.adView.setVisibility(View.VISIBLE);
                holders.adView.loadAd(adRequest);
            }
        } else
            holders.adView.setVisibility(View.GONE);

        adItem = MainActivity.adItem;

        // The promo card appears only on position 3 and only when MainActivity.adItem is non-null,
        // so a list with fewer than 4 rows never shows it. Every other row hides it, which also
        // clears state left over from a reused holder.
        if (MainActivity.adItem != null && position == 3) {
            holders.myAdCardView.setVisibility(View.VISIBLE);

            holders.adTitleText.setText(adItem.title);
            holders.adSummaryText.setText(adItem.summary);
            holders.adWritingText.setText(adItem.writing);
            holders.adRegDateText.setText(adItem.regDate);
            ImageLib.getInstance().setAdImage(context, adItem.imageUrl, holders.adImageView);

            // The type is compared against the constants in declaration order, and each match
            // opens its screen. Any other type opens adItem.url in a browser. After every branch
            // the view is reported with the ad's seq and the device id.
            holders.myAdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adItem.type.equals(AD_SHARE))
                        ShareLib.getInstance().shareAppForKeywordCnt(context, MainActivity.DEVICE_ID);
                    else if (adItem.type.equals(AD_KEYWORD))
                        GoLib.getInstance().goActivity(context, NewsKeywordCntUpActivity.class);
                    else if (adItem.type.equals(AD_REMOVE))
                        GoLib.getInstance().goActivity(context, NoAdDateUpActivity.class);
                    else if (adItem.type.equals(AD_POINT))
                        GoLib.getInstance().goActivity(context, BuyPointActivity.class);
                    else if (adItem.type.equals(AD_MYLIKE))
                        GoLib.getInstance().goNewsMyLike(context);
                    else if (adItem.type.equals(AD_NEWSTODAY))
                        GoLib.getInstance().goActivity(context, NewsTodayActivity.class);
                    else if (adItem.type.equals(AD_COMMTODAY))
                        GoLib.getInstance().goActivity(context, CommTodayActivity.class);
                    else if (adItem.type.equals(AD_SHOPTODAY))
                        GoLib.getInstance().goActivity(context, ShopTodayActivity.class);
                    else if (adItem.type.equals(AD_SHOPKEYWORD))
                        GoLib.getInstance().goActivity(context, ShopKeywordRegisterActivity.class);
                    else if (adItem.type.equals(AD_NEWSPAPER))
                        GoLib.getInstance().goActivity(context, NewsPaperListActivity.class);
                    else if (adItem.type.equals(AD_WRITER))
                        GoLib.getInstance().goActivity(context, NewsWriterSelectorActivity.class);
                    else
                        GoLib.getInstance().goWeb(context, adItem.url);

                    RemoteLib.getInstance().updateAdView(adItem.seq, MainActivity.DEVICE_ID);
                }
            });
        } else
            holders.myAdCardView.setVisibility(View.GONE);
    }

    /**
     * The interstitial is skipped when none is loaded or when CommonLib.isNoAd is true. Otherwise
     * random is 1 to 10 and the ad shows when random is at most maxFrontAdCnt: with a count of 3,
     * values 1, 2 and 3 show it, so 3 of 10 taps. A count of 0 never shows it, and 10 or more
     * always does. The context must be an AppCompatActivity for the cast in show to succeed.
     */
    private void showAdFrontView() {
        if (frontAd != null && !CommonLib.getInstance().isNoAd(context)) {
            int random = ((int) (Math.random() * 10)) + 1;
            MyLog.d("=============================== random " + random);
            MyLog.d("=============================== maxFrontAdCnt " + MainActivity.getMemberItem().maxFrontAdCnt);
            if (random <= MainActivity.getMemberItem().maxFrontAdCnt) {
                frontAd.show((AppCompatActivity) context);
                setAdFrontView();
            }
        } else {
            MyLog.d("=============================== frontAd null");
        }
    }

    /**
     * Loading is asynchronous, and frontAd changes only when a callback arrives. The unit id comes
     * from the string resource ad_front_unit_id.
     */
    private void setAdFrontView() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, context.getResources().getString(R.string.ad_front_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        frontAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        frontAd = null;
                    }
                });
    }

    @Override
    public int getItemCount() {
        // A null list reads as zero rows instead of throwing.
        if (itemList == null)
            return 0;
        else
            return itemList.size();
    }

    /**
     * Every view looked up here is used in onBindViewHolder without a null check, so layoutRes
     * must define all of these ids.
     */
    class ViewHolders extends RecyclerView.ViewHolder {
        CardView shortCardView;
        View shortLayout;
        TextView shortTitleText;
        TextView shortWritingText;
        TextView shortRegDateText;

        CardView cardView;
        View articleView;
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

        public ViewHolders(@NonNull View itemView) {
            super(itemView);

            shortCardView = itemView.findViewById(R.id.shortCardView);
            shortLayout = itemView.findViewById(R.id.shortLayout);

            shortTitleText = itemView.findViewById(R.id.shortTitle);
            shortWritingText = itemView.findViewById(R.id.shortWriting);
            shortRegDateText = itemView.findViewById(R.id.shortRegDate);

            cardView = itemView.findViewById(R.id.cardView);
            articleView = itemView.findViewById(R.id.article);
            imageView = itemView.findViewById(R.id.image);

            titleText = itemView.findViewById(R.id.title);
            summaryText = itemView.findViewById(R.id.summary);
            writingText = itemView.findViewById(R.id.writing);
            regDateText = itemView.findViewById(R.id.regDate);

            adView = itemView.findViewById(R.id.adView);

            myAdCardView = itemView.findViewById(R.id.myAdCardView);
            myAdLayout = itemView.findViewById(R.id.myAdLayout);
            adImageView = itemView.findViewById(R.id.ad_image);
            adTitleText = itemView.findViewById(R.id.ad_title);
            adSummaryText = itemView.findViewById(R.id.ad_summary);
            adWritingText = itemView.findViewById(R.id.ad_writing);
            adRegDateText = itemView.findViewById(R.id.ad_regDate);
        }
    }
}
