/*
 * Runs a road-crossing game on a 10-column grid, where a position is the tag row*10 + column. Full
 * rows of fixed units sit on even rows 8 to 18, and 18 moving units travel along odd rows 9 to 17.
 * The player starts at tag 195 and jumps two rows per press. updateGame is a 20 ms self-reposting
 * loop that shifts the moving units and tests them against the player. A hit costs a life and
 * restarts the round after 1500 ms, while reaching row 7 scores and parks a unit there. Inherited
 * fields such as isWaiting, timeWait and healCount carry the state shared by the loop and the
 * button handlers.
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
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CrossRoadGame extends GameActivity {

    /**
     * The player unit. removeResult replaces it each round and places it at tag 195, which is row
     * 19, column 5.
     */
    BlockUnit actionBlock ;
    /**
     * Indices 0 to 17 are the moving units built in onCreate. Entries from 18 on are units left in
     * row 7 by each crossing, and removeResult removes them.
     */
    List<BlockUnit> arrayBlockUnit;

    /**
     * Set to true only by btnResetTouch; it stops updateGame from reposting itself.
     */
    Boolean isFinish;

    /**
     * Flips between 0 and 1 on each move step. Left-moving rows step only when it is 1, so they
     * move at half the speed of right-moving rows.
     */
    int isLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isFinish = false;

        // Tags 80 to 199 in steps of 20 fill rows 8, 10, ..., 18 with units. These units are not
        // kept in arrayBlockUnit, so they never move and are never hit-tested.
        for (int i=8*10; i<20*10; i+=2*10)
        {
            for (int j=i; j<i+10; j++)
            {
                int col = j%10;
                int row = j/10;
                BlockUnit bUnit = new BlockUnit (this);
                RelativeLayout.LayoutParams bUnitFrame = new RelativeLayout.LayoutParams ((int)itemSize, (int)itemSize);
                bUnitFrame.setMargins((int)(marginX + col*itemSize), (int)(marginY + row*itemSize), 0, 0);

                layout.addView(bUnit, bUnitFrame);
            }
        }

        // Offsets from tag 90. For example, 27 gives tag 117 (row 11, column 7) and 83 gives tag
        // 173 (row 17, column 3). Their order fixes indices 0 to 17 in arrayBlockUnit.
        String arrayTag[] = { "0", "1", "2", "6", "7", "27", "28", "29", "43", "44", "48", "49", "61", "62", "63", "83", "84", "85" };
        arrayBlockUnit = new ArrayList<BlockUnit>();
        int count = 9*10;
        for (int i=0; i<arrayTag.length; i++)
        {
            int j = count + Integer.parseInt (arrayTag [i]);
            int col = j%10;
            int row = j/10;
            BlockUnit bUnit = new BlockUnit (this);
            RelativeLayout.LayoutParams bUnitFrame = new RelativeLayout.LayoutParams ((int)itemSize, (int)itemSize);
            bUnitFrame.setMargins((int)(marginX + col*itemSize), (int)(marginY + row*itemSize), 0, 0);

            layout.addView(bUnit, bUnitFrame);

            bUnit.blockTag = j;

            arrayBlockUnit.add (bUnit);
        }

        // updateGame ends the game once healCount drops below 0.
        healCount = 3;
        healView.updateHealCount (healCount);

        SharedPreferences settings = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        level = settings.getInt("level", 0);
        speed = settings.getInt ("speed", 0);

        // Must run before updateGame. It calls removeResult, which creates actionBlock, and the
        // loop's first pass uses actionBlock at once.
        newGameWithLevelAndSpeed (level, speed);
        updateGame ();
        mySoundPool.play(soundIds[6], volumeValue, volumeValue, 0, 0, 1);
    }


    /**
     * Reposts itself every 20 ms until the activity is destroyed. isFinish is checked when the
     * callback runs, so setting it during this pass still stops the loop.
     */
    public void updateGame ()
    {
        Handler h = new Handler ();
        h.postDelayed(new Runnable() {
            public void run() {
                if (isFinish == false && !isDestroyed())
                {
                    updateGame ();
                }

            }
        }, 20);

        // While paused or waiting after a hit, neither movement nor hit checks run, so a single
        // hit is not counted again during the 1500 ms wait.
        if (!isWaiting)
        {
            timeWait += 20;

            // Units step once per timeAuto/2 ms of unpaused time, counted in 20 ms ticks.
            if (timeWait > timeAuto/2)    //move blocks
            {
                // Restarts the player's fade from full to half opacity on every step, so the
                // player pulses.
                actionBlock.hideMe ();

                isLeft = 1-isLeft;
                timeWait = 0;
                mySoundPool.play(soundIds[1], volumeValue, volumeValue, 0, 0, 1);
                for (int i=0; i<18; i++)
                {
                    BlockUnit bUnit = arrayBlockUnit.get(i);
                    int col = (bUnit.blockTag)%10;
                    // Dividing by 20 maps rows 9, 11, 13, 15 and 17 to 4 through 8. So rows 9, 13
                    // and 17 move right, and rows 11 and 15 move left.
                    int row = (bUnit.blockTag)/20;

                    RelativeLayout.LayoutParams bUnitFrame = (RelativeLayout.LayoutParams)bUnit.getLayoutParams ();
                    if (row%2 == 0)   //going to right
                    {
                        col++;
                        bUnit.blockTag++;
                        // Wraps within the same row: tag 99 becomes 100 and then 90, which is back
                        // to column 0.
                        if (col > 9)
                        {
                            bUnit.blockTag-=10;
                        }
                    }
                    else //row%2 = 1, going to left
                    {
                        if (isLeft == 1)
                        {
                            col--;
                            bUnit.blockTag--;
                            // Wraps the other way: tag 110 becomes 109 and then 119, which is back
                            // to column 9.
                            if (col < 0)
                            {
                                bUnit.blockTag+=10;
                            }
                        }
                    }
                    // Recomputed from the wrapped tag, this time dividing by 10 to get the real
                    // row.
                    col = (bUnit.blockTag)%10;
                    row = (bUnit.blockTag)/10;

                    bUnitFrame.setMargins((int)(marginX + col*itemSize), (int)(marginY + row*itemSize), 0, 0);
                    bUnit.setLayoutParams(bUnitFrame);
                }
            }

            // Runs on every tick, not only on move steps, so a player stepping into a unit is
            // caught as well.
            for (int i=0; i<18; i++)
            {
                BlockUnit bUnit = arrayBlockUnit.get(i);
                if (bUnit.blockTag == actionBlock.blockTag)
                {
                    healCount--;
                    healView.updateHealCount(healCount);

                    // btnResetTouch saves the score and finishes the activity; break skips the
                    // crash effects.
                    if (healCount < 0)
                    {
                        //end game
                        btnResetTouch ();
                        break;
                    }

                    mySoundPool.play (soundIds[0], volumeValue, volumeValue, 0, 0, 1);
                    boom.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams headFrame = (RelativeLayout.LayoutParams)actionBlock.getLayoutParams ();
                    // The effect is placed one cell up and to the left of the player, then kept
                    // inside the bounds below.
                    int left = headFrame.leftMargin - (int)itemSize;
                    if (left < marginX)
                        left = marginX;
                    if (left > marginX + 6*itemSize)
                        left = marginX + (int)(6*itemSize);

                    int top = headFrame.topMargin - (int)itemSize;
                    if (top < marginY)
                        top = marginY;
                    if (top > marginY + (int)(16*itemSize))
                        top = marginY + (int)(16*itemSize);
                    boom.animationWithPos(left, top);
                    layout.bringChildToFront(boom);

                    isWaiting = true;
                    h.postDelayed(new Runnable() {
                        public void run() {
                            // Resumes only if the pause image is hidden, so a pause pressed during
                            // the wait stays in force. The round then restarts with the same level
                            // and speed.
                            isWaiting = imgPause.getVisibility() == View.VISIBLE;
                            newGameWithLevelAndSpeed (level, speed);
                        }
                    }, 1500);
                    break;
                }
            }
        }
    }

    /**
     * Returns false when a parked unit (index 18 and up) sits at the player's tag plus tag. Moving
     * units are not checked here. Example: a unit parked at 75 blocks an up press from 95.
     */
    private Boolean checkBlockByAdd (int tag)
    {
        Boolean b = true;
        for (int i=18; i<arrayBlockUnit.size (); i++)
        {
            BlockUnit bUnit = arrayBlockUnit.get(i);
            if (bUnit.blockTag == actionBlock.blockTag + tag)
            {
                b = false;
                break;
            }
        }
        return b;
    }

    private void removeResult ()
    {
        // Walks backwards from the end, so removing entry i never shifts an index still to be
        // visited. Entries 0 to 17 are kept.
        for (int i=arrayBlockUnit.size ()-1; i>=18; i--)
        {
            BlockUnit bUnit = arrayBlockUnit.get(i);
            arrayBlockUnit.remove(i);
            layout.removeView(bUnit);
        }

        // With isLeft at 0, the first move step flips it to 1, so left-moving rows move on that
        // first step.
        isLeft = 0;
        int index = 19*10+5;
        int col = index%10;
        int row = index/10;

        // The old player view is removed before a new one is made, so only one player unit is in
        // the layout.
        if (actionBlock != null)
        {
            layout.removeView(actionBlock);
            actionBlock = null;
        }

        actionBlock = new BlockUnit (this);
        RelativeLayout.LayoutParams bUnitFrame = new RelativeLayout.LayoutParams ((int)itemSize, (int)itemSize);
        bUnitFrame.setMargins((int)(marginX + col*itemSize), (int)(marginY + row*itemSize), 0, 0);

        layout.addView(actionBlock, bUnitFrame);
        actionBlock.blockTag = index;

    }

    @Override
    public void newGameWithLevelAndSpeed(int lv, int sp) {
        super.newGameWithLevelAndSpeed(lv, sp);

        removeResult();
    }

    @Override
    public void btnDownTouch() {
        super.btnDownTouch();

        // Tags below 190 are rows 7 to 17, so the player moves down two rows but never past row
        // 19. Hits are left to updateGame.
        if (actionBlock.blockTag < 19*10)
        {
            actionBlock.blockTag+=2*10;
            int col = actionBlock.blockTag%10;
            int row = actionBlock.blockTag/10;
            RelativeLayout.LayoutParams headFrame = (RelativeLayout.LayoutParams)actionBlock.getLayoutParams ();
            headFrame.setMargins ((int)(marginX + col*itemSize), (int)(marginY + row*itemSize), 0, 0);
            actionBlock.setLayoutParams(headFrame);
        }
    }

    @Override
    public void btnUpTouch() {
        super.btnUpTouch();

        // Only a parked unit in the target cell blocks the move.
        if (checkBlockByAdd (-20))
        {
            actionBlock.blockTag-=2*10;
            int col = actionBlock.blockTag%10;
            int row = actionBlock.blockTag/10;
            RelativeLayout.LayoutParams headFrame = (RelativeLayout.LayoutParams)actionBlock.getLayoutParams ();
            headFrame.setMargins ((int)(marginX + col*itemSize), (int)(marginY + row*itemSize), 0, 0);
            actionBlock.setLayoutParams(headFrame);

            // A tag below 80 means row 7, past the top fixed row, which counts as a crossing.
            if (actionBlock.blockTag < 8*10)
            {
                levelScore++;
                currentScore++;
                // Shows the score as six zero-padded digits, so 42 appears as 000042.
                lblScore.setText(String.format("%06d", currentScore));

                // The new unit keeps the landing cell and joins arrayBlockUnit past index 17.
                // checkBlockByAdd then blocks that cell until removeResult clears it.
                BlockUnit bUnit = new BlockUnit (this);
                bUnit.blockTag = actionBlock.blockTag;
                RelativeLayout.LayoutParams bUnitFrame = new RelativeLayout.LayoutParams ((int)itemSize, (int)itemSize);
                bUnitFrame.setMargins((int)(marginX + col*itemSize), (int)(marginY + row*itemSize), 0, 0);

                layout.addView(bUnit, bUnitFrame);
                arrayBlockUnit.add (bUnit);

                actionBlock.blockTag = 195;
                RelativeLayout.LayoutParams actionFrame = (RelativeLayout.LayoutParams)actionBlock.getLayoutParams ();
                // row is still 7 here, so row + 12 puts the player back on row 19 at column 5,
                // matching tag 195.
                actionFrame.setMargins((int)(marginX + 5*itemSize), (int)(marginY + (row+12)*itemSize), 0, 0);
                actionBlock.setLayoutParams(actionFrame);

                // Once levelScore passes 4, the next round starts after 1500 ms with speed raised
                // by one.
                if (levelScore > 4)
                {
                    showLevelComplete();
                    isWaiting = true;
                    Handler h = new Handler ();
                    h.postDelayed(new Runnable() {
                        public void run() {
                            isWaiting = imgPause.getVisibility() == View.VISIBLE;
                            newGameWithLevelAndSpeed (level, speed+1);
                        }
                    }, 1500);
                }
            }
        }
    }

    @Override
    public void btnLeftTouch() {
        super.btnLeftTouch();
        // Columns stop at 0 and 9 with no wrap, unlike the moving units.
        if (actionBlock.blockTag%10 > 0)
        {
            actionBlock.blockTag--;
            int col = actionBlock.blockTag%10;
            int row = actionBlock.blockTag/10;
            RelativeLayout.LayoutParams headFrame = (RelativeLayout.LayoutParams)actionBlock.getLayoutParams ();
            headFrame.setMargins ((int)(marginX + col*itemSize), (int)(marginY + row*itemSize), 0, 0);
            actionBlock.setLayoutParams(headFrame);
        }
    }

    @Override
    public void btnRightTouch() {
        super.btnRightTouch();
        if (actionBlock.blockTag%10 < 9)
        {
            actionBlock.blockTag++;
            int col = actionBlock.blockTag%10;
            int row = actionBlock.blockTag/10;
            RelativeLayout.LayoutParams headFrame = (RelativeLayout.LayoutParams)actionBlock.getLayoutParams ();
            headFrame.setMargins ((int)(marginX + col*itemSize), (int)(marginY + row*itemSize), 0, 0);
            actionBlock.setLayoutParams(headFrame);
        }
    }

    @Override
    public void btnResetTouch() {
        super.btnResetTouch ();

        imgPause.setVisibility(View.GONE);

        // isFinish stops the next updateGame repost. The best score is written under gameC only
        // when it is beaten.
        isFinish = true;
        SharedPreferences settings = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        int tempScore = settings.getInt("gameC", 0);
        if (currentScore > tempScore)
        {
            editor.putInt("gameC", currentScore);
            editor.commit();

        }
        finish();
    }

    @Override
    public void btnStartTouch() {
        // The pause image's visibility is the pause state that other methods read. isWaiting halts
        // updateGame's movement and hit checks.
        if (imgPause.getVisibility() == View.GONE)
        {
            imgPause.setVisibility(View.VISIBLE);
            isWaiting = true;
        }
        else
        {
            imgPause.setVisibility(View.GONE);
            isWaiting = false;
        }
    }

    @Override
    public void btnHelpTouch() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/watch?v=Une44l0HcKk")));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses a running game when the activity stops, so the game comes back paused.
        if (imgPause.getVisibility() == View.GONE)
        {
            btnStartTouch();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cross_road_game, menu);
        return true;
    }

    @Override
    public void btnShareTouch() {
        urlImageShare = "http://games.example/games/retroconsole/retroconsole_ss3.png";
        super.btnShareTouch();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
