/*
 * Works MenuCanvas directly. Keys go to keyPressed, and Select or Back go to commandAction with
 * the menu's own commands, fetched by Phone.command. The tests check the cursor, the settings
 * fields and the alerts that items open. The constructor returns to the menu first, as an earlier
 * test in the same JVM may have left a game or an alert on screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** The menu as a player uses it: its keys and its soft key commands. */
public class MenuTest {
    final MenuCanvas menu;

    public MenuTest() {
        Phone.start();
        menu = Phone.menu;
        Phone.toMenu();
    }

    @Test
    public void theSplashGivesWayToTheMenu() {
        assertTrue(Phone.current() instanceof MenuCanvas);
        // The menu comes up with no game thread running.
        assertFalse(Phone.midlet.gameThread.isAlive());
        assertNotNull(menu.icon);
        assertNotNull(menu.cursorIcon);
    }

    @Test
    public void upAndDownWrapAroundTheSevenItems() {
        while (menu.selectedItem != 0) {
            menu.keyPressed(Phone.UP);
        }
        // From item 0, UP wraps to item 6 and DOWN wraps back.
        menu.keyPressed(Phone.UP);
        assertEquals(6, menu.selectedItem);
        menu.keyPressed(Phone.DOWN);
        assertEquals(0, menu.selectedItem);
    }

    @Test
    public void optionsStayInTheirRangesAndSelectCommitsTheLevel() {
        Phone.choose(2);
        assertTrue(menu.inSettings);
        // Twelve presses go past either end, so each value must stop at its range's end: level 1
        // to 10, speed 0 to 7, opponents 2 to 6.
        option(0, Phone.LEFT, 12);
        assertEquals(1, menu.levelSetting);
        option(0, Phone.RIGHT, 12);
        assertEquals(10, menu.levelSetting);
        // Select also copies the level into the game.
        assertEquals(10, Phone.game.level);
        option(1, Phone.RIGHT, 12);
        assertEquals(7, menu.speedSetting);
        option(1, Phone.LEFT, 12);
        assertEquals(0, menu.speedSetting);
        option(3, Phone.UP, 12);
        assertEquals(6, menu.opponentsSetting);
        option(3, Phone.DOWN, 12);
        assertEquals(2, menu.opponentsSetting);
        menu.soundSetting = 0;
        // Sound wraps instead: one DOWN from 0 gives 2, and one UP from 2 gives 0.
        option(4, Phone.DOWN, 1);
        assertEquals(2, menu.soundSetting);
        option(4, Phone.UP, 1);
        assertEquals(0, menu.soundSetting);
        boolean normal = menu.normalDistance;
        option(2, Phone.RIGHT, 1);
        assertEquals(!normal, menu.normalDistance);

        menu.commandAction(Phone.command("backCommand"), menu);
        assertFalse(menu.inSettings);
    }

    /** Opens the option at index, presses the key, and leaves it with Select. */
    void option(int index, int key, int presses) {
        while (menu.settingsIndex != index) {
            menu.keyPressed(Phone.DOWN);
        }
        // The first Select opens the option and the second closes it, leaving the menu in the
        // settings list.
        menu.commandAction(Phone.command("selectCommand"), menu);
        for (int i = 0; i < presses; i++) {
            menu.keyPressed(key);
        }
        menu.commandAction(Phone.command("selectCommand"), menu);
        assertTrue(menu.inSettings);
    }

    @Test
    public void highScoreShowsThePlaceholderOnTheFirstRun() {
        // Phone runs the emulator with --rms memory, so the first run shows the placeholder
        // record.
        assertEquals("unkown: 999999 sec/car", alert(3).getString());
    }

    @Test
    public void instructionsShowTheHelpText() {
        assertTrue(alert(4).getString().startsWith("Destroy all cop cars"));
    }

    @Test
    public void aboutShowsTheAboutText() {
        Alert about = alert(5);
        assertEquals("About", about.getTitle());
        assertTrue(about.getString().contains("Version"));
    }

    @Test
    public void continueWithNothingToResumeStartsANewGame() {
        // With nothing to resume, Continue must start a game and move the car past x 9.
        menu.resumeAvailable = false;
        Phone.choose(1);
        Phone.await(() -> Phone.current() == Phone.game.canvas && Phone.game.car.x > 9);
        assertTrue(Phone.game.running);
    }

    Alert alert(int item) {
        Phone.choose(item);
        Phone.await(() -> Phone.current() instanceof Alert);
        return (Alert) Phone.current();
    }
}
