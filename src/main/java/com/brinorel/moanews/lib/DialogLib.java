/*
 * Dialog helpers reached through one eagerly created instance. The date and time pickers write the
 * choice straight into the given TextView as zero-padded text. The PDF chooser hands the address
 * to GoLib, either wrapped in an online document viewer or for direct opening.
 */
package com.brinorel.moanews.lib;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

import org.parceler.apache.commons.lang.StringUtils;

public class DialogLib {

    private final String TAG = DialogLib.class.getSimpleName();

    private DialogLib(){}
    private static final DialogLib ourInstance = new DialogLib();
    public static DialogLib getInstance() {
        return ourInstance;
    }

    /**
     * Starts on today's date. The picker reports months from 0, so one is added and both month and
     * day are padded to two digits; month index 2 and day 5 become -03-05 in the yyyy-MM-dd text.
     */
    public void showDateDialog(Context context, TextView textView) {
        Calendar ca = Calendar.getInstance();

        int currentYear = ca.get(Calendar.YEAR);
        int currentMonth = ca.get(Calendar.MONTH);
        int currentDay = ca.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                String month = "" + (monthOfYear + 1);
                String day = "" + dayOfMonth;
                if ( monthOfYear + 1 < 10){
                    month = "0" + month;
                }

                if (dayOfMonth < 10){
                    day = "0" + day;
                }

                textView.setText(year + "-" + month + "-" + day);
            }
        }, currentYear, currentMonth, currentDay);

        datePickerDialog.show();
    }

    /**
     * Uses the current time only when both strings are blank. Otherwise startTime supplies the
     * initial hour and endTime the initial minute, each through StringLib.getInt. The picker runs
     * in 24-hour mode and writes HH:mm, so 7 and 5 become 07:05.
     */
    public void showTimeDialog(Context context, TextView textView, String startTime, String endTime) {
        int currentHour;
        int currentMin;
        if (StringUtils.isBlank(startTime) && StringUtils.isBlank(endTime)){
            Calendar ca = Calendar.getInstance();
            currentHour = ca.get(Calendar.HOUR_OF_DAY);
            currentMin = ca.get(Calendar.MINUTE);
        } else {
            currentHour = StringLib.getInstance().getInt(startTime);
            currentMin = StringLib.getInstance().getInt(endTime);
        }

        TimePickerDialog dlg = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                String hourOfDay = "" + hour;
                String min = "" + minute;
                if ( hour < 10){
                    hourOfDay = "0" + hourOfDay;
                }

                if (minute < 10){
                    min = "0" + min;
                }

                textView.setText(hourOfDay + ":" + min);
            }
        }, currentHour, currentMin, true);

        dlg.show();
    }

    /**
     * Offers two choices with nothing preselected. Picking either one acts at once and then
     * cancels the dialog, so the dialog has no confirm button.
     */
    public void showPdfDialogClick(final Context context, final String title, final String pdfUrl) {
        final CharSequence[] items = {"브라우저에서 보기", "PDF 다운로드하기"};
        // create a builder
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("'브라우저에서 보기'로 보이지 않는 경우 'PDF 다운로드하기'를 눌러서 살펴보세요!");
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0){
                    // The PDF address is encoded, so a query string inside it stays part of it.
                    GoLib.getInstance().goWebViewActivity(context, title,"https://docs.google.com/viewer?url=" + Uri.encode(pdfUrl));
                } else if (i == 1){
                    // The second choice passes the raw address to GoLib.goWeb without going
                    // through the viewer.
                    GoLib.getInstance().goWeb(context, pdfUrl);
                }
                dialogInterface.cancel();
            }
        });
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
