/*
 * Plays levels as a player would, through the shared Phone harness. Each test starts with
 * Phone.newGame, which first clears whatever an earlier test left behind, and then steers by
 * pressing canvas keys at given route indices. Waits poll the game thread's public fields through
 * Phone.await. Checks read positions, map cells, painted pixels and the current screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The game as a player plays it: the running GameLoop, driven through the canvas's keys. */
public class GameTest {
    /**
     * Turns as {route index, keys}. At speed 7 with two opponents, they clear one police car and
     * leave the other.
     */
    static final int[][] CROSSING = {{1, Phone.RIGHT}, {6, Phone.RIGHT}, {8, Phone.RIGHT}, {12, Phone.RIGHT}};

    /**
     * JUnit makes a new GameTest for each test, but Phone.start runs the emulator only once, so
     * all tests share this GameLoop.
     */
    final GameLoop game;

    public GameTest() {
        Phone.start();
        game = Phone.game;
    }

    @Test
    public void newGameDrawsTheMapAndTheCarDrivesOnItsOwn() {
        Phone.newGame(1, 0, 2);
        Car police = game.enemies[0];
        Phone.await(() -> police.posX >= 9);
        // The loop is held still so both captures paint the same frame, and it is restarted before
        // any assertion can fail.
        game.running = false;
        int[] screen = Phone.screen();
        // This canvas reports no double buffering, so the wall check also covers that case.
        int[] unbuffered = Phone.screen(new GameCanvas(game) {
            public boolean isDoubleBuffered() {
                return false;
            }
        });
        game.running = true;
        // Screen position is the world x minus the view's x, plus the view width; y works the same
        // way.
        int carX = game.car.x - game.map.viewX + game.map.viewW, carY = game.car.y - game.map.viewY + game.map.viewH;
        assertEquals("car", 0xff8c00, Phone.pixel(screen, carX + 4, carY + 4));
        assertEquals("trail", 0x706c40, Phone.pixel(screen, carX - 14, carY + 4));
        assertEquals("wall", 0xb04030, Phone.pixel(screen, carX, carY - 5));
        assertEquals("wall, not double-buffered", 0xb04030, Phone.pixel(unbuffered, carX, carY - 5));
        assertEquals("police", 0xf0f0f0, Phone.pixel(screen, carX - 64 + 14, carY + 4));
        // Keeps the leftmost sample, carX - 50, on the screen.
        assertTrue(carX > 60);
    }

    @Test
    public void keysQueueUpToTwoTurnsTakenAtTheNextGridPointAndAWallStopsTheCar() {
        Phone.newGame(1, 0, 2);
        Car2 car = game.car;
        // One RIGHT after move 1 queues direction 2, which is taken at the next grid point, where
        // x is 36.
        Phone.drive(new int[][] {{1, Phone.RIGHT}});
        assertEquals(2, car.nextDir[0]);
        Phone.await(() -> game.canvas.keyDirection == 2);
        assertEquals(36, car.x);

        // The car is between grid points on move 3, so all three presses land before the next turn
        // point.
        Phone.await(() -> car.moves == 3 && car.y % 9 != 0);
        // The queue holds two turns, so after three presses both slots are full.
        game.canvas.keyPressed(Phone.LEFT);
        game.canvas.keyPressed(Phone.LEFT);
        game.canvas.keyPressed(Phone.RIGHT);
        assertTrue(car.queued[0] && car.queued[1]);
        assertEquals(1, car.nextDir[0]);
        assertEquals(-2, car.nextDir[1]);

        Phone.await(() -> game.canvas.keyDirection == 1);
        Phone.await(() -> game.canvas.keyDirection == -2);
        // Row 9 lies beside the wall row 0. After 200 ms neither y nor the move count has changed.
        Phone.await(() -> car.y == 9);
        int moves = car.moves;
        sleep(200);
        assertEquals(9, car.y);
        assertEquals(moves, car.moves);
    }

    @Test
    public void policeCarsReplayTheRouteAndTwoThatMeetHeadOnAreWrecked() {
        Phone.newGame(1, 7, 2);
        // The head-on route clears both cars. The wreck at x 27 marks cell column 3 of row 1.
        Phone.winLevel();
        assertEquals(2, game.enemiesCleared);
        assertEquals(-1, game.enemies[0].direction);
        assertEquals(27, game.enemies[0].crashX);
        assertEquals(1, game.enemies[1].direction);
        assertEquals(1, game.map.cells[3][1]);
        assertEquals(1, game.map.cells[1][1]);
    }

