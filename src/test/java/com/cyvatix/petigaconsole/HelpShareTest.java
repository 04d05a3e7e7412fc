/*
 * Checks HELP and SHARE on every game, in GAMES order. HELP starts a VIEW intent for that game's
 * video address. SHARE starts a chooser wrapping a plain SEND intent whose text is that game's
 * screenshot link.
 */
package com.cyvatix.petigaconsole;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class HelpShareTest extends ConsoleTest {

    @Test
    public void helpOpensEachGamesVideo() {
        // One video id per game, in GAMES order, appended to the shared watch address.
        String[] videos = {"tFfNCeBfMzY", "TABseLkXuBI", "Une44l0HcKk", "EkblNCQQw1M", "7kVyzfBzYvA"};
        for (int i = 0; i < GAMES.size(); i++) {
            GameActivity game = open(GAMES.get(i), 0, 0);
            click(game, "HELP");
            Intent started = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals("https://www.youtube.com/watch?v=" + videos[i], started.getDataString());
        }
    }

    @Test
    public void shareOffersEachGamesScreenshot() {
        // The fifth link, for the Tetris screen, equals the default urlImageShare in GameActivity.
        // The other four games send a different link of their own.
        String[] links = {"http://games.example/screens/retroconsole_ss1.png",
                "http://console.example/games/retroconsole/retroconsole_ss2.png",
                "http://games.example/games/retroconsole/retroconsole_ss3.png",
                "http://retro.example/games/console/retroconsole_ss4.png",
                "http://games.example/screens/retroconsole_ss0.png"};
        for (int i = 0; i < GAMES.size(); i++) {
            GameActivity game = open(GAMES.get(i), 0, 0);
            click(game, "SHARE");
            Intent chooser = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser carries the SEND intent in EXTRA_INTENT.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(links[i], share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
