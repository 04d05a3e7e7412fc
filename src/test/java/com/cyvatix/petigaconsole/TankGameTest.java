/*
 * Drives the tank game through button presses and simulated time, checking movement, firing, enemy
 * spawns, scoring, the boss round and lives. Board positions are tags where tag / 10 is the row
 * and tag % 10 the column. The two helpers place bullets and enemy tanks straight into the game's
 * layout and lists, so a test can set up a collision without waiting for spawns or shots.
 */
package com.cyvatix.petigaconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;

public class TankGameTest extends ConsoleTest {

    /** Puts a bullet on the board as a tank's shot would be: bType 1 is the player's, 2 an enemy's. */
    static BlockUnit bullet(Tank_Game game, int type, int tag, BlockUnit.MoveAction move) {
        BlockUnit unit = new BlockUnit(game);
        unit.bType = type;
        unit.blockTag = tag;
        unit.bMove = move;
        RelativeLayout.LayoutParams frame = new RelativeLayout.LayoutParams((int) game.itemSize, (int) game.itemSize);
        // Turns the tag into a screen offset, so tag 74 sits 7 item sizes down and 4 across from
        // the board margin.
        frame.setMargins((int) (game.marginX + tag % 10 * game.itemSize), (int) (game.marginY + tag / 10 * game.itemSize), 0, 0);
        game.layout.addView(unit, frame);
        game.arrayBullet.add(unit);
        return unit;
    }

    /**
     * Places an enemy tank in slot of arrayTank, replacing whatever was there, and sets its
     * heading through changeMoveDirect.
     */
    static TankUnit enemy(Tank_Game game, int slot, int tag, BlockUnit.MoveAction move) {
        TankUnit tank = new TankUnit(game);
        tank.blockTag = tag;
        tank.tankIndex = slot;
        // Tanks span 3 by 3 items, so the tag is the top-left cell; a tank at 53 covers rows 5 to
        // 7 and columns 3 to 5.
        RelativeLayout.LayoutParams frame = new RelativeLayout.LayoutParams((int) (3 * game.itemSize), (int) (3 * game.itemSize));
        frame.setMargins((int) (game.marginX + tag % 10 * game.itemSize), (int) (game.marginY + tag / 10 * game.itemSize), 0, 0);
        game.layout.addView(tank, frame);
        tank.changeMoveDirect(move);
        game.arrayTank.set(slot, tank);
        return tank;
    }

    @Test
    public void directionsTurnThenMoveInsideTheBoardAndHeldRepeat() {
        Tank_Game game = open(Tank_Game.class, 0, 0);
        assertEquals(93, game.myTank.blockTag);
        assertEquals(BlockUnit.MoveAction.move_Up, game.myTank.currentMove);
        // The first press in a new direction only turns the tank; the second moves it one cell.
        press(game, "LEFT");
        assertEquals(BlockUnit.MoveAction.move_Left, game.myTank.currentMove);
        assertEquals(93, game.myTank.blockTag);
        press(game, "LEFT");
        assertEquals(92, game.myTank.blockTag);
        hold(game, "LEFT");
        idle(800);
        // Holding LEFT repeats the move, but the tank stops at column 0, tag 90.
        assertEquals(90, game.myTank.blockTag);
        press(game, "LEFT");
        // The enemy at 50 fills rows 5 to 7 above the player's column.
        enemy(game, 0, 50, BlockUnit.MoveAction.move_Down);
        press(game, "UP");
        press(game, "UP");
        assertEquals(80, game.myTank.blockTag);
        press(game, "UP");
        // Moving up from 80 would overlap the enemy at 50, so the tank stays put.
        assertEquals(80, game.myTank.blockTag);
    }

    @Test
    public void shotsFireAtMostTwiceASecondTravelAndMeetingShotsCancel() {
        Tank_Game game = open(Tank_Game.class, 0, 0);
        press(game, "ROTATE");
        // The second press comes too soon after the first, so only one bullet exists.
        press(game, "ROTATE");
        assertEquals(1, game.arrayBullet.size());
        BlockUnit shot = game.arrayBullet.get(0);
        // The shot starts at 94, the middle column of the tank at 93.
        assertEquals(94, shot.blockTag);
        assertTrue(shadowOf(game.mySoundPool).wasResourcePlayed(R.raw.shot));
        idle(240);
        // In 240 ms the shot climbs two rows, from 94 to 74.
        assertEquals(74, shot.blockTag);
        idle(900);
        assertTrue(game.arrayBullet.isEmpty());

        idle(400);
        game.arrayBullet.clear();
        press(game, "ROTATE");
        // An enemy shot placed in the player's shot's path, heading down, so the two meet and both
        // vanish.
        BlockUnit enemyShot = bullet(game, 2, 74, BlockUnit.MoveAction.move_Down);
        idle(300);
        assertTrue(game.arrayBullet.isEmpty());
        assertNull(enemyShot.getParent());
    }