    @Test
    public void aWonLevelShowsItsTimeLoadsTheNextAndABetterTimeIsStoredUnderTheTypedName() {
        Phone.newGame(1, 7, 2);
        // A placeholder slow enough that any run beats it, so the name screen must follow.
        game.menu.scores.add("unkown", 999999, 1, 0);
        double seconds = Phone.winLevel();
        assertEquals("victory picture", 0x40c040, Phone.pixel(Phone.screen(), game.canvas.width / 2, game.canvas.height / 2));
        // After a win, startTime holds seconds per car. With two cars, that is at most half the
        // run.
        long perCar = game.startTime;
        assertTrue(perCar <= seconds / 2);

        game.canvas.keyPressed(Phone.FIRE);
        Phone.await(() -> Phone.current() == game.scoreScreen);
        assertEquals(2, game.level);
        game.scoreScreen.nameField.setString("Ada");
        // The listener reads only the text field, so a null command works.
        game.scoreScreen.commandAction(null, game.scoreScreen);
        Phone.await(() -> Phone.current() == Phone.menu);

        Phone.choose(3);
        Phone.await(() -> Phone.current() instanceof Alert);
        assertEquals("Ada: " + perCar + " sec/car", ((Alert) Phone.current()).getString());
    }

    @Test
    public void continueAfterAWonLevelTimesTheNextLevelFromItsOwnStart() {
        Phone.newGame(1, 7, 2);
        Phone.winLevel();
        Phone.toMenu();
        sleep(50);
        assertEquals("the next level waits at its start", 9, game.car.x);
        Phone.choose(1);
        Phone.await(() -> game.running && Phone.current() == game.canvas);
        assertEquals(2, game.level);
        double seconds = Phone.winLevel();
        assertTrue(game.startTime + " sec/car", game.startTime <= seconds / 2 + 1);
    }

    @Test
    public void aSlowerTimeKeepsTheBestAndTheLastLevelLeadsBackToTheFirst() {
        Phone.newGame(10, 7, 2);
        game.menu.scores.add("Ann", 3, 1, 0);
        // Moving the start 20000 back makes the time at least 10 per car over two cars, slower
        // than Ann's 3.
        game.startTime -= 20000;
        Phone.winLevel();
        assertTrue(game.startTime >= 10);
        // With no better time, FIRE goes straight to the menu, and after level 10 the level is 1
        // again.
        game.canvas.keyPressed(Phone.FIRE);
        Phone.await(() -> Phone.current() == Phone.menu);
        assertEquals(1, game.level);
        Phone.choose(3);
        Phone.await(() -> Phone.current() instanceof Alert);
        assertEquals("Ann: 3 sec/car", ((Alert) Phone.current()).getString());
    }

    @Test
    public void caughtByAPoliceCarShowsTheCatchAndTheGameRestartsAtLevelOne() {
        Phone.newGame(2, 7, 2);
        Phone.await(() -> game.caught && game.catchImage != null);
        // Type 1 is a catch by a police car; a shell gives type 2.
        assertEquals(1, game.catchType);
        assertEquals("catch picture", 0x3030d0, Phone.pixel(Phone.screen(), game.canvas.width / 2, game.canvas.height / 2));
        game.canvas.keyPressed(Phone.FIRE);
        Phone.await(() -> Phone.current() == Phone.menu && !game.running);
        assertEquals(1, game.level);
        assertTrue(game.menu.resumeAvailable);
    }

    @Test
    public void theRightSoftKeyPausesAndContinueResumes() throws Exception {
        Phone.newGame(1, 7, 2);
        Phone.await(() -> game.car.x > 40);
        game.canvas.keyPressed(Phone.RIGHT_SOFT);
        Phone.await(() -> Phone.current() == Phone.menu && !game.running);
        int x = game.car.x;
        sleep(50);
        assertEquals(x, game.car.x);
        MIDletAccess phone = MIDletBridge.getMIDletAccess(Phone.midlet);
        phone.pauseApp();
        phone.startApp();
        sleep(300);
        assertEquals("a resumed MIDlet keeps its menu and game", Phone.menu, Phone.current());
        Phone.choose(1);
        Phone.await(() -> game.car.x > x + 5);
        assertEquals(Phone.current(), game.canvas);
    }

    @Test
    public void withOnePoliceCarLeftTheWallRowOpensAndTheTankFires() {
        Phone.newGame(1, 7, 2);
        // This is the wall row above the tank's two open rows, and all of it is wall before the
        // crossing.
        int row = game.mapHeight - 4;
        Phone.drive(CROSSING);
        for (int x = 0; x < game.map.cols; x++) {
            assertEquals(3, game.map.cells[x][row]);
        }
        Phone.await(() -> game.tank.active);
        assertEquals(1, game.enemiesCleared);
        // Once the row opens, only its border columns keep their wall; column 0 is the one
        // checked.
        Phone.await(() -> game.map.cells[1][row] == 0);
        for (int x = 1; x < game.map.cols - 1; x++) {
            assertEquals(0, game.map.cells[x][row]);
        }
        assertEquals(3, game.map.cells[0][row]);
        int tankX = game.tank.posX;
        Phone.await(() -> game.tank.shellInFlight[0]);
        assertNotEquals(tankX, game.tank.posX);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
