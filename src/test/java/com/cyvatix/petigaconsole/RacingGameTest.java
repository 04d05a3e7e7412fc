/*
 * Tests the racing game through car positions read from layout margins. lane turns a car's left
 * margin into a cell column, and steer moves the player's car relative to the first opponent. The
 * tests cover lane changes and scoring a passed car, the Rotate boost, twenty passes completing a
 * level, and crashes until the game ends.
 */
package com.cyvatix.petigaconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;

public class RacingGameTest extends ConsoleTest {

    static int lane(RacingGame game, View car) {
        // Truncation drops the half-cell margin: a left margin of 5.5 cells reads as lane 5.
        return (int) (((RelativeLayout.LayoutParams) car.getLayoutParams()).leftMargin / game.itemSize);
    }

    /** Steers the player's car into the first opponent's lane, or out of it. */
    static void steer(RacingGame game, boolean intoIt) {
        // Cars use lanes 2 and 5. If the opponent is in lane 2, LEFT joins it and RIGHT leaves it;
        // otherwise the reverse.
        boolean left = lane(game, game.race01) == 2;
        press(game, left == intoIt ? "LEFT" : "RIGHT");
    }

    @Test
    public void leftAndRightChangeLaneAndEachPassedCarScores() {
        RacingGame game = open(RacingGame.class, 0, 0);
        // The second RIGHT press in lane 5 changes nothing, and one LEFT press returns the car to
        // lane 2.
        press(game, "RIGHT");
        press(game, "RIGHT");
        assertEquals(5, lane(game, game.myRace));
        press(game, "LEFT");
        assertEquals(2, lane(game, game.myRace));
        // hidePitch must change within 80 ms of ticks.
        int pitch = game.hidePitch;
        idle(80);
        assertNotEquals(pitch, game.hidePitch);

        steer(game, false);
        idle(1480);
        assertEquals("000001", game.lblScore.getText().toString());
        // A pass leaves race1Index below zero, scores one point and costs no life.
        assertTrue(game.race1Index < 0);
        assertEquals(3, game.healCount);
    }

    @Test
    public void holdingRotateSpeedsTheCarsUp() {
        RacingGame game = open(RacingGame.class, 0, 0);
        // While Rotate is held, the cars advance at least five steps in 200 ms.
        hold(game, "ROTATE");
        idle(200);
        assertTrue(game.race1Index >= 5);
        // After release they advance at most four steps in 240 ms.
        touch(game, "ROTATE", android.view.MotionEvent.ACTION_UP);
        int boosted = game.race1Index;
        idle(240);
        assertTrue(game.race1Index - boosted <= 4);
    }

    @Test
    public void twentyPassedCarsCompleteTheLevelAndTheNextIsFaster() {
        RacingGame game = open(RacingGame.class, 0, 0);
        // With 19 counted, one pass makes twenty.
        game.levelScore = 19;
        steer(game, false);
        idle(1560);
        assertEquals(View.VISIBLE, game.lblLevelComplete.getVisibility());
        idle(1500);
        assertEquals("1", game.lblSpeed.getText().toString());
        assertFalse(game.isWaiting);
    }

    @Test
    public void aCrashCostsALifeAndRestartsAndTheFourthEndsTheGame() {
        RacingGame game = open(RacingGame.class, 0, 0);
        steer(game, true);
        idle(1100);
        assertCrashed(game);
        idle(1500);
        assertFalse(game.isWaiting);
        // After the restart the opponent index is back below zero.
        assertTrue(game.race1Index < 0);

        // The last life is gone, so this crash ends the game and stores 6 as the best under gameB.
        game.healCount = 0;
        game.currentScore = 6;
        steer(game, true);
        idle(1100);
        assertTrue(game.isFinishing());
        assertEquals(6, best("gameB"));
    }
}
