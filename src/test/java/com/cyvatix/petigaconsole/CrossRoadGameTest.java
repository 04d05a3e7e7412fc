/*
 * Tests the crossing game by guiding the player block through moving lane blocks. clear predicts
 * from each block's tag whether a cell is free now and after the next lane step. climb uses that
 * each 20 ms tick to step up, or back down if the current cell is about to be hit. The tests cover
 * moving and stopping at edges, lane timing and wrap, the fifth crossing completing a level, and
 * lives lost to blocks.
 */
package com.cyvatix.petigaconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class CrossRoadGameTest extends ConsoleTest {

    /** Whether no moving block stands on tag now or after the next step of the lanes. */
    static boolean clear(CrossRoadGame game, int tag) {
        // Only the first 18 units are lane blocks. A crossing adds a further unit at index 18,
        // which the first test checks.
        for (int i = 0; i < 18; i++) {
            int now = game.arrayBlockUnit.get(i).blockTag;
            int next = now;
            // 91/20 = 4 is even, so that block moves right to 92, and tag 99 wraps to 90. 116/20 =
            // 5 is odd, so it moves left to 115 only while isLeft is 0, and 110 wraps to 119.
            if (now / 20 % 2 == 0) next = now % 10 == 9 ? now - 9 : now + 1;
            else if (game.isLeft == 0) next = now % 10 == 0 ? now + 9 : now - 1;
            if (now == tag || next == tag) return false;
        }
        return true;
    }

    /** Goes up whenever the way is clear, until the player is above row limit or a crossing scores. */
    static void climb(CrossRoadGame game, int limit) {
        int score = game.currentScore;
        // Stops after 2000 ticks (40 s of clock), once the tag is below limit, or when the score
        // changes because the player crossed.
        for (int tick = 0; tick < 2000 && game.actionBlock.blockTag >= limit && game.currentScore == score; tick++) {
            // One UP moves the player 20 tags, two rows, as 195 to 175 shows. If the cell above is
            // unsafe but the current one is about to be hit, the player steps back down.
            if (clear(game, game.actionBlock.blockTag - 20)) press(game, "UP");
            else if (!clear(game, game.actionBlock.blockTag)) press(game, "DOWN");
            idle(20);
        }
        // A climb must finish without losing a life.
        assertEquals(3, game.healCount);
    }

    @Test
    public void thePlayerMovesAndCrossesAndLeftBlocksCloseTheWay() {
        CrossRoadGame game = open(CrossRoadGame.class, 0, 0);
        // Tag 195 is row 19, column 5: the bottom row, middle.
        assertEquals(195, game.actionBlock.blockTag);
        press(game, "LEFT");
        assertEquals(194, game.actionBlock.blockTag);
        // Six RIGHT presses from 194 stop at 199, the row's right end, and DOWN on the bottom row
        // leaves it there.
        for (int i = 0; i < 6; i++) press(game, "RIGHT");
        press(game, "DOWN");
        assertEquals(199, game.actionBlock.blockTag);
        // Four LEFT presses bring the player back from 199 to 195.
        for (int i = 0; i < 4; i++) press(game, "LEFT");
        climb(game, 190);
        assertEquals(175, game.actionBlock.blockTag);
        press(game, "DOWN");
        assertEquals(195, game.actionBlock.blockTag);

        // A full crossing scores one point, returns the player to 195, and leaves a unit at 75.
        climb(game, 0);
        assertEquals("000001", game.lblScore.getText().toString());
        assertEquals(195, game.actionBlock.blockTag);
        assertEquals(75, game.arrayBlockUnit.get(18).blockTag);
        // The climb stops at 95, and the unit left at 75 refuses the next UP, so the player stays
        // at 95.
        climb(game, 100);
        press(game, "UP");
        assertEquals(95, game.actionBlock.blockTag);
    }

    @Test
    public void lanesMoveInTurnsAndWrap() {
        CrossRoadGame game = open(CrossRoadGame.class, 0, 0);
        // Over two 520 ms periods the even-lane block 0 steps each time, while the odd-lane block
        // 5 stays at 116.
        idle(520);
        assertEquals(91, game.arrayBlockUnit.get(0).blockTag);
        assertEquals(116, game.arrayBlockUnit.get(5).blockTag);
        assertEquals(130, game.arrayBlockUnit.get(11).blockTag);
        idle(520);
        assertEquals(92, game.arrayBlockUnit.get(0).blockTag);
        assertEquals(116, game.arrayBlockUnit.get(5).blockTag);
    }

    @Test
    public void theFifthCrossingCompletesTheLevel() {
        CrossRoadGame game = open(CrossRoadGame.class, 0, 0);
        // With 4 already counted, one crossing reaches 5.
        game.levelScore = 4;
        climb(game, 0);
        assertEquals(View.VISIBLE, game.lblLevelComplete.getVisibility());
        idle(1500);
        // The next level raises speed from 0 to 1 and drops any left-behind units, leaving the 18
        // lane blocks.
        assertEquals("1", game.lblSpeed.getText().toString());
        assertEquals(18, game.arrayBlockUnit.size());
    }

    @Test
    public void aBlockOnThePlayerCostsALifeAndRestartsAndTheLastEndsTheGame() {
        CrossRoadGame game = open(CrossRoadGame.class, 0, 0);
        // An immediate UP from 195 runs into a lane block.
        press(game, "UP");
        idle(20);
        assertCrashed(game);
        idle(1500);
        assertFalse(game.isWaiting);
        assertEquals(195, game.actionBlock.blockTag);

        // With no lives left, the next crash ends the game, and score 2 must become the stored
        // best under gameC.
        game.healCount = 0;
        game.currentScore = 2;
        while (clear(game, 175)) idle(20);
        // The loop above waits until a block is at 175 or due there, so this UP is hit.
        press(game, "UP");
        idle(600);
        assertTrue(game.isFinishing());
        assertEquals(2, best("gameC"));
    }
}
