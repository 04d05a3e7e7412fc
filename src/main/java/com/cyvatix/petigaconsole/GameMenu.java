/*
 * Game selection screen of the console. A 20 ms timer loop animates a four-frame preview image for
 * the selected game, and the down button cycles through five games, showing each one's stored high
 * score. Left and right set level and speed from 0 to 9. Start saves level and speed to shared
 * preferences, where the launched game reads them back, then opens the game picked by gameIndex,
 * while help opens that game's video page in a viewer.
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

public class GameMenu extends GameActivity {

    /**
     * Preview image for the selected game, sized 10 by 20 item cells like the game areas.
     */
    ImageView imgMenu;
    /**
     * Current preview frame, 1 to 4 once the first frame is shown and 0 only before that.
     */
    int count;
    /**
     * Selected game, 0 to 4, which picks the high-score key (gameA to gameE), the preview image
     * letter, the activity to launch and the help page.
     */
    int gameIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imgMenu = new ImageView(this);
        RelativeLayout.LayoutParams imgMenuFrame = new RelativeLayout.LayoutParams((int)(10 * itemSize), (int)(20 * itemSize));
        imgMenuFrame.setMargins(marginX, marginY, 0, 0);
        layout.addView(imgMenu, imgMenuFrame);

        count = 0;
        timeWait = 0;
        gameIndex = 0;
        lblScoreTitle.setText("HI-SCORE");
        imgGameOver.setVisibility(View.VISIBLE);

        // Only when all five high-score keys read 0 (an unstored key also reads 0) are they
        // written back as explicit zeros; if any one is nonzero, nothing is written.
        SharedPreferences myData = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        SharedPreferences.Editor myEditor = myData.edit();
        if ( myData.getInt("gameA", 0) == 0 &&
                myData.getInt("gameB", 0) == 0 &&
                myData.getInt("gameC", 0) == 0 &&
                myData.getInt("gameD", 0) == 0 &&
                myData.getInt("gameE", 0) == 0)
        {
            myEditor.putInt("gameA", 0);
            myEditor.putInt("gameB", 0);
            myEditor.putInt("gameC", 0);
            myEditor.putInt("gameD", 0);
            myEditor.putInt("gameE", 0);
            myEditor.commit();
        }

        // Starts the preview animation loop, so the first frame appears after about half a second,
        // once timeWait passes 500.
        updateGame();

        mySoundPool.play(soundIds[2], volumeValue, volumeValue, 0, 0, 1.0F);
    }

    @Override
    public void btnLeftTouch() {
        // Level wraps from 9 back to 0, so it stays a single digit.
        level++;
        if (level > 9){
            level = 0;
        }

        lblLevel.setText(level+"");
    }

    @Override
    public void btnRightTouch() {
        // Same 0 to 9 wrap as level.
        speed++;
        if (speed > 9){
            speed = 0;
        }

        lblSpeed.setText(speed+"");
    }

    /**
     * Reposts itself every 20 ms on a new Handler until the activity is destroyed.
     */
    public void updateGame() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) updateGame();
            }
        }, 20);     // 20 ms

        // timeWait counts nominal milliseconds, 20 per tick, so the frame changes on the 26th
        // tick, the first total above 500 (26 * 20 = 520).
        timeWait += 20;

        if (timeWait > 500){
            timeWait = 0;

            count++;
            if (count > 4){
                count = 1;
            }
            // gameIndex + 97 maps 0 to 4 onto the letters a to e, so game 2 at frame 3 loads the
            // image named menuc3; a new selection shows only at the next frame change.
            imgMenu.setBackgroundResource(GameActivity.getImageId(myContext, "menu" + Character.toString((char)(gameIndex+97)) + count));
        }
    }

    @Override
    public void btnUpTouch() {

    }

    @Override
    public void btnDownTouch() {
        // Cycles 0 to 4 and wraps, then the score label shows the stored best for the new game
        // padded to six digits, so 42 shows as 000042.
        gameIndex++;
        if (gameIndex > 4){
            gameIndex = 0;
        }

        SharedPreferences myData = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        switch (gameIndex){
            case 0:
                lblScore.setText(String.format("%06d", myData.getInt("gameA", 0)));
                break;
            case 1:
                lblScore.setText(String.format("%06d", myData.getInt("gameB", 0)));
                break;
            case 2:
                lblScore.setText(String.format("%06d", myData.getInt("gameC", 0)));
                break;
            case 3:
                lblScore.setText(String.format("%06d", myData.getInt("gameD", 0)));
                break;
            case 4:
                lblScore.setText(String.format("%06d", myData.getInt("gameE", 0)));
                break;
        }
    }

    @Override
    public void btnStartTouch() {
        // commit writes before returning, so level and speed are stored before the chosen game's
        // onCreate reads them back.
        SharedPreferences myData = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        SharedPreferences.Editor myEditor = myData.edit();
        myEditor.putInt("level", level);
        myEditor.putInt("speed", speed);
        myEditor.commit();

        Intent newActivity;
        switch (gameIndex){
            case 0:
                newActivity = new Intent(this, Tank_Game.class);
                break;
            case 1:
                newActivity = new Intent(this, RacingGame.class);
                break;
            case 2:
                newActivity = new Intent(this, CrossRoadGame.class);
                break;
            case 3:
                newActivity = new Intent(this, SnakeGame.class);
                break;
            // Index 4 falls to the default, which launches the Tetris game.
            default:
                newActivity = new Intent(this, TetrisGame.class);
                break;
        }
        startActivity(newActivity);
    }

    @Override
    public void btnHelpTouch() {
        String strLink;
        // Each case picks a video page for the selected game, opened through an ACTION_VIEW
        // intent, and index 4 uses the default.
        switch (gameIndex){
            case 0:
                strLink = "https://www.youtube.com/watch?v=tFfNCeBfMzY";
                break;
            case 1:
                strLink = "https://www.youtube.com/watch?v=TABseLkXuBI";
                break;
            case 2:
                strLink = "https://www.youtube.com/watch?v=Une44l0HcKk";
                break;
            case 3:
                strLink = "https://www.youtube.com/watch?v=EkblNCQQw1M";
                break;
            default:
                strLink = "https://www.youtube.com/watch?v=7kVyzfBzYvA";
                break;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strLink)));
    }

    @Override
    public void btnResetTouch() {
        super.btnResetTouch();
        // After the base reset, level and speed return to 0 and their labels are set to match.
        speed = 0;
        level = 0;

        lblLevel.setText("0");
        lblSpeed.setText("0");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_game_menu, menu);
        return true;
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
