/*
 * Lets the member extend the end date of the pro package by spending points, following the same
 * flow as the basic screen with pro-specific fields and endpoints. On create it wires the views
 * and the month spinner, then fetches the pro purchase state to set the status text and the buy
 * button. Each resume redraws the pro end date and the balance from the member item shared through
 * MainActivity. A confirmed purchase is posted to the server, and only a successful reply changes
 * the shared member item and MainActivity's change flags.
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

import com.brinorel.moanews.item.BuyStateItem;
import com.brinorel.moanews.lib.CommonLib;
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

public class MaxProPackageDateUpActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Log tag for the network failure messages, taken from the runtime class name.
     */
    private final String TAG = this.getClass().getSimpleName();

    Context context;
    TextView dateText, userStateText;
    Button buyButton;

    ArrayAdapter spinnerAdapter;
    /**
     * Months to buy, taken from the spinner and used for the price, the new end date and the
     * request.
     */
    int buyCnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_max_pro_package_date_up);

        this.context = this;

        // Views must be assigned by setView before the state reply can reach setMemberState.
        setView();

        selectMemberPackageState();
    }


    public void setView() {
        findViewById(R.id.toolbarBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoLib.getInstance().goWebViewActivity(context, "도움말", "https://blog.example/help/1");
            }
        });

        dateText = findViewById(R.id.date);
        userStateText = findViewById(R.id.userState);

        buyButton = findViewById(R.id.buy);
        buyButton.setOnClickListener(this);

        setSpinner();
    }

    /**
     * The button stays enabled when the server allows buying or the member already holds the pro
     * package; otherwise it is disabled and greyed. A blank message shows the default notice, and
     * a null body changes nothing.
     */
    private void setMemberState(BuyStateItem item) {
        if (item == null) return;

        if (StringUtils.isBlank(item.msg)) {
            userStateText.setText("선착순 100명 한정");
        } else {
            userStateText.setText(item.msg);
        }

        if (item.isBuy || CommonLib.getInstance().isPackageProMember(context)) {
            buyButton.setEnabled(true);
        } else {
            buyButton.setEnabled(false);
            buyButton.setBackgroundResource(R.drawable.button_gray_noround);
        }
    }

    private void setPoint() {
        TextView toolbarPoint = findViewById(R.id.toolbarPoint);
        toolbarPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoLib.getInstance().goActivity(context, BuyPointActivity.class);
            }
        });
        // Balance comes from the shared member item, which update reduces after a successful
        // purchase.
        toolbarPoint.setText(MainActivity.getMemberItem().getPoint() + " 모아");
    }

    private void setDate() {
        String dateStr = MainActivity.getMemberItem().maxPackageProDate;

        // Reads maxPackageProDate, not the basic date; a blank value shows a placeholder.
        if (StringUtils.isBlank(dateStr)) {
            dateText.setText("없음");
        } else {
            dateText.setText(dateStr);
        }
    }



    private void setSpinner() {
        Spinner buyCntSp = findViewById(R.id.buyCntList);

        // Spinner entries come from the buyCnt string array, the same array the basic screen uses.
        spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.buyCnt, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        buyCntSp.setAdapter(spinnerAdapter);

        buyCntSp.setOnItemSelectedListener(this);
    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redrawn on each resume, so a balance topped up in BuyPointActivity is shown when this
        // screen returns.
        setDate();
        setPoint();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buy) {
            showDialogBuy();
        }
    }

    private void showDialogBuy() {
        int userPoint = MainActivity.getMemberItem().point;
        // Pro months cost 2000 points each: two months cost 4000, and a balance of 3500 ends here
        // with a toast.
        int payPoint = 2000 * buyCnt;

        if (payPoint > userPoint) {
            MyToast.s(context, "포인트가 부족합니다.");
            return;
        }

        // The new pro end date is the current pro end date plus buyCnt months, computed once and
        // reused in the message, the request and the local update.
        final String date = DateLib.getInstance().getAfterMonthYmd(MainActivity.getMemberItem().maxPackageProDate, buyCnt);
        String msg = "기간 " + buyCnt + "개월 ( " + payPoint + " 모아, " + date + "까지) 를 구매하시겠습니까?";



        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
                .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setPositiveButton("네", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // buyCnt is read when the button is pressed, while payPoint and date were
                        // captured when the dialog opened.
                        update(MainActivity.DEVICE_ID, buyCnt, payPoint, date);
                    }
                })
                .create();

        builder.show();
    }


    public void update(String deviceId, int month, int point, final String date) {
        final Call<ResponseBody> callback = ServiceGenerator.createService(RemoteService.class).updateMemberMaxProPackageDateBuy(deviceId, month, point, date);
        callback.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // On success the member item takes the new pro date and loses the paid points;
                // IS_CHANGED_POINT and IS_CHANGED_MAX_PACKAGE_PRO_DATE tell MainActivity that both
                // changed.
                if (response.isSuccessful()){
                    MainActivity.getMemberItem().maxPackageProDate = date;
                    MainActivity.getMemberItem().point -= point;

                    MainActivity.IS_CHANGED_POINT = true;
                    MainActivity.IS_CHANGED_MAX_PACKAGE_PRO_DATE = true;

                    MyToast.s(context, "프로 정액권 종료일이 " + date + "로 변경되었습니다.");

                    setDate();
                    setPoint();

                } else {
                    MyToast.s(context, "오류가 발생했습니다.");
                }
            }

            // A transport failure is only logged, with no message to the user and no change to
            // local state.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MyLog.d(TAG, "no internet connectivity");
                MyLog.d(TAG, t.toString());
            }
        });
    }



    public void selectMemberPackageState() {
        // Asks the pro-specific state endpoint, and only a successful reply reaches
        // setMemberState.
        final Call<BuyStateItem> callback = ServiceGenerator.createService(RemoteService.class).selectMemberProPackageState();
        callback.enqueue(new Callback<BuyStateItem>() {
            @Override
            public void onResponse(Call<BuyStateItem> call, Response<BuyStateItem> response) {
                if (response.isSuccessful()){
                    BuyStateItem item = response.body();
                    setMemberState(item);
                }
            }

            @Override
            public void onFailure(Call<BuyStateItem> call, Throwable t) {
                MyLog.d(TAG, "no internet connectivity");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        // An entry that cannot be parsed as a whole number sets buyCnt to 1.
        String str = (String) spinnerAdapter.getItem(pos);
        try {
            buyCnt = Integer.parseInt(str);
        } catch (Exception e) {
            buyCnt = 1;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
