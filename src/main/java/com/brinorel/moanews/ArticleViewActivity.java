/*
 * Extends WebViewActivity to show one news, community or shop article. It overrides readIntent so
 * the base onCreate reads the article extras. After the base setup it records a view on the server
 * and adds a like toggle to the toolbar. The type string picks which endpoint family each call
 * uses. A successful like call updates the label, the local flag and the two statics in
 * MainActivity.
 */
package com.brinorel.moanews;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.MyToast;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One article of any type in the web screen: records its view and lets the user like it. A like
 * made here goes back to the lists through MainActivity.ARTICLE_LIKE_SEQ and ARTICLE_IS_LIKE.
 */
public class ArticleViewActivity extends WebViewActivity {
    private final String TAG = getClass().getSimpleName();

    String type;
    int seq;
    /**
     * Starts false on each open and changes only after a successful like call, so the first tap
     * sends an insert.
     */
    boolean isLike = false;
    TextView likeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base onCreate finishes when the url is blank. Returning here skips the toolbar setup
        // and the view record for a screen that is already closing.
        if (isFinishing()) {
            return;
        }

        likeText = findViewById(R.id.toolbarLike);
        likeText.setVisibility(View.VISIBLE);
        likeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite of the current state. isLike is not flipped until the server
                // agrees, so after a failure the next tap sends the same request again.
                updateLike(!isLike);
            }
        });

        insertView();
    }

    @Override
    protected void readIntent() {
        // The base onCreate calls this before its blank-url check, so these keys replace the plain
        // web-view keys. title and url fill the base fields.
        type = getIntent().getStringExtra(Constant.ARTICLE_TYPE);
        // Defaults to 0 when the extra is missing.
        seq = getIntent().getIntExtra(Constant.ARTICLE_SEQ, 0);
        title = getIntent().getStringExtra(Constant.ARTICLE_TITLE);
        url = getIntent().getStringExtra(Constant.ARTICLE_URL);
    }

    private void insertView() {
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ResponseBody> call;
        if (Constant.TYPE_COMM.equals(type)) {
            call = service.insertCommView(seq, MainActivity.DEVICE_ID);
        } else if (Constant.TYPE_SHOP.equals(type)) {
            call = service.insertShopView(seq, MainActivity.DEVICE_ID);
        } else {
            call = service.insertNewsView(seq, MainActivity.DEVICE_ID);
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The outcome is only logged; the screen does not depend on the view being
                // recorded.
                MyLog.d(TAG, "insertView " + response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MyLog.d(TAG, "no internet connectivity");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    private void updateLike(final boolean like) {
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ResponseBody> call;
        if (Constant.TYPE_COMM.equals(type)) {
            call = like ? service.insertCommLike(seq, MainActivity.DEVICE_ID) : service.deleteCommLike(seq, MainActivity.DEVICE_ID);
        } else if (Constant.TYPE_SHOP.equals(type)) {
            call = like ? service.insertShopLike(seq, MainActivity.DEVICE_ID) : service.deleteShopLike(seq, MainActivity.DEVICE_ID);
        } else {
            call = like ? service.insertNewsLike(seq, MainActivity.DEVICE_ID) : service.deleteNewsLike(seq, MainActivity.DEVICE_ID);
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful is true for 2xx codes only. Any other code leaves isLike and the
                // label as they were and shows a retry toast.
                if (response.isSuccessful()) {
                    isLike = like;
                    likeText.setSelected(like);
                    likeText.setText(like ? "좋아요 취소" : "좋아요");

                    // Only the most recent like change travels back. Liking a second article
                    // before returning overwrites both values.
                    MainActivity.ARTICLE_LIKE_SEQ = seq;
                    MainActivity.ARTICLE_IS_LIKE = like;

                    MyToast.s(context, like ? "좋아요 했습니다." : "좋아요를 취소했습니다.");
                } else {
                    MyToast.s(context, "나중에 다시 시도해주세요");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure nothing changes on screen and no toast is shown.
                MyLog.d(TAG, "no internet connectivity");
                MyLog.d(TAG, t.toString());
            }
        });
    }
}
