/*
 * Tests the snake game through its block lists. head reads the tag of the last snake block, and
 * food moves the food block to a chosen cell so eating can be planned. Tags count cells row by
 * row, ten per row, as the margin arithmetic in food shows. The tests cover stepping and turning,
 * growth and the level wrap from nine to zero, lives lost at the edge, walls and the snake's own
 * body.
 */
package com.cyvatix.petigaconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;

public class SnakeGameTest extends ConsoleTest {

    static int head(SnakeGame game) {
        return game.arrayBlockSnake.get(game.arrayBlockSnake.size() - 1).blockTag;
    }

    /** Moves the food, which the game puts on a random free cell, to tag. */
    static void food(SnakeGame game, int tag) {
        // Waits one tick so the game has placed its own food, then moves both the tag and the
        // frame, so the cell the game tests and the cell drawn agree.
        idle(20);
        game.actionBlock.blockTag = tag;
        RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) game.actionBlock.getLayoutParams();
        // Tag 193 gives column 193 % 10 = 3 and row 193 / 10 = 19.
        frame.setMargins((int) (game.marginX + tag % 10 * game.itemSize), (int) (game.marginY + tag / 10 * game.itemSize), 0, 0);
        game.actionBlock.setLayoutParams(frame);
    }

    @Test
    public void theSnakeStepsTurnsIgnoresReversalAndRunsWhileHeld() {
        SnakeGame game = open(SnakeGame.class, 0, 0);
        // The snake starts three long on the bottom row, 190 to 192, heading right. At speed 0 it
        // steps about once a second.
        assertEquals(190, game.arrayBlockSnake.get(0).blockTag);
        assertEquals(192, head(game));
        assertTrue(game.arrayBlockWall.isEmpty());
        idle(1020);
        assertEquals(193, head(game));
        press(game, "UP");
        idle(1020);
        assertEquals(183, head(game));
        // DOWN while moving up is a reversal and is ignored, so the head goes on up to 173.
        press(game, "DOWN");
        idle(1020);
        assertEquals(173, head(game));
        // Holding LEFT steps faster than the 1 s period: at least two cells in 400 ms.
        hold(game, "LEFT");
        idle(400);
        assertTrue(head(game) <= 171);

        // Level 3 brings 24 wall blocks; level 0 has none.
        assertEquals(24, open(SnakeGame.class, 3, 0).arrayBlockWall.size());
    }

    @Test
    public void eatingGrowsAndScoresAndTheEleventhPieceGoesOnFromLevelNineToZero() {
        SnakeGame game = open(SnakeGame.class, 9, 0);
        // At level 9 with 9 counted, the second piece eaten completes the level. The next level
        // wraps to 0, which has no walls, and the snake restarts three long.
        game.levelScore = 9;
        food(game, 193);
        idle(1000);
        assertEquals(4, game.arrayBlockSnake.size());
        assertEquals("000001", game.lblScore.getText().toString());
        assertTrue(shadowOf(game.mySoundPool).wasResourcePlayed(R.raw.eat));
        food(game, 194);
        idle(1000);
        assertEquals(View.VISIBLE, game.lblLevelComplete.getVisibility());
        idle(1500);
        assertEquals("0", game.lblLevel.getText().toString());
        assertTrue(game.arrayBlockWall.isEmpty());
        assertEquals(3, game.arrayBlockSnake.size());
    }

    @Test
    public void theEdgeCostsALifeAndRestartsAndTheLastEndsTheGame() {
        // Speed 9 gives 100 ms steps, so the head moving right from 192 passes the right edge
        // within 1 s.
        SnakeGame game = open(SnakeGame.class, 0, 9);
        idle(1000);
        assertCrashed(game);
        idle(1500);
        assertFalse(game.isWaiting);
        assertEquals(192, head(game));
        // START during play pauses the game, and isWaiting stays set for the next 1.5 s.
        idle(1000);
        click(game, "START");
        idle(1500);
        assertTrue(game.isWaiting);
        click(game, "START");

        // With no lives left, the next crash ends the game and stores score 3 under gameD.
        game.healCount = 0;
        game.currentScore = 3;
        idle(1000);
        assertTrue(game.isFinishing());
        assertEquals(game.currentScore, best("gameD"));

        game = open(SnakeGame.class, 0, 0);
        // The food is parked at 179, off the path up to 182 and then left along 181 and 180, so
        // the run ends at the left edge.
        food(game, 179);
        press(game, "UP");
        idle(1000);
        press(game, "LEFT");
        idle(3100);
        assertCrashed(game);
    }

    @Test
    public void wallsAndTheBodyStopTheSnake() {
        // At 100 ms a step, 1.2 s is too short to reach the top row from 192. The lost life
        // therefore comes from a level-1 wall.
        SnakeGame game = open(SnakeGame.class, 1, 9);
        press(game, "UP");
        idle(1200);
        assertEquals(2, game.healCount);

        game = open(SnakeGame.class, 0, 0);
        // Eating at 193 and 194 makes the snake five long, 190 to 194. Then UP to 184, LEFT to 183
        // and DOWN to 193 puts the head on its own body.
        food(game, 193);
        idle(1000);
        food(game, 194);
        idle(1000);
        press(game, "UP");
        idle(1000);
        press(game, "LEFT");
        idle(1000);
        press(game, "DOWN");
        idle(1000);
        assertEquals(2, game.healCount);
    }
}
