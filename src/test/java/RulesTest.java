/*
 * Checks single game rules on the MIDlet's objects. The constructor resets the shared options to
 * speed 7, two opponents, normal distance and sound 0, and reloads level 1. Tests place cars,
 * shells and the tank by writing fields, call one step such as steer, tick, checkCollisions,
 * patrol or fireShells, and then assert on fields and map cells. Positions are pixels on a grid of
 * 9, so a cell index is a position divided by 9.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules the jobs rest on, run on the MIDlet's own objects while its game loop is idle. */
public class RulesTest {
    final GameLoop game;
    final MenuCanvas menu;

    public RulesTest() {
        Phone.start();
        game = Phone.game;
        menu = Phone.menu;
        menu.speedSetting = 7;
        menu.opponentsSetting = 2;
        menu.normalDistance = true;
        menu.soundSetting = 0;
        game.loadLevel(1);
        // Reset by hand so that a catch left by an earlier test does not carry over.
        game.caught = false;
    }

    /** Puts police car i on the road at x, y heading direction. */
    Car police(int i, int x, int y, int direction) {
        Car car = game.enemies[i];
        car.startDelay = 0;
        car.posX = x;
        car.posY = y;
        car.direction = direction;
        car.turnState = direction;
        return car;
    }

    /** Releases the tank with its first shell in flight at x, y. */
    Tank shellAt(int x, int y) {
        Tank tank = game.tank;
        tank.active = true;
        tank.shellInFlight[0] = true;
        tank.shellX[0] = x;
        tank.shellY[0] = y;
        return tank;
    }

    @Test
    public void steerTakesAFreeTurnDropsABlockedOneAndAWallStopsTheCar() {
        Car2 car = game.car;
        // With cell (2,2) walled, the queued turn 2 cannot be taken: it leaves the queue and the
        // heading stays 1.
        game.map.cells[2][2] = 3;
        game.canvas.queueTurn(2);
        car.steer(0);
        assertFalse("a blocked turn is dropped", car.queued[0]);
        assertEquals(1, game.canvas.keyDirection);

        // Two turns are queued, and the first is blocked by the wall at (3,2). The second moves
        // into slot 0, and the car goes on one pixel, from 18 to 19.
        car.x = 18;
        game.canvas.queueTurn(2);
        game.canvas.queueTurn(-1);
        game.map.cells[3][2] = 3;
        car.steer(0);
        assertTrue("the second turn takes the blocked one's place", car.queued[0] && car.nextDir[0] == -1);
        assertEquals(19, car.x);

        game.map.cells[3][2] = 0;
        car.queued[0] = false;
        car.x = 18;
        game.canvas.queueTurn(2);
        car.steer(0);
        assertEquals(2, game.canvas.keyDirection);
        // A turn that is taken is written to track at the current move count, which the police
        // replay.
        assertEquals(2, game.track[car.moves]);
        assertEquals(27, car.x);
        assertEquals(9, car.y);

        game.loadLevel(1);
        car.x = 18;
        car.delay = 0;
        // A wall at cell (4,1) stops update, so no pixel and no move are counted.
        game.map.cells[4][1] = 3;
        car.update();
        assertEquals(18, car.x);
        assertEquals(0, car.moves);
    }

    @Test
    public void policeStartDelaysFollowTheDistanceOption() {
        menu.speedSetting = 2;
        menu.opponentsSetting = 3;
        game.loadLevel(1);
        // Normal distance at speed 2 with three cars gives 9 * 7 + 18 + 1 = 82 for the first car,
        // then 145 and 208, each 63 after the one before.
        assertEquals(9 * 7 + 18 + 1, game.enemies[0].startDelay);
        assertEquals(2 * 7 * 9 + 19, game.enemies[1].startDelay);
        assertEquals(3 * 7 * 9 + 19, game.enemies[2].startDelay);

        menu.normalDistance = false;
        game.loadLevel(1);
        // Far distance allows steps of 12. The first delay is 109 (12 * 7 + 12 * 2 + 1) plus 0, 12
        // or 24, and the next gap is 84 plus up to four steps.
        int first = game.enemies[0].startDelay - (12 * 7 + 12 * 2 + 1);
        int second = game.enemies[1].startDelay - game.enemies[0].startDelay - 12 * 7;
        assertTrue(first >= 0 && first <= 24 && first % 12 == 0);
        assertTrue(second >= 0 && second <= 48 && second % 12 == 0);
    }

