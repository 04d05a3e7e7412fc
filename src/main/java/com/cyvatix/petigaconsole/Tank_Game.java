/*
 * Runs a tank shooter on a 10-column by 20-row cell board inside a GameActivity. Each unit's
 * position is a tag equal to row*10 + col, and its screen margins are recomputed from marginX,
 * marginY and itemSize. A self-rescheduling 20 ms loop in updateGame repeats held direction
 * buttons, steps enemy tanks or the boss on the timeAuto interval, and advances bullets on the
 * timeHoldAction interval, then calls checkExplosion to resolve hits. Once levelScore passes 14
 * the board is cleared and the boss appears; the boss's third hit restarts play with speed raised
 * by one. The isWaiting flag freezes all game work while the timer keeps ticking, and isFinish
 * stops the timer for good.
 */
package com.cyvatix.petigaconsole;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Keeps all game state in fields shared by the update loop, the button handlers and the delayed
 * Handler callbacks, all posted to the thread that created them.
 */
public class Tank_Game extends GameActivity {

    /*global variable*/
    int timeShot, timeBullet;  //ms
    /**
     * The player's tank is created once by resetGame and reused afterwards; its tag is the
     * top-left cell of its 3×3 footprint.
     */
    TankUnit myTank;
    /**
     * arrayBullet holds every live bullet of both sides. The other three lists are scratch lists,
     * cleared and refilled on each pass, so removals happen after a scan finishes rather than
     * during it.
     */
    List<BlockUnit> arrayBullet, arrayBulletBossRemove, arrayBulletVSBulletRemove, arrayBulletVSTankRemove;
    /**
     * Holds four fixed enemy slots, where a null entry is a free slot; each tank's tankIndex
     * records its slot, so a dead tank's slot can be nulled directly.
     */
    List<TankUnit> arrayTank;
    List<TankUnit> arrayTankRemove;
    /**
     * Spawn tags are the four corners where a 3×3 tank still fits (column 0 or 7, row 0 or 17);
     * they are stored as strings and parsed when used.
     */
    List<String> arrayTankTag;
    /**
     * The boss's hit box is one cell, and its tag alone decides boss hits; imgBoss only draws the
     * larger picture around it.
     */
    BlockUnit boss;
    ImageView imgBoss;
    /**
     * bossDirect is the column step (+1 or -1) applied to the boss tag on each auto tick, and
     * bossHeal counts the hits left; showBoss sets them to 1 and 3.
     */
    int bossDirect, bossHeal;

    /**
     * Set only by btnResetTouch; once true, the update loop stops rescheduling itself.
     */
    Boolean isFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialization game;
        arrayBullet = new ArrayList<BlockUnit>();
        arrayTank = new ArrayList<TankUnit>();
        arrayBulletVSBulletRemove = new ArrayList<BlockUnit>();
        // Pads the slot list to four nulls before anything reads it, because spawning calls set(i,
        // …) on these slots and checkTankContainer walks them.
        for(int i = 0; i < 4; i++) arrayTank.add(null);
        boss = new BlockUnit(Tank_Game.this);
        RelativeLayout.LayoutParams bossFrame = new RelativeLayout.LayoutParams((int) itemSize, (int) itemSize);

        // Tag 75 is row 7, column 5; the same modulo and division split turns every tag in this
        // file into board margins.
        boss.blockTag = 7 * 10 + 5;
        boss.setBackgroundResource(0);
        int col = boss.blockTag % 10;
        int row = boss.blockTag / 10;
        bossFrame.setMargins((int) (marginX + col*itemSize), (int) (marginY + row*itemSize), 0, 0);
        layout.addView(boss, bossFrame);

        imgBoss = new ImageView(this);
        imgBoss.setBackgroundResource(R.drawable.tankboss);
        // The picture spans 7×8 cells and is offset 3 columns left and 7 rows up from the hit
        // cell, so the hit cell sits in the middle of the picture's bottom row.
        RelativeLayout.LayoutParams imgBossFrame = new RelativeLayout.LayoutParams((int) (itemSize * 7.0), (int) (itemSize * 8.0));
        imgBossFrame.setMargins(bossFrame.leftMargin - (int)(3.0*itemSize), bossFrame.topMargin - (int)(7.0*itemSize), 0, 0);
        layout.addView(imgBoss, imgBossFrame);
        imgBoss.setVisibility(View.VISIBLE);
        boss.setVisibility(View.VISIBLE);

