/*
 * Runs a snake-style game on a 10-column, 20-row grid whose cells are numbered 0 to 199 as
 * row*10+col, with BlockUnit views placed by margins computed from that number. onCreate loads
 * nine wall layouts and the saved level and speed, builds the board, then starts updateGame, a
 * self-rescheduling 20 ms tick. Each tick spawns food when there is none and, once enough time has
 * built up, calls checkMove for one step that eats, crashes or moves. Direction buttons only write
 * nextMove, and isWaiting freezes the game work while the loop keeps running.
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
import java.util.Random;

public class SnakeGame extends GameActivity {
    /**
     * The food cell; null from the moment it is eaten until the next tick spawns another, and
     * cleared by resetGame.
     */
    BlockUnit actionBlock;

    /**
     * Set only by btnResetTouch; once true, updateGame stops rescheduling itself.
     */
    Boolean isFinish;
    /**
     * Segments ordered tail first, head last; checkMove and explosion read the head from the end
     * of the list.
     */
    List<BlockUnit> arrayBlockSnake;
    List<BlockUnit> arrayBlockWall;
    /**
     * One layout per level, picked with index level-1; each entry is a cell number whose /10 is
     * the row and %10 the column, so "92" lands on row 9, column 2.
     */
    List<String[]> arrayWallIndex;
    /**
     * currentMove is the direction of the last step taken; nextMove is the latest button request,
     * applied only at the next step.
     */
    BlockUnit.MoveAction currentMove;
    BlockUnit.MoveAction nextMove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Three lives: explosion ends the game only when the count drops below zero, so the fourth
        // crash finishes it.
        healCount = 3;
        healView.updateHealCount(healCount);
        isFinish = false;
        arrayBlockSnake = new ArrayList<BlockUnit>();
        arrayBlockWall = new ArrayList<BlockUnit>();
        arrayWallIndex = new ArrayList<String[]>();
        String[] wall;

        wall = new String[]{"92","93","94","95","96","97","102","103","104","105","106","107"};
        arrayWallIndex.add(wall);

        wall = new String[]{"44","45","54","55","64","65","74","75","84","85","94","95","104","105","114","115","124","125","134","135","144","145","154","155"};
        arrayWallIndex.add(wall);

        wall = new String[]{"52","53","54","55","56","57","62","63","64","65","66","67","132","133","134","135","136","137","142","143","144","145","146","147"};
        arrayWallIndex.add(wall);

        wall = new String[]{"42","43","52","53","62","63","72","73","82","83","92","93","102","103","112","113","122","123","132","133","142","143","152","153","46","47","56","57","66","67","76","77","86","87","96","97","106","107","116","117","126","127","136","137","146","147","156","157"};
        arrayWallIndex.add(wall);

        wall = new String[]{"92","93","94","95","96","97","102","103","104","105","106","107","44","45","54","55","64","65","74","75","84","85","94","95","104","105","114","115","124","125","134","135","144","145","154","155"};
        arrayWallIndex.add(wall);

        wall = new String[]{"92","93","94","95","96","97","102","103","104","105","106","107","32","33","34","35","36","37","42","43","44","45","46","47","152","153","154","155","156","157","162","163","164","165","166","167"};
        arrayWallIndex.add(wall);

        wall = new String[]{"41","42","43","46","47","48","51","61","71","81","91","101","111","121","131","141","151","152","153","156","157","158","148","138","128","118","98","88","78","68","58"};
        arrayWallIndex.add(wall);

        wall = new String[]{"41","42","47","48","51","61","71","81","91","101","111","121","131","141","151","152","157","158","148","138","128","118","98","88","78","68","58","64","65","74","75","84","85","94","95","104","105","114","115","124","125","134","135"};
        arrayWallIndex.add(wall);

        wall = new String[]{"41","42","47","48","51","61","71","81","91","101","111","121","131","141","151","152","157","158","148","138","128","118","98","88","78","68","58","64","65","74","75","84","85","94","95","104","105","114","115","124","125","134","135","12","13","14","15","16","17","182","183","184","185","186","187"};
        arrayWallIndex.add(wall);

        SharedPreferences sharedPreferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        // Level 0 has no walls; levels 1 to 9 map to the nine layouts above.
        level = sharedPreferences.getInt("level",0);
        speed = sharedPreferences.getInt("speed",0);

        // Builds the board, then starts the 20 ms loop, which keeps rescheduling itself until
        // isFinish is set or the activity is destroyed.
        newGameWithLevelAndSpeed(level,speed);
        updateGame();
        mySoundPool.play(soundIds[6],volumeValue,volumeValue,0,0,1);

    }


    /**
     * Rebuilds the board for the current level: clears the food, walls and snake, then adds a
     * three-segment snake heading right and the level's walls. Runs on every new game, level
     * change and restart after a crash.
     */
    private void resetGame(){
        // Remove view here
        if(actionBlock!=null){
            layout.removeView(actionBlock);
            actionBlock = null;
        }

        // Removing from the last index down keeps the remaining indexes valid while the list
        // shrinks.
        for (int i = arrayBlockWall.size()-1;i>=0;i--){
            BlockUnit bUnit = arrayBlockWall.get(i);
            arrayBlockWall.remove(i);
            layout.removeView(bUnit);
        }

        currentMove = BlockUnit.MoveAction.move_Right;
        nextMove = BlockUnit.MoveAction.move_Right;

        for (int i = arrayBlockSnake.size()-1;i>=0;i--){
            BlockUnit bUnit = arrayBlockSnake.get(i);
            arrayBlockSnake.remove(i);
            layout.removeView(bUnit);
        }

        // Cells 190 to 192 are row 19, columns 0 to 2, so the snake starts in the bottom-left
        // corner with 192 as the head, since it is added last.
        for (int i = 190;i<193;i++){
            int col = i%10;
            int row = i/10;
            BlockUnit bUnit = new BlockUnit(this);
            RelativeLayout.LayoutParams bUnitFrame = new RelativeLayout.LayoutParams((int)(itemSize),(int)(itemSize));
            bUnitFrame.setMargins((int)(marginX + col*itemSize),(int)(marginY + row*itemSize),0,0);
            layout.addView(bUnit,bUnitFrame);
            bUnit.blockTag = i;
            arrayBlockSnake.add(bUnit);
        }


        if(level>0){
            String[] wall = arrayWallIndex.get(level - 1);
            for (int i = 0;i<wall.length;i++){
                int index = Integer.parseInt(wall[i]);
                int col = index%10;
                int row = index/10;
                BlockUnit bUnit = new BlockUnit(this);
                bUnit.blockTag = index;
                RelativeLayout.LayoutParams bUnitFrame = new RelativeLayout.LayoutParams((int)(itemSize),(int)(itemSize));
                bUnitFrame.setMargins((int)(marginX + col*itemSize),(int)(marginY + row*itemSize),0,0);
                layout.addView(bUnit,bUnitFrame);
                arrayBlockWall.add(bUnit);
            }
        }


    }

    /**
     * Performs one step: settles the direction, classifies the target cell (head.blockTag plus the
     * direction's value) as food (1), wall or body (-1) or empty (0), then grows, crashes or
     * shifts the snake.
     */
    private void checkMove(){
        // ignore a turn straight back into the body
        if(!((nextMove == BlockUnit.MoveAction.move_Up && currentMove == BlockUnit.MoveAction.move_Down) ||
            (nextMove == BlockUnit.MoveAction.move_Left && currentMove == BlockUnit.MoveAction.move_Right) ||
            (nextMove == BlockUnit.MoveAction.move_Down && currentMove == BlockUnit.MoveAction.move_Up) ||
            (nextMove == BlockUnit.MoveAction.move_Right && currentMove == BlockUnit.MoveAction.move_Left))){
            currentMove = nextMove;
        }

        BlockUnit head = arrayBlockSnake.get(arrayBlockSnake.size() - 1);
        int checkValue = 0;
        // actionBlock is not null here, because updateGame spawns it earlier in the same tick. A
        // step past the left or right edge changes the column by 9 and never reaches the food.
        if(head.blockTag+currentMove.getValue()==actionBlock.blockTag && Math.abs((head.blockTag+currentMove.getValue())%10 - head.blockTag%10) <= 1){
            checkValue = 1;
        }

            // The wall and body tests run after the food test and overwrite its result, so -1
            // takes precedence.
            for (int i = 0; i<arrayBlockWall.size();i++){
                BlockUnit bUnit = arrayBlockWall.get(i);
                if(head.blockTag+currentMove.getValue() == bUnit.blockTag){
                    checkValue = -1;
                    break;
                }
            }

        // Every segment, tail included, is tested against the target cell.
        for (int i = 0; i<arrayBlockSnake.size();i++){
            BlockUnit bUnit = arrayBlockSnake.get(i);
            if(head.blockTag+currentMove.getValue() == bUnit.blockTag){
                checkValue = -1;
                break;
            }
        }

        if(checkValue == 1){
            // update score
            mySoundPool.play(soundIds[4],volumeValue,volumeValue,0,0,1);
            // Growing adds a new head on the food's cell and moves no other segment, so the length
            // rises by one per piece eaten.
            BlockUnit headAdd = new BlockUnit(this);
            headAdd.blockTag = actionBlock.blockTag;
            RelativeLayout.LayoutParams headFrame = new RelativeLayout.LayoutParams(actionBlock.getWidth(),actionBlock.getHeight());
            headFrame.setMargins(actionBlock.getLeft(),actionBlock.getTop(),0,0);
            layout.addView(headAdd,headFrame);
            arrayBlockSnake.add(headAdd);
            layout.removeView(actionBlock);
            actionBlock = null;

            levelScore+=1;
            currentScore+=1;
            // The score is shown zero-padded to six digits, so 42 displays as 000042.
            lblScore.setText(String.format("%06d", this.currentScore));

            // levelScore counts food eaten on this level, so the eleventh piece completes it.
            // isWaiting freezes the board until the next level starts 1.5 s later, or past it
            // while paused.
            if(levelScore > 10){
                isWaiting = true;
                showLevelComplete();

                // Create a new Handler
                Handler handler = new Handler();

                // Define the code block to be executed
                Runnable runnableCode = new Runnable() {
                    @Override
                    public void run() {
                        isWaiting = imgPause.getVisibility() == View.VISIBLE;
                        newGameWithLevelAndSpeed(level+1,speed);
                    }
                };

                // Run the above code block on the main thread after 1.5 seconds
                handler.postDelayed(runnableCode, 1500);

            }
        }else if(checkValue == -1){
            explosion();
        }else{
            // move normal
            mySoundPool.play(soundIds[5],volumeValue,volumeValue,0,0,1);
            // Each segment takes the position and cell of the one ahead of it, tail first, so tags
            // 190, 191, 192 become 191, 192, 192 before the head moves on.
            for (int i = 0;i<arrayBlockSnake.size()-1;i++){
                BlockUnit f1 = arrayBlockSnake.get(i);
                BlockUnit f2 = arrayBlockSnake.get(i+1);
                RelativeLayout.LayoutParams f1Frame = (RelativeLayout.LayoutParams) f1.getLayoutParams();
                RelativeLayout.LayoutParams f2Frame = (RelativeLayout.LayoutParams) f2.getLayoutParams();
                f1Frame.setMargins(f2Frame.leftMargin,f2Frame.topMargin,0,0);
                f1.setLayoutParams(f1Frame);
                f1.blockTag = f2.blockTag;
            }


            // moveHead;
            RelativeLayout.LayoutParams headFrame = (RelativeLayout.LayoutParams) head.getLayoutParams();
            // The head is moved by one cell's worth of pixels before its cell number changes, so
            // leaving the board is detected from the margins rather than from the number.
            int dx = 0,dy = 0;
            if(currentMove == BlockUnit.MoveAction.move_Left){
                dx = -(int)(itemSize);
            }else if(currentMove == BlockUnit.MoveAction.move_Right){
                dx = (int)(itemSize);
            }else if(currentMove == BlockUnit.MoveAction.move_Up){
                dy = -(int)(itemSize);
            }else{
                dy = (int)(itemSize);
            }

            headFrame.setMargins(headFrame.leftMargin+dx,headFrame.topMargin +  dy,0,0);

            // Inside the board the cell number is updated and the margins are recomputed from it,
            // which snaps the head back onto the grid.
            if(headFrame.leftMargin>=marginX && headFrame.topMargin>=marginY && headFrame.topMargin <= marginY + (int)(19*itemSize) && headFrame.leftMargin <= marginX + (int)(9*itemSize)){
                head.blockTag += currentMove.getValue();
                int col = head.blockTag%10;
                int row = head.blockTag/10;
                headFrame.setMargins((int)(marginX + col*itemSize),(int)(marginY + row*itemSize),0,0);
                head.setLayoutParams(headFrame);
            }else{
                // Off the board, the head is dropped before explosion runs, so the blast is placed
                // from the segment that was behind it.
                arrayBlockSnake.remove(arrayBlockSnake.size() -1 );
                layout.removeView(head);
                explosion();

            }


        }


    }

    /**
     * Drives the game loop: the next tick is posted before this tick's work, so ticks that crash
     * or change level keep the loop alive; only isFinish or a destroyed activity stops it.
     */
    public void updateGame(){
        // Create a new Handler
        Handler handler = new Handler();

        // Define the code block to be executed
        Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
                if(!isFinish && !isDestroyed()){
                    updateGame();
                }
            }
        };

        // Run the above code block on the main thread after 20 milliseconds
        handler.postDelayed(runnableCode, 20);
        if(!isWaiting){
            if(actionBlock == null){
                // Draws random cells from 0 to 199 until one lies on neither the snake nor a wall.
                Boolean isAdd = false;
                int ranValue = 0;
                while (!isAdd){
                    isAdd = true;
                    Random rand = new Random();
                    ranValue = rand.nextInt(200) ;
                    for (int i = 0; i<arrayBlockSnake.size();i++){
                        BlockUnit bUnit = arrayBlockSnake.get(i);
                        if(bUnit.blockTag == ranValue){
                            isAdd = false;
                            break;
                        }
                    }

                    for (int i = 0; i<arrayBlockWall.size();i++){
                        BlockUnit bUnit = arrayBlockWall.get(i);
                        if(bUnit.blockTag == ranValue){
                            isAdd = false;
                            break;
                        }
                    }
                }

                int col = ranValue%10;
                int row = ranValue/10;
                actionBlock = new BlockUnit(this);
                actionBlock.blockTag = ranValue;
                RelativeLayout.LayoutParams blockFrame = new RelativeLayout.LayoutParams((int)(itemSize),(int)(itemSize));
                blockFrame.setMargins((int)(marginX + col*itemSize),(int)(marginY + row*itemSize),0,0);
                layout.addView(actionBlock,blockFrame);
            }

            // Both counters grow by 20 per tick. && binds tighter than ||, so a step happens when
            // a direction is held and timeHoldWait passes timeHoldAction, or when timeWait passes
            // timeAuto; if timeAuto were 100, the step lands on the sixth tick at 120, since 100
            // is not greater.
            timeWait+=20;
            timeHoldWait+=20;
            if((isHoldDown || isHoldUp || isHoldRight || isHoldLeft) && timeHoldWait>timeHoldAction || timeWait > timeAuto){
                // Both reset together, so the next step again needs a full interval of either
                // kind.
                timeHoldWait = 0;
                timeWait = 0;
                actionBlock.hideMe();
                System.out.println("check Move");
                checkMove();
            }

        }

    }

    /**
     * Costs one life per crash. With lives left, it freezes the board, shows the blast near the
     * head and restarts the same level after 1.5 s; below zero it ends the game through
     * btnResetTouch.
     */
    private void explosion(){
        mySoundPool.play(soundIds[0],volumeValue,volumeValue,0,0,1);
        BlockUnit head = arrayBlockSnake.get(arrayBlockSnake.size() - 1);
        healCount--;
        healView.updateHealCount(healCount);
        if(healCount<0){
            btnResetTouch();
        }else{

            isWaiting = true;
            boom.setVisibility(View.VISIBLE);
            int left,top;
            RelativeLayout.LayoutParams headFrame = (RelativeLayout.LayoutParams) head.getLayoutParams();
            // The blast goes one cell up and left of the head, clamped to 0–6 cells across and
            // 0–16 cells down from the board origin; a head at row 19, column 0 gives left marginX
            // and top marginY plus 16 cells.
            left = headFrame.leftMargin - (int)(itemSize);
            if(left< marginX){
                left = marginX;
            }

            if(left>marginX + 6*itemSize){
                left = marginX + (int)(6*itemSize);
            }

            top = headFrame.topMargin - (int)(itemSize);
            if(top< marginY){
                top  = marginY ;
            }

            if(top>marginY + (int)(16*itemSize)){
                top = marginY + (int)(16*itemSize);
            }

            boom.animationWithPos(left,top);

            // Keeps the blast drawn over the board's block views.
            layout.bringChildToFront(boom);

            // Create a new Handler
            Handler handler = new Handler();

            // Define the code block to be executed
            Runnable runnableCode = new Runnable() {
                @Override
                public void run() {
                    // After the delay the board unfreezes only if the game is not paused.
                    isWaiting = imgPause.getVisibility() == View.VISIBLE;
                    newGameWithLevelAndSpeed(level,speed);
                }
            };

            // Run the above code block on the main thread after 1.5 seconds
               handler.postDelayed(runnableCode, 1500);
        }

    }

    /**
     * The parent's handling runs first, then the board is rebuilt for the new level and speed.
     */
    @Override
    public void newGameWithLevelAndSpeed(int lv, int sp) {
        super.newGameWithLevelAndSpeed(lv, sp);
        resetGame();
    }

    /**
     * Hold and touch handlers only record nextMove; checkMove applies it at the next step, so only
     * the last press before a step counts and a reversal is dropped there.
     */
    public void btnLeftHold(){
        super.btnLeftHold();
        nextMove = BlockUnit.MoveAction.move_Left;
    }

    public void btnRightHold(){
        super.btnRightHold();
        nextMove = BlockUnit.MoveAction.move_Right;
    }
    public void btnUpHold(){
        super.btnUpHold();
        nextMove = BlockUnit.MoveAction.move_Up;
    }
    public void btnDownHold(){
        super.btnDownHold();
        nextMove = BlockUnit.MoveAction.move_Down;
    }

    public void btnLeftTouch(){
        super.btnLeftTouch();
        nextMove = BlockUnit.MoveAction.move_Left;
    }

    public void btnRightTouch(){
        super.btnRightTouch();
        nextMove = BlockUnit.MoveAction.move_Right;
    }
    public void btnUpTouch(){
        super.btnUpTouch();
        nextMove = BlockUnit.MoveAction.move_Up;
    }
    public void btnDownTouch(){
        super.btnDownTouch();
        nextMove = BlockUnit.MoveAction.move_Down;
    }

    /**
     * Ends the game: isFinish stops the tick loop, the score is stored under "gameD" only when it
     * beats the saved one, and commit writes it before the activity finishes.
     */
    public void btnResetTouch(){
        super.btnResetTouch();
        imgPause.setVisibility(View.GONE);
        isFinish = true;
        SharedPreferences sharedPreferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int tempScore = sharedPreferences.getInt("gameD",0);
        if(currentScore>tempScore){
            editor.putInt("gameD",currentScore);
            editor.commit();
        }

        finish();
    }
    /**
     * Toggles pause; isWaiting follows the pause image, so the tick loop keeps running but skips
     * game work.
     */
    public void btnStartTouch(){
        if(imgPause.getVisibility() == View.GONE){
            imgPause.setVisibility(View.VISIBLE);
            isWaiting = true;
        }else{
            imgPause.setVisibility(View.GONE);
            isWaiting = false;
        }
    }

    public void btnHelpTouch(){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=EkblNCQQw1M")));
    }

    /**
     * Pauses on stop unless already paused, so the game comes back paused.
     */
    public void onStop(){
        super.onStop();
        if(imgPause.getVisibility() == View.GONE){
            btnStartTouch();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_snake_game, menu);
        return true;
    }
    public void btnShareTouch(){
        // Set before the parent's handler runs, which reads it.
        urlImageShare = "http://retro.example/games/console/retroconsole_ss4.png";
        super.btnShareTouch();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
