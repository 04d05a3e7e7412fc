/*
 * Runs a falling-block puzzle on a 12-column, 25-row grid stored as a flat list, where a cell's
 * index maps to column index%12 and row index/12, and is drawn at ((col-1), (row-4)) cell sizes
 * inside a clipped 10-by-20 view. Columns 0 and 11 and the bottom row hold fixed wall units, so
 * collision checks never wrap across rows. A 20 ms tick spawns pieces, applies gravity and
 * held-button repeats. When a piece locks, its cells become wall units, full rows are cleared and
 * scored, and after a 1000 ms freeze everything above them drops. The isWaiting flag is shared by
 * ticks, moves and pause, and stops all of them while rows clear.
 */
package com.cyvatix.petigaconsole;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TetrisGame extends GameActivity {
	/**
	 * Falling piece. Its blockTag is the grid index of the top-left cell of its 4x4 shape box; it
	 * is null between locking and the next spawn.
	 */
	Block currentBlock;
	/**
	 * Preview piece shown beside the board; the next spawn copies its type and rotation, then
	 * discards it.
	 */
	Block nextBlock;
	RelativeLayout gameView;      
	/**
	 * Grid start indices of the rows cleared by the last getScore, kept as strings and parsed back
	 * in the delayed drop step.
	 */
	List<String> arrayScoreIndex;
	/**
	 * One slot per grid cell (300 = 25 rows x 12 columns); a non-null slot holds the unit whose
	 * blockTag equals that slot's index.
	 */
	List<BlockUnit> arrayTetrisWall;
	/**
	 * Once true, the tick loop stops rescheduling itself.
	 */
	Boolean isFinish;
	
	/**
	 * Counts lineScoreAnimation passes; getScore resets it to 0 for each cleared row.
	 */
	int scoreEffectCount;
	List<ImageView> arrayLineScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		gameView = new RelativeLayout(this);	
		// The view is 10 cells wide and 20 high, so only columns 1-10 and rows 4-23 are visible;
		// with clipping enabled, units outside it stay hidden.
		RelativeLayout.LayoutParams gameFrame = new RelativeLayout.LayoutParams((int)(10*itemSize), (int)(20*itemSize));
		gameFrame.setMargins(marginX, marginY, 0, 0);

		gameView.setBackgroundColor(Color.TRANSPARENT);
		gameView.setClipChildren(true);
		layout.addView(gameView, gameFrame);
		
		arrayScoreIndex = new ArrayList<String>();
		arrayTetrisWall = new ArrayList<BlockUnit>();
		arrayLineScore = new ArrayList<ImageView>();
		isFinish = false;
		
		//Create BUILDING
		int i=0;
		for(i=0;i<300;i++){
			arrayTetrisWall.add(null);
		}
		// Side walls fill columns 0 and 11 for rows 0-23; their x offsets of -1 and 10 cells place
		// them just outside the clipped area.
		for(i=0;i<24;i++){
			BlockUnit bUnit = new BlockUnit(this);
			bUnit.blockTag = i*12;
			RelativeLayout.LayoutParams bUnitFrame = new RelativeLayout.LayoutParams((int)itemSize, (int)itemSize);
			bUnitFrame.setMargins((int)-itemSize, (int)((i-4)*itemSize), 0, 0);
			gameView.addView(bUnit, bUnitFrame);
			arrayTetrisWall.set(bUnit.blockTag, bUnit);
			
			bUnit = new BlockUnit(this);
			bUnit.blockTag = (i+1)*12 - 1;
			bUnitFrame = new RelativeLayout.LayoutParams((int)itemSize, (int)itemSize);
			bUnitFrame.setMargins((int)(10*itemSize), (int)((i-4)*itemSize), 0, 0);
			gameView.addView(bUnit, bUnitFrame);
			arrayTetrisWall.set(bUnit.blockTag, bUnit);
		}
		// Floor fills row 24 (indices 288-299), so a piece stops on it the same way it stops on
		// any other unit.
		for(i=0;i<12;i++){
			BlockUnit bUnit = new BlockUnit(this);
			bUnit.blockTag = i+288;
			RelativeLayout.LayoutParams bUnitFrame = new RelativeLayout.LayoutParams((int)itemSize, (int)itemSize);
			bUnitFrame.setMargins((int)((i-1)*itemSize), (int)(20*itemSize), 0, 0);
			gameView.addView(bUnit, bUnitFrame);
			arrayTetrisWall.set(bUnit.blockTag, bUnit);
		}
		healCount=0;
		SharedPreferences sharedPref = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		// Both default to 0 when nothing has been saved.
		level = sharedPref.getInt("level", 0);
		speed = sharedPref.getInt("speed", 0);

		//set level & speed & start game
		newGameWithLevelAndSpeed(level, speed);
		// Starts the self-rescheduling tick; the first tick only creates a preview, and a piece
		// appears on the next tick.
		updateGame();
		mySoundPool.play(soundIds[6], volumeValue, volumeValue, 0, 0, 1);
	}
	
	/**
	 * Clears every non-wall unit, then fills one partial row per level from the bottom up, using
	 * the level field as it stands after the superclass call.
	 */
	@Override
	public void newGameWithLevelAndSpeed(int lv, int sp) {
		super.newGameWithLevelAndSpeed(lv, sp);
		for(int i=arrayTetrisWall.size()-1;i>=0;i--){
			if(arrayTetrisWall.get(i)!=null){
				BlockUnit bUnit = arrayTetrisWall.get(i);
				if (bUnit.blockTag%12==0 || bUnit.blockTag%12==11) {
					continue;
				}else if (bUnit.blockTag>288){
					continue;
				}
				arrayTetrisWall.set(i, null);
				gameView.removeView(bUnit);
			}
		}
		// Each row gets 5 units, each stepping 1 or 2 columns to the right, so they always land in
		// columns 1-10. For example, with level 1 the row starts at index 276, and steps 2,1,2,2,1
		// put units in columns 2, 3, 5, 7, 8.
		int rowcount = level;
		int ranvalue, levelBlock, index, col, row;
		while (rowcount>0) {
			rowcount--;
			levelBlock = 5;
			index = (23-rowcount)*12;
			while (levelBlock>0) {
				ranvalue = new Random().nextInt(2);
				index += ranvalue+1;
				levelBlock--;
				//row/column
				col = index%12;
				row = index/12;
				//building align
				BlockUnit bUnit = new BlockUnit(this);
				bUnit.blockTag = index;
				RelativeLayout.LayoutParams bUnitFrame = new RelativeLayout.LayoutParams((int)itemSize, (int)itemSize);
				bUnitFrame.setMargins((int)((col-1)*itemSize), (int)((row-4)*itemSize), 0, 0);
				gameView.addView(bUnit, bUnitFrame);
				arrayTetrisWall.set(index, bUnit);
			}
		}
	}
	
    /**
     * Each call posts the next call first, so the loop keeps running even while it is waiting; the
     * work below is skipped while paused or clearing rows.
     */
    public void updateGame() 
    {
        final Handler handler = new Handler();
        // The next tick is scheduled before this one's work and repeats every 20 ms until isFinish
        // is set or the activity is destroyed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinish && !isDestroyed()) {
                	updateGame();
				}
            }
        }, 20);
        if (!isWaiting) {
			timeWait += 20;
			timeHoldWait += 20;
			if (currentBlock!=null) {
				//auto move down
				if (timeWait > timeAuto) {
					timeWait = 0;
					moveDownAction();
				}else if (timeHoldWait>timeHoldAction) {
					timeHoldWait = 0;
					if(isHoldLeft)
						moveLeftAction();
					else if(isHoldRight)
						moveRightAction();
				}else if (timeHoldWait>timeHoldAction/5.0 && isHoldDown) {
					moveDownAction();
					timeHoldWait = 0;					
				}
			}
			else {
				// Promotes the preview to the board at index 4 (row 0, column 4), which is drawn
				// at x 3 cells and y -4 cells, above the visible area.
				if (nextBlock!=null) {
					if (currentBlock!=null) {
						gameView.removeView(currentBlock);
						currentBlock = null;
					}	
					currentBlock = new Block(this);
					currentBlock.blockTag = 4;
					int col = currentBlock.blockTag%12;
					int row = currentBlock.blockTag/12;
					RelativeLayout.LayoutParams currentBlockFrame = new RelativeLayout.LayoutParams((int)(4*itemSize), (int)(4*itemSize));
					currentBlockFrame.setMargins((int)((col-1)*itemSize), (int)((row-4)*itemSize), 0, 0);
					gameView.addView(currentBlock, currentBlockFrame);
					currentBlock.setType(nextBlock.blockType);
					currentBlock.updateCurrentRotate(nextBlock.currentRotate);
					currentBlock.drawShape();
					layout.removeView(nextBlock);
					nextBlock = null;
				}
				
				// The new preview gets one of 7 types and one of 4 rotations.
				int blockId = new Random().nextInt(7);
				int directValue = new Random().nextInt(4);
				RelativeLayout.LayoutParams frameBlock = new RelativeLayout.LayoutParams((int)(4*itemSize), (int)(4*itemSize));
				frameBlock.setMargins((int)(marginX+11*itemSize), (int)(marginY+10*itemSize), 0, 0);
				nextBlock = new Block(this);
				layout.addView(nextBlock, frameBlock);
				nextBlock.setType(blockId);
				nextBlock.updateCurrentRotate(directValue);
				nextBlock.drawShape();
			}
		}
	}
	
	/**
	 * Returns false if any filled cell of the current shape, shifted by addTag, lands on a tag
	 * held by any wall unit. An addTag of 12 means one row down, -1 one column left and 1 one
	 * column right. For example, if blockTag is 4, the shape cell at box row 1, column 2 with
	 * addTag 12 is tested at 4+12+2+12 = 30.
	 */
	private Boolean checkBlockByAdd(int addTag){
		for (int i=0; i<currentBlock.arrayBlocks.size(); i++) {
			if(Integer.parseInt(currentBlock.arrayBlocks.get(i))>0){
				int col = i%4;
				int row = i/4;
				int nextTag = currentBlock.blockTag+row*12+col+addTag;
				for (int j=0; j<arrayTetrisWall.size(); j++) {
					if(arrayTetrisWall.get(j)!=null){
						BlockUnit bUnit = arrayTetrisWall.get(j);
						if(bUnit.blockTag==nextTag){
							return false;
						}
					}
				}
			}
		}
		return true;
	}
	/**
	 * Each pass fades every line image from full to 0.2 alpha over 500 ms. The delayed check runs
	 * another pass while the count is below 2, and otherwise removes all line images. For one
	 * cleared row, the count goes 1 then 2, and the images are removed at about 1000 ms.
	 */
	public void lineScoreAnimation(){
		scoreEffectCount++;
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
        	public void run() {
        		if (scoreEffectCount<2) {
					lineScoreAnimation();
				}else {
					for(int i=arrayLineScore.size()-1;i>=0;i--){
						ImageView lineScore = arrayLineScore.get(i);
						arrayLineScore.remove(i);
						gameView.removeView(lineScore);
					}	
				}
        	}
		}, 500);
		for(int i=0;i<arrayLineScore.size();i++){
			ImageView lineScore = arrayLineScore.get(i);
			AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.2f);
			animation1.setDuration(500);
			animation1.setStartOffset(0);
			animation1.setFillAfter(true);
			lineScore.startAnimation(animation1);
		}
	}
	/**
	 * Moves the piece down one row if the cells below are free; otherwise locks it into the grid
	 * and scores.
	 */
	private void moveDownAction(){
		if (currentBlock!=null && isWaiting==false) {
			if (checkBlockByAdd(12)) {
				currentBlock.blockTag+=12;
				int col = currentBlock.blockTag%12;
				int row = currentBlock.blockTag/12;
				RelativeLayout.LayoutParams currentBlockFrame = (RelativeLayout.LayoutParams)currentBlock.getLayoutParams();
				currentBlockFrame.setMargins((int)((col-1)*itemSize), (int)((row-4)*itemSize), 0, 0);
				currentBlock.setLayoutParams(currentBlockFrame);
			}
			else {
				int index, col, row;
				// Each filled shape cell becomes its own wall unit at the matching grid index,
				// after which the piece view itself is removed.
				for (int i=0; i<currentBlock.arrayBlocks.size(); i++) {
					if(Integer.parseInt(currentBlock.arrayBlocks.get(i))>0){
						col = i%4;
						row = i/4;
						
						index = currentBlock.blockTag+row*12+col;
						col = index%12;
						row = index/12;
						BlockUnit bUnit = new BlockUnit(this);
						RelativeLayout.LayoutParams bUnitFrame = new RelativeLayout.LayoutParams((int)itemSize, (int)itemSize);
						bUnitFrame.setMargins((int)((col-1)*itemSize), (int)((row-4)*itemSize), 0, 0);
						gameView.addView(bUnit, bUnitFrame);
						bUnit.blockTag = index;
						
						arrayTetrisWall.set(index, bUnit);
						// A locked cell below index 48 lies in hidden rows 0-3, which ends the
						// game.
						if (bUnit.blockTag<48) {
							btnResetTouch();
						}
					}
				}
				gameView.removeView(currentBlock);
				currentBlock = null;
				getScore();					
			}
		}
	}
	
	/**
	 * Returns true only when columns 1-10 of the row are all occupied; i reaches endIndex+1 only
	 * if the loop never breaks.
	 */
	private Boolean getScoreWithStartIndex(int startIndex){
		int i;
		int endIndex = startIndex + 9;
		for (i=startIndex; i<=endIndex; i++) {
			if (arrayTetrisWall.get(i)==null) {
				break;
			}
		}
		if (i==endIndex+1) {
			return true;
		}
		return false;
	}
	/**
	 * Scans the visible rows 4-23 from the top, starting at each row's column-1 index (49, 61, ...
	 * 277), and clears at most 4 rows.
	 */
	private void getScore(){
		arrayScoreIndex.clear();
		int nScore = 0;
		for (int startIndex=49; startIndex<288; startIndex+=12) {
			if (nScore>=4) {
				break;
			}
			if (getScoreWithStartIndex(startIndex)) {
				nScore++;
				arrayScoreIndex.add(""+startIndex);
				for (int i=startIndex; i<startIndex+10; i++) {
					BlockUnit bUnit = arrayTetrisWall.get(i);
					arrayTetrisWall.set(i, null);
					gameView.removeView(bUnit);
				}
				
				int col = startIndex%12;
				int row = startIndex/12;
				ImageView lScore = new ImageView(this);
				lScore.setBackgroundResource(R.drawable.linescore);
				RelativeLayout.LayoutParams lScoreFrame = new RelativeLayout.LayoutParams((int)(10*itemSize), (int)(itemSize));
				lScoreFrame.setMargins((int)((col-1)*itemSize), (int)((row-4)*itemSize), 0, 0);
				gameView.addView(lScore, lScoreFrame);
				arrayLineScore.add(lScore);
				scoreEffectCount = 0;
				lineScoreAnimation();
			}
		}
		if (nScore>0) {
			// The score is n*n-1 for n rows: 1 row scores 1, 2 score 3, 3 score 8 and 4 score 15.
			int scoreUpdate = 1;
			if (nScore>1) {
				scoreUpdate += nScore*nScore-2;
			}
			levelScore += scoreUpdate;
			currentScore += scoreUpdate;
			lblScore.setText(String.format("%06d", currentScore));
			
			mySoundPool.play(soundIds[9], volumeValue, volumeValue, 0, 0, 1);
			// Freezes ticks and moves until the drop below runs; currentBlock is already null, so
			// rotation has nothing to act on either.
			isWaiting = true;
			isHoldDown = false;
			final Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
	        	public void run() {
	        		// Once the level total reaches 92, the board is rebuilt at the next level
	        		// after a further 1500 ms.
	        		if (levelScore>=92) {
	        			showLevelComplete();
	        			final Handler handler = new Handler();
	        	        handler.postDelayed(new Runnable() {
	        	            public void run() {
	        	            	newGameWithLevelAndSpeed(level+1, speed);
	        	            	// Resumes play unless the pause image is showing.
	        	            	isWaiting = imgPause.getVisibility() == View.VISIBLE;
	        	            }
	        	        }, 1500);
	        		}else {
	        			isWaiting = imgPause.getVisibility() == View.VISIBLE;
					}
	        		int startIndex;
	        		// Cleared rows are handled top to bottom, because each drop only changes
	        		// indices above its own row, so the lower indices still recorded stay correct.
	        		for (int i=0; i<arrayScoreIndex.size(); i++) {
	        			startIndex = Integer.parseInt(arrayScoreIndex.get(i));
			        	// Starting at startIndex-3, column 10 of the row above, and walking
			        	// downward means each unit moves into a slot that was already emptied.
			        	for (int j=startIndex-3; j>=0; j--) {
							if(arrayTetrisWall.get(j)!=null){
								BlockUnit bUnit = arrayTetrisWall.get(j);
								// Skips the side walls so they stay fixed.
								if (bUnit.blockTag%12>0 && bUnit.blockTag%12<=10) {
									arrayTetrisWall.set(bUnit.blockTag, null);
									bUnit.blockTag+=12;
									int col = bUnit.blockTag%12;
									int row = bUnit.blockTag/12;
									RelativeLayout.LayoutParams currentBlockFrame = (RelativeLayout.LayoutParams)bUnit.getLayoutParams();
									currentBlockFrame.setMargins((int)((col-1)*itemSize), (int)((row-4)*itemSize), 0, 0);
									bUnit.setLayoutParams(currentBlockFrame);
									arrayTetrisWall.set(bUnit.blockTag, bUnit);
								}
							}
						}
					}
				}
	        }, 1000);
		}else {
			mySoundPool.play(soundIds[4], volumeValue, volumeValue, 0, 0, 1);
		}
	}
	/**
	 * Needs no column bounds check, because the wall units in columns 0 and 11 make
	 * checkBlockByAdd fail at the edges.
	 */
	private void moveLeftAction(){
		if (currentBlock!=null && isWaiting==false && checkBlockByAdd(-1)) {
			currentBlock.blockTag--;
			int col = currentBlock.blockTag%12;
			int row = currentBlock.blockTag/12;
			RelativeLayout.LayoutParams currentBlockFrame = (RelativeLayout.LayoutParams)currentBlock.getLayoutParams();
			currentBlockFrame.setMargins((int)((col-1)*itemSize), (int)((row-4)*itemSize), 0, 0);
			currentBlock.setLayoutParams(currentBlockFrame);
		}	
	}
	
	private void moveRightAction(){
		if (currentBlock!=null && isWaiting==false && checkBlockByAdd(1)) {
			currentBlock.blockTag++;
			int col = currentBlock.blockTag%12;
			int row = currentBlock.blockTag/12;
			RelativeLayout.LayoutParams currentBlockFrame = (RelativeLayout.LayoutParams)currentBlock.getLayoutParams();
			currentBlockFrame.setMargins((int)((col-1)*itemSize), (int)((row-4)*itemSize), 0, 0);
			currentBlock.setLayoutParams(currentBlockFrame);
		}
	}
	
	/**
	 * Only plays a sound; the repeated movement itself comes from the hold timing in updateGame.
	 */
	@Override
	public void btnDownHold(){
		super.btnDownHold();
		
		mySoundPool.play(soundIds[7], volumeValue, volumeValue, 0, 0, 1);
	}
	
	@Override
	public void btnDownTouch(){
		super.btnDownTouch();
		
		moveDownAction();
	}
	
	@Override
	public void btnLeftTouch(){
		super.btnLeftTouch();
		
		moveLeftAction();
		
		mySoundPool.play(soundIds[1], volumeValue, volumeValue, 0, 0, 1);
	}
	
	@Override
	public void btnRightTouch(){
		super.btnRightTouch();
		
		moveRightAction();
		
		mySoundPool.play(soundIds[1], volumeValue, volumeValue, 0, 0, 1);
	}
	
	/**
	 * Tries the next rotation in place, then shifted one column right. If both collide, the
	 * rotation is undone and nothing is redrawn.
	 */
	@Override
	public void btnRotateTouch(){
		mySoundPool.play(soundIds[8], volumeValue, volumeValue, 0, 0, 1);
		
		super.btnRotateTouch();
		
		if (currentBlock!=null) {
			currentBlock.updateCurrentRotate(currentBlock.currentRotate+1);
			if(checkBlockByAdd(0)){
				currentBlock.drawShape();				
			}else 
				if(checkBlockByAdd(1)){
					currentBlock.blockTag++;
					int col = currentBlock.blockTag%12;
					int row = currentBlock.blockTag/12;
					RelativeLayout.LayoutParams currentBlockFrame = (RelativeLayout.LayoutParams)currentBlock.getLayoutParams();
					currentBlockFrame.setMargins((int)((col-1)*itemSize), (int)((row-4)*itemSize), 0, 0);
					currentBlock.setLayoutParams(currentBlockFrame);
					
					currentBlock.drawShape();	
			}
			else {
				currentBlock.updateCurrentRotate(currentBlock.currentRotate-1);
			}
		}
	}
	
	/**
	 * Toggles pause; the pause image's visibility is what getScore uses to decide whether to
	 * resume.
	 */
	@Override
	public void btnStartTouch() {
		if (imgPause.getVisibility()==View.GONE) {
			imgPause.setVisibility(View.VISIBLE);
			isWaiting=true;
		}else {
			imgPause.setVisibility(View.GONE);
			isWaiting=false;
		}
	}
	
	/**
	 * Opens the help video with whatever app handles ACTION_VIEW.
	 */
	@Override
	public void btnHelpTouch(){
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=7kVyzfBzYvA")));
	}
	
	/**
	 * Stops the tick loop, stores the score under "gameE" only if it beats the stored value, then
	 * closes the activity.
	 */
	@Override
	public void btnResetTouch() {
		super.btnResetTouch();
		
		isFinish = true;
		SharedPreferences sharedPref = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		int tempScore = sharedPref.getInt("gameE", 0);
		if (currentScore>tempScore) {
			editor.putInt("gameE", currentScore);
			editor.commit();
		}
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_tetris_game, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Pauses the game when the activity is hidden, so it stays paused on return until start is
	 * pressed.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (imgPause.getVisibility()==View.GONE) {
			btnStartTouch();
		}
	}
	
}