    @Test
    public void enemiesAppearAtCornersAndAHitRemovesOneForAPoint() {
        Tank_Game game = open(Tank_Game.class, 0, 0);
        idle(1100);
        int appeared = 0;
        for (Object tank : game.arrayTank) {
            if (tank != null) {
                appeared++;
                // Enemies spawn only at the four corners: 0, 7, 170 or 177.
                assertTrue(java.util.Arrays.asList(0, 7, 170, 177).contains(((TankUnit) tank).blockTag));
            }
        }
        assertEquals(1, appeared);

        game = open(Tank_Game.class, 0, 0);
        // An enemy at 53 covers column 4, where the player's shot from 94 travels.
        TankUnit target = enemy(game, 0, 53, BlockUnit.MoveAction.move_Down);
        press(game, "ROTATE");
        idle(300);
        assertNull(game.arrayTank.get(0));
        assertNull(target.getParent());
        // The score label is zero-padded to six digits.
        assertEquals("000001", game.lblScore.getText().toString());
    }

    @Test
    public void fifteenPointsBringTheBossThreeHitsKillItAndTheNextRoundIsFaster() {
        Tank_Game game = open(Tank_Game.class, 0, 0);
        // Starting at 14, the next kill gives the 15th point that brings the boss.
        game.levelScore = 14;
        game.currentScore = 14;
        enemy(game, 0, 53, BlockUnit.MoveAction.move_Down);
        press(game, "ROTATE");
        idle(1300);
        assertEquals(View.VISIBLE, game.imgBoss.getVisibility());
        // The boss round moves the player to 170.
        assertEquals(170, game.myTank.blockTag);
        press(game, "RIGHT");
        assertEquals(171, game.myTank.blockTag);
        assertEquals(BlockUnit.MoveAction.move_Up, game.myTank.currentMove);

        for (int hit = 0; hit < 3; hit++) {
            for (BlockUnit unit : game.arrayBullet) game.layout.removeView(unit);
            game.arrayBullet.clear();
            game.timeWait = 0;
            // Each shot starts one row below the boss, heading up; timeWait is reset first so the
            // game accepts it.
            bullet(game, 1, game.boss.blockTag + 10, BlockUnit.MoveAction.move_Up);
            idle(140);
        }
        assertEquals(View.GONE, game.imgBoss.getVisibility());
        // The score goes from 14 to 23 across the kill and the boss.
        assertEquals("000023", game.lblScore.getText().toString());
        assertEquals(View.VISIBLE, game.lblLevelComplete.getVisibility());
        idle(2100);
        assertEquals("1", game.lblSpeed.getText().toString());
        assertEquals(View.GONE, game.lblLevelComplete.getVisibility());
    }

    @Test
    public void anEnemyHitCostsALifeAndRestartsAndTheFourthEndsTheGame() {
        Tank_Game game = open(Tank_Game.class, 0, 0);
        press(game, "LEFT");
        // An enemy shot at 114, heading up, hits the tank at 93, which covers rows 9 to 11.
        bullet(game, 2, 114, BlockUnit.MoveAction.move_Up);
        idle(140);
        assertCrashed(game);
        idle(2100);
        // After the restart delay the tank faces up again and play resumes.
        assertEquals(BlockUnit.MoveAction.move_Up, game.myTank.currentMove);
        assertTrue(!game.isWaiting);

        // With healCount at 0, the next hit ends the game.
        game.healCount = 0;
        game.currentScore = 4;
        game.timeWait = 0;
        bullet(game, 2, 114, BlockUnit.MoveAction.move_Up);
        idle(140);
        assertTrue(game.isFinishing());
        // The score at game over is stored as the best for key gameA.
        assertEquals(4, best("gameA"));
    }
}
