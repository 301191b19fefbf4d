/*
 * Lets the member raise their shop keyword limit, either by redeeming a code or by spending
 * points. The spinner selection sets buyCnt. The buy button checks buyCnt × 50 against the
 * member's points and asks for confirmation in a dialog; the register button checks the code
 * locally before sending it. On server success, both paths update the shared member item held by
 * MainActivity, set MainActivity's change flags and redraw the count and points, which onResume
 * also refreshes.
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
import com.brinorel.moanews.lib.StringLib;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;

import okhttp3.ResponseBody;

import org.parceler.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 관심 키워드 갯수 업
 */
public class ShopKeywordCntUpActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private final String TAG = this.getClass().getSimpleName();
    Context context;

    TextView keywordCntText;
    EditText codeEdit;
    Button registerButton;
    Button buyButton;
    /**
     * A raw ArrayAdapter over the buyCnt string array. Its items are read back as Strings in
     * onItemSelected.
     */
    ArrayAdapter spinnerAdapter;

    /**
     * Number of keywords to buy. It is set only in onItemSelected and stays 0 until that runs.
     */
    int buyCnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_keyword_cnt_up);
        context = this;
        setView();
    }

    public void setView() {
        keywordCntText = findViewById(R.id.keywordCnt);
        codeEdit = findViewById(R.id.code);
        registerButton = findViewById(R.id.register);
        buyButton = findViewById(R.id.buy);

        registerButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        setSpinner();
    }

    private void setPoint() {
        TextView point_count = findViewById(R.id.toolbarPoint);
        // Points are read from the member item shared through MainActivity each time this method
        // runs.
        point_count.setText(MainActivity.getMemberItem().point + " 모아");
        point_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 포인트 구매창으로 넘어간다.
                GoLib.getInstance().goActivity(context, BuyPointActivity.class);
            }
        });
    }

    /**
     * 키워드 갯수를 표시해줌
     */
    private void setKeywordCnt() {
        keywordCntText.setText(MainActivity.getMemberItem().maxShopKeywordCnt + "");
    }

    private void setSpinner() {
        Spinner spinner = findViewById(R.id.buyCntList);
        // The spinner entries come from R.array.buyCnt and are parsed as integers when one is
        // selected.
        spinnerAdapter = ArrayAdapter.createFromResource(context, R.array.buyCnt, android.R.layout.simple_spinner_item);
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
        // Redrawing on resume picks up count and point changes made while away, such as after
        // returning from BuyPointActivity.
        setKeywordCnt();
        setPoint();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.register:
                registerCode();
                break;
            case R.id.buy:
                showDialogBuy();
                break;
        }
    }

    /**
     * 코드를 등록하고 서버에서 확인후 적용할 키워드 갯수 만큼 등록해준다.
     */
    private void registerCode() {
        String code = codeEdit.getText().toString();
        // A code is sent only if it is not blank (null, empty or whitespace) and starts with
        // uppercase "S"; for example "s12" is rejected locally.
        if (StringUtils.isBlank(code)) {
            MyToast.s(context, "코드를 입력해주세요.");
            return;
        }
        if (!code.startsWith("S")) {
            MyToast.s(context, "정상적인 코드가 아닙니다.");
            return;
        }
        updateKeywordCnt(MainActivity.DEVICE_ID, code);
    }

    /**
     * 구매할 거예요?
     */
    private void showDialogBuy() {
        final int point = MainActivity.getMemberItem().point;
        // Each keyword costs 50 points, so buying 3 costs 150. A price exactly equal to the
        // member's points is still allowed.
        final int buyPoint = buyCnt * 50;
        if (buyPoint > point) {
            MyToast.s(context, "포인트가 부족합니다.");
            return;
        }

        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
        // Declining does nothing beyond closing the dialog. Only the positive button sends the
        // purchase.
        alert_confirm.setMessage("키워드 " + buyCnt + "개 ( " + buyPoint + " 모아) 를 구매하시겠습니까?").setNegativeButton("아니오",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("네",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 확인 버튼 클릭시 설정
                        updateKeywordBuyCnt(MainActivity.DEVICE_ID, buyCnt, buyPoint);
                    }
                });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }

    /**
     * 코드로 키워드 갯수 업하기
     *
     * @param code
     */
    public void updateKeywordCnt(String deviceId, String code) {
        ServiceGenerator.createService(RemoteService.class).updateShopKeywordCnt(deviceId, code)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            String str = response.body();
                            // The body is parsed by StringLib. A result of 0 is treated as a code
                            // that was already applied; for example "5" raises the local limit by
                            // 5.
                            int cnt = StringLib.getInstance().getInt(str);
                            if (cnt != 0) {
                                MainActivity.getMemberItem().maxShopKeywordCnt += cnt;
                                // The local limit changes only after the server accepts the code,
                                // and the flag records for MainActivity that it changed.
                                MainActivity.IS_CHANGED_KEYWORD_CNT = true;
                                MyToast.s(context, "키워드 개수가 " + str + " 만큼 증가되었습니다.");
                                setKeywordCnt();
                                codeEdit.setText("");
                            } else {
                                MyToast.s(context, "이미 적용한 코드입니다.");
                            }
                        } else {
                            // Any non-success response is reported as an invalid code.
                            MyToast.s(context, "정상적인 코드가 아닙니다.");
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Log error here since request failed
                        MyLog.d(TAG, "no internet connectivity");
                        // On failure the user sees no message; the error is only logged.
                        MyLog.d(TAG, t.toString());
                    }
                });
    }

    /**
     * 금액을 주고 키워드개수 업시킴
     *
     * @param deviceId
     */
    public void updateKeywordBuyCnt(String deviceId, final int buyCnt, final int buyPoint) {
        // The parameters shadow the fields, so the amounts used are the ones fixed when the dialog
        // was confirmed.
        ServiceGenerator.createService(RemoteService.class).updateShopKeywordBuyCnt(deviceId, buyCnt, buyPoint)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // The local limit and points change only after the server responds
                            // with success; both flags are set so MainActivity can see each
                            // change.
                            MainActivity.getMemberItem().maxShopKeywordCnt += buyCnt;
                            MainActivity.getMemberItem().point -= buyPoint;
                            MainActivity.IS_CHANGED_POINT = true;
                            MainActivity.IS_CHANGED_KEYWORD_CNT = true;
                            MyToast.s(context, "키워드 개수가 " + buyCnt + " 만큼 증가되었습니다.");
                            setKeywordCnt();
                            setPoint();
                        } else {
                            MyToast.s(context, "정상적인 코드가 아닙니다.");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Log error here since request failed
                        MyLog.d(TAG, "no internet connectivity");
                        MyLog.d(TAG, t.toString());
                    }
                });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String cnt = (String) spinnerAdapter.getItem(position);
        try {
            // The selected entry is parsed as an integer; if it is not numeric, buyCnt falls back
            // to 1.
            buyCnt = Integer.parseInt(cnt);
        } catch (Exception ee) {
            buyCnt = 1;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
