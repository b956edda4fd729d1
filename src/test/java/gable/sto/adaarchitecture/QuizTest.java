package gable.sto.adaarchitecture;

import static gable.sto.adaarchitecture.ServicesTest.clickText;
import static gable.sto.adaarchitecture.ServicesTest.dialogSaying;
import static gable.sto.adaarchitecture.ServicesTest.find;
import static gable.sto.adaarchitecture.ServicesTest.QUIZ;
import static gable.sto.adaarchitecture.ServicesTest.openService;
import static gable.sto.adaarchitecture.ServicesTest.press;
import static gable.sto.adaarchitecture.ServicesTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import gable.sto.adaarchitecture.ui.MainActivity;

/** Jobs 32 and 33: the quiz and poll list with its filters; answering, score, winners, poll results. */
@Config(qualifiers = "h2000dp")
public class QuizTest extends AppTest {
    private static final String QUIZ_SET = "ความรู้ความปลอดภัย";
    private static final String POLL = "เมนูงานเลี้ยง";
    private static final List<String> SETS = Arrays.asList(QUIZ_SET, POLL, "แบบทดสอบที่หมดเวลา");

    private static List<String> sets(MainActivity main) {
        List<String> shown = new ArrayList<>(texts(main));
        shown.retainAll(SETS);
        return shown;
    }

    /** Opens the filter panel, flips the switches and closes it. */
    private static void filter(MainActivity main, int... switches) {
        main.findViewById(R.id.layoutSearch_filter_quiz).performClick();
        for (int id : switches) {
            main.findViewById(id).performClick();
        }
        main.findViewById(R.id.layout_nav_view_quiz).performClick();
    }

    /**
     * A tap on the set's picture in the list, once the app's queued background tasks have run (the
     * detail screen loads its theme in one and needs it when the result arrives).
     */
    private static void openSet(MainActivity main, String title) {
        waitUntil(title, () -> find(main.getWindow().getDecorView(), title) != null);
        View row = find(main.getWindow().getDecorView(), title);
        while (row.findViewById(R.id.ct_quiz_image) == null) {
            row = (View) row.getParent();
        }
        AtomicBoolean idle = new AtomicBoolean();
        AsyncTask.execute(() -> idle.set(true));
        waitUntil("the app's queued background work", idle::get);
        row.findViewById(R.id.ct_quiz_image).performClick();
    }

    private void send(MainActivity main) {
        main.findViewById(R.id.btnSend).performClick();
        press(dialogSaying(main.getString(R.string.confirm_send_quiz)), DialogInterface.BUTTON_POSITIVE);
        waitUntil("the sent message", () -> main.getString(R.string.label_success_send_quiz).equals(ShadowToast.getTextOfLatestToast()));
    }

    private String answersOnServer(int set) {
        for (JsonElement sub : server.data().find("quizzes", "questions_set_id", set).getAsJsonArray("submissions")) {
            JsonObject s = sub.getAsJsonObject();
            if (s.get("user").getAsString().equals("SOMCHAI@ACME")) {
                return s.get("answers").toString();
            }
        }
        return null;
    }

    @Test
    public void theListFiltersByAnsweredNotAnsweredAndExpired() {
        MainActivity main = signedIn();
        openService(main, QUIZ);
        waitUntil("every started set", () -> sets(main).equals(SETS));

        filter(main, R.id.switch_quiz_never);
        waitUntil("the sets not answered", () -> sets(main).equals(SETS.subList(0, 2)));
        filter(main, R.id.switch_quiz_never, R.id.switch_quiz_timeout);
        waitUntil("the expired set", () -> sets(main).equals(SETS.subList(2, 3)));
        filter(main, R.id.switch_quiz_timeout, R.id.switch_quiz_ever);
        waitUntil("no answered set", () -> main.findViewById(R.id.textNoDataQuiz).isShown());
        assertTrue(sets(main).isEmpty());
    }

    @Test
    public void theListAfterAFilterWithNoResultHidesNoData() {
        MainActivity main = signedIn();
        openService(main, QUIZ);
        waitUntil("every started set", () -> sets(main).equals(SETS));
        filter(main, R.id.switch_quiz_ever);
        waitUntil("no answered set", () -> main.findViewById(R.id.textNoDataQuiz).isShown());
        filter(main, R.id.switch_quiz_ever);
        waitUntil("every started set again", () -> sets(main).equals(SETS));
        assertFalse(main.findViewById(R.id.textNoDataQuiz).isShown());
    }

    @Test
    public void answeringAQuizSendsTheAnswersAndTheWinnersComeBack() {
        MainActivity main = signedIn();
        openService(main, QUIZ);
        openSet(main, QUIZ_SET);
        clickText(main, "191");
        clickText(main, "ลานจอดรถ");
        send(main);
        assertEquals("[{\"questions_id\":11,\"questions_choice_id\":111},{\"questions_id\":12,\"questions_choice_id\":121}]", answersOnServer(1));

        openService(main, QUIZ);
        openSet(main, QUIZ_SET);
        waitUntil("the winners", () -> texts(main).containsAll(Arrays.asList(main.getString(R.string.label_winners), "จอห์น", "สมชาย")));
    }

    @Test
    public void aPollTakesAVoteAndShowsTheSharesOnceEnded() {
        MainActivity main = signedIn();
        openService(main, QUIZ);
        openSet(main, POLL);
        clickText(main, " 1. ข้าวผัด");
        send(main);
        assertEquals("[{\"questions_id\":21,\"questions_choice_id\":211}]", answersOnServer(2));

        server.data().find("quizzes", "questions_set_id", 2).addProperty("questions_set_end_time", "2020-01-01 00:00:00");
        openService(main, QUIZ);
        openSet(main, POLL);
        waitUntil("the shares of the votes", () -> texts(main).containsAll(Arrays.asList("1. ข้าวผัด", "2. ผัดไทย", "50.00%")));
    }
}
