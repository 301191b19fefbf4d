/*
 * Reads the latest news aloud. Articles fetched from the remote service are queued in a stack, and
 * a background thread pops them one at a time, shows each title and summary on screen and speaks
 * them through TextToSpeech. The floating button starts or stops reading, and the spinner picks a
 * news kind and resets the queue. The summary switch, stored in preferences, decides whether
 * summaries are spoken. The reading thread asks for more articles, from the last read seq,
 * whenever fewer than five are waiting; onPause releases the engine and onResume builds a new one,
 * so the thread checks for a null engine before each use.
 */
package com.brinorel.moanews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brinorel.moanews.item.ArticleItem;
import com.brinorel.moanews.lib.EtcLib;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.MyToast;
import com.brinorel.moanews.lib.PrefLib;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsLatestReadingActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private final String TAG = this.getClass().getSimpleName();
    Context context;
    PrefLib prefLib;
    FloatingActionButton fab;
    TextView viewCntText;
    TextView titleText;
    TextView summaryText;
    Switch summarySwitch;

    ArrayList<String> kindList;
    Spinner spinner;
    ArrayAdapter spinnerAdapter;
    /**
     * Sent with each request as the news kind; replaced by the spinner selection in
     * onItemSelected.
     */
    String kind = "전체";

    TextToSpeech tts;
    /**
     * True while reading should continue; playSpeak checks it at the top of each pass, so clearing
     * it stops reading after the current article.
     */
    boolean isPlaySpeak = false;
    Thread speakThread;

    /**
     * Seq of the article most recently popped for reading, and the seq each refill request starts
     * from; it is 0 before anything is read and after a kind change.
     */
    int currentSeq; // 마지막 seq 최신이기때문
    /**
     * Articles waiting to be read; pop takes from the end, while fetched batches are inserted at
     * index 0.
     */
    Stack<ArticleItem> newsStack = new Stack<>();
    // Newest seq queued so far: a refetch from currentSeq answers the articles still queued too.
    int queuedSeq;

    /**
     * Each start of reading increments it and hands the new value to playSpeak, and a loop whose
     * own index no longer matches returns: after two starts (indexes 1 and 2) only the thread
     * holding 2 keeps reading.
     */
    static int threadIndex; // 중복을 방지를 위해

    /**
     * elapsedRealtime of the last accepted button press; starting at 0 lets the first press
     * through.
     */
    private long lastTimestamp = 0;

    /**
     * Counts failed or empty responses; nothing in this class sets it back to 0.
     */
    int tryCnt = 0; // 3이 넘으면 종료
    int viewCnt; // 읽은 뉴스 카운트

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_latest_reading);
        context = this;
        prefLib = new PrefLib(context);
        setView();
        setTts();
    }


    @Override
    public void onResume() {
        super.onResume();
        // onPause nulls the engine, so returning to the screen builds a fresh one, while the first
        // onResume after onCreate finds it already set.
        if (tts == null)
            setTts();
    }

    @Override
    public void onPause() {
        // Clearing the flag first lets the reading loop leave; the engine is then stopped,
        // released and nulled, which the thread sees through its null checks.
        if (isPlaySpeak)
            stopPlaySpeak();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        super.onPause();
    }

    /**
     * The engine initialises asynchronously: Korean is set only when onInit reports success, and a
     * failure only shows a toast, leaving the engine object in place.
     */
    private void setTts() {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                if (i != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.KOREAN);
                } else {
                    MyToast.s(context, "음성 TTS에 문제가 생겼습니다.");
                }
            }
        });
    }

    /**
     * Restores the summary switch from preferences and asks for a first batch from currentSeq,
     * which is still 0 here.
     */
    public void setView() {
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);
        setSpinner();
        viewCntText = findViewById(R.id.viewCnt);
        titleText = findViewById(R.id.title);
        summaryText = findViewById(R.id.summary);
        titleText.setText("뉴스를 로딩중입니다.");
        summaryText.setText("....");

        summarySwitch = findViewById(R.id.summarySwitch);
        summarySwitch.setChecked(prefLib.getNewsReadingSummaryOn());
        setSummarySwitchText(prefLib.getNewsReadingSummaryOn());
        // Each toggle updates the label and the stored preference; playSpeak reads the preference
        // for every article, so a change applies from the next one.
        summarySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setSummarySwitchText(b);
                prefLib.setNewsReadingSummaryOn(b);
            }
        });
        listNewsLatestReading(currentSeq);
    }

    private void setSummarySwitchText(boolean b) {
        if (b) summarySwitch.setText("뉴스 요약 읽기 ON");
        else summarySwitch.setText("뉴스 요약 읽기 OFF");
    }

    private void setViewCnt() {
        // Shows how many articles were read since the last kind change and how many are still
        // waiting in the stack.
        viewCntText.setText("읽은 뉴스 " + " " + viewCnt + "건, " + "대기중 뉴스 " + newsStack.size() + "건");
    }

    private void setTitleItem(ArticleItem item) {
        titleText.setText(item.title);
        summaryText.setText(item.summary);
    }

    private void setSpinner() {
        kindList = getSpinnerList();
        spinner = findViewById(R.id.kindList);
        spinnerAdapter = new ArrayAdapter(context,
                android.R.layout.simple_spinner_dropdown_item, kindList);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(this);
    }

    // NewsKeywordReadingActivity reads the keyword news through the same queue.
    ArrayList<String> getSpinnerList() {
        return EtcLib.getInstance().getNewsKindLIst();
    }

    /**
     * Builds the request for one batch from this device ID, the given seq, the selected kind and
     * the stored writer; overriding it changes what feeds the queue while the queuing logic stays
     * the same.
     */
    Call<ArrayList<ArticleItem>> getReadingCall(RemoteService service, int seq, String myWriter) {
        return service.listNewsLatestReading(MainActivity.DEVICE_ID, seq, kind, myWriter);
    }

    /**
     * Can be called from the reading thread; Retrofit on Android delivers the callback on the main
     * thread, so the views can be updated there directly.
     */
    private void listNewsLatestReading(int seq) {
        RemoteService service =
                ServiceGenerator.createService(RemoteService.class);
        String myWriter = new PrefLib(context).getMyNewsWriter();
        MyLog.d("======================= myWriter " + myWriter);
        Call<ArrayList<ArticleItem>> call = getReadingCall(service, seq, myWriter);
        call.enqueue(new Callback<ArrayList<ArticleItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ArticleItem>> call, Response<ArrayList<ArticleItem>> response) {
                ArrayList<ArticleItem> list = response.body();

                // A failed or empty response counts toward tryCnt, and the fourth such response
                // closes the activity with a toast.
                if (response.isSuccessful() && list.size() > 0) {
                    // The loading messages appear only when nothing is queued, so a refill during
                    // reading leaves the article on screen alone.
                    if (newsStack.isEmpty()) {
                        titleText.setText("뉴스 로딩 완료");
                        summaryText.setText("뉴스 읽기 버튼을 눌러주세요!");
                    }
                    // Newer articles go under the queued ones, so the oldest is still read first.
                    ArrayList<ArticleItem> newer = new ArrayList<>();
                    // Only articles newer than anything already queued are kept. Example:
                    // queuedSeq 120 and a response of 125, 122, 118 keeps 125 and 122, and
                    // queuedSeq becomes 125, the first kept item.
                    for (ArticleItem item : list) {
                        if (item.seq > queuedSeq) {
                            newer.add(item);
                        }
                    }
                    if (newer.size() > 0) {
                        queuedSeq = newer.get(0).seq;
                    }
                    // Stack extends Vector, so addAll at index 0 places the batch at the bottom
                    // while pop keeps taking from the end.
                    newsStack.addAll(0, newer);
                    setViewCnt();
                } else {
                    tryCnt++;
                    if (tryCnt > 3) {
                        MyToast.s(context, "읽을 뉴스가 없습니다. 나중에 다시 시도해주세요!");
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ArticleItem>> call, Throwable t) {
                MyLog.d(TAG, "listNewsLatestReading 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Both branches ignore presses within 2000 ms of the last accepted one; a stop runs at
        // once, while a start is posted one second later on a Handler bound to the main looper.
        if (view.getId() == R.id.fab) {
            if (isPlaySpeak) {
                // 너무 빠른 클릭 방지
                if (SystemClock.elapsedRealtime() - lastTimestamp < 2000) return;
                lastTimestamp = SystemClock.elapsedRealtime();

                stopPlaySpeak();
            } else { // 뉴스 읽기 시작
                if (SystemClock.elapsedRealtime() - lastTimestamp < 2000) return;
                lastTimestamp = SystemClock.elapsedRealtime();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPlaySpeak();
                    }
                }, 1000);
            }
        }
    }

    /**
     * The stop notice is spoken with QUEUE_FLUSH, which cuts off the article being read. The
     * calling thread then sleeps two seconds, so when called from onClick or onPause this holds
     * the main thread for that time.
     */
    private void stopPlaySpeak() {
        isPlaySpeak = false;
        fab.setImageResource(R.drawable.ic_volume_on_white);
        if (tts != null) {
            tts.speak("음성 리딩을 중지합니다.", TextToSpeech.QUEUE_FLUSH, null, null);
            SystemClock.sleep(2000);
        }
    }

    /**
     * The new thread speaks an intro and polls every 500 ms until it ends, then takes a fresh
     * threadIndex and enters the reading loop.
     */
    private void startPlaySpeak() {
        isPlaySpeak = true;
        fab.setImageResource(R.drawable.ic_volume_off_white);
        speakThread = new Thread() {
            @Override
            public void run() {
                if (tts == null) return;
                tts.speak("자동으로 로딩하면서 음성으로 읽어줍니다.", TextToSpeech.QUEUE_FLUSH, null, null);
                while (tts != null && tts.isSpeaking())
                    SystemClock.sleep(500);
                playSpeak(++threadIndex);
            }
        };
        speakThread.start();
    }

    /**
     * Runs on the background thread. Each pass checks the flag and the thread index, then either
     * waits for articles or reads one and waits until the speech ends.
     */
    private void playSpeak(int localIndex) {
        if (tts == null) return;

        while (isPlaySpeak) {
            if (localIndex != threadIndex) return;

            MyLog.d("============================= loacalIndex/threadIndex " + localIndex + "/" + threadIndex);
            // With nothing queued it shows a waiting message, asks for more and checks again after
            // 3 seconds; the size test below always passes here because the stack is empty.
            if (newsStack.isEmpty()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleText.setText("더 이상 읽을 뉴스가 존재하지 않습니다.");
                        summaryText.setText("잠시 기다려주세요!");
                    }
                });
                // 5 개 미만으로 남으면 로딩
                if (newsStack.size() < 5)
                    listNewsLatestReading(currentSeq);

                SystemClock.sleep(3000);
                continue;
            }
            final ArticleItem newsItem = newsStack.pop();

            // The next refill request starts from this seq.
            currentSeq = newsItem.seq;

            MyLog.d("======================= currentSeq " + currentSeq);


            // The counter and views are updated through runOnUiThread because this loop runs off
            // the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewCnt++;
                    setViewCnt();
                    setTitleItem(newsItem);
                }
            });

            // onPause may have released the engine while this thread was waiting.
            if (tts == null) return;
            // QUEUE_FLUSH drops anything still queued in the engine; an ERROR result shows a toast
            // and ends this thread.
            int speakResult = tts.speak(newsItem.title, TextToSpeech.QUEUE_FLUSH, null, null);
            if (speakResult == TextToSpeech.ERROR) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.s(context, "음성 시스템에 문제가 생겼습니다. 나중에 다시 사용해주세요");
                    }
                });
                return;
            }


            if (prefLib.getNewsReadingSummaryOn()) {

                // Polls every 300 ms until the title finishes, because speaking the summary with
                // QUEUE_FLUSH would otherwise cut the title off.
                while (tts != null && tts.isSpeaking())
                    SystemClock.sleep(300);

                if (tts != null && newsItem.summary != null) {
                    // Speaks the summary with the "(사진)" marker removed; an article without a
                    // summary goes straight to the wait below.
                    speakResult = tts.speak(newsItem.summary.replace("(사진)", ""), TextToSpeech.QUEUE_FLUSH, null, null);
                    if (speakResult == TextToSpeech.ERROR) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyToast.s(context, "음성 시스템에 문제가 생겼습니다. 나중에 다시 사용해주세요");
                            }
                        });
                        return;
                    }

                }
            }

            // Waiting here keeps the next article's QUEUE_FLUSH from cutting off the current
            // speech; a null engine after onPause ends the wait.
            while (tts != null && tts.isSpeaking())
                SystemClock.sleep(300);


            // 5 개 미만으로 남으면 로딩
            if (newsStack.size() < 5)
                listNewsLatestReading(currentSeq);

            // A 500 ms pause separates one article from the next.
            SystemClock.sleep(500);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // A new kind restarts the queue. Reading stops, both seqs and the counter return to 0, and
        // the stack is emptied before the first batch for the kind is requested; resetting
        // queuedSeq lets that batch pass the seq filter.
        kind = (String) spinnerAdapter.getItem(i);
        if (isPlaySpeak) stopPlaySpeak();

        currentSeq = 0;
        queuedSeq = 0;
        viewCnt = 0;
        newsStack.clear();
        setViewCnt();
        listNewsLatestReading(currentSeq);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