    @Test
    public void policeReplayTheTurnsOfTheRoute() {
        // Heading 1 from (9,9) with turn 2 at track[1]: ten ticks reach x 27 and take the turn,
        // and three more ticks move y to 10.
        Car car = police(0, 9, 9, 1);
        game.track[1] = 2;
        for (int i = 0; i < 10; i++) {
            car.tick();
        }
        assertEquals(2, car.direction);
        assertEquals(27, car.posX);
        assertEquals(9, car.posY);
        for (int i = 0; i < 3; i++) {
            car.tick();
        }
        assertEquals(10, car.posY);
    }

    @Test
    public void aCrossingCrashClearsOneCarAndReleasesTheTankAHeadOnCrashClearsBothAndLeavesWrecks() {
        // With crossing headings 1 and 2, only the first car is cleared, and the tank is released.
        Car first = police(0, 27, 9, 1);
        Car second = police(1, 40, 5, 2);
        first.checkCollisions();
        assertFalse(first.alive);
        assertTrue(second.alive);
        assertEquals(1, game.enemiesCleared);
        assertTrue(game.tank.active);

        game.loadLevel(1);
        // Head-on, with headings 1 and -1 in row 9, both cars are cleared and the tank stays back.
        // After a draw, the wreck fills cell (3,1), that is 27 / 9 and 9 / 9.
        first = police(0, 27, 9, 1);
        second = police(1, 40, 9, -1);
        first.checkCollisions();
        assertFalse(first.alive || second.alive);
        assertEquals(2, game.enemiesCleared);
        assertFalse(game.tank.active);
        first.draw(Image.createImage(game.canvas.width, game.canvas.height).getGraphics());
        assertEquals(1, game.map.cells[3][1]);
    }

    @Test
    public void tankShellsAndTheTankDestroyPoliceAndEndTheRound() {
        Tank tank = shellAt(50, 92);
        Car shot = police(0, 45, 90, 1);
        shot.checkCollisions();
        assertFalse(shot.alive);
        assertFalse(tank.shellInFlight[0]);
        Car run = police(1, tank.posX, tank.posY, 1);
        run.checkCollisions();
        assertFalse(run.alive);
        assertEquals(2, game.enemiesCleared);

        game.loadLevel(1);
        // The shell and the tank both overlap one police car, yet it must be counted once.
        shellAt(tank.posX + 5, tank.posY + 2);
        police(0, tank.posX, tank.posY, 1).checkCollisions();
        assertEquals("a shell on the tank's body counts its car once", 1, game.enemiesCleared);

        Car2 car = game.car;
        game.loadLevel(1);
        // The player's own checkCollisions: a police car at (15,9) gives catch type 1, and a shell
        // or the tank itself gives type 2.
        police(0, 15, 9, 1);
        car.checkCollisions();
        assertTrue(game.caught);
        assertEquals(1, game.catchType);

        game.loadLevel(1);
        shellAt(12, 10);
        car.checkCollisions();
        assertEquals(2, game.catchType);

        game.catchType = 0;
        tank.shellInFlight[0] = false;
        tank.posX = 9;
        tank.posY = 9;
        car.checkCollisions();
        assertEquals(2, game.catchType);
        game.caught = false;
    }

    @Test
    public void shellsBreakWallsAndWrecksPassBlastsAndRoadAndTheTankTurnsAtBothEnds() {
        Tank tank = game.tank;
        tank.posX = 10;
        // For cell (5,9), with the shell at (50,91), values 3 and 1 stop the shell and become 0,
        // while 2 and 0 let it through unchanged.
        int[] cells = {3, 1, 2, 0};
        boolean[] stops = {true, true, false, false};
        for (int i = 0; i < cells.length; i++) {
            game.map.cells[5][9] = cells[i];
            shellAt(50, 91).fireShells();
            assertEquals("cell " + cells[i], !stops[i], tank.shellInFlight[0]);
            assertEquals("cell " + cells[i], stops[i] ? 0 : cells[i], game.map.cells[5][9]);
        }

        // Two patrol steps at each end turn the tank. Heading 1 from (cols - 3) * 9, it ends one
        // pixel back; from 9, it ends at 10.
        tank.posX = (game.map.cols - 3) * 9;
        tank.direction = 1;
        tank.patrol();
        tank.patrol();
        assertEquals((game.map.cols - 3) * 9 - 1, tank.posX);
        tank.posX = 9;
        tank.patrol();
        tank.patrol();
        assertEquals(10, tank.posX);
    }

