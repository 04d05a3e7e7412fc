/*
 * Shows one four-cell piece inside a 4x4 grid of cell flags held in arrayBlocks.
 * updateCurrentRotate picks the cells for blockType and a rotation, and drawShape then turns each
 * flagged cell into a BlockUnit child. Call setType before updateCurrentRotate, since blockType is
 * 0 until set, and call drawShape after each rotation change. Cell size comes from this view's own
 * layout width, so the view must already have RelativeLayout params with a pixel width when
 * drawShape runs.
 */
package com.cyvatix.petigaconsole;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class Block extends RelativeLayout{
    /**
     * Quarter-turn steps. Only getValue is used, and it is compared with the int currentRotate, so
     * the ints 0 to 3 are what the code actually depends on.
     */
    public enum BlockRotate {
        action_Rotate_0 (0),
        action_Rotate_90 (1),
        action_Rotate_180 (2),
        action_Rotate_270 (3);
        
        private final int value;
        private BlockRotate (int newValue)
        {
            this.value = newValue;
        }
        public int getValue ()
        {
            return value;
        }
    }
    Context myContext;

    int blockTag;
    int blockType;   //0:O, 1:I, 2:T, 3:J, 4:L, 5:S, 6:Z
    int currentRotate;

    /**
     * Cell i is column i%4, row i/4, so index 9 is row 2, column 1. drawShape parses these strings,
     * so only numeric text may be stored.
     */
    List<String> arrayBlocks ;

    public Block(Context context) {
        super (context);
        myContext = context;

        arrayBlocks = new ArrayList<String>();
        // The list must already hold 16 entries, because updateCurrentRotate only calls set, which
        // throws for an index past the end of the list.
        for (int i=0; i<16; i++)
        {
            arrayBlocks.add ("0");
        }
    }

    public void setType (int bt)
    {
        blockType = bt;
    }

    public void drawShape()
    {
        // Clears the units from the previous draw; without this, each redraw would stack new units
        // on top of the old ones.
        removeAllViews ();
        // The cast needs RelativeLayout params. Only the width is read: cells are square with side
        // width/4, whatever the height.
        LayoutParams blockFrame = (LayoutParams)this.getLayoutParams();
        for (int i=0; i<arrayBlocks.size (); i++)
        {
            if (Integer.parseInt (arrayBlocks.get(i)) == 1)
            {
                int col = i%4;
                int row = i/4;
                BlockUnit bUnit = new BlockUnit (myContext);
                LayoutParams bUnitFrame = new LayoutParams (blockFrame.width/4, blockFrame.width/4);
                // Example: width 80 and i = 9 give a 20x20 unit at left 20, top 40, which is
                // column 1, row 2.
                bUnitFrame.setMargins((int)(blockFrame.width*col/4.0), (int)(blockFrame.width*row/4.0), 0, 0);

                this.addView(bUnit, bUnitFrame);
            }
        }
    }

    /**
     * Fills arrayBlocks for blockType at rotation cr. Call drawShape afterwards to show the result.
     * Values above 3 wrap to 0, so a caller can pass current+1. Negative values are stored as
     * given and fall into the last branch of each type.
     */
    public void updateCurrentRotate (int cr)
    {
        currentRotate = cr;
        // Example: cr = 4 is stored as 0, so turning past the last quarter turn starts over.
        if (cr > BlockRotate.action_Rotate_270.getValue())
        {
            currentRotate = BlockRotate.action_Rotate_0.getValue();
        }
        // Every cell is reset first, so no cell from the previous shape or rotation stays set.
        for (int i=0; i<16; i++)
        {
            arrayBlocks.set (i, "0");
        }
        switch (blockType) {
            // The square fills rows 2-3 and columns 1-2 and ignores rotation.
            case 0:
                arrayBlocks.set (9, "1");
                arrayBlocks.set (10, "1");
                arrayBlocks.set (13, "1");
                arrayBlocks.set (14, "1");

                break;
            case 1:
                // Two states only. Rotations 0 and 180 fill column 1 in rows 0 to 3; 90 and 270
                // fill all of row 2.
                if (currentRotate == BlockRotate.action_Rotate_0.getValue() || currentRotate == BlockRotate.action_Rotate_180.getValue())
                {
                    arrayBlocks.set (1, "1");
                    arrayBlocks.set (5, "1");
                    arrayBlocks.set (9, "1");
                    arrayBlocks.set (13, "1");
                }
                else
                {
                    arrayBlocks.set (8, "1");
                    arrayBlocks.set (9, "1");
                    arrayBlocks.set (10, "1");
                    arrayBlocks.set (11, "1");
                }
                break;
            case 2:
                // Four distinct states. Rotation 0 puts row 2, column 1 above row 3, columns 0 to
                // 2.
                if (currentRotate == BlockRotate.action_Rotate_0.getValue())
                {
                    //1
                    arrayBlocks.set (9, "1");
                    arrayBlocks.set (12, "1");
                    arrayBlocks.set (13, "1");
                    arrayBlocks.set (14, "1");
                }
                else if (currentRotate == BlockRotate.action_Rotate_90.getValue())
                {
                    //2
                    arrayBlocks.set (5, "1");
                    arrayBlocks.set (9, "1");
                    arrayBlocks.set (10, "1");
                    arrayBlocks.set (13, "1");
                }
                else if (currentRotate == BlockRotate.action_Rotate_180.getValue())
                {
                    //3
                    arrayBlocks.set (8, "1");
                    arrayBlocks.set (9, "1");
                    arrayBlocks.set (10, "1");
                    arrayBlocks.set (13, "1");
                }
                else
                {
                    //4
                    arrayBlocks.set (5, "1");
                    arrayBlocks.set (8, "1");
                    arrayBlocks.set (9, "1");
                    arrayBlocks.set (13, "1");
                }
                break;
            case 3:
                // Four states. Rotation 0 is column 1 in rows 1 to 3, plus row 3, column 0.
                if (currentRotate == BlockRotate.action_Rotate_0.getValue())
                {
                    //1
                    arrayBlocks.set (5, "1");
                    arrayBlocks.set (9, "1");
                    arrayBlocks.set (12, "1");
                    arrayBlocks.set (13, "1");
                }
                else if (currentRotate == BlockRotate.action_Rotate_90.getValue())
                {
                    //2
                    arrayBlocks.set (4, "1");
                    arrayBlocks.set (8, "1");
                    arrayBlocks.set (9, "1");
                    arrayBlocks.set (10, "1");
                }
                else if (currentRotate == BlockRotate.action_Rotate_180.getValue())
                {
                    //3
                    arrayBlocks.set (4, "1");
                    arrayBlocks.set (5, "1");
                    arrayBlocks.set (8, "1");
                    arrayBlocks.set (12, "1");
                }
                else
                {
                    //4
                    arrayBlocks.set (4, "1");
                    arrayBlocks.set (5, "1");
                    arrayBlocks.set (6, "1");
                    arrayBlocks.set (10, "1");
                }

                break;
            case 4:
                // Four states. Rotation 0 is column 0 in rows 1 to 3, plus row 3, column 1.
                if (currentRotate == BlockRotate.action_Rotate_0.getValue())
                {
                    //1
                    arrayBlocks.set (4, "1");
                    arrayBlocks.set (8, "1");
                    arrayBlocks.set (12, "1");
                    arrayBlocks.set (13, "1");
                }
                else if (currentRotate == BlockRotate.action_Rotate_90.getValue())
                {
                    //2
                    arrayBlocks.set (4, "1");
                    arrayBlocks.set (5, "1");
                    arrayBlocks.set (6, "1");
                    arrayBlocks.set (8, "1");
                }
                else if (currentRotate == BlockRotate.action_Rotate_180.getValue())
                {
                    //3
                    arrayBlocks.set (4, "1");
                    arrayBlocks.set (5, "1");
                    arrayBlocks.set (9, "1");
                    arrayBlocks.set (13, "1");
                }
                else
                {
                    //4
                    arrayBlocks.set (6, "1");
                    arrayBlocks.set (8, "1");
                    arrayBlocks.set (9, "1");
                    arrayBlocks.set (10, "1");
                }

                break;
            case 5:
                // Two states. Rotations 0 and 180 are cells 4, 8, 9 and 13: column 0 in rows 1-2,
                // then column 1 in rows 2-3. The others are row 1, columns 1-2 over row 2, columns
                // 0-1.
                if (currentRotate == BlockRotate.action_Rotate_0.getValue() || currentRotate == BlockRotate.action_Rotate_180.getValue())
                {
                    arrayBlocks.set (4, "1");
                    arrayBlocks.set (8, "1");
                    arrayBlocks.set (9, "1");
                    arrayBlocks.set (13, "1");
                }
                else
                {
                    arrayBlocks.set (5, "1");
                    arrayBlocks.set (6, "1");
                    arrayBlocks.set (8, "1");
                    arrayBlocks.set (9, "1");
                }

                break;
            case 6:
                // Two states. Rotations 0 and 180 are column 1 in rows 1-2, then column 0 in rows
                // 2-3. The others are row 1, columns 0-1 over row 2, columns 1-2.
                if (currentRotate == BlockRotate.action_Rotate_0.getValue() || currentRotate == BlockRotate.action_Rotate_180.getValue())
                {
                    arrayBlocks.set (5, "1");
                    arrayBlocks.set (8, "1");
                    arrayBlocks.set (9, "1");
                    arrayBlocks.set (12, "1");
                }
                else
                {
                    arrayBlocks.set (4, "1");
                    arrayBlocks.set (5, "1");
                    arrayBlocks.set (9, "1");
                    arrayBlocks.set (10, "1");
                }
                break;
            // An unknown type leaves every cell at "0", so drawShape draws nothing.
            default:
                break;
        }
    }
}
