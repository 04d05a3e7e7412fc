/*
 * Runs the racing game: the player car switches between two lanes to dodge two rival cars moving
 * down the 10 by 20 cell area between blinking border stripes. onCreate builds the views, reads
 * the level and speed saved by the menu and starts a 20 ms loop in updateGame, where each step
 * shifts the border pattern and moves both rivals down one cell. A rival leaving the bottom scores
 * a point and reenters in a random lane, and 20 passed cars restart at the next speed. A collision
 * costs a heal and restarts after 1500 ms, and running out ends the game, storing the high score.
 */
package com.cyvatix.petigaconsole;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class RacingGame extends GameActivity {

    RelativeLayout gameView;
    ImageView myRace, race01, race02;
    /**
     * race1Index and race2Index are each rival's top row in cells, negative while above the area;
     * hidePitch picks which row of every four in the border is hidden.
     */
    int race1Index, race2Index, hidePitch;
    /**
     * The 40 border blocks, 20 per side, with tags 0 to 19 on the left column and 20 to 39 on the
     * right.
     */
    List<BlockUnit> arrayPitch;

    /**
     * Set only when the game ends, and it stops the update loop from reposting.
     */
    Boolean isFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Three heals mean the fourth hit ends the game: counts of 2, 1 and 0 still continue and
        // -1 resets.
        healCount = 3;
        healView.updateHealCount(healCount);

        isFinish = false;

        gameView = new RelativeLayout(this);
        RelativeLayout.LayoutParams gameFrame = new RelativeLayout.LayoutParams((int)(10 * itemSize), (int)(20 * itemSize));
        gameFrame.setMargins(marginX, marginY, 0, 0);
        gameView.setBackgroundColor(Color.TRANSPARENT);
        // Clipping hides the parts of rival cars positioned above the top edge with negative
        // margins.
        gameView.setClipChildren(true);
        layout.addView(gameView, gameFrame);

        hidePitch = 0;

        arrayPitch = new ArrayList<BlockUnit>();
        // Since (i + 20) % 4 equals i % 4, blocks in the same row on both sides hide and show
        // together; at start rows 0, 4, 8, 12 and 16 are hidden.
        for (int i=0; i<20; i++){
            BlockUnit bUnit1 = new BlockUnit(this);
            bUnit1.blockTag = i;
            RelativeLayout.LayoutParams bFrame = new RelativeLayout.LayoutParams((int)(itemSize), (int)(itemSize));
            bFrame.setMargins(0, (int) (i * itemSize), 0, 0);
            gameView.addView(bUnit1, bFrame);
            arrayPitch.add(bUnit1);

            BlockUnit bUnit2 = new BlockUnit(this);
            bUnit2.blockTag = i+20;
            RelativeLayout.LayoutParams b2Frame = new RelativeLayout.LayoutParams((int)(itemSize), (int)(itemSize));
            b2Frame.setMargins((int) (9 * itemSize), (int) (i * itemSize), 0, 0);
            gameView.addView(bUnit2, b2Frame);
            arrayPitch.add(bUnit2);

            if (i % 4 == hidePitch){
                bUnit1.setVisibility(View.GONE);
                bUnit2.setVisibility(View.GONE);
            }
        }

        myRace = new ImageView(this);
        // The player car is 3 by 4 cells at row 16, so it fills the bottom four rows, and its left
        // edge is column 2 or 5, the same two lanes the rivals use.
        RelativeLayout.LayoutParams myRaceFrame = new RelativeLayout.LayoutParams((int)(3 * itemSize), (int)(4 * itemSize));
        myRaceFrame.setMargins((int) (2 * itemSize), (int)(16 * itemSize), 0, 0);
        myRace.setBackgroundResource(R.drawable.racecar);
        gameView.addView(myRace, myRaceFrame);

        race01 = new ImageView(this);
        RelativeLayout.LayoutParams race01Frame = new RelativeLayout.LayoutParams((int)(3 * itemSize), (int)(4 * itemSize));
        race01.setBackgroundResource(R.drawable.racecar);
        gameView.addView(race01, race01Frame);

        race02 = new ImageView(this);
        RelativeLayout.LayoutParams race02Frame = new RelativeLayout.LayoutParams((int)(3 * itemSize), (int)(4 * itemSize));
        race02.setBackgroundResource(R.drawable.racecar);
        gameView.addView(race02, race02Frame);

        // Level and speed come from what the menu's start button stored, 0 when absent.
        SharedPreferences myData = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        level = myData.getInt("level", 0);
        speed = myData.getInt("speed", 0);
        newGameWithLevelAndSpeed(level, speed);

        updateGame();

        mySoundPool.play(soundIds[6], volumeValue, volumeValue, 0, 0, 1.0F);
    }

    public void updateGame() {
        // The next tick is posted before this one's work runs, and the loop ends once isFinish
        // is true or the activity is destroyed.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinish && !isDestroyed()){
                    updateGame();
                }
            }
        }, 20);     // 20 ms

        // isWaiting freezes both timers during pause, the level-complete delay and the crash
        // delay, while the loop itself keeps ticking.
        if (isWaiting == false) {
            timeWait += 20;
            timeHoldWait += 20;
            // A step runs when timeWait passes timeAuto / 20, or sooner while isHoldRotate is set
            // and timeHoldWait passes timeHoldAction / 60; with a threshold of 100 the step comes
            // every sixth tick, since 120 is the first multiple of 20 above 100.
            if (timeWait > timeAuto / 20 || (isHoldRotate && timeHoldWait > timeHoldAction / 60)) {
                timeWait = 0;
                timeHoldWait = 0;

                // Advancing hidePitch moves every border gap down one row and wraps after 3, so
                // the stripes appear to scroll with the cars.
                hidePitch++;
                if (hidePitch > 3){
                    hidePitch = 0;
                }
                for (int i=0; i<arrayPitch.size(); i++){
                    BlockUnit bUnit = arrayPitch.get(i);
                    if(bUnit.blockTag % 4 == hidePitch){
                        bUnit.setVisibility(View.GONE);
                    }
                    else{
                        bUnit.setVisibility(View.VISIBLE);
                    }
                }

                // Each step moves both rivals down one cell.
                race1Index++;
                race2Index++;
                RelativeLayout.LayoutParams race1Frame = (RelativeLayout.LayoutParams)race01.getLayoutParams();
                RelativeLayout.LayoutParams race2Frame = (RelativeLayout.LayoutParams)race02.getLayoutParams();
                // Current lanes are kept unless a rival is respawned below.
                int leftOfRace1 = race1Frame.leftMargin;
                int leftOfRace2 = race2Frame.leftMargin;
                // An index above 20 means the rival's top has passed the bottom row, so it scores
                // and restarts at -4, fully above the area, in column 2 or 5. Because of the else,
                // only one rival respawns per step and the other is caught on the next step.
                if (race1Index > 20) {
                    levelScore++;

                    currentScore++;
                    lblScore.setText(String.format("%06d", currentScore));

                    race1Index = -4;
                    int ranOx = new Random().nextInt(2);
                    leftOfRace1 = (int)(((ranOx * 3) + 2) * itemSize);
                }
                else if (race2Index > 20) {
                    levelScore++;

                    currentScore++;
                    lblScore.setText(String.format("%06d", currentScore));

                    race2Index = -4;
                    int ranOx = new Random().nextInt(2);
                    leftOfRace2 = (int)(((ranOx * 3) + 2) * itemSize);
                }

                race1Frame.setMargins(leftOfRace1, (int) (race1Index * itemSize), 0, 0);
                race2Frame.setMargins(leftOfRace2, (int) (race2Index * itemSize), 0, 0);

                race01.setLayoutParams(race1Frame);
                race02.setLayoutParams(race2Frame);

                // The check is levelScore > 19, so 20 passed cars complete the level. isWaiting
                // blocks further steps until the restart 1500 ms later at speed + 1, or past it
                // while paused.
                if (levelScore > 19){
                    showLevelComplete();
                    isWaiting = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isWaiting = imgPause.getVisibility() == View.VISIBLE;
                            newGameWithLevelAndSpeed(level, speed+1);
                        }
                    }, 1500);
                }

                // Check race Hit
                if (CGRectIntersectsRect((RelativeLayout.LayoutParams)race01.getLayoutParams(), (RelativeLayout.LayoutParams)myRace.getLayoutParams()) ||
                        CGRectIntersectsRect((RelativeLayout.LayoutParams)race02.getLayoutParams(), (RelativeLayout.LayoutParams)myRace.getLayoutParams())) {
                    // A hit removes one heal, and the heal image is updated before the end check.
                    healCount -= 1;
                    healView.updateHealCount(healCount);

                    if (healCount < 0){
                        // Below zero, the game ends through btnResetTouch, which saves the high
                        // score and finishes the activity.
                        btnResetTouch();
                    }
                    else {
                        isWaiting = true;

                        mySoundPool.play(soundIds[0], volumeValue, volumeValue, 0, 0, 1.0F);

                        boom.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams headFrame = (RelativeLayout.LayoutParams) myRace.getLayoutParams();
                        // boom lives in the outer layout rather than gameView, so the car's
                        // position is offset by marginX and marginY.
                        boom.animationWithPos(headFrame.leftMargin + marginX, headFrame.topMargin + marginY);
                        layout.bringChildToFront(boom);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The restart keeps level and speed, and stays frozen if the
                                // player paused during the 1500 ms.
                                isWaiting = imgPause.getVisibility() == View.VISIBLE;
                                newGameWithLevelAndSpeed(level, speed);
                            }
                        }, 1500);
                    }
                }
            }
        }
    }

    @Override
    public void btnLeftTouch() {
        RelativeLayout.LayoutParams myRaceFrame = (RelativeLayout.LayoutParams)myRace.getLayoutParams();
        // The car has only two positions: left moves it to column 2 only when it sits right of
        // column 4, that is, in the column 5 lane.
        if (myRaceFrame.leftMargin > 4 * itemSize) {
            myRaceFrame.setMargins((int) (2 * itemSize), myRaceFrame.topMargin, 0, 0);
            myRace.setLayoutParams(myRaceFrame);
        }
    }

    @Override
    public void btnRightTouch() {
        RelativeLayout.LayoutParams myRaceFrame = (RelativeLayout.LayoutParams)myRace.getLayoutParams();
        // Right moves it to column 5 only from the column 2 lane.
        if (myRaceFrame.leftMargin < 4 * itemSize) {
            myRaceFrame.setMargins((int) (5 * itemSize), myRaceFrame.topMargin, 0, 0);
            myRace.setLayoutParams(myRaceFrame);
        }
    }

    @Override
    public void newGameWithLevelAndSpeed(int lv, int sp) {
        super.newGameWithLevelAndSpeed(lv, sp);

        RelativeLayout.LayoutParams race01Frame = (RelativeLayout.LayoutParams)race01.getLayoutParams();
        // Rivals restart 12 rows apart, at -4 and -16, so they reach the player's rows at
        // different steps.
        race1Index = -4;
        int ranOx = new Random().nextInt(2);
        race01Frame.setMargins((int)(((ranOx * 3) + 2) * itemSize), (int) (race1Index * itemSize), 0, 0);
        race01.setLayoutParams(race01Frame);

        RelativeLayout.LayoutParams race02Frame = (RelativeLayout.LayoutParams)race02.getLayoutParams();
        race2Index = -16;
        ranOx = new Random().nextInt(2);
        race02Frame.setMargins((int)(((ranOx * 3) + 2) * itemSize), (int) (race2Index * itemSize), 0, 0);
        race02.setLayoutParams(race02Frame);
    }

    @Override
    public void btnStartTouch() {

        // The pause image doubles as the pause state: visible means paused, with isWaiting set.
        if (imgPause.getVisibility() == View.GONE){
            imgPause.setVisibility(View.VISIBLE);
            isWaiting = true;
        }
        else {
            imgPause.setVisibility(View.GONE);
            isWaiting = false;
        }
    }

    @Override
    public void btnHelpTouch() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=TABseLkXuBI")));
    }

    @Override
    public void btnResetTouch() {
        super.btnResetTouch();

        imgPause.setVisibility(View.GONE);

        // Stops the update loop at its next tick.
        isFinish = true;

        SharedPreferences myData = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        SharedPreferences.Editor myEditor = myData.edit();
        // The score is stored under gameB, the key the menu shows for game index 1, only when it
        // beats the stored value.
        int tempScore = myData.getInt("gameB", 0);
        if (currentScore > tempScore){
            myEditor.putInt("gameB", currentScore);
            myEditor.commit();
        }

        finish();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving the screen pauses a running game, and the player resumes it with start.
        if (imgPause.getVisibility() == View.GONE){
            btnStartTouch();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_racing_game, menu);
        return true;
    }

    @Override
    public void btnShareTouch() {
        // The share image address is set before delegating to the base share handler.
        urlImageShare = "http://console.example/games/retroconsole/retroconsole_ss2.png";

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
