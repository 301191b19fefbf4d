/*
 * Shows one notice as plain text, with the title and description taken from the intent that
 * started it, and closes itself when there is no description.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.parceler.apache.commons.lang.StringUtils;

public class NoticeTextViewActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();
    Context context;
    String title;
    String description;
    String url;
    int seq;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_text_view);

        context = this;

        seq = getIntent().getIntExtra("NOTICE_SEQ", 0);
        title = getIntent().getStringExtra("NOTICE_TITLE");
        // Both strings are null when their extra is missing, and StringUtils.isBlank counts null
        // as blank.
        description = getIntent().getStringExtra("NOTICE_DESCRIPTION");

        // finish() does not return from onCreate, so the views below are still filled in before
        // the screen closes.
        if (StringUtils.isBlank(description)) {
            finish();
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.toolbarTitle)).setText(title);
        ((TextView) findViewById(R.id.description)).setText(description);
    }
}
