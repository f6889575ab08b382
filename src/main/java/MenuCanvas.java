/*
 * Draws and drives the game's start menu and its options screens on one canvas, using boolean
 * flags instead of separate screens to choose what paint, keyPressed and commandAction do.
 * keyPressed moves the highlight or changes the value on the current options screen, commandAction
 * acts on the Select and Back commands, and both end in a repaint. The main list starts or resumes
 * the shared GameLoop, shows alerts through the Display, or exits the MIDlet. inSettings selects
 * the options branch, and at most one of the five in...Screen flags is set inside it, since each
 * is set only from the options list and cleared again on Select.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class MenuCanvas extends Canvas implements CommandListener {

    public Display display;
    /**
     * Select is always attached. Back is added only while the options list is showing and is
     * removed while a value screen is open, so Select is the only way out of those screens.
     */
    private Command selectCommand = new Command("Select", Command.SCREEN, 99);
    private Command backCommand = new Command("Back", Command.EXIT, 99);

    public Image icon, cursorIcon;
    public MIDlet midlet;
    public GameLoop game;

    public String[] menuItems;
    /**
     * Index into menuItems, kept in 0..6 by keyPressed, which wraps at both ends; commandAction
     * dispatches on it.
     */
    public int selectedItem = 0;
    public int width, height;
    public boolean resumeAvailable;

    public HighScores scores;
    public String infoText;

    /**
     * Vertical offset added to every list row. It is zero or a negative multiple of 16, recomputed
     * on each key press so the highlighted row stays visible on short screens.
     */
    public int scrollY = 0;

    public boolean inSettings = false;
    public boolean inLevelScreen = false;
    public boolean inSoundScreen = false;
    public boolean inSpeedScreen = false;
    public boolean inDistanceScreen = false;
    public boolean inOpponentsScreen = false;
    /**
     * Row in the options list: 0 Level, 1 Speed, 2 Distance, 3 Opponents, 4 Sound. This matches
     * the y each label is drawn at, index times 16.
     */
    public int settingsIndex = 0;
    /**
     * Ranges kept by keyPressed: levelSetting 1..game.levelCount, speedSetting 0..7,
     * opponentsSetting 2..6, and soundSetting 0..2 cycling.
     */
    public int levelSetting = 1;
    public int speedSetting = 0;
    public int opponentsSetting = 2;
    public boolean normalDistance = true;
    public int soundSetting = 0;

    /**
     * Creates a new instance of MenuCanvas
     */
    public MenuCanvas(Display display, MIDlet midlet) {
        this.display = display;
        this.midlet = midlet;
        // The canvas size is read once here. paint and the scroll logic use these cached values,
        // and the level screen rewrites width while it is open.
        width = this.getWidth();
        height = this.getHeight();
        // GameLoop receives this canvas, so the game can reach back to the menu.
        game = new GameLoop(display, midlet, this);
        scores = new HighScores();
        // An empty score table is seeded with one placeholder entry, so it is never empty when
        // first shown.
        if (scores.count() == 0) {
            scores.add("unkown", 999999, 1, 0);
        }
        //Icon images
        try {
            icon = Image.createImage("/icons/piktogramka-1.png");
            cursorIcon = Image.createImage("/icons/piktogramka-2.png");
        } catch (Exception e) {
        }
        //items
        menuItems = new String[7];
        // The order of these seven entries is the order of the cases in commandAction. The loop in
        // paint and the wrap limits in keyPressed assume exactly seven.
        menuItems[0] = "New game";
        menuItems[1] = "Continue game";
        menuItems[2] = "Options";
        menuItems[3] = "High score";
        menuItems[4] = "Instructions";
        menuItems[5] = "About";
        menuItems[6] = "Exit";

        this.addCommand(selectCommand);
        this.setCommandListener(this);
    }

    public void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Main list: each row is 16 px high, with the icon at x 0 and the text at x 20, and every
        // row is shifted by scrollY.
        if (!inSettings) {
            g.setColor(0x00FFFFFF);
            g.fillRect(0, 0, width, height);

            g.setColor(0x00000000);
            for (int i = 0; i < 7; i++) {
                g.drawImage(icon, 0, i * 16 + scrollY, Graphics.LEFT | Graphics.TOP);
                g.drawString(menuItems[i], 20, i * 16 + scrollY, Graphics.LEFT | Graphics.TOP);
            }

            // The highlight is a 15 px band, leaving a 1 px gap before the next row. The selected
            // row's cursor icon and text are then drawn again on top of it.
            g.setColor(0x00E0E2E3);
            g.fillRect(0, selectedItem * 16 + scrollY, width, 15);
            g.setColor(0x00000000);
            g.drawImage(cursorIcon, 0, selectedItem * 16 + scrollY, Graphics.LEFT | Graphics.TOP);
            g.drawString(menuItems[selectedItem], 20, selectedItem * 16 + scrollY, Graphics.LEFT | Graphics.TOP);
        } else {
            if (inLevelScreen) {
                g.setColor(0x00E0E2E3);
                g.fillRect(0, 0, width, height);
                g.setColor(0x00000000);
                g.drawString("Level:", width / 2, 0, Graphics.TOP | Graphics.HCENTER);

                // Rounds width down to a multiple of levelCount so the bars tile evenly. For
                // example, 128 px with 5 levels becomes 125, giving 25 px bars. The field stays
                // rounded until Select on this screen restores it from getWidth.
                width = width / game.levelCount * game.levelCount;
                // Bar i is bottom-aligned with height (i+1)*height/levelCount, giving a rising
                // staircase drawn solid black.
                for (int i = 0; i < game.levelCount; i++) {
                    g.fillRect((i) * width / game.levelCount, height - (i + 1) * height / game.levelCount, width / game.levelCount, (i + 1) * height / game.levelCount);
                }
                g.setColor(0x00FFFFFF);
                // Bars up to the chosen level get a white interior inset by 1 px. They show as
                // outlines, while higher levels stay solid.
                for (int i = 0; i < game.levelCount; i++) {
                    if (i < levelSetting) {
                        g.fillRect((i) * width / game.levelCount + 1, height - (i + 1) * height / game.levelCount + 1, width / game.levelCount - 2, (i + 1) * height / game.levelCount - 2);
                    }
                }

            } else if (inSoundScreen) {
                g.setColor(0x00E0E2E3);
                g.fillRect(0, 0, width, height);
                g.setColor(0x00000000);
                g.drawString("Sound:", width / 2, 0, Graphics.TOP | Graphics.HCENTER);

                // An empty bracket frame is drawn at the centre, and the label for soundSetting 0,
                // 1 or 2 is written over it.
                g.drawString("[                           ]", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
                if (soundSetting == 0) {
                    g.drawString("Sound and Music", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
                }
                if (soundSetting == 1) {
                    g.drawString("Just Music", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
                }
                if (soundSetting == 2) {
                    g.drawString("None", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
                }
            } else if (inSpeedScreen) {
                g.setColor(0x00E0E2E3);
                g.fillRect(0, 0, width, height);
                g.setColor(0x00000000);
                g.drawString("Speed:", width / 2, 0, Graphics.TOP | Graphics.HCENTER);

                // Eight ticks for speeds 50 to 225 in steps of 25, spaced (width-22)/7 apart
                // starting at x 10. Even ticks and their labels sit above the bar and odd ones
                // below, so neighbouring labels do not collide. Two-digit values get a leading
                // space.
                for (int i = 0; i < 8; i++) {
                    if (i % 2 == 0) {
                        g.drawLine(10 + (width - 22) * i / 7, height / 2 - 2, 10 + (width - 22) * i / 7, height / 2 + 2);
                        if ((50 + i * 25) >= 100) {
                            g.drawString(50 + i * 25 + "", (width - 22) * i / 7, height / 2 - 5, Graphics.LEFT | Graphics.BOTTOM);
                        } else {
                            g.drawString(" " + (50 + i * 25), (width - 22) * i / 7, height / 2 - 5, Graphics.LEFT | Graphics.BOTTOM);
                        }
                    } else {
                        g.drawLine(10 + (width - 22) * i / 7, height / 2 + 8, 10 + (width - 22) * i / 7, height / 2 + 12);
                        if ((50 + i * 25) >= 100) {
                            g.drawString(50 + i * 25 + "", (width - 22) * i / 7, height / 2 + 15, Graphics.LEFT | Graphics.TOP);
                        } else {
                            g.drawString(" " + (50 + i * 25), (width - 22) * i / 7, height / 2 + 15, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }

                // The bar is a black frame with a white inside, drawn after the ticks.
                g.fillRect(10, height / 2, width - 20, 10);
                g.setColor(0x00FFFFFF);
                g.fillRect(11, height / 2 + 1, width - 22, 8);

                g.setColor(0x000000FF);
                // A 40-degree wedge from 250 to 290 degrees of a 22 px circle points down at the
                // chosen tick. For example, with width 128 the step is 15, so setting 3 puts the
                // box at x 46 with centre 57, against the tick at 10 + 318/7 = 55.
                g.fillArc((width - 22) / 7 * speedSetting + 1, height / 2 - 10, 22, 22, 250, 40);

            } else if (inDistanceScreen) {
                g.setColor(0x00E0E2E3);
                g.fillRect(0, 0, width, height);
                g.setColor(0x00000000);
                g.drawString("Distance difficulty:", width / 2, 0, Graphics.TOP | Graphics.HCENTER);

                g.drawString("Normal", width / 3 - 10, height / 2, Graphics.TOP | Graphics.HCENTER);
                g.drawString("High", 2 * width / 3 + 10, height / 2, Graphics.TOP | Graphics.HCENTER);

                // A 40x30 box outlines whichever of the two labels is chosen.
                if (normalDistance == true) {
                    g.drawRect(width / 3 - 30, height / 2 - 10, 40, 30);
                } else {
                    g.drawRect(2 * width / 3 - 10, height / 2 - 10, 40, 30);
                }
            } else if (inOpponentsScreen) {
                g.setColor(0x00E0E2E3);
                g.fillRect(0, 0, width, height);
                g.setColor(0x00000000);
                g.drawString("Number", width / 2, 0, Graphics.TOP | Graphics.HCENTER);
                g.drawString("of opponents:", width / 2, 15, Graphics.TOP | Graphics.HCENTER);

                // DirectGraphics is used because it can draw the police image rotated by 90
                // degrees. One car is drawn per opponent, a sixth of the width apart, so the
                // maximum of 6 still fits across.
                DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                for (int i = 0; i < opponentsSetting; i++) {
                    dg.drawImage(game.policeImage,
                            i * width / 6,
                            height / 2 + 10,
                            Graphics.VCENTER | Graphics.LEFT,
                            DirectGraphics.ROTATE_90);

                    // Each car also gets a red and a blue 2x2 square.
                    g.setColor(0x00FF0000);
                    g.drawRect(i * width / 6 + 2, height / 2 + 9, 1, 1);
                    g.setColor(0x000000FF);
                    g.drawRect(i * width / 6 + 5, height / 2 + 9, 1, 1);
                }
            } else {
                // Options list: the rows sit at settingsIndex times 16, not in the order drawn
                // here. The same highlight band as the main list marks the current row, and its
                // label is drawn again on top.
                g.setColor(0x00FFFFFF);
                g.fillRect(0, 0, width, height);
                g.setColor(0x00000000);

                g.drawImage(icon, 0, 0 + scrollY, Graphics.LEFT | Graphics.TOP);
                g.drawString("Level", 20, 0 + scrollY, Graphics.LEFT | Graphics.TOP);
                g.drawImage(icon, 0, 64 + scrollY, Graphics.LEFT | Graphics.TOP);
                g.drawString("Sound", 20, 64 + scrollY, Graphics.LEFT | Graphics.TOP);
                g.drawImage(icon, 0, 16 + scrollY, Graphics.LEFT | Graphics.TOP);
                g.drawString("Speed", 20, 16 + scrollY, Graphics.LEFT | Graphics.TOP);
                g.drawImage(icon, 0, 32 + scrollY, Graphics.LEFT | Graphics.TOP);
                g.drawString("Distance", 20, 32 + scrollY, Graphics.LEFT | Graphics.TOP);
                g.drawImage(icon, 0, 48 + scrollY, Graphics.LEFT | Graphics.TOP);
                g.drawString("Opponents", 20, 48 + scrollY, Graphics.LEFT | Graphics.TOP);

                g.setColor(0x00E0E2E3);
                g.fillRect(0, settingsIndex * 16 + scrollY, width, 15);
                g.setColor(0x00000000);
                g.drawImage(cursorIcon, 0, settingsIndex * 16 + scrollY, Graphics.LEFT | Graphics.TOP);
                if (settingsIndex == 0) {
                    g.drawString("Level", 20, 0 + scrollY, Graphics.LEFT | Graphics.TOP);
                } else if (settingsIndex == 4) {
                    g.drawString("Sound", 20, 64 + scrollY, Graphics.LEFT | Graphics.TOP);
                } else if (settingsIndex == 1) {
                    g.drawString("Speed", 20, 16 + scrollY, Graphics.LEFT | Graphics.TOP);
                } else if (settingsIndex == 2) {
                    g.drawString("Distance", 20, 32 + scrollY, Graphics.LEFT | Graphics.TOP);
                } else if (settingsIndex == 3) {
                    g.drawString("Opponents", 20, 48 + scrollY, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    public void commandAction(Command c, Displayable s) {
        if (!inSettings) {
            // The switch then runs on selectedItem whatever the command was.
            if (c == selectCommand || c == List.SELECT_COMMAND) {
                selectedItem = getSelectedItem();
            }
            switch (selectedItem) {
                case 0: {
                    startGame();
                    break;
                }
                case 1: {
                    resumeGame();
                    break;
                }
                case 2: {
                    // Opening options attaches Back and resets the cursor and scroll, so the list
                    // starts at its top row.
                    this.addCommand(backCommand);
                    inSettings = true;
                    scrollY = 0;
                    settingsIndex = 0;
                    this.repaint();
                    break;
                }
                case 3: {
                    showHighScore();
                    break;
                }
                case 4: {
                    showHelp();
                    break;
                }
                case 5: {
                    showAbout();
                    break;
                }
                case 6: {
                    midlet.notifyDestroyed();
                    break;
                }
            }
        } else {
            if (inLevelScreen) {
                // On a value screen only Select acts. It closes the screen back to the options
                // list and re-attaches Back.
                if (c == selectCommand) {
                    // width is restored because this screen's paint rounded it down. Only the
                    // level is passed to the game here; the other settings stay in this canvas's
                    // fields.
                    width = this.getWidth();
                    this.addCommand(backCommand);
                    inLevelScreen = false;
                    game.level = levelSetting;
                    this.repaint();
                }
            } else if (inSoundScreen) {
                if (c == selectCommand) {
                    this.addCommand(backCommand);
                    inSoundScreen = false;
                    this.repaint();
                }
            } else if (inSpeedScreen) {
                if (c == selectCommand) {
                    this.addCommand(backCommand);
                    inSpeedScreen = false;
                    this.repaint();
                }
            } else if (inDistanceScreen) {
                if (c == selectCommand) {
                    this.addCommand(backCommand);
                    inDistanceScreen = false;
                    this.repaint();
                }
            } else if (inOpponentsScreen) {
                if (c == selectCommand) {
                    this.addCommand(backCommand);
                    inOpponentsScreen = false;
                    this.repaint();
                }
            } else {
                // Entering a value screen removes Back, so Select is the only way out of it.
                if (c == selectCommand || c == List.SELECT_COMMAND) {
                    if (settingsIndex == 0) {
                        inLevelScreen = true;
                    } else if (settingsIndex == 4) {
                        inSoundScreen = true;
                    } else if (settingsIndex == 1) {
                        inSpeedScreen = true;
                    } else if (settingsIndex == 2) {
                        inDistanceScreen = true;
                    } else if (settingsIndex == 3) {
                        inOpponentsScreen = true;
                    }
                    this.removeCommand(backCommand);
                    this.repaint();
                }
                // Back leaves options and returns to the main list.
                if (c == backCommand) {
                    inSettings = false;
                    this.removeCommand(backCommand);
                    this.repaint();
                }
            }
        }
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void keyPressed(int keyCode) {
        // Keys are handled through their game actions, so any key the device maps to UP, DOWN,
        // LEFT or RIGHT works.
        int gameAction = this.getGameAction(keyCode);
        if (!inSettings) {
            switch (gameAction) {
                // The main list wraps: UP from 0 goes to 6, and DOWN from 6 goes to 0.
                case UP: {
                    if (selectedItem != 0) {
                        selectedItem--;
                    } else {
                        selectedItem = 6;
                    }
                    break;
                }
                case DOWN: {
                    if (selectedItem != 6) {
                        selectedItem++;
                    } else {
                        selectedItem = 0;
                    }
                    break;
                }
            }
            // From row 3 on, the list shifts up so the highlighted row is drawn at y 32. For
            // example, row 6 gives scrollY -64 and 6*16-64 = 32. Rows 0 to 2 need no shift.
            if (selectedItem >= 3) {
                scrollY = -(selectedItem - 2) * 16;
            } else {
                scrollY = 0;
            }

            // Screens at least 108 px tall never scroll.
            if (height >= 108) {
                scrollY = 0;
            }
        } else {
            if (inLevelScreen) {
                switch (gameAction) {
                    case RIGHT: {
                        // Level is clamped at 1 and game.levelCount without wrapping.
                        if (levelSetting != game.levelCount) {
                            levelSetting++;
                        }
                        break;
                    }
                    case LEFT: {
                        if (levelSetting != 1) {
                            levelSetting--;
                        }
                        break;
                    }
                }
            } else if (inSoundScreen) {
                // Sound cycles through 0..2 in both directions.
                if (gameAction == UP || gameAction == RIGHT) {
                    if (soundSetting != 2) {
                        soundSetting++;
                    } else {
                        soundSetting = 0;
                    }
                }
                if (gameAction == DOWN || gameAction == LEFT) {
                    if (soundSetting != 0) {
                        soundSetting--;
                    } else {
                        soundSetting = 2;
                    }
                }
            } else if (inSpeedScreen) {
                switch (gameAction) {
                    case RIGHT: {
                        // Speed is clamped at 0 and 7, matching the eight ticks drawn by paint.
                        if (speedSetting != 7) {
                            speedSetting++;
                        }
                        break;
                    }
                    case LEFT: {
                        if (speedSetting != 0) {
                            speedSetting--;
                        }
                        break;
                    }
                }
            } else if (inDistanceScreen) {
                // Either horizontal key toggles between the two distance choices.
                if (gameAction == LEFT || gameAction == RIGHT) {
                    if (normalDistance == true) {
                        normalDistance = false;
                    } else {
                        normalDistance = true;
                    }
                }
            } else if (inOpponentsScreen) {
                // The opponent count stays within 2..6.
                if ((gameAction == UP || gameAction == RIGHT) && opponentsSetting != 6) {
                    opponentsSetting++;
                }
                if ((gameAction == DOWN || gameAction == LEFT) && opponentsSetting != 2) {
                    opponentsSetting--;
                }
            } else {
                // The options cursor wraps between 0 and 4.
                if (gameAction == DOWN) {
                    if (settingsIndex != 4) {
                        settingsIndex++;
                    } else {
                        settingsIndex = 0;
                    }
                }
                if (gameAction == UP) {
                    if (settingsIndex != 0) {
                        settingsIndex--;
                    } else {
                        settingsIndex = 4;
                    }
                }
            }
            // The same scroll rule as the main list is applied to the options cursor. It runs on
            // every key press in options, including on value screens.
            if (settingsIndex >= 3) {
                scrollY = -(settingsIndex - 2) * 16;
            } else {
                scrollY = 0;
            }
            if (height >= 108) {
                scrollY = 0;
            }
        }
        this.repaint();
    }

    public void showAbout() {
        // Each info alert stays until dismissed, after which the Display returns to the screen
        // that was current before it.
        Alert alert = new Alert("About");
        alert.setTimeout(Alert.FOREVER);
        infoText = "Cop Crasher\nVersion 1.7.4\n(c) Sample Studio LLC, 2003. All rights reserved.\nwww.samplestudio.example\nSupport: support@samplestudio.example";
        alert.setString(infoText);
        display.setCurrent(alert);
    }

    public void showHelp() {
        Alert alert = new Alert("Help");
        alert.setTimeout(Alert.FOREVER);
        infoText = "Destroy all cop cars as quick as possible!\nCops repeat your every movement and drive with the same speed. No weapons - the only way to destroy them is to tangle your trajectory, making them crash into each other. When only one police car is left, a light tank comes up with a gattling gun. Dodge its shells and wait for him to hit the last cop car.\nControl your car with two keys:\n- LEFT (key 4) turn left\n- RIGHT (key 6) turn right\nChoose a level and step on the accelerator!";
        alert.setString(infoText);
        display.setCurrent(alert);
    }

    public void showHighScore() {
        // Reloads the stored table before reading its name and bestTime fields.
        scores.load();
        Alert alert = new Alert("High score");
        alert.setTimeout(Alert.FOREVER);
        alert.setString(scores.name + ": " + scores.bestTime + " sec/car");
        display.setCurrent(alert);
    }

    public void startGame() {
        // Starting afresh discards any paused game, so Continue will not return to it.
        resumeAvailable = false;
        game.scoreScreen.visible = false;
        game.frames = 0;
        // The level started is the larger of the game's current level and the chosen one, and the
        // choice is raised to match. For example, game.level 3 with levelSetting 1 loads level 3.
        if (game.level > levelSetting) {
            levelSetting = game.level;
        }
        game.loadLevel(levelSetting);
        game.shown = false;
        game.active = true;
        game.running = true;
        // Clears the game canvas's last key so the round starts with no input pending. The round
        // is then timed from this moment.
        game.canvas.lastKey = 0;
        game.startTime = System.currentTimeMillis();
    }

    public void resumeGame() {
        if (resumeAvailable) {
            // Cleared before running is set, as the game loop takes a set flag for a pause.
            resumeAvailable = false;
            game.shown = false;
            game.active = true;
            game.scoreScreen.visible = false;
            game.running = true;
            game.canvas.lastKey = 0;
            // After a round has ended, the next one is timed from here.
            if (game.startTime == 0) {
                game.startTime = System.currentTimeMillis();
            }
        } else {
            // With nothing to resume, Continue behaves like New game.
            startGame();
        }
    }
}
