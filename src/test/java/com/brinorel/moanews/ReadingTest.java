/*
 * Runs the speaking screen end to end. The latest tab's speak button opens
 * NewsLatestReadingActivity, a category is chosen, and the screen reads until nothing is left and
 * then closes. The test then compares what the TTS shadow recorded, once for a category read with
 * summaries on and once for a category read with them off. WaitingSleep, installed by the Config
 * annotation, slows the speaking thread's polling in real time while still moving Robolectric's
 * clock.
 */
package com.brinorel.moanews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.brinorel.moanews.lib.EtcLib;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@Config(shadows = ReadingTest.WaitingSleep.class)
public class ReadingTest extends AppTest {

    /**
     * Robolectric's SystemClock.sleep only moves its clock on, so the speaking thread would poll
     * the server thousands of times a second once all is read; here it also waits a hundredth.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class WaitingSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            // Only threads other than the main looper's wait for real; sleeps on the main thread
            // stay instant, so the test's control of the looper is unchanged.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    // A hundredth of the requested time: sleep(1000) waits 10 ms.
                    Thread.sleep(millis / 100);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the thread can still see that it was
                    // interrupted.
                    Thread.currentThread().interrupt();
                }
            }
            // Robolectric's clock moves by the full amount either way.
            ShadowPausedSystemClock.sleep(millis);
        }
    }

    static final String INTRO = "자동으로 로딩하면서 음성으로 읽어줍니다.";
    static final String STOP = "음성 리딩을 중지합니다.";
    static final String SUMMARY = ". 지어낸 기사의 요약입니다.";

    @Test
    public void readsEachArticleOfTheCategoryOnceWithOrWithoutSummary() {
        MainActivity activity = startApp();
        View tab = LatestListTest.tab(activity, R.id.tabNewsLatest, NewsLatestListFragment.class);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.fabSpeak).getVisibility());

        tab.findViewById(R.id.fabSpeak).performClick();
        NewsLatestReadingActivity reading = next(activity, NewsLatestReadingActivity.class);
        assertEquals("뉴스 요약 읽기 ON", ((Switch) reading.findViewById(R.id.summarySwitch)).getText().toString());
        String a = "국회, 가상 예산안 심사 일정 합의";
        String b = "가상 위원회 보고서 초안 입수";
        // With summaries on, each title is followed by the title with its summary; the list opens
        // with the intro and ends with the stop line.
        assertEquals(Arrays.asList(INTRO, a, a + SUMMARY, "[단독] " + b, b + SUMMARY, STOP), read(reading, "정치", 2));

        tab.findViewById(R.id.fabSpeak).performClick();
        reading = next(activity, NewsLatestReadingActivity.class);
        Switch summary = reading.findViewById(R.id.summarySwitch);
        summary.setChecked(false);
        assertEquals("뉴스 요약 읽기 OFF", summary.getText().toString());
        // With summaries off, only titles are spoken between the intro and the stop line.
        assertEquals(Arrays.asList(INTRO, "연예인 봉사단, 연말 나눔 행사 열어", "인기 연예인 새 드라마 촬영 시작", "연예인 자선 바자회 수익금 기부", STOP),
                read(reading, "연예", 3));
    }

    /**
     * Picks the category, plays it to its end (the screen closes when nothing new comes) and
     * stops; gives what was spoken.
     */
    static List<String> read(NewsLatestReadingActivity reading, String kind, int count) {
        TextView viewCnt = reading.findViewById(R.id.viewCnt);
        // The full waiting list of 20 articles has to load before the category is picked.
        waitFor(() -> viewCnt.getText().toString().endsWith("대기중 뉴스 20건"));
        settle();
        Spinner kinds = reading.findViewById(R.id.kindList);
        kinds.setSelection(EtcLib.getInstance().getNewsKindLIst().indexOf(kind));
        // Choosing the category narrows the waiting count to that category's articles.
        waitFor(() -> viewCnt.getText().toString().endsWith("대기중 뉴스 " + count + "건"));

        // The main looper runs two seconds of posted work before reading starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        reading.findViewById(R.id.fab).performClick();
        // When nothing new comes, the screen shows a toast and finishes itself.
        waitFor(reading::isFinishing);
        assertEquals("읽을 뉴스가 없습니다. 나중에 다시 시도해주세요!", ShadowToast.getTextOfLatestToast());
        assertEquals("읽은 뉴스  " + count + "건, 대기중 뉴스 0건", viewCnt.getText().toString());
        // The second press stops reading, which speaks the stop line; the speaking thread must end
        // before the spoken list is complete.
        reading.findViewById(R.id.fab).performClick();
        waitFor(() -> !reading.speakThread.isAlive());
        return shadowOf(reading.tts).getSpokenTextList();
    }
}
