/*
 * Builds the whole console screen in code on a square-cell grid sized to the display: a 10 by 20
 * cell play field, a side panel of labels and images, and touch buttons below, then loads ten
 * sounds into a pool. Screens extend it, share its fields as common state and override the btn
 * hooks. Click listeners send Start, Reset, Help and Share to those hooks. One touch listener
 * sends the direction and Rotate buttons to Hold hooks on press and Touch hooks on release, so a
 * hold flag stays set while a finger is down. newGameWithLevelAndSpeed writes to labels made in
 * onCreate, so it can only run after onCreate.
 */
package com.cyvatix.petigaconsole;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The console that every screen extends: a 10×20 cell play field at marginX, marginY, a side panel
 * right of it (score, level, speed, lives, the Tetris preview at column 11, row 10, pause and game
 * over) and the buttons below. Screens override the btn hooks.
 */
public class GameActivity extends Activity {

    Context myContext;
    RelativeLayout layout;
    /**
     * Pixel side of one grid cell. onCreate truncates it to a whole number, so every frame built
     * as a multiple of whole cells starts on a pixel boundary.
     */
    float itemSize;
    /**
     * Top-left corner of the play field, half a cell in from the screen edge. The panel is placed
     * relative to it, the buttons are not.
     */
    int marginX, marginY;
    int level, speed, levelScore, currentScore, healCount;
    /**
     * timeAuto is the step period in ms. onCreate sets it to 1000, and newGameWithLevelAndSpeed
     * lowers it by 100 per speed step.
     */
    int timeWait, timeHoldWait, timeAuto, timeHoldAction;
    boolean isWaiting;
    /**
     * The touch listener sets each flag on ACTION_DOWN and clears it on release, so a flag is true
     * only while its button is pressed.
     */
    boolean isHoldLeft, isHoldRight, isHoldUp, isHoldDown, isHoldRotate;
    TextView lblScoreTitle, lblScore, lblLevel, lblSpeed, lblLevelComplete;
    ImageView imgPause, imgGameOver;
    HealView healView;
    BoomView boom;
    SoundPool mySoundPool;
    /**
     * Sample ids returned by SoundPool.load, indexed in the slot order of the sounds array in
     * onCreate.
     */
    int[] soundIds;
    float volumeValue;
    /**
     * Sent as plain text by btnShareTouch; a screen can assign its own value before Share is
     * pressed.
     */
    String urlImageShare = "http://games.example/screens/retroconsole_ss0.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;

        layout = new RelativeLayout(this);
        setContentView(layout);

        // The console is 16 cells wide and 32 tall: the field, the panel and the buttons below. Whole
        // pixels per cell keep neighbouring frames from overlapping.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The console is 16 by 32 cells, and the smaller fit wins. On a 1080 by 1920 display,
        // 1080/16 = 67.5 and 1920/32 = 60, so a cell is 60 px and both margins are 30 px.
        itemSize = (int) Math.min(metrics.widthPixels / 16.0f, metrics.heightPixels / 32.0f);
        marginX = (int) (itemSize / 2);
        marginY = (int) (itemSize / 2);

        View field = new View(this);
        field.setBackgroundColor(0xFFC8D2B4);
        // At a 60 px cell the field is 600 by 1200 px, and its bottom edge falls at 20.5 cells
        // from the top of the screen.
        RelativeLayout.LayoutParams fieldFrame = new RelativeLayout.LayoutParams((int) (10 * itemSize), (int) (20 * itemSize));
        fieldFrame.setMargins(marginX, marginY, 0, 0);
        layout.addView(field, fieldFrame);

        // Panel labels start at field column 11, one row high and five cells wide. Rows 2 and 7
        // stay empty, and row 8 holds the heal view.
        lblScoreTitle = addLabel("SCORE", 0);
        lblScore = addLabel("000000", 1);
        addLabel("LEVEL", 3);
        // level and speed are still 0 at this point, so both labels show "0" until
        // newGameWithLevelAndSpeed rewrites them.
        lblLevel = addLabel(level + "", 4);
        addLabel("SPEED", 5);
        lblSpeed = addLabel(speed + "", 6);

        healView = new HealView(this);
        RelativeLayout.LayoutParams healFrame = new RelativeLayout.LayoutParams((int) (3 * itemSize), (int) itemSize);
        // Three cells wide, at panel row 8 between the speed label and the preview rows.
        healFrame.setMargins((int) (marginX + 11 * itemSize), (int) (marginY + 8 * itemSize), 0, 0);
        layout.addView(healView, healFrame);

        // Rows 10 to 13 of the panel are left free for the Tetris preview.
        imgPause = addImage(R.drawable.pause, 15);
        // The pause image sits at panel row 15 and the game-over image at row 17, each 4 by 2
        // cells, hidden until a screen shows them.
        imgPause.setVisibility(View.GONE);
        imgGameOver = addImage(R.drawable.gameover, 17);
        imgGameOver.setVisibility(View.GONE);

