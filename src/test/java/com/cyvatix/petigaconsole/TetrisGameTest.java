/*
 * Drives the falling-block game through button presses and simulated time, checking spawning,
 * movement, rotation, row clearing, level completion and game over. Board cells are tags where tag
 * / 12 is the row and tag % 12 the column, and arrayTetrisWall holds the fixed units by tag. fill
 * places units directly into that array and the view, and upright forces the falling piece into a
 * known shape, so a test can set up an exact board.
 */
package com.cyvatix.petigaconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;

public class TetrisGameTest extends ConsoleTest {

    /** Fixes units on the board at row, cols (board columns 1..10). */
    static void fill(TetrisGame game, int row, int... cols) {
        for (int col : cols) {
            BlockUnit unit = new BlockUnit(game);
            // Columns run 1 to 10 inside a 12-wide row; a unit at row 23, column 10 gets tag 286.
            unit.blockTag = row * 12 + col;
            RelativeLayout.LayoutParams frame = new RelativeLayout.LayoutParams((int) game.itemSize, (int) game.itemSize);
            // Rows 0 to 3 are above the visible field, so the screen offset uses row - 4.
            frame.setMargins((int) ((col - 1) * game.itemSize), (int) ((row - 4) * game.itemSize), 0, 0);
            game.gameView.addView(unit, frame);
            game.arrayTetrisWall.set(unit.blockTag, unit);
        }
    }

    /**
     * Counts the fixed units in columns 1 to 10 of one row.
     */
    static int units(TetrisGame game, int row) {
        int count = 0;
        for (int col = 1; col <= 10; col++) if (game.arrayTetrisWall.get(row * 12 + col) != null) count++;
        return count;
    }

    /** Makes the falling piece an upright I, in board column 5. */
    static Block upright(TetrisGame game) {
        // Waits 20 ms so the first piece has spawned before it is reshaped.
        idle(20);
        Block piece = game.currentBlock;
        piece.setType(1);
        piece.updateCurrentRotate(0);
        piece.drawShape();
        return piece;
    }

    @Test
    public void theNextPieceShowsThenFallsOneRowEachStep() {
        TetrisGame game = open(TetrisGame.class, 2, 0);
        // Opening with 2 as the first setting prefills rows 22 and 23 with five units each.
        assertEquals(5, units(game, 23));
        assertEquals(5, units(game, 22));
        assertEquals(0, units(game, 21));
        Block preview = game.nextBlock;
        RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) preview.getLayoutParams();
        assertEquals((int) (game.marginX + 11 * game.itemSize), frame.leftMargin);
        assertEquals((int) (game.marginY + 10 * game.itemSize), frame.topMargin);
        // No piece falls until the first step moves the preview onto the board.
        assertNull(game.currentBlock);
        idle(20);
        assertEquals(preview.blockType, game.currentBlock.blockType);
        assertNull(preview.getParent());
        assertNotNull(game.nextBlock);
        assertEquals(4, game.currentBlock.blockTag);
        idle(1000);
        // One second drops the piece one row, from tag 4 to 16.
        assertEquals(16, game.currentBlock.blockTag);
    }

    @Test
    public void piecesMoveInsideTheWallsRotateAndDrop() {
        TetrisGame game = open(TetrisGame.class, 0, 0);
        Block piece = upright(game);
        for (int i = 0; i < 6; i++) press(game, "LEFT");
        // Six presses stop at tag 0; the wall blocks the last ones.
        assertEquals(0, piece.blockTag);
        press(game, "ROTATE");
        // Rotating at the wall shifts the piece to tag 1.
        assertEquals(1, piece.blockTag);
        assertEquals(1, piece.currentRotate);
        press(game, "ROTATE");
        for (int i = 0; i < 10; i++) press(game, "RIGHT");
        assertEquals(9, piece.blockTag);
        press(game, "ROTATE");
        assertEquals(2, piece.currentRotate);
        assertEquals(9, piece.blockTag);

        // A fixed unit at row 2, column 9 blocks the piece from moving left.
        fill(game, 2, 9);
        press(game, "LEFT");
        assertEquals(9, piece.blockTag);
        press(game, "DOWN");
        // A single DOWN press moves one row, 12 tags, from 9 to 21.
        assertEquals(21, piece.blockTag);
        hold(game, "DOWN");
        idle(200);
        assertTrue(piece.blockTag >= 21 + 3 * 12);
        assertTrue(shadowOf(game.mySoundPool).wasResourcePlayed(R.raw.drop));
    }

    @Test
    public void fullRowsClearScoreAndTheRowsAboveFall() {
        TetrisGame game = open(TetrisGame.class, 0, 0);
        // Rows 21 to 23 lack only column 10, and row 20 holds columns 1 to 4.
        for (int row = 21; row < 24; row++) fill(game, row, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        fill(game, 20, 1, 2, 3, 4);
        upright(game);
        for (int i = 0; i < 5; i++) press(game, "RIGHT");
        hold(game, "DOWN");
        idle(2500);
        // Three full rows give 8 points.
        assertEquals("000008", game.lblScore.getText().toString());
        assertTrue(shadowOf(game.mySoundPool).wasResourcePlayed(R.raw.clear));
        // After the clear, row 20's five units fall to row 23.
        assertEquals(5, units(game, 23));
        assertNotNull(game.arrayTetrisWall.get(23 * 12 + 10));
        assertEquals(0, units(game, 22));
    }

    @Test
    public void ninetyTwoPointsCompleteTheLevel() {
        TetrisGame game = open(TetrisGame.class, 0, 0);
        // One cleared row lifts levelScore from 91 to 92, which completes the level.
        game.levelScore = 91;
        fill(game, 23, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        upright(game);
        for (int i = 0; i < 5; i++) press(game, "RIGHT");
        hold(game, "DOWN");
        idle(2000);
        assertEquals(View.VISIBLE, game.lblLevelComplete.getVisibility());
        idle(1500);
        assertEquals("1", game.lblLevel.getText().toString());
        assertEquals(5, units(game, 23));
    }

    @Test
    public void aPieceFixedAboveTheFieldEndsTheGame() {
        TetrisGame game = open(TetrisGame.class, 0, 0);
        // Columns 4 to 6 are filled in every visible row, so the next piece is fixed above the
        // field and the game ends.
        for (int row = 4; row < 24; row++) fill(game, row, 4, 5, 6);
        game.currentScore = 5;
        idle(2200);
        assertTrue(game.isFinishing());
        assertEquals(5, best("gameE"));
    }
}
