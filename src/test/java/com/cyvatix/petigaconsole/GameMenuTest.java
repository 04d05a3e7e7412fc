/*
 * Tests the menu screen. The launcher resolves to it, DOWN cycles through the five games and shows
 * each stored best score, LEFT and RIGHT change level and speed, and RESET clears them. START and
 * HELP launch the chosen game or its video, every screen offers the settings item, and a best
 * score stored by a game's RESET shows in the menu. The MyPreferences file carries level, speed
 * and the best scores between screens.
 */
package com.cyvatix.petigaconsole;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.MenuItem;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

public class GameMenuTest extends ConsoleTest {

    @Test
    public void launcherOpensTheMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher from the manifest instead of naming a class, so the test also
        // checks which activity the launcher entry points to.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one activity may answer the launcher intent.
        assertEquals(1, found.size());
        Class<? extends android.app.Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(android.app.Activity.class);
        GameMenu menu = (GameMenu) Robolectric.buildActivity(launcher, launch).setup().get();

        // The menu relabels the panel's score title.
        assertEquals("HI-SCORE", menu.lblScoreTitle.getText().toString());
        assertEquals("0", menu.lblLevel.getText().toString());
        assertEquals("0", menu.lblSpeed.getText().toString());
        assertTrue(shadowOf(menu.mySoundPool).wasResourcePlayed(R.raw.menu));
        // After 600 ms the preview image shows the first game's first frame.
        idle(600);
        assertEquals(R.drawable.menua1, shadowOf(menu.imgMenu.getBackground()).getCreatedFromResId());
        // The first launch writes 0 under every best-score key; best would return -1 for a key
        // that is absent.
        for (String key : KEYS) {
            assertEquals(0, best(key));
        }
    }

    @Test
    public void downCyclesTheGamesWithTheirBestScores() {
        GameMenu menu = open(GameMenu.class, 0, 0);
        // Written after the menu opened, so the expected values show the menu reads the scores
        // each time DOWN moves.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putInt("gameB", 12).putInt("gameE", 345).commit();
        String[] shown = new String[6];
        for (int i = 0; i < 6; i++) {
            press(menu, "DOWN");
            shown[i] = menu.lblScore.getText().toString();
        }
        // Six presses go to B, C, D, E, A and back to B, showing 12, 0, 0, 345, 0, 12.
        assertArrayEquals(new String[]{"000012", "000000", "000000", "000345", "000000", "000012"}, shown);
        idle(600);
        assertEquals(R.drawable.menub1, shadowOf(menu.imgMenu.getBackground()).getCreatedFromResId());
    }

    @Test
    public void leftAndRightSetLevelAndSpeedAndResetClearsThem() {
        GameMenu menu = open(GameMenu.class, 0, 0);
        // Twelve LEFT presses take the level past 9 back to 0 and on to 2. Three RIGHT presses set
        // speed 3.
        for (int i = 0; i < 12; i++) press(menu, "LEFT");
        for (int i = 0; i < 3; i++) press(menu, "RIGHT");
        assertEquals("2", menu.lblLevel.getText().toString());
        assertEquals("3", menu.lblSpeed.getText().toString());
        // RESET clears both labels and both fields.
        click(menu, "RESET");
        assertEquals("0", menu.lblLevel.getText().toString());
        assertEquals("0", menu.lblSpeed.getText().toString());
        assertEquals(0, menu.level);
        assertEquals(0, menu.speed);
    }

    @Test
    public void startOpensTheChosenGameWithLevelAndSpeed() {
        GameMenu menu = open(GameMenu.class, 0, 0);
        // Two LEFT presses and one RIGHT press choose level 2, speed 1.
        press(menu, "LEFT");
        press(menu, "LEFT");
        press(menu, "RIGHT");
        for (Class<? extends GameActivity> game : GAMES) {
            // START launches the game at the current menu position; DOWN then moves to the next
            // one in GAMES order.
            click(menu, "START");
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(game.getName(), started.getComponent().getClassName());
            press(menu, "DOWN");
        }
        // Built with an empty intent, so the expected level 2 and speed 1 can only come from the
        // preferences the menu wrote.
        GameActivity tetris = (GameActivity) Robolectric.buildActivity(TetrisGame.class, new Intent()).setup().get();
        assertEquals("2", tetris.lblLevel.getText().toString());
        assertEquals("1", tetris.lblSpeed.getText().toString());
    }

    @Test
    public void helpOpensTheChosenGamesVideo() {
        GameMenu menu = open(GameMenu.class, 0, 0);
        // One DOWN selects the second game; HelpShareTest expects the same video for that game's
        // own HELP.
        press(menu, "DOWN");
        click(menu, "HELP");
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.youtube.com/watch?v=TABseLkXuBI", started.getDataString());
    }

    @Test
    public void everyScreenHasTheSettingsItem() {
        for (Class<? extends GameActivity> screen : SCREENS) {
            GameActivity activity = Robolectric.buildActivity(screen).setup().get();
            RoboMenu options = new RoboMenu(activity);
            // Every screen, the menu included, inflates a menu containing action_settings.
            assertTrue(activity.onCreateOptionsMenu(options));
            MenuItem settings = options.findItem(R.id.action_settings);
            assertEquals("Settings", settings.getTitle().toString());
            // Selecting the settings item must be reported as handled.
            assertTrue(activity.onOptionsItemSelected(settings));
        }
    }

    @Test
    public void theMenuShowsTheBestScoreAGameStored() {
        SnakeGame snake = open(SnakeGame.class, 0, 0);
        // RESET stores 7 under the snake's key and closes the game.
        snake.currentScore = 7;
        click(snake, "RESET");
        assertTrue(snake.isFinishing());
        GameMenu menu = open(GameMenu.class, 0, 0);
        // Three DOWN presses reach the fourth game, the snake.
        for (int i = 0; i < 3; i++) press(menu, "DOWN");
        assertEquals("000007", menu.lblScore.getText().toString());
    }
}
