/*
 * Moves a tank back and forth along a row near the bottom of the map. While active, it fires
 * shells straight up that clear the first map cell they enter whose value is neither 0 nor 2. All
 * positions are map pixels in 9 px cells, read through the shared game.map, and paint converts
 * them to screen coordinates with the map's view fields. Each frame, update moves and fires, then
 * paint draws the shells, the tank and any impact, clearing each hit flag once it is drawn.
 * game.map must exist before construction, because initShells reads its row count.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class Tank {
    public GameLoop game;
    public int posX, posY;
    /**
     * +1 moves right, -1 moves left.
     */
    public int direction = 1;
    /**
     * active enables firing; either this flag or visible keeps the tank moving and drawn.
     */
    public boolean active = false;
    public boolean visible = true;

    /**
     * Parallel arrays with one slot per shell. shellHit marks a shell that struck a cell and is
     * waiting for paint to draw the impact.
     */
    public int shellCount;
    public int[] shellX, shellY;
    public boolean[] shellInFlight;
    public boolean[] shellHit;

    public Tank(GameLoop game) {
        this.game = game;
        // Starts with a single slot, so at most one shell is in flight until initShells is called
        // again.
        initShells(1);
    }

    /**
     * Bounces between x 9 and (cols - 3) * 9, one pixel per call. With cols = 20 the right limit
     * is 153. It keeps moving while merely visible, even if inactive.
     */
    public void patrol() {
        if (active || visible) {
            if (direction == 1) {
                if (posX < (game.map.cols - 3) * 9) {
                    posX += 1;
                } else {
                    direction = -1;
                }
            } else {
                if (posX > 9) {
                    posX -= 1;
                } else {
                    direction = 1;
                }
            }
        }
    }

    public void fireShells() {
        if (active) {
            // A shot is tried only when posX is a multiple of 9, aligned to a cell column, and
            // then only when nextInt is negative, about half the time. The first idle slot takes
            // it.
            if (posX % 9 == 0 && game.random.nextInt() < 0) {
                for (int i = 0; i < shellCount; i++) {
                    if (!shellInFlight[i]) {
                        //SHOT
                        game.playSong(1, game.shotSong, 1);
                        shellInFlight[i] = true;
                        // The shell leaves 10 px right of the tank's left edge. Its y is whatever
                        // the slot holds, which is set to the launch row by initShells or by
                        // recycling.
                        shellX[i] = posX + 10;
                        break;
                    }
                }
            }

            for (int i = 0; i < shellCount; i++) {
                if (shellInFlight[i]) {
                    // Shells rise 2 px per call. Starting from 162 (rows = 20), a shell reaches y
                    // <= 9 after 77 calls and is then recycled to the bottom.
                    shellY[i] -= 2;
                    if (shellY[i] <= 9) {
                        shellY[i] = (game.map.rows - 2) * 9;
                        shellInFlight[i] = false;
                    } else if (game.map.cells[shellX[i] / 9][shellY[i] / 9] != 0 && game.map.cells[shellX[i] / 9][shellY[i] / 9] != 2) {
                        game.map.cells[shellX[i] / 9][shellY[i] / 9] = 0;
                        shellInFlight[i] = false;
                        shellHit[i] = true;
                    }
                }
            }

        }
    }

    public void update() {
        // patrol checks its own flags, while fireShells runs only while active.
        patrol();
        if (active) {
            fireShells();
        }
    }

    public void paint(Graphics g) {
        if (active || visible) {
            for (int i = 0; i < shellCount; i++) {
                if (shellInFlight[i]) {
                    // Map to screen is x - viewX + viewW, and likewise for y. The clip is narrowed
                    // to each small area before it is drawn.
                    g.setClip(shellX[i] - game.map.viewX + game.map.viewW - 2,
                            shellY[i] - game.map.viewY + game.map.viewH,
                            3, 3);
                    g.fillArc(shellX[i] - game.map.viewX + game.map.viewW - 2,
                            shellY[i] - game.map.viewY + game.map.viewH,
                            3, 3, 0, 360);
                }
                if (shellHit[i]) {
                    g.setClip(shellX[i] - game.map.viewX + game.map.viewW - 10,
                            shellY[i] - game.map.viewY + game.map.viewH - 9,
                            18, 18);
                    g.drawImage(game.map.tiles[2], shellX[i] - game.map.viewX + game.map.viewW - 10,
                            shellY[i] - game.map.viewY + game.map.viewH - 9,
                            Graphics.TOP | Graphics.LEFT);
                    // After the impact tile is drawn, the slot goes back to the launch row and its
                    // hit is cleared, so each hit shows for a single paint.
                    shellY[i] = (game.map.rows - 2) * 9;
                    shellHit[i] = false;
                }
            }

            g.setClip(posX - game.map.viewX + game.map.viewW,
                    posY - game.map.viewY + game.map.viewH,
                    18, 18);
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            dg.drawImage(game.tankImage,                //IMAGE
                    posX - game.map.viewX + game.map.viewW,    //X
                    posY - game.map.viewY + game.map.viewH,    //Y
                    Graphics.TOP | Graphics.LEFT,
                    DirectGraphics.ROTATE_90);

            // Restores the full-canvas clip for whatever is drawn next.
            g.setClip(0, 0, game.canvas.width, game.canvas.height);
        }
    }

    public void initShells(int shellCount) {
        this.shellCount = shellCount;
        posX = 9;
        // The tank sits 5 px above the shell launch row; with rows = 20 that is y 157 against 162.
        posY = (game.map.rows - 2) * 9 - 5;
        // Reinitialising leaves the tank inactive and back at the left limit.
        active = false;
        shellX = new int[this.shellCount];
        shellY = new int[this.shellCount];
        shellInFlight = new boolean[this.shellCount];
        shellHit = new boolean[this.shellCount];
        for (int i = 0; i < this.shellCount; i++) {
            shellX[i] = 9;
            shellY[i] = (game.map.rows - 2) * 9;
            shellInFlight[i] = false;
            shellHit[i] = false;
        }
    }
}