        arrayTankTag = new ArrayList<String>();
        arrayTankTag.add("0");
        arrayTankTag.add("7");
        arrayTankTag.add("170");
        arrayTankTag.add("177");
        arrayBulletBossRemove = new ArrayList<BlockUnit>();
        arrayBulletVSTankRemove = new ArrayList<BlockUnit>();
        arrayTankRemove = new ArrayList<TankUnit>();
        // Three spare lives; the hit that drives healCount below zero ends the game.
        healCount = 3;
        healView.updateHealCount(healCount);

        isFinish = false;

        SharedPreferences preferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        level = preferences.getInt("level", 0);  //lv
        speed = preferences.getInt("speed", 0);
        // This call must come after boss and imgBoss are built, since it hides them; through
        // resetGame it also creates the player's tank. Saved level and speed default to 0.
        newGameWithLevelAndSpeed(level, speed);
        // Starts the 20 ms loop, which keeps itself going from then on.
        updateGame();
        mySoundPool.play(soundIds[6], volumeValue, volumeValue, 0, 0, 1);
    }

    public void updateGame(){

        // The next tick is scheduled before any work, so the loop keeps running while isWaiting is
        // set. Only isFinish or the activity's destruction stops it.
        final Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isFinish && !isDestroyed()) updateGame();
            }
        }, 20);

        // Everything below is skipped while paused, after a player hit, or between phases, but the
        // tick scheduled above still fires.
        if(!isWaiting) {
            //handle the continue click when hold the direction button;
            timeHoldWait += 20;
            // timeHoldWait grows by 20 per tick and is reset once it exceeds timeHoldAction. For
            // example, with a value of 100 the wait first passes it at 120, so a held button
            // repeats every sixth tick.
            if (timeHoldWait > timeHoldAction) {
                timeHoldWait = 0;
                if (isHoldLeft) {
                    btnLeftTouch();
                    // The flag is set back after the handler, so the repeat continues on the next
                    // interval even if the handler cleared it.
                    isHoldLeft = true;
                } else if (isHoldRight) {
                    btnRightTouch();
                    isHoldRight = true;
                } else if (isHoldUp) {
                    btnUpTouch();
                    isHoldUp = true;
                } else if (isHoldDown) {
                    btnDownTouch();
                    isHoldDown = true;
                }
            }

            timeWait += 20;
            int i, j;
            // timeShot is the player's fire cooldown; it drains 20 ms per tick and stops at zero,
            // which is the state btnRotateTouch requires before firing.
            timeShot -= 20;
            if (timeShot < 0) timeShot = 0;
            // The boss and enemy tanks act only once the accumulated time exceeds timeAuto, so
            // they move slower than the 20 ms tick.
            if (timeWait > timeAuto) {
                timeWait = 0;

                // While the boss is shown, enemy tanks neither move nor spawn; only the boss acts.
                if(boss.getVisibility() == View.VISIBLE){
                    boss.blockTag += bossDirect;
                    // The heading flips when the column leaves 4 to 5. Starting at column 5
                    // heading right, the boss goes to 6 (flip), then 5, 4, 3 (flip), 4, 5, 6, so
                    // it sways between columns 3 and 6.
                    if((boss.blockTag % 10) > 5) bossDirect = -1; else if((boss.blockTag % 10) < 4) bossDirect = 1;
                    RelativeLayout.LayoutParams bossFrame = (RelativeLayout.LayoutParams) boss.getLayoutParams();
                    int col = boss.blockTag % 10;
                    int row = boss.blockTag / 10;
                    bossFrame.setMargins((int) (marginX + col * itemSize), (int) (marginY + row * itemSize), 0, 0);
                    boss.setLayoutParams(bossFrame);

                    RelativeLayout.LayoutParams imgBossFrame = (RelativeLayout.LayoutParams) imgBoss.getLayoutParams();
                    imgBossFrame.setMargins(bossFrame.leftMargin - (int) (3.0 * itemSize), bossFrame.topMargin - (int) (7.0 * itemSize), 0, 0);
                    imgBoss.setLayoutParams(imgBossFrame);

                    // On half of the boss's steps it also fires an enemy bullet from the cell
                    // directly below it, heading down.
                    int bValue = new Random().nextInt(2);
                    if (bValue == 1) {
                        BlockUnit bUnit = new BlockUnit(Tank_Game.this);
                        bUnit.bType = 2;
                        bUnit.blockTag = boss.blockTag + BlockUnit.MoveAction.move_Down.getValue();
                        col = bUnit.blockTag % 10;
                        row = bUnit.blockTag / 10;
                        bUnit.bMove = BlockUnit.MoveAction.move_Down;
                        RelativeLayout.LayoutParams bUnitFrame = new RelativeLayout.LayoutParams((int) itemSize, (int) itemSize);
                        bUnitFrame.setMargins((int) (marginX + col * itemSize), (int) (marginY + row * itemSize), 0, 0);
                        layout.addView(bUnit, bUnitFrame);
                        arrayBullet.add(bUnit);
                    }
                }else {
                    for (i = 0; i < arrayTank.size(); i++) {
                        if (arrayTank.get(i) != null) {
                            TankUnit tank = arrayTank.get(i);
                            int changeDirect = new Random().nextInt(7);

                            // A tank keeps its heading only when the next position is free and a
                            // 5-in-7 roll allows it. Otherwise it turns to a random direction and
                            // does not move this tick.
                            if (checkTankMove(tank, tank.currentMove.getValue()) && (changeDirect < 5)) {
                                moveTank(tank, tank.currentMove.getValue());
                            } else {
                                tank.currentMove = randomMove(-1);
                                tank.changeMoveDirect(tank.currentMove);
                            }
                            // Each tank then fires with a one-in-four chance, whether it moved or
                            // turned.
                            int shotRandom = new Random().nextInt(4);
                            if (shotRandom == 2) shotFromTank(tank);
                        }
                    }

                    // add tank
                    for (i = 0; i < 4; i++) if (arrayTank.get(i) == null) break;
                    // i is the first free slot, and i equal to 4 means every slot is full. At most
                    // one tank is added per auto tick.
                    if (i < 4) {
                        int ranValue = new Random().nextInt(4);
                        // Corners are tried from a random offset. A corner is used only if its 3×3
                        // frame overlaps no tank, and null is passed so that no tank is excluded
                        // from that check.
                        for (j = 0; j < arrayTankTag.size(); j++) {
                            j = (j + ranValue) % 4;
                            int tag = Integer.parseInt(arrayTankTag.get(j));
                            int col = tag % 10;
                            int row = tag / 10;
                            RelativeLayout.LayoutParams newFrame = new RelativeLayout.LayoutParams((int) (itemSize * 3), (int) (itemSize * 3));
                            newFrame.setMargins((int) (marginX + col * itemSize), (int) (marginY + row * itemSize), 0, 0);
                            if (checkTankContainer(null, newFrame, 0) == false) {
                                TankUnit tank = new TankUnit(Tank_Game.this);
                                tank.blockTag = tag;
                                tank.tankIndex = i;
                                // The initial heading comes from the corner index through
                                // randomMove, and corner index 0 is then given left.
                                tank.currentMove = randomMove(j);
                                if (j == 0) tank.currentMove = randomMove(1);
                                layout.addView(tank, newFrame);
                                tank.changeMoveDirect(tank.currentMove);
                                // Storing the tank in slot i, which matches its tankIndex, lets
                                // checkExplosion free that same slot when the tank dies.
                                arrayTank.set(i, tank);
                                break;
                            }
                        }
                    }
                }
            }


            // move bullets, removing those that collide with each other or leave the board
            timeBullet += 20;
            int z, k;
            // Bullets step once timeBullet exceeds timeHoldAction; restarting at 20 counts the
            // current tick toward the next wait.
            if (timeBullet > timeHoldAction) {
                timeBullet = 20;
                arrayBulletVSBulletRemove.clear();
                // Each bullet is compared with every earlier one in the list. A pair cancels only
                // when the sides differ and the bullets either share a cell or sit side by side
                // heading at each other, which would otherwise let them swap cells and pass
                // through. Example: a bullet at 45 moving left and an enemy one at 44 moving
                // right.
                for (z = arrayBullet.size() - 1; z > 0; z--) {
                    BlockUnit bUnit1 = arrayBullet.get(z);
                    for (k = z - 1; k >= 0; k--) {
                        BlockUnit bUnit2 = arrayBullet.get(k);
                        if ((bUnit1.bType != bUnit2.bType) && ((bUnit1.blockTag == bUnit2.blockTag) ||
                                ((bUnit1.blockTag == (bUnit2.blockTag + 1)) && (bUnit1.bMove == BlockUnit.MoveAction.move_Left && bUnit2.bMove == BlockUnit.MoveAction.move_Right)) ||
                                ((bUnit1.blockTag == (bUnit2.blockTag + 10)) && (bUnit1.bMove == BlockUnit.MoveAction.move_Up && bUnit2.bMove == BlockUnit.MoveAction.move_Down)) ||
                                ((bUnit1.blockTag == (bUnit2.blockTag - 1)) && (bUnit1.bMove == BlockUnit.MoveAction.move_Right && bUnit2.bMove == BlockUnit.MoveAction.move_Left)) ||
                                ((bUnit1.blockTag == (bUnit2.blockTag - 10)) && (bUnit1.bMove == BlockUnit.MoveAction.move_Down && bUnit2.bMove == BlockUnit.MoveAction.move_Up)))) {
                            arrayBulletVSBulletRemove.add(bUnit1);
                            arrayBulletVSBulletRemove.add(bUnit2);
                            // Breaking after the first match means one bullet cancels at most one
                            // earlier bullet in a pass.
                            break;
                        }
                    }
                }
                // Removal runs only after the scan, so the index-based loops above never see a
                // shrinking list.
                for (k = arrayBulletVSBulletRemove.size() - 1; k >= 0; k--) {
                    BlockUnit bUnit1 = arrayBulletVSBulletRemove.get(k);
                    arrayBullet.remove(bUnit1);
                    layout.removeView(bUnit1);
                }

                // Iterating backwards lets an off-board bullet be removed without skipping the
                // next one.
                for (i = arrayBullet.size() - 1; i >= 0; i--) {
                    BlockUnit bUnit = arrayBullet.get(i);
                    bUnit.blockTag += bUnit.bMove.getValue();
                    bUnit.hideMe();
                    RelativeLayout.LayoutParams bUnitFrame = (RelativeLayout.LayoutParams) bUnit.getLayoutParams();
                    // The next position is taken from the current margins, one cell along the
                    // heading, because the tag cannot show leaving a side. Stepping left from row
                    // 4, column 0 gives tag 39, which reads as row 3, column 9.
                    int topOfBullet = bUnitFrame.topMargin;
                    int leftOfBullet = bUnitFrame.leftMargin;
                    if (bUnit.bMove == BlockUnit.MoveAction.move_Left)
                        leftOfBullet -= itemSize;
                    else if (bUnit.bMove == BlockUnit.MoveAction.move_Right)
                        leftOfBullet += itemSize;
                    else if (bUnit.bMove == BlockUnit.MoveAction.move_Up)
                        topOfBullet -= itemSize;
                    else
                        topOfBullet += itemSize;
                    // Half a cell of slack is allowed around the board. A bullet stepping left
                    // from column 0 lands at marginX - itemSize, below the limit, and is dropped,
                    // while every in-board cell passes.
                    if ((leftOfBullet < marginX - itemSize / 2.0) || (leftOfBullet > marginX + itemSize * 9.5) ||
                            (topOfBullet < marginY - itemSize / 2.0) || (topOfBullet > marginY + itemSize * 19.5)) {
                        arrayBullet.remove(bUnit);
                        layout.removeView(bUnit);
                    } else {
                        int col = bUnit.blockTag % 10;
                        int row = bUnit.blockTag / 10;
                        bUnitFrame.setMargins((int) (marginX + col * itemSize), (int) (marginY + row * itemSize), 0, 0);
                        bUnit.setLayoutParams(bUnitFrame);
                    }
                }
            }
            // Hits are resolved on every unpaused tick, after tanks and bullets have taken their
            // new positions.
            checkExplosion();
        }

    }

    /**
     * Fires from the middle cell of the tank's leading edge. Up adds 1 (row 0, column 1), left
     * adds 10 (row 1, column 0), down adds 21 (row 2, column 1), and any other heading adds 12
     * (row 1, column 2). Bullets from myTank get bType 1 and all others get bType 2, which decides
     * whom they can hit.
     */
    private void shotFromTank (TankUnit tank){
        int tag = tank.blockTag;
        if (tank.currentMove == BlockUnit.MoveAction.move_Up) {
            tag += 1;
        } else if (tank.currentMove == BlockUnit.MoveAction.move_Left) {
            tag += 10;
        } else if (tank.currentMove == BlockUnit.MoveAction.move_Down) {
            tag += 21;
        } else
            tag += 12;
        int col = tag % 10;
        int row = tag / 10;
        BlockUnit bUnit = new BlockUnit(Tank_Game.this);
        if (tank == myTank) bUnit.bType = 1;
        else
            bUnit.bType = 2;
        bUnit.blockTag = tag;
        bUnit.bMove = tank.currentMove;
        RelativeLayout.LayoutParams bUnitFrame = new RelativeLayout.LayoutParams((int) itemSize, (int) itemSize);
        bUnitFrame.setMargins((int) (marginX + col * itemSize), (int) (marginY + row * itemSize), 0, 0);
        layout.addView(bUnit, bUnitFrame);
        arrayBullet.add(bUnit);
    }

    /**
     * Shifts the tank by one direction step without checks of its own, so callers test
     * checkTankMove first. It plays the move sound on every step, enemy moves included.
     */
    private void moveTank (TankUnit tku, int tag){
        mySoundPool.play(soundIds[1], volumeValue, volumeValue, 0, 0, 1);
        int nextTag = tku.blockTag + tag;
        int col = nextTag % 10;
        int row = nextTag / 10;
        tku.blockTag = nextTag;
        RelativeLayout.LayoutParams newFrame = (RelativeLayout.LayoutParams) tku.getLayoutParams();
        newFrame.setMargins((int) (marginX + col * itemSize), (int) (marginY + row * itemSize), 0, 0);
        tku.setLayoutParams(newFrame);
    }

    /**
     * Returns true when newFrame overlaps any enemy or the player's tank, other than tku itself.
     * Spawning passes null, so every tank counts; myTank must already exist.
     */
    private Boolean checkTankContainer (TankUnit tku, RelativeLayout.LayoutParams newFrame,int tagAdd){
        for (int k = 0; k < arrayTank.size(); k++) {
            if (arrayTank.get(k) != null) {
                TankUnit tank = arrayTank.get(k);
                if (tank != tku && GameActivity.CGRectIntersectsRect((RelativeLayout.LayoutParams) tank.getLayoutParams(), newFrame) == true)
                    return true;
            }
        }
        if (myTank != tku && GameActivity.CGRectIntersectsRect((RelativeLayout.LayoutParams) myTank.getLayoutParams(), newFrame) == true)
            return true;
        return false;
    }
    /**
     * A step is allowed only when the new top-left stays within the limits and no other tank's
     * frame overlaps. Stepping left from column 0 gives a remainder of 9, or -1 on row 0, and both
     * fail, so tanks never wrap to another row.
     */
    private Boolean checkTankMove(TankUnit tku,int tagAdd){
        Boolean b = false;
        int nextTag = tku.blockTag + tagAdd;
        int col = nextTag % 10;
        int row = nextTag / 10;
        // Limits of col 0–7 and row 0–17 keep a 3×3 tank fully inside the 10×20 board.
        if (col >= 0 && col <= 7 && row >= 0 && row <= 17) {
            RelativeLayout.LayoutParams newFrame = new RelativeLayout.LayoutParams((int) (itemSize * 3), (int) (itemSize * 3));
            newFrame.setMargins((int) (marginX + col * itemSize), (int) (marginY + row * itemSize), 0, 0);
            b = !checkTankContainer(tku, newFrame, tagAdd);
        }
        return b;
    }

    //Check collision box TankUnit with Shot
    private void checkExplosion(){
        // Each bullet goes through three checks, and any hit adds it to a removal list: the boss
        // by tag match, enemy bullets against the player, and player bullets against enemy tanks.
        // The lists are applied only after the loop.
        int i, j, k;
        arrayBulletBossRemove.clear();
        arrayBulletVSTankRemove.clear();
        arrayTankRemove.clear();
        Boolean isShot = false;
        for(i = arrayBullet.size()-1; i >= 0; i--){
            BlockUnit bUnit = arrayBullet.get(i);
            // A boss hit needs only a tag match, so any bullet type landing on the boss cell
            // counts.
            if((bUnit.blockTag == boss.blockTag) && (boss.getVisibility() == View.VISIBLE)){
                arrayBulletBossRemove.add(bUnit);
            }
            // Frame overlap is only a quick filter. The hit is real when the bullet's tag equals a
            // filled cell of the tank's 3×3 pattern, where index j maps to row j/3 and column j%3;
            // for example, j = 5 is tag blockTag + 12.
            if(bUnit.bType == 2 && (GameActivity.CGRectIntersectsRect((RelativeLayout.LayoutParams) myTank.getLayoutParams(), (RelativeLayout.LayoutParams) bUnit.getLayoutParams()) == true)){
                for(j=0; j<myTank.arrayBlocks.size(); j++){
                    if(Integer.parseInt(myTank.arrayBlocks.get(j)) > 0){
                        int col = j % 3;
                        int row = j / 3;
                        int index = myTank.blockTag + row * 10 + col;
                        if(bUnit.blockTag == index){
                            arrayBulletVSTankRemove.add(bUnit);
                            isShot = true;
                            break;
                        }
                    }
                }
            }
            // Player bullets test each enemy the same way; after a match the scan still goes on to
            // the remaining tanks.
            if(bUnit.bType == 1){
                for(k = arrayTank.size() - 1; k >= 0; k--){
                    if(arrayTank.get(k) != null){
                        TankUnit tank = arrayTank.get(k);
                        if(GameActivity.CGRectIntersectsRect((RelativeLayout.LayoutParams) tank.getLayoutParams(), (RelativeLayout.LayoutParams) bUnit.getLayoutParams()) == true){
                            for(j=0; j<tank.arrayBlocks.size(); j++){
                                if(Integer.parseInt(tank.arrayBlocks.get(j)) > 0){
                                    int col = j % 3;
                                    int row = j / 3;
                                    int index = tank.blockTag + row * 10 + col;
                                    if(bUnit.blockTag == index){
                                        arrayBulletVSTankRemove.add(bUnit);
                                        arrayTankRemove.add(tank);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Each boss hit adds one point to both levelScore and currentScore. When bossHeal reaches
        // zero the boss gives 5 more points and disappears.
        if(arrayBulletBossRemove.size() > 0){
            for(i = arrayBulletBossRemove.size() - 1; i >= 0; i--){
                BlockUnit bUnit = arrayBulletBossRemove.get(i);
                arrayBullet.remove(bUnit);
                layout.removeView(bUnit);

                bossHeal--;
                levelScore++;
                currentScore++;
                if(bossHeal == 0){
                    currentScore += 5;
                    imgBoss.setVisibility(View.GONE);
                    boss.setVisibility(View.GONE);
                    // isWaiting freezes the loop while showLevelComplete runs. After 2 s the board
                    // restarts at speed + 1, and play resumes unless the pause overlay is up.
                    isWaiting = true;
                    showLevelComplete();
                    final Handler handler2 = new Handler();
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            newGameWithLevelAndSpeed(level, speed + 1);//level up
                            isWaiting = imgPause.getVisibility() == View.VISIBLE;
                        }
                    }, 2000);
                }
                // The score is shown zero-padded to six digits, so 42 appears as 000042.
                lblScore.setText(String.format("%06d",currentScore));
            }
        }

        if(arrayBulletVSTankRemove.size() > 0){
            for(i = arrayBulletVSTankRemove.size() - 1; i >= 0; i--){
                BlockUnit bUnit = arrayBulletVSTankRemove.get(i);
                arrayBullet.remove(bUnit);
                layout.removeView(bUnit);
            }
            // isShot is set only when an enemy bullet hits the player; player bullets reaching
            // this branch just disappear.
            if(isShot) {
                isWaiting = true;
                healCount--;
                healView.updateHealCount(healCount);
                // Starting from 3, the fourth hit takes healCount to -1 and ends the game through
                // btnResetTouch. The return skips this pass's tank kills.
                if (healCount < 0) {
                    btnResetTouch();
                    return;
                }
                mySoundPool.play(soundIds[0], volumeValue, volumeValue, 0, 0, 1);
                boom.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams headFrame = (RelativeLayout.LayoutParams) myTank.getLayoutParams();
                // The explosion is placed one cell up and left of the tank, then clamped to
                // columns 0–6 and rows 0–16. For example, a tank at column 0 gives marginX -
                // itemSize, which is raised to marginX.
                int left = headFrame.leftMargin - (int) itemSize;
                if (left < marginX) left = marginX;
                if (left > marginX + 6.0 * itemSize) left = marginX + (int) (6.0 * itemSize);
                int top = headFrame.topMargin - (int) itemSize;
                if (top < marginY) top = marginY;
                if (top > marginY + (int) (16.0 * itemSize)) top = marginY + (int) (16.0 * itemSize);
                boom.animationWithPos(left, top);
                layout.bringChildToFront(boom);
                // After 2 s the same level and speed restart with tanks and bullets cleared, and
                // play resumes unless paused.
                final Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        newGameWithLevelAndSpeed(level, speed);
                        isWaiting = imgPause.getVisibility() == View.VISIBLE;
                    }
                }, 2000);
            }
        }

        if(arrayTankRemove.size() > 0) {
            for (i = arrayTankRemove.size() - 1; i >= 0; i--) {
                TankUnit tank = arrayTankRemove.get(i);
                // Freeing the slot lets the spawn step fill it again on a later auto tick.
                arrayTank.set(tank.tankIndex, null);
                layout.removeView(tank);
                levelScore++;
                currentScore++;
                lblScore.setText(String.format("%06d",currentScore));
            }

            // Fifteen points of levelScore end the tank phase, and the counter restarts for the
            // next one.
            if(levelScore > 14){
                isWaiting = true;
                showBoss();
                levelScore = 0;
            }
        }
    }

    /**
     * Clears the board and recentres the player at once. After 1 s it moves the player to the
     * bottom-left corner, shows the boss heading right with 3 hits, and resumes unless paused. The
     * caller has already set isWaiting, so nothing moves in between.
     */
    private void showBoss(){
        resetGame();
        final Handler waitResumeHandler = new Handler();
        waitResumeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationMyTankMoveBoss();
                imgBoss.setVisibility(View.VISIBLE);
                boss.setVisibility(View.VISIBLE);
                bossDirect = 1;
                bossHeal = 3;
                isWaiting = imgPause.getVisibility() == View.VISIBLE;
            }
        }, 1000);

    }

    /**
     * Empties every enemy slot and removes all bullets from both the layout and the list, then
     * creates the player's tank on first use. The tank is placed at tag 93 (row 9, column 3),
     * covering columns 3–5 and rows 9–11, facing up.
     */
    private void resetGame(){
        for(int k = arrayTank.size() - 1; k >= 0; k--) {
            if (arrayTank.get(k) != null) {
                TankUnit tank = arrayTank.get(k);
                arrayTank.set(tank.tankIndex, null);
                layout.removeView(tank);
            }
        }
        for(int i = arrayBullet.size() - 1; i >= 0; i--){
            BlockUnit bUnit = arrayBullet.get(i);
            arrayBullet.remove(i);
            layout.removeView(bUnit);
        }
        if (myTank == null) {
            System.out.println("Create My Tank");
            myTank = new TankUnit(Tank_Game.this);
            RelativeLayout.LayoutParams myTankFrame = new RelativeLayout.LayoutParams((int) (itemSize * 3), (int) (itemSize * 3));
            layout.addView(myTank, myTankFrame);
        }
        System.out.println("Update My Tank");
        myTank.blockTag = 9 * 10 + 3;
        int col = myTank.blockTag % 10;
        int row = myTank.blockTag / 10;
        RelativeLayout.LayoutParams myTankFrame = (RelativeLayout.LayoutParams) myTank.getLayoutParams();
        myTankFrame.setMargins((int) (marginX + col * itemSize), (int) (marginY + row * itemSize), 0, 0);
        myTank.setLayoutParams(myTankFrame);
        myTank.changeMoveDirect(BlockUnit.MoveAction.move_Up);
    }

    /**
     * Jumps the player to tag 170 (row 17, column 0) without a collision test; the board was
     * cleared just before.
     */
    private void animationMyTankMoveBoss(){
        myTank.blockTag = 17*10 + 0;
        int col = myTank.blockTag % 10;
        int row = myTank.blockTag / 10;
        RelativeLayout.LayoutParams myTankFrame = (RelativeLayout.LayoutParams) myTank.getLayoutParams();
        myTankFrame.setMargins((int) (marginX + col * itemSize), (int) (marginY + row * itemSize), 0, 0);
        myTank.setLayoutParams(myTankFrame);
    }

    /**
     * Index -1 picks a random direction; otherwise 0 gives down, 1 left, 2 right, and any other
     * value up.
     */
    private BlockUnit.MoveAction randomMove(int i){
        if(i == -1)i = new Random().nextInt(4);
        return i == 0? BlockUnit.MoveAction.move_Down : i == 1 ? BlockUnit.MoveAction.move_Left : i == 2 ? BlockUnit.MoveAction.move_Right : BlockUnit.MoveAction.move_Up;
    }

    /**
     * Boss visibility selects boss mode in updateGame and in the buttons, so hiding the boss
     * returns play to tank mode before the timers are cleared and the board reset.
     */
    @Override
    public void newGameWithLevelAndSpeed(int lv, int sp) {
        super.newGameWithLevelAndSpeed(lv, sp);
        imgBoss.setVisibility(View.GONE);
        boss.setVisibility(View.GONE);
        timeShot = 0;
        timeBullet = 0;
        resetGame();
    }

    /**
     * In boss mode the tank slides sideways at once. Otherwise the first press only turns the
     * tank, and later presses move it if checkTankMove allows.
     */
    @Override
    public void btnLeftTouch() {
        super.btnLeftTouch();
        if(imgBoss.getVisibility() == View.VISIBLE || myTank.currentMove == BlockUnit.MoveAction.move_Left) {
            if (checkTankMove(myTank, BlockUnit.MoveAction.move_Left.getValue()))
                moveTank(myTank, BlockUnit.MoveAction.move_Left.getValue());
        }else myTank.changeMoveDirect(BlockUnit.MoveAction.move_Left);
    }

    @Override
    public void btnRightTouch() {
        super.btnRightTouch();
        if(imgBoss.getVisibility() == View.VISIBLE || myTank.currentMove == BlockUnit.MoveAction.move_Right) {
            if (checkTankMove(myTank, BlockUnit.MoveAction.move_Right.getValue()))
                moveTank(myTank, BlockUnit.MoveAction.move_Right.getValue());
        }else myTank.changeMoveDirect(BlockUnit.MoveAction.move_Right);
    }

    /**
     * Up and down do nothing while the boss is shown, so the player stays on its row for the whole
     * fight.
     */
    @Override
    public void btnUpTouch() {
        super.btnUpTouch();
        if(imgBoss.getVisibility() == View.VISIBLE) return;
        if(myTank.currentMove == BlockUnit.MoveAction.move_Up && checkTankMove(myTank, BlockUnit.MoveAction.move_Up.getValue())){
            moveTank(myTank, BlockUnit.MoveAction.move_Up.getValue());
        }else{
            myTank.changeMoveDirect(BlockUnit.MoveAction.move_Up);
        }
    }

    @Override
    public void btnDownTouch() {
        super.btnDownTouch();
        if(imgBoss.getVisibility() == View.VISIBLE) return;
        if(myTank.currentMove == BlockUnit.MoveAction.move_Down && checkTankMove(myTank, BlockUnit.MoveAction.move_Down.getValue())){
            moveTank(myTank, BlockUnit.MoveAction.move_Down.getValue());
        }else{
            myTank.changeMoveDirect(BlockUnit.MoveAction.move_Down);
        }
    }

    @Override
    public void btnRotateTouch() {
        super.btnRotateTouch();
        // Each shot sets a 500 ms cooldown, which the loop drains in 25 ticks.
        if(timeShot <= 0) {
            timeShot = 500;
            mySoundPool.play(soundIds[3], volumeValue, volumeValue, 0, 0, 1);
            shotFromTank(myTank);
        }
    }

    @Override
    public void btnResetTouch() {
        super.btnResetTouch();
        // Stopping the loop before finish keeps the loop's callbacks from touching a closing
        // screen. The best score under "gameA" is overwritten only when beaten.
        isFinish = true;
        SharedPreferences preferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        int tempScore = preferences.getInt("gameA", 0);

        if(currentScore > tempScore){
            editor.putInt("gameA", currentScore);
            editor.commit();
        }

        finish();
    }

    /**
     * Toggles the pause overlay, and isWaiting follows it. Delayed resumes read the overlay, so
     * they do not undo a pause.
     */
    @Override
    public void btnStartTouch() {
        if(imgPause.getVisibility() == View.GONE) {
            imgPause.setVisibility(View.VISIBLE);
            isWaiting = true;
        }else {
            imgPause.setVisibility(View.GONE);
            isWaiting = false;
        }
    }

    @Override
    public void btnHelpTouch() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/watch?v=tFfNCeBfMzY")));
    }

    /**
     * Leaving the screen pauses a running game, and it is still paused on return.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(imgPause.getVisibility() == View.GONE) btnStartTouch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tank__game, menu);
        return true;
    }

    /**
     * Sets the share image before the parent shares it.
     */
    @Override
    public void btnShareTouch() {
        urlImageShare = "http://games.example/screens/retroconsole_ss1.png";
        super.btnShareTouch();
    }

    /**
     * The settings item is consumed without any action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
