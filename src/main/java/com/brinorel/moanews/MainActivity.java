/*
 * Starts the app. It gets the device id and fetches the member first. From the member's callback
 * it then asks for the three keyword lists and the ad, and it registers for push. pendingCalls
 * gates the tabs: it is set to 5 and each of the five callbacks lowers it. Only at zero are the
 * keyword counts and limits written to preferences and the first tab shown. Tabs are fragments
 * made on first use and then hidden or shown. The statics hold the member, the keyword lists and
 * the values other screens hand back.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.brinorel.moanews.item.AdItem;
import com.brinorel.moanews.item.KeywordItem;
import com.brinorel.moanews.item.MemberItem;
import com.brinorel.moanews.lib.CommonLib;
import com.brinorel.moanews.lib.DateLib;
import com.brinorel.moanews.lib.EtcLib;
import com.brinorel.moanews.lib.FcmLib;
import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.KeywordLib;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.MyToast;
import com.brinorel.moanews.lib.PrefLib;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The start: loads the member, the alarm keywords and the ad, registers for push, then shows the
 * five tabs. Its statics carry the member and the changes made in other screens to the tabs.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    Context context;

    /**
     * Set in onCreate, or earlier by AlarmActivity when a notification starts the app. Every
     * server call in this class sends it.
     */
    public static String DEVICE_ID;

    /**
     * Starts as an empty item, so getMemberItem does not return null before the server answers. It
     * stays empty if the member call fails.
     */
    private static MemberItem memberItem = new MemberItem();

    /**
     * Remains null until a successful ad response; that response's body may itself be null.
     */
    public static AdItem adItem;

    public static ArrayList<String> newsKeywordList = new ArrayList<>();
    public static ArrayList<String> commKeywordList = new ArrayList<>();
    public static ArrayList<String> shopKeywordList = new ArrayList<>();

    public static String CHANGED_KEYWORD = "";

    /**
     * Written by ArticleViewActivity after a successful like change; 0 means nothing was liked.
     */
    public static int ARTICLE_LIKE_SEQ = 0;
    public static boolean ARTICLE_IS_LIKE = false;

    public static boolean IS_CHANGED_POINT = false;
    public static boolean IS_CHANGED_KEYWORD_CNT = false;
    public static boolean IS_CHANGED_NOADDATE_CNT = false;
    public static boolean IS_CHANGED_MAX_PACKAGE_DATE = false;
    public static boolean IS_CHANGED_MAX_PACKAGE_PRO_DATE = false;
    public static boolean IS_CHANGED_KEYWORDCNTLISTVIEW_PERMISSION = false;
    public static boolean IS_CHANGED_NEWS_KEYWORDLIST = false;
    public static boolean IS_CHANGED_COMM_KEYWORDLIST = false;
    public static boolean IS_CHANGED_SHOP_KEYWORDLIST = false;
    public static boolean IS_CHANGED_EXCEPT_KEYWORDLIST = false;
    public static boolean IS_CHANGED_NEWS_WRITER = false;
    public static boolean IS_CHANGED_COMM_WRITER = false;
    public static boolean IS_CHANGED_SHOP_WRITER = false;

    /**
     * The index into this array matches newTab's cases and the fragments array. Index 0, the
     * latest news, is the tab shown at start.
     */
    static final int[] TAB_IDS = {R.id.tabNewsLatest, R.id.tabNewsKeyword, R.id.tabComm, R.id.tabShop, R.id.tabScrap};

    Fragment[] fragments = new Fragment[TAB_IDS.length];
    /**
     * -1 means no tab is shown yet, so the first showTab has nothing to hide.
     */
    int currentTab = -1;

    // The member, the three keyword lists and the ad are asked for; the tabs show when all have
    // answered, since the fragments read them.
    int pendingCalls;

    public static MemberItem getMemberItem() {
        return memberItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        setView();

        DEVICE_ID = EtcLib.getInstance().getDeviceId(context);

        selectMember();

        setFcm();
    }

    private void setView() {
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }

        findViewById(R.id.toolbarSearch).setOnClickListener(this);
        findViewById(R.id.toolbarTv).setOnClickListener(this);
        findViewById(R.id.toolbarLike).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbarSearch:
                GoLib.getInstance().goSearchActivity(context);
                break;
            case R.id.toolbarTv:
                GoLib.getInstance().goActivity(context, TvListActivity.class);
                break;
            case R.id.toolbarLike:
                GoLib.getInstance().goNewsMyLike(context);
                break;
            default:
                for (int i = 0; i < TAB_IDS.length; i++) {
                    // Tab taps are ignored while any startup call is outstanding, so no fragment
                    // starts before the data it reads has arrived.
                    if (TAB_IDS[i] == v.getId() && pendingCalls == 0) {
                        showTab(i);
                    }
                }
        }
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return NewsLatestListFragment.newInstance();
            case 1:
                return NewsKeywordListFragment.newInstance();
            case 2:
                return CommLatestListFragment.newInstance();
            case 3:
                return ShopLatestListFragment.newInstance();
            // Index 4, and any index past the listed cases, gives the scrap tab.
            default:
                return ScrapListFragment.newInstance();
        }
    }

    /**
     * Each tab is made when first chosen and kept; only the shown one is resumed, so the hidden
     * ones pause their auto reload as they would off screen.
     */
    private void showTab(int index) {
        // Tapping the tab already shown does nothing; it does not recreate or reload the fragment.
        if (index == currentTab) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (currentTab >= 0) {
            transaction.hide(fragments[currentTab]);
            // Capping the hidden fragment at STARTED makes its onPause run, while the shown one
            // below is allowed up to RESUMED.
            transaction.setMaxLifecycle(fragments[currentTab], Lifecycle.State.STARTED);
            findViewById(TAB_IDS[currentTab]).setSelected(false);
        }

        if (fragments[index] == null) {
            fragments[index] = newTab(index);
            // On first use the fragment is added and kept in fragments, so later visits show the
            // same instance with its state.
            transaction.add(R.id.container, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.setMaxLifecycle(fragments[index], Lifecycle.State.RESUMED);
        // The transaction is committed here, while the tab highlight below changes right away.
        transaction.commit();

        findViewById(TAB_IDS[index]).setSelected(true);
        currentTab = index;
    }

    private void onCallDone() {
        // Callbacks come one at a time. Trace: selectMember sets 5, and the member answer drops it
        // to 4. The three keyword answers and the ad answer, in any order, take it to 0. The last
        // of them writes the counts and shows tab 0.
        pendingCalls--;

        if (pendingCalls == 0) {
            // The member's limits and the three keyword lists have all answered.
            setKeywordCnt();

            // The last answer can arrive after the user has left; the first tab is then not shown.
            if (!isFinishing()) {
                showTab(0);
            }
        }
    }

    private void selectMember() {
        // Set before anything is enqueued. It counts the member, the three keyword lists and the
        // ad.
        pendingCalls = 5;

        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        // Today's date and the app's version code go with the request. The returned item's
        // isUpgrade decides whether the update dialog appears.
        Call<MemberItem> call = service.selectMember(DEVICE_ID, DateLib.getInstance().getYearMonthDay(),
                String.valueOf(EtcLib.getInstance().getVersionCode(context)));
        call.enqueue(new Callback<MemberItem>() {
            @Override
            public void onResponse(Call<MemberItem> call, Response<MemberItem> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The static member is replaced only on a successful response with a body.
                    memberItem = response.body();

                    PrefLib prefLib = new PrefLib(context);
                    // The package dates are also kept in preferences.
                    prefLib.setMaxPackageDate(memberItem.maxPackageDate);
                    prefLib.setMaxPackageProDate(memberItem.maxPackageProDate);

                    if (memberItem.isUpgrade(context)) {
                        showUpgrade();
                    }
                } else {
                    MyToast.s(context, "회원 정보를 가져오지 못했습니다.");
                }

                // The keyword limits depend on the member's packages and counts.
                listKeyword();
                selectAd();
                onCallDone();
            }

            @Override
            public void onFailure(Call<MemberItem> call, Throwable t) {
                MyLog.d(TAG, "no internet connectivity");
                MyLog.d(TAG, t.toString());
                MyToast.s(context, "네트워크 연결을 확인해주세요.");

                // Both paths start the keyword and ad calls, so the counter reaches zero even
                // offline. Keyword lists then fall back to the defaults.
                listKeyword();
                selectAd();
                onCallDone();
            }
        });
    }

    private void showUpgrade() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setMessage("새 버전이 나왔습니다. 업데이트 하시겠습니까?")
                .setNegativeButton("나중에", null)
                .setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GoLib.getInstance().goPlayStore(context, getPackageName());
                    }
                });
        dlg.show();
    }

    private void listKeyword() {
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        // The three requests run in parallel. Each callback knows its list through the type it was
        // built with.
        service.listKeywordNews(DEVICE_ID).enqueue(new KeywordCallback(Constant.TYPE_NEWS));
        service.listKeywordComm(DEVICE_ID).enqueue(new KeywordCallback(Constant.TYPE_COMM));
        service.listKeywordShop(DEVICE_ID).enqueue(new KeywordCallback(Constant.TYPE_SHOP));
    }

    /**
     * Fills the keyword list of its type, with the default list when the server has none; once all
     * have answered, onCallDone stores the counts and limits, which the push service compares.
     */
    class KeywordCallback implements Callback<ArrayList<KeywordItem>> {
        String type;

        KeywordCallback(String type) {
            this.type = type;
        }

        @Override
        public void onResponse(Call<ArrayList<KeywordItem>> call, Response<ArrayList<KeywordItem>> response) {
            // An unsuccessful response, a null body and an empty list all end up as the default
            // list for the type.
            ArrayList<KeywordItem> items = response.isSuccessful() ? response.body() : null;
            setKeywordList(items != null && items.size() > 0 ? items : null);
            onCallDone();
        }

        @Override
        public void onFailure(Call<ArrayList<KeywordItem>> call, Throwable t) {
            MyLog.d(TAG, "no internet connectivity");
            MyLog.d(TAG, t.toString());
            setKeywordList(null);
            onCallDone();
        }

        private void setKeywordList(ArrayList<KeywordItem> items) {
            KeywordLib keywordLib = KeywordLib.getInstance();

            // Any type other than news or comm fills the shop list.
            if (type.equals(Constant.TYPE_NEWS)) {
                newsKeywordList = items == null ? keywordLib.getKeywordNewsDefaultList() : keywordLib.getKeywordNewsList(items);
            } else if (type.equals(Constant.TYPE_COMM)) {
                commKeywordList = items == null ? keywordLib.getKeywordCommDefaultList() : keywordLib.getKeywordCommList(items);
            } else {
                shopKeywordList = items == null ? keywordLib.getKeywordShopDefaultList() : keywordLib.getKeywordShopList(items);
            }
        }
    }

    /**
     * Stores the size of each keyword list next to its maximum, three pairs in all.
     */
    private void setKeywordCnt() {
        CommonLib commonLib = CommonLib.getInstance();
        PrefLib prefLib = new PrefLib(context);

        prefLib.setKeywordCntNews(newsKeywordList.size());
        prefLib.setKeywordMaxCntNews(commonLib.getMaxNewsAlarmKeywordCnt(context));
        prefLib.setKeywordCntComm(commKeywordList.size());
        prefLib.setKeywordMaxCntComm(commonLib.getMaxCommAlarmKeywordCnt(context));
        prefLib.setKeywordCntShop(shopKeywordList.size());
        prefLib.setKeywordMaxCntShop(commonLib.getMaxShopAlarmKeywordCnt(context));
    }

    /**
     * Back on the tabs after another screen: keywords added there (IS_CHANGED_*_KEYWORDLIST) or
     * deleted (which raises no flag), or slots or packages bought, change the counts and limits
     * that the push service compares; the flags stay raised for their other readers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, when pendingCalls is still 5. Writing is then
        // left to onCallDone, so the counts are not stored from lists not yet loaded.
        if (pendingCalls == 0) {
            setKeywordCnt();
        }
    }

    private void selectAd() {
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<AdItem> call = service.selectAd(DEVICE_ID);
        call.enqueue(new Callback<AdItem>() {
            @Override
            public void onResponse(Call<AdItem> call, Response<AdItem> response) {
                // On an unsuccessful response the previous adItem is kept.
                if (response.isSuccessful()) {
                    adItem = response.body();
                }
                onCallDone();
            }

            @Override
            public void onFailure(Call<AdItem> call, Throwable t) {
                MyLog.d(TAG, "no internet connectivity");
                MyLog.d(TAG, t.toString());
                onCallDone();
            }
        });
    }

    /**
     * Joins the topic every install gets and hands the device's token to the server. This app has
     * its Firebase settings in its resources, read by initializeApp.
     */
    private void setFcm() {
        // initializeApp runs only when no FirebaseApp exists yet.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }

        FcmLib.getInstance().subscribeToTopicAll();

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On success the token goes to the server under DEVICE_ID and is saved in
                // preferences. On failure it is only logged.
                if (task.isSuccessful() && task.getResult() != null) {
                    FcmLib.getInstance().updateFcmToken(DEVICE_ID, task.getResult());
                    new PrefLib(context).setMemberFcmToken(task.getResult());
                } else {
                    MyLog.d(TAG, "no fcm token");
                }
            }
        });
    }
}
