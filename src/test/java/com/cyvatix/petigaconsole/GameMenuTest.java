package com.cyvatix.petigaconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GameMenuTest extends ConsoleTest {

    @Test
    public void launcherOpensTheMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        Class<? extends android.app.Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(android.app.Activity.class);
        GameMenu menu = (GameMenu) Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals("HI-SCORE", menu.lblScoreTitle.getText().toString());
        assertEquals("0", menu.lblLevel.getText().toString());
        assertEquals("0", menu.lblSpped.getText().toString());
        assertTrue(shadowOf(menu.mySoundPool).wasResourcePlayed(R.raw.menu));
        idle(600);
        assertEquals(R.drawable.menua1, shadowOf(menu.imgMenu.getBackground()).getCreatedFromResId());
        for (String key : new String[]{"gameA", "gameB", "gameC", "gameD", "gameE"}) {
            assertEquals(0, best(key));
        }
    }
}