        lblLevelComplete = new TextView(this);
        lblLevelComplete.setText("LEVEL COMPLETE");
        lblLevelComplete.setGravity(Gravity.CENTER);
        lblLevelComplete.setBackgroundColor(0xFF303030);
        lblLevelComplete.setTextColor(0xFFFFFFFF);
        RelativeLayout.LayoutParams completeFrame = new RelativeLayout.LayoutParams((int) (10 * itemSize), (int) (2 * itemSize));
        // Spans the field's full width over rows 9 and 10, hidden until showLevelComplete.
        completeFrame.setMargins(marginX, (int) (marginY + 9 * itemSize), 0, 0);
        layout.addView(lblLevelComplete, completeFrame);
        lblLevelComplete.setVisibility(View.GONE);

        boom = new BoomView(this);
        RelativeLayout.LayoutParams boomFrame = new RelativeLayout.LayoutParams((int) (4 * itemSize), (int) (4 * itemSize));
        // A 4 by 4 cell explosion placed at the field's top-left corner and hidden.
        boomFrame.setMargins(marginX, marginY, 0, 0);
        layout.addView(boom, boomFrame);
        boom.setVisibility(View.GONE);

        // Button positions count cells from the screen's corner without the margins. Row 21 starts
        // half a cell below the field's bottom edge at 20.5.
        addButton("START", 0, 21, 3.5f, 2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { btnStartTouch(); }
        });
        addButton("RESET", 4, 21, 3.5f, 2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { btnResetTouch(); }
        });
        addButton("HELP", 8, 21, 3.5f, 2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { btnHelpTouch(); }
        });
        addButton("SHARE", 12, 21, 3.5f, 2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { btnShareTouch(); }
        });

        // Pressing a direction or Rotate holds it; releasing it is the touch, which clears the hold.
        View.OnTouchListener holdListener = new View.OnTouchListener() {
            // The button's text picks the hook, so the texts in the addButton calls must stay
            // exactly LEFT, RIGHT, UP and DOWN. Any other text, ROTATE included, takes the rotate
            // branch.
            public boolean onTouch(View v, MotionEvent event) {
                String name = ((Button) v).getText().toString();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (name.equals("LEFT")) btnLeftHold();
                    else if (name.equals("RIGHT")) btnRightHold();
                    else if (name.equals("UP")) btnUpHold();
                    else if (name.equals("DOWN")) btnDownHold();
                    else isHoldRotate = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // ACTION_CANCEL counts as a release too, so a gesture the system takes away
                    // still clears the hold flag.
                    if (name.equals("LEFT")) btnLeftTouch();
                    else if (name.equals("RIGHT")) btnRightTouch();
                    else if (name.equals("UP")) btnUpTouch();
                    else if (name.equals("DOWN")) btnDownTouch();
                    else btnRotateTouch();
                }
                // Returning false lets the Button go on to handle the event itself.
                return false;
            }
        };
        // The pad places UP above, LEFT and RIGHT beside it, and DOWN below, each 3 by 2 cells.
        // ROTATE is a larger 4.5 by 3 cell key at column 11.
        addButton("UP", 3.5f, 23.5f, 3, 2).setOnTouchListener(holdListener);
        addButton("LEFT", 0.5f, 25.5f, 3, 2).setOnTouchListener(holdListener);
        addButton("RIGHT", 6.5f, 25.5f, 3, 2).setOnTouchListener(holdListener);
        addButton("DOWN", 3.5f, 27.5f, 3, 2).setOnTouchListener(holdListener);
        addButton("ROTATE", 11, 24.5f, 4.5f, 3).setOnTouchListener(holdListener);

        // Slots 0 to 9 follow the order in which the screens play them.
        int[] sounds = {R.raw.crash, R.raw.move, R.raw.menu, R.raw.shot, R.raw.eat, R.raw.step,
                R.raw.start, R.raw.drop, R.raw.rotate, R.raw.clear};
        // At most four sounds play at once. SoundPool.load works asynchronously, so a sample may
        // not be ready right after onCreate returns.
        mySoundPool = new SoundPool.Builder().setMaxStreams(4).build();
        soundIds = new int[sounds.length];
        for (int i = 0; i < sounds.length; i++) {
            // Every sample loads with priority 1.
            soundIds[i] = mySoundPool.load(this, sounds[i], 1);
        }
        volumeValue = 1.0f;

        // 1000 ms matches the period newGameWithLevelAndSpeed gives speed 0.
        timeAuto = 1000;
        timeHoldAction = 100;
    }

    /**
     * Adds a one-row, five-cell panel label at the given row. The text size is 0.8 of a cell in
     * raw pixels, so it scales with the grid.
     */
    private TextView addLabel(String text, int row) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize * 0.8f);
        RelativeLayout.LayoutParams labelFrame = new RelativeLayout.LayoutParams((int) (5 * itemSize), (int) itemSize);
        labelFrame.setMargins((int) (marginX + 11 * itemSize), (int) (marginY + row * itemSize), 0, 0);
        layout.addView(label, labelFrame);
        return label;
    }

    /**
     * Adds a 4 by 2 cell panel image at the given row. The drawable is set as the background, so
     * it stretches to fill the frame.
     */
    private ImageView addImage(int resId, int row) {
        ImageView image = new ImageView(this);
        image.setBackgroundResource(resId);
        RelativeLayout.LayoutParams imageFrame = new RelativeLayout.LayoutParams((int) (4 * itemSize), (int) (2 * itemSize));
        imageFrame.setMargins((int) (marginX + 11 * itemSize), (int) (marginY + row * itemSize), 0, 0);
        layout.addView(image, imageFrame);
        return image;
    }

    /**
     * col, row, width and height are in cells and may be fractional. Each is truncated to pixels,
     * and zero padding leaves the whole small frame for the text.
     */
    private Button addButton(String text, float col, float row, float width, float height) {
        Button button = new Button(this);
        button.setText(text);
        button.setPadding(0, 0, 0, 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize * 0.7f);
        RelativeLayout.LayoutParams buttonFrame = new RelativeLayout.LayoutParams((int) (width * itemSize), (int) (height * itemSize));
        buttonFrame.setMargins((int) (col * itemSize), (int) (row * itemSize), 0, 0);
        layout.addView(button, buttonFrame);
        return button;
    }

    /**
     * Finds a drawable by resource name at run time. getIdentifier returns 0 when no drawable has
     * that name.
     */
    public static int getImageId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Whether two frames (margins, width and height) overlap. Frames that only touch do not.
     */
    public static boolean CGRectIntersectsRect(RelativeLayout.LayoutParams a, RelativeLayout.LayoutParams b) {
        // Strict comparisons mean frames that only touch do not count as overlapping. With a at
        // left 0, width 60 and b at left 60, the test 60 < 60 fails. The frames need explicit
        // pixel width and height.
        return a.leftMargin < b.leftMargin + b.width && b.leftMargin < a.leftMargin + a.width &&
                a.topMargin < b.topMargin + b.height && b.topMargin < a.topMargin + a.height;
    }

    /**
     * Level and speed stay inside 0..9, past 9 back to 0 as in the menu. timeAuto, the step period,
     * falls as speed rises.
     */
    public void newGameWithLevelAndSpeed(int lv, int sp) {
        // Only values above 9 are mapped, to 0: lv 10 gives 0 and lv 9 stays 9.
        level = lv > 9 ? 0 : lv;
        speed = sp > 9 ? 0 : sp;
        // Only the per-level score restarts; currentScore carries across levels.
        levelScore = 0;
        // Speed 0 gives 1000 ms and speed 9 gives 100 ms.
        timeAuto = 1000 - speed * 100;
        lblLevel.setText(level + "");
        lblSpeed.setText(speed + "");
        lblLevelComplete.setVisibility(View.GONE);
    }

    public void showLevelComplete() {
        lblLevelComplete.setVisibility(View.VISIBLE);
        // Lifts the banner above views added after it, such as blocks a screen places during play.
        layout.bringChildToFront(lblLevelComplete);
    }

    /**
     * The Hold hooks run on ACTION_DOWN and only set a flag. The matching Touch hook on release
     * clears it.
     */
    public void btnLeftHold() {
        isHoldLeft = true;
    }

    public void btnRightHold() {
        isHoldRight = true;
    }

    public void btnUpHold() {
        isHoldUp = true;
    }

    public void btnDownHold() {
        isHoldDown = true;
    }

    /**
     * The Touch hooks run on ACTION_UP or ACTION_CANCEL and clear the flag set by the matching
     * Hold hook.
     */
    public void btnLeftTouch() {
        isHoldLeft = false;
    }

    public void btnRightTouch() {
        isHoldRight = false;
    }

    public void btnUpTouch() {
        isHoldUp = false;
    }

    public void btnDownTouch() {
        isHoldDown = false;
    }

    /**
     * Rotate has no Hold hook; the touch listener sets isHoldRotate directly on press.
     */
    public void btnRotateTouch() {
        isHoldRotate = false;
    }

    /**
     * Empty here, as are the Reset and Help hooks below, until a screen overrides them.
     */
    public void btnStartTouch() {
    }

    public void btnResetTouch() {
    }

    public void btnHelpTouch() {
    }

    /**
     * Wraps a plain-text SEND of urlImageShare in the system chooser. The tests read it back from
     * the chooser's EXTRA_INTENT.
     */
    public void btnShareTouch() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, urlImageShare);
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }
}
