/*
 * Checks what every game shares, running each class in GAMES in turn. START toggles pause and
 * freezes timeWait, and leaving the activity pauses the game. RESET stores the best score only
 * when it is higher, then closes the game. Leaving any screen, the menu included, leaves nothing
 * scheduled on the main looper.
 */
package com.cyvatix.petigaconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What every game does alike: pause and resume with Start, pause on leaving, Reset and the best score, the loop's end. */
public class GamesTest extends ConsoleTest {

    @Test
    public void startPausesAndResumesAndLeavingPauses() {
        for (Class<? extends GameActivity> type : GAMES) {
            ActivityController<? extends GameActivity> controller = Robolectric.buildActivity(type).setup();
            GameActivity game = controller.get();
            // Lets the loop run first so the game is in play when START is pressed.
            idle(100);
            click(game, "START");
            assertEquals(View.VISIBLE, game.imgPause.getVisibility());
            // While paused, 500 ms of ticks must leave timeWait unchanged.
            int frozen = game.timeWait;
            idle(500);
            assertEquals(type.getName(), frozen, game.timeWait);
            click(game, "START");
            assertEquals(View.GONE, game.imgPause.getVisibility());
            assertFalse(game.isWaiting);

            // onPause and onStop alone must pause the game, with no START press.
            controller.pause().stop();
            assertEquals(View.VISIBLE, game.imgPause.getVisibility());
            assertTrue(game.isWaiting);
            // After coming back and leaving again, the game is still shown as paused.
            controller.restart().resume().pause().stop();
            assertEquals(View.VISIBLE, game.imgPause.getVisibility());
        }
    }

    @Test
    public void resetStoresTheBestScoreOnlyWhenBeatenAndCloses() {
        for (int i = 0; i < GAMES.size(); i++) {
            // The stored best is 5, so a score of 3 leaves it and a score of 9 replaces it.
            RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putInt(KEYS[i], 5).commit();
            GameActivity game = open(GAMES.get(i), 0, 0);
            game.currentScore = 3;
            click(game, "RESET");
            assertTrue(game.isFinishing());
            assertEquals(5, best(KEYS[i]));

            game = open(GAMES.get(i), 0, 0);
            game.currentScore = 9;
            click(game, "RESET");
            assertEquals(9, best(KEYS[i]));
        }
    }

    @Test
    public void leavingAScreenEndsItsLoop() {
        for (Class<? extends GameActivity> type : SCREENS) {
            // A full teardown, then 3 s of ticks that would run any task still posted.
            Robolectric.buildActivity(type).setup().pause().stop().destroy();
            idle(3000);
            // Duration.ZERO from getNextScheduledTaskTime means the main looper has no task left.
            assertEquals(type.getName(), Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        }
    }
}
