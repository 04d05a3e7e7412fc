/*
 * A single square game cell: an ImageView with the block drawable, which other views place by
 * setting its layout margins.
 */
package com.cyvatix.petigaconsole;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

public class BlockUnit extends ImageView{
    /**
     * The offsets fit tags of the form row*10 + column: ±1 changes the column and ±10 changes the
     * row.
     */
    public enum MoveAction {
        move_Left (-1),
        move_Right (1),
        move_Up (-10),
        move_Down (10);
        
        private final int value;
        private MoveAction (int newValue)
        {
            this.value = newValue;
        }
        public int getValue ()
        {
            return value;
        }
    }

    public int blockTag;
    int bType ;
    MoveAction bMove;

    /**
     * Fades to half opacity over 250 ms and stays there, because fillAfter keeps the end state.
     * Each call restarts the fade from full opacity.
     */
    public void hideMe()
    {
        AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.5f);

        animation1.setDuration(250);
        animation1.setStartOffset(0);
        animation1.setFillAfter(true);

        this.startAnimation(animation1);
    }

    public BlockUnit(Context context) {
        super (context);
        this.setBackgroundResource(R.drawable.block);
    }

}
