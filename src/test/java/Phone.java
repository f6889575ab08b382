import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in the headless emulator (each GameLoop's thread never
 * ends), and presses its keys as a player does.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;

    /** Turns that make the two police cars of a speed 7 game meet head-on: {route index, keys}. */
    static final int[][] HEAD_ON = {{4, RIGHT}, {7, RIGHT}, {10, RIGHT}, {13, LEFT, LEFT}};

    static Pursecutors midlet;
    static Display display;
    static MenuCanvas menu;
    static GameLoop game;

    static synchronized void start() {
        if (menu != null) {
            return;
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Pursecutors"});
        midlet = (Pursecutors) MIDletBridge.getCurrentMIDlet();
        display = midlet.display;
        await(() -> display.getCurrent() instanceof MenuCanvas);
        menu = (MenuCanvas) display.getCurrent();
        game = menu.game;
    }

    static Displayable current() {
        return display.getCurrent();
    }

    /** The menu's soft key command of that field name: "selectCommand" or "backCommand". */
    static Command command(String name) {
        try {
            java.lang.reflect.Field field = MenuCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return (Command) field.get(menu);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Moves the menu cursor with DOWN to the item and presses Select. */
    static void choose(int item) {
        while (menu.selectedItem != item) {
            menu.keyPressed(DOWN);
        }
        menu.commandAction(command("selectCommand"), menu);
    }

    /** Ends whatever the game is doing and waits for the menu. */
    static void toMenu() {
        boolean[] named = {false};
        await(() -> {
            Displayable shown = current();
            if (game.transition) {
                game.canvas.keyPressed(FIRE);
            } else if (shown == game.scoreScreen && !named[0]) {
                // OK once, as a second press would answer the next record's name entry.
                named[0] = true;
                game.scoreScreen.commandAction(null, shown);
            } else if (game.running && !game.menu.resumeAvailable) {
                game.canvas.keyPressed(RIGHT_SOFT);
            } else if (shown instanceof Alert) {
                display.setCurrent(menu);
            }
            return !game.running && !game.transition && shown == menu;
        });
    }

    /** Starts a new game from the menu with these options. */
    static void newGame(int level, int speed, int opponents) {
        start();
        toMenu();
        game.level = level;
        menu.levelSetting = level;
        menu.speedSetting = speed;
        menu.opponentsSetting = opponents;
        choose(0);
        await(() -> current() == game.canvas);
    }

    /** Presses each step's keys once the car has left the grid point before the turn. */
    static void drive(int[][] plan) {
        for (int[] step : plan) {
            await(() -> game.car.moves == step[0] && (game.car.x % 9 != 0 || game.car.y % 9 != 0));
            for (int i = 1; i < step.length; i++) {
                game.canvas.keyPressed(step[i]);
            }
        }
    }

    /** Drives the head-on route and waits for the victory picture; returns the seconds it took. */
    static double winLevel() {
        long begin = System.currentTimeMillis();
        drive(HEAD_ON);
        await(() -> game.victoryPending && game.transition);
        return (System.currentTimeMillis() - begin) / 1000.0;
    }

    /** The game screen as the player sees it now. */
    static int[] screen() {
        return screen(game.canvas);
    }

    /** What this canvas paints now. */
    static int[] screen(GameCanvas canvas) {
        Image image = Image.createImage(canvas.width, canvas.height);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[canvas.width * canvas.height];
        image.getRGB(rgb, 0, canvas.width, 0, 0, canvas.width, canvas.height);
        return rgb;
    }

    static int pixel(int[] screen, int x, int y) {
        return screen[y * game.canvas.width + x] & 0xffffff;
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The game thread's state goes into the message, as CI shows only the summary.
                throw new AssertionError("timed out; game thread " + (game == null ? "not started"
                        : game.thread.isAlive() ? java.util.Arrays.toString(game.thread.getStackTrace()) : "dead"));
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private Phone() {
    }
}
