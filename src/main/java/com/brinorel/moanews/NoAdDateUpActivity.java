/*
 * Sells ad-free time for points. The user picks a unit count from a spinner and confirms a dialog
 * showing the cost and the new end date, and the purchase is then sent to the server. The shared
 * member record from MainActivity.getMemberItem() supplies the point balance and current ad-free
 * end date. That record is updated in place only once the server accepts, along with change flags
 * on MainActivity. onResume redraws the balance and end date from that record, so changes made on
 * other screens show when the user returns.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brinorel.moanews.lib.DateLib;
import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.MyToast;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;

import okhttp3.ResponseBody;

import org.parceler.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoAdDateUpActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private final String TAG = getClass().getSimpleName();
    Context context;
    Button buyButton;
    TextView dateText;

    ArrayAdapter spinnerAdapter;
    /**
     * Number of units chosen in the spinner. onItemSelected sets it and falls back to 1 when the
     * entry is not a number.
     */
    int buyCnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_ad_date_up);

        context = this;

        setView();
    }

    public void setView() {
        dateText = findViewById(R.id.date);
        buyButton = findViewById(R.id.buy);
        buyButton.setOnClickListener(this);

        setSpinner();
    }

    private void setPoint() {
        TextView pointView = findViewById(R.id.toolbarPoint);

        // Tapping the balance opens BuyPointActivity; onResume redraws the balance when the user
        // comes back.
        pointView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoLib.getInstance().goActivity(context, BuyPointActivity.class);
            }
        });

        pointView.setText(MainActivity.getMemberItem().point + " 모아");
    }

    private void setNoAdDate() {
        String noAdDate = MainActivity.getMemberItem().maxNoAdDate;
        // A blank or null end date shows a fixed placeholder instead of an empty field.
        if (StringUtils.isBlank(noAdDate)) {
            dateText.setText("없음");
        } else {
            dateText.setText(MainActivity.getMemberItem().maxNoAdDate);
        }

    }

    private void setSpinner() {
        Spinner spinner = findViewById(R.id.buyCntList);
        // Entries come from the buyCnt string array, and onItemSelected parses each one as an
        // integer.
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

        // Both are redrawn on every resume rather than once in onCreate, so the screen matches the
        // member record after returning from another screen.
        setNoAdDate();
        setPoint();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy:
                showDialogBuy();
                break;
        }
    }

    private void showDialogBuy() {
        int havePoint = MainActivity.getMemberItem().point;
        // Each unit costs 300 points, so 3 units use 900.
        int usePoint = buyCnt * 300;

        // Checked before any dialog opens: with 800 points, 3 units (900) stop here with a toast;
        // with 1000 points they go on.
        if (usePoint > havePoint) {
            MyToast.s(context, "포인트가 부족합니다.");
            return;
        }

        String noAdDate = MainActivity.getMemberItem().maxNoAdDate;
        // The offered end date is computed from the current end date and the unit count. The same
        // string is shown in the dialog and later sent as the new maxNoAdDate.
        String adDate = DateLib.getInstance().getAfterMonthYmd(noAdDate, buyCnt);

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage("광고 제거 " + buyCnt + "개 ( " + usePoint + " 모아, " + adDate + "까지) 를 구매하시겠습니까?")
                .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Action for 'NO' Button
                    }
                })
                .setPositiveButton("네", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // usePoint and adDate are the values the dialog showed, captured when it
                        // was built.
                        updateMemberNoAdDateBuy(MainActivity.DEVICE_ID, buyCnt, usePoint, adDate);
                    }
                });

        alert.create();
        alert.show();
    }


    public void updateMemberNoAdDateBuy(String deviceId, int cnt, int point, String maxNoAdDate) {
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ResponseBody> call = service.updateMemberNoAdDateBuy(deviceId, cnt, point, maxNoAdDate);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The local member record changes only after the server accepts. With 1000
                    // points and 900 used, point becomes 100.
                    MainActivity.getMemberItem().maxNoAdDate = maxNoAdDate;
                    MainActivity.getMemberItem().point = MainActivity.getMemberItem().point - point;

                    // Flags on MainActivity record that both the balance and the end date changed.
                    MainActivity.IS_CHANGED_POINT = true;
                    MainActivity.IS_CHANGED_NOADDATE_CNT = true;

                    MyToast.s(context, "광고 제거 종료일이 " + maxNoAdDate + "로 변경되었습니다.");

                    // Redraw the screen from the updated record.
                    setNoAdDate();
                    setPoint();
                } else {
                    // 에러
                    MyToast.s(context, "오류가 발생했습니다.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is only logged; the member record and screen stay unchanged
                // and no toast is shown.
                MyLog.d(TAG, "no internet connectivity");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // An item was selected. You can retrieve the selected item using
        // parent.getItemAtPosition(pos)
        String cnt = (String) spinnerAdapter.getItem(position);

        try {
            // A non-numeric entry falls back to a count of 1.
            buyCnt = Integer.parseInt(cnt);
        } catch (Exception e) {
            buyCnt = 1;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
