/*
 * Lets the member raise their maximum news keyword count in three ways: sharing the app, redeeming
 * a code, or buying keywords with points. The current count and point balance are read from the
 * shared member item returned by MainActivity.getMemberItem(), and they are redrawn on every
 * resume. Code redemption and purchase each send an asynchronous RemoteService call. Only after a
 * successful HTTP response is the shared member item changed in place and the matching
 * MainActivity change flags set. The spinner's selection sets buyCnt, which the purchase dialog
 * then uses to work out the price.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.MyToast;
import com.brinorel.moanews.lib.ShareLib;
import com.brinorel.moanews.lib.StringLib;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;

import okhttp3.ResponseBody;

import org.parceler.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is the click listener for the share, register and buy buttons, and the selection
 * listener for the amount spinner.
 */
public class NewsKeywordCntUpActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private final String TAG = this.getClass().getSimpleName();
    Context context;
    TextView keywordCntText;
    EditText codeEdit;
    Button shareButton;
    Button registerButton;
    Button buyButton;
    ArrayAdapter spinnerAdapter;
    /**
     * Number of keywords to buy. It is set only by onItemSelected, so it is 0 until the spinner
     * reports a selection, and in that case a purchase would cost 0 points.
     */
    int buyCnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_keyword_cnt_up);

        // Kept so that toasts, dialogs and Retrofit callbacks that run later all use this
        // activity.
        context = this;

        setView();
    }

    public void setView(){

        keywordCntText = findViewById(R.id.keywordCnt);
        codeEdit = findViewById(R.id.code);

        shareButton = findViewById(R.id.share);
        registerButton = findViewById(R.id.register);
        buyButton = findViewById(R.id.buy);

        shareButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        setSpinner();
    }

    /**
     * Reads the point balance from the shared member item and shows it with the "모아" suffix. It
     * runs on every resume and after a purchase, and it sets the click listener again each time,
     * which replaces the previous one.
     */
    private void setPoint(){

        TextView pointView = findViewById(R.id.toolbarPoint);
        pointView.setText(MainActivity.getMemberItem().point+" 모아");

        pointView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoLib.getInstance().goActivity(context, BuyPointActivity.class);
            }
        });
    }

    private void setKeywordCnt(){
        keywordCntText.setText(""+ MainActivity.getMemberItem().maxNewsKeywordCnt);
    }


    private void setSpinner() {
        Spinner spinner = findViewById(R.id.buyCntList);

        spinnerAdapter = ArrayAdapter.createFromResource(context, R.array.buyCnt,
                android.R.layout.simple_spinner_item);

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(spinnerAdapter);

        spinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both values are refreshed here because another screen may have changed them while this
        // one was hidden.
        setKeywordCnt();
        setPoint();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.share:
                ShareLib.getInstance().shareAppForKeywordCnt(context, MainActivity.DEVICE_ID);
                break;
            case R.id.register:
                registerCode();
                break;
            case R.id.buy:
                showDialogBuy();
                break;
        }
    }

    /**
     * Checks the code on the device only: it must not be blank and must start with "N". For
     * example, "  " and "A123" stop here with a toast, while "N123" goes to the server, which
     * decides whether the code is valid and how much it adds.
     */
    private void registerCode(){

        String code = codeEdit.getText().toString();

        if(StringUtils.isBlank(code)){
            MyToast.s(context, "코드를 입력해주세요.");
            return;
        }

        if(!code.startsWith("N")){
            MyToast.s(context, "정상적인 코드가 아닙니다.");
            return;
        }

        updateMemberKeywordCnt(MainActivity.DEVICE_ID, code);

    }

    /**
     * Price is 50 points per keyword. With buyCnt 3 the price is 150, so a balance of 100 stops
     * here with a toast, while a balance of 200 opens the dialog. The server is sent both the
     * count and this price.
     */
    private void showDialogBuy(){

        int point = MainActivity.getMemberItem().point;

        final int buyPoint = buyCnt * 50;
        if(buyPoint > point){
            MyToast.s(context, "포인트가 부족합니다.");
            return;
        }

        AlertDialog.Builder builder= new AlertDialog.Builder(context);
        builder.setMessage("키워드 "+buyCnt+"개 ( "+buyPoint+" 모아) 를 구매하시겠습니까?")
                .setNegativeButton("아니오", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){
                    }
                })
                .setPositiveButton("네", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {

                        // Confirming only sends the request. The local count and balance change
                        // later, in the response callback, once the server succeeds.
                        updateMemberKeywordBuyCnt(MainActivity.DEVICE_ID, buyCnt, buyPoint);

                    }
                })
                .create();
        builder.show();
    }


    /**
     * Sends the code to the server, which replies with the number of keywords added as a string. A
     * failed HTTP status is reported as an invalid code, and a network failure is only logged, so
     * the count and the typed code stay as they were.
     */
    public void updateMemberKeywordCnt(String device_id, String code) {

        RemoteService service = ServiceGenerator.createService(RemoteService.class);

        Call<String> call = service.updateNewsKeywordCnt(device_id, code);

        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {

                    String cntStr = response.body();
                    int addCnt = StringLib.getInstance().getInt(cntStr);

                    // An added count of 0 means the server already applied this code for the
                    // device, so nothing local changes.
                    if(addCnt == 0){
                        MyToast.s(context, "이미 적용한 코드입니다.");
                        return;
                    }

                    // Adds the count to the shared member item in place, for example 5 plus a
                    // reply of 3 gives 8. The flag tells other screens that the keyword limit has
                    // changed.
                    MainActivity.getMemberItem().maxNewsKeywordCnt = MainActivity.getMemberItem().maxNewsKeywordCnt +addCnt;
                    MainActivity.IS_CHANGED_KEYWORD_CNT = true;

                    MyToast.s(context, "키워드 개수가 "+cntStr+" 만큼 증가되었습니다.");

                    setKeywordCnt();

                    // The field is cleared only on success. On every other outcome the typed code
                    // stays so it can be edited.
                    codeEdit.setText("");


                } else {
                    MyToast.s(context, "정상적인 코드가 아닙니다.");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // No toast is shown on a network failure, so the user gets no feedback for this
                // case.
                MyLog.d(TAG, "no internet connectivity");
                MyLog.d(TAG, t.toString());
            }
        });

    }


    /**
     * The response body is never read: a successful HTTP status alone counts as a completed
     * purchase. For example, with cnt 3, point 150, a limit of 5 and a balance of 400, the local
     * values become 8 and 250.
     */
    public void updateMemberKeywordBuyCnt(String device_id, final int cnt, final int point) {

        RemoteService service = ServiceGenerator.createService(RemoteService.class);

        Call<ResponseBody> call = service.updateNewsKeywordBuyCnt(device_id, cnt, point);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {

                    MainActivity.getMemberItem().maxNewsKeywordCnt = MainActivity.getMemberItem().maxNewsKeywordCnt +cnt;
                    MainActivity.getMemberItem().point = MainActivity.getMemberItem().point - point;

                    // Both flags are set because a purchase changes the balance as well as the
                    // keyword limit.
                    MainActivity.IS_CHANGED_POINT = true;
                    MainActivity.IS_CHANGED_KEYWORD_CNT = true;

                    MyToast.s(context, "키워드 개수가 "+cnt+" 만큼 증가되었습니다.");

                    setKeywordCnt();
                    setPoint();

                } else {
                    MyToast.s(context, "정상적인 코드가 아닙니다.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MyLog.d(TAG, "no internet connectivity");
                MyLog.d(TAG, t.toString());
            }
        });

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Turns the chosen spinner entry into buyCnt. Any entry that does not parse as an integer
        // falls back to 1.
        String cntStr = (String)spinnerAdapter.getItem(position);

        try{
            buyCnt = Integer.parseInt(cntStr);
        }catch (Exception e){
            buyCnt = 1;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
