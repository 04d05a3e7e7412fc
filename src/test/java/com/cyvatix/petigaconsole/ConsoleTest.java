package com.cyvatix.petigaconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Presses the console's buttons as a user does and runs the games' 20 ms loops. */
@RunWith(RobolectricTestRunner.class)
public abstract class ConsoleTest {

    static final List<Class<? extends GameActivity>> SCREENS = List.of(GameMenu.class, Tank_Game.class, RacingGame.class, CrossRoadGame.class, SnakeGame.class, TetrisGame.class);
    /** The five games, in the menu's order. */
    static final List<Class<? extends GameActivity>> GAMES = SCREENS.subList(1, SCREENS.size());
    /** The best-score keys, in the order of GAMES. */
    static final String[] KEYS = {"gameA", "gameB", "gameC", "gameD", "gameE"};

    @Before
    public void framesFollowTheClock() {
        // Unpaused, Robolectric moves the clock on at every animation frame, so the games'
        // running fades would speed up their loops far past real time.
        ShadowChoreographer.setPaused(true);
    }

    static Button button(GameActivity activity, String word) {
        for (int i = 0; i < activity.layout.getChildCount(); i++) {
            View child = activity.layout.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(word)) {
                return (Button) child;
            }
        }
        throw new AssertionError("no button " + word);
    }

    static void touch(GameActivity activity, String word, int action) {
        button(activity, word).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Presses and releases a direction or Rotate button. */
    static void press(GameActivity activity, String word) {
        touch(activity, word, MotionEvent.ACTION_DOWN);
        touch(activity, word, MotionEvent.ACTION_UP);
    }

    static void hold(GameActivity activity, String word) {
        touch(activity, word, MotionEvent.ACTION_DOWN);
    }

    static void click(GameActivity activity, String word) {
        button(activity, word).performClick();
    }

    /** Runs the loops for ms, a 20 ms tick at a time: one long idle stops at a layout pass's barrier. */
    static void idle(long ms) {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static <T extends GameActivity> T open(Class<T> game, int level, int speed) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putInt("level", level).putInt("speed", speed).commit();
        return Robolectric.buildActivity(game, new Intent(context, game)).setup().get();
    }

    /** One life gone: the heal view drops to two, the explosion shows and the crash sounds. */
    static void assertCrashed(GameActivity game) {
        assertEquals(2, game.healCount);
        assertEquals(R.drawable.heal2, shadowOf(game.healView.getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, game.boom.getVisibility());
        assertTrue(shadowOf(game.mySoundPool).wasResourcePlayed(R.raw.crash));
    }

    static int best(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt(key, -1);
    }
}
