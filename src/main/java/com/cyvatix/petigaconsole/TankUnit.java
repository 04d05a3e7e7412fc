/*
 * Draws a 3x3 figure of BlockUnit cells whose shape depends on a move direction. arrayBlocks holds
 * one "0" or "1" per cell in row-major order; changeMoveDirect rewrites that mask and rebuilds the
 * child views from it, sized from this view's own layout params.
 */
package com.cyvatix.petigaconsole;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class TankUnit extends RelativeLayout {

    int blockTag;
    int tankIndex;
    List<String> arrayBlocks ;
    BlockUnit.MoveAction currentMove;
    Context myContext;

    public TankUnit(Context context){
        super(context);
        myContext = context;
        arrayBlocks = new ArrayList<String>();
        for (int i =0;i<9;i++){
            arrayBlocks.add("0");
        }
    }

    /**
     * Fills the mask with "1" and clears three cells per direction, leaving six; move_Up clears 0,
     * 2 and 7, which are row 0 columns 0 and 2 and row 2 column 1.
     */
    public void changeMoveDirect(BlockUnit.MoveAction direct){
        currentMove = direct;
        for (int i =0;i<9;i++){
            arrayBlocks.set(i,"1");
        }

        if(currentMove == BlockUnit.MoveAction.move_Up){
            arrayBlocks.set(0,"0");
            arrayBlocks.set(2,"0");
            arrayBlocks.set(7,"0");
        }else if(currentMove == BlockUnit.MoveAction.move_Left){
            arrayBlocks.set(0,"0");
            arrayBlocks.set(5,"0");
            arrayBlocks.set(6,"0");
        }else if(currentMove == BlockUnit.MoveAction.move_Down){
            arrayBlocks.set(1,"0");
            arrayBlocks.set(6,"0");
            arrayBlocks.set(8,"0");
        }else{
            arrayBlocks.set(2,"0");
            arrayBlocks.set(3,"0");
            arrayBlocks.set(8,"0");
        }

        // Re Build View blocks
        removeAllViews();

        // Layout params must already be set; each cell is width/3 on both sides, so the figure is
        // square.
        RelativeLayout.LayoutParams blockFrame = (LayoutParams) getLayoutParams();
        for (int i =0;i<arrayBlocks.size();i++){

            if(1 == Integer.parseInt(arrayBlocks.get(i))){
            int col = i%3;
            int row = i/3;
            BlockUnit bUnit = new BlockUnit(myContext);
            RelativeLayout.LayoutParams bUnitFrame = new RelativeLayout.LayoutParams(blockFrame.width/3,blockFrame.width/3);
            bUnitFrame.setMargins((int)((blockFrame.width*col)/3.0),(int)((blockFrame.width*row)/3.0),0,0);
            addView(bUnit,bUnitFrame);
        }
        }

    }
}
