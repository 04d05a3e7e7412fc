/*
 * Plays a short explosion at a given spot. animationWithPos moves the view by its RelativeLayout
 * margins, shows it and starts updateImage. updateImage swaps between the boom0 and boom1 images
 * every 150 ms, then hides the view.
 */
package com.cyvatix.petigaconsole;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class BoomView extends ImageView {

    Context myContext;
    int boomCount;

    public BoomView(Context context) {
        super (context);
        myContext = context;
    }

    public void animationWithPos(int left, int top)
    {
        boomCount = 0;
        RelativeLayout.LayoutParams boomFrame = (RelativeLayout.LayoutParams)this.getLayoutParams ();
        boomFrame.setMargins(left, top, 0, 0);
        this.setLayoutParams(boomFrame);
        this.setVisibility(VISIBLE);
        updateImage ();
    }

    public void updateImage()
    {
        boomCount++;
        setBackgroundResource(GameActivity.getImageId(myContext, "boom" + boomCount%2));

        Handler h = new Handler ();
        h.postDelayed(new Runnable() {
            public void run() {
                // Counts 1 to 5 show boom1, boom0, boom1, boom0, boom1. After the fifth image the
                // view hides, about 750 ms in all.
                if (boomCount > 4)
                {
                    setVisibility(GONE);
                }
                else
                {
                    updateImage ();
                }
            }
        }, 150);
    }
}