    @Test
    public void theViewStopsAtEachEdgeOfTheMap() {
        TileMap map = game.map;
        int right = map.cols * 9 - map.viewW, bottom = map.rows * 9 - map.viewH;
        // Each case is {viewX, viewY, dx, dy, expected}, where 0 means 100 for x or 120 for y.
        // viewX stays from viewW to right + 1: -1 from viewW + 1 gives viewW, and +1 from right
        // gives right + 1, then stops. viewY works the same way with viewH and bottom.
        int[][] cases = {
            {map.viewW, 0, -1, 0, map.viewW}, {map.viewW + 1, 0, -1, 0, map.viewW},
            {right + 1, 0, 1, 0, right + 1}, {right, 0, 1, 0, right + 1},
            {0, map.viewH, 0, -1, map.viewH}, {0, bottom + 1, 0, 1, bottom + 1}, {0, bottom, 0, 1, bottom + 1}};
        for (int[] c : cases) {
            map.viewX = c[0] == 0 ? 100 : c[0];
            map.viewY = c[1] == 0 ? 120 : c[1];
            map.scroll(c[2], c[3]);
            assertEquals(c[4], c[2] != 0 ? map.viewX : map.viewY);
        }
    }

    @Test
    public void speedAndOpponentsShapeTheLevel() {
        // Each case is {speed, opponents, frameDelay, carSpacing}. frameDelay is 40 - 5 * speed
        // (40, 25, 5), and carSpacing is 5 + speed (5, 8, 12).
        int[][] cases = {{0, 2, 40, 5}, {3, 4, 25, 8}, {7, 6, 5, 12}};
        for (int[] c : cases) {
            menu.speedSetting = c[0];
            menu.opponentsSetting = c[1];
            game.loadLevel(1);
            assertEquals(c[1], game.enemyCount);
            assertEquals(c[2], game.frameDelay);
            assertEquals(c[3], game.carSpacing);
        }
    }

    @Test
    public void songsPlayByPriorityAsTheSoundOptionAllows() {
        game.sound.stop();
        // The lower number wins: 1 replaces a playing 2, but 2 does not replace a playing 1.
        game.playSong(2, game.bonusSong, 1);
        assertEquals(2, game.soundPriority);
        game.playSong(1, game.shotSong, 1);
        assertEquals(1, game.soundPriority);
        game.playSong(2, game.bonusSong, 1);
        assertEquals("a lower priority waits for the playing song", 1, game.soundPriority);

        // State 1 is the stub's SOUND_STOPPED and 0 is SOUND_PLAYING. Sound option 1 plays
        // priority 0 but not 1, and option 2 does not play even 0.
        menu.soundSetting = 1;
        game.sound.stop();
        game.playSong(1, game.shotSong, 1);
        assertEquals(1, game.sound.getState());
        game.playSong(0, game.winSong, 1);
        assertEquals(0, game.sound.getState());

        menu.soundSetting = 2;
        game.sound.stop();
        game.playSong(0, game.loseSong, 1);
        assertEquals(1, game.sound.getState());
    }

    @Test
    public void everyLevelLoadsWithAWallAroundAndTheRowsTheTankNeeds() {
        int walls = -1;
        for (int level = 1; level <= game.levelCount; level++) {
            game.loadLevel(level);
            int w = game.mapWidth, h = game.mapHeight;
            assertEquals(30, w);
            assertEquals(30, h);
            int count = 0;
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    int cell = game.map.cells[x][y];
                    // On the 30 by 30 map, the border and row 26 are wall, and rows 1, 27 and 28
                    // are road. Each level must hold more walls than the one before.
                    boolean edge = x == 0 || y == 0 || x == w - 1 || y == h - 1 || y == h - 4;
                    boolean open = y == 1 || y == h - 3 || y == h - 2;
                    assertTrue("level " + level + " cell " + x + "," + y, edge ? cell == 3 : !open || cell == 0);
                    count += cell == 3 ? 1 : 0;
                }
            }
            assertTrue("level " + level + " differs", count > walls);
            walls = count;
        }
    }

    @Test
    public void theBestTimeSurvivesANewHighScoresOverTheSameStore() {
        // A second HighScores reads what the first wrote. count stays 1 because add rewrites
        // record 1 once it exists.
        new HighScores().add("Bob", 7, 2, 0);
        HighScores scores = new HighScores();
        scores.refresh();
        assertEquals("Bob", scores.lastName);
        assertEquals(7, scores.topScore);
        assertEquals(1, scores.count());
    }
}
