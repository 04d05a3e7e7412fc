/*
 * Shows remaining heals as an image: updateHealCount loads the drawable named heal followed by the
 * count when it is positive, and clears the background for zero or below.
 */
package com.cyvatix.petigaconsole;

import android.content.Context;
import android.widget.ImageView;

public class HealView extends ImageView {

    Context myContext;

    public HealView(Context context) {
        super(context);
        myContext = context;
    }

    public void updateHealCount(int vl){
        if (vl > 0){
            this.setBackgroundResource(GameActivity.getImageId(myContext, "heal"+vl));
        }
        else {
            this.setBackgroundResource(0);
        }
    }
}
