/*
 * Draws the game screen and turns key presses into queued turns for game.car. paint wraps
 * renderFrame with the painted flag, which is false only while a frame is being drawn. renderFrame
 * picks the world, the overlay or the results text from game.caught, game.victoryPending and
 * game.transition. keyPressed dismisses a finished transition, then maps left and right onto an
 * absolute heading through queueTurn, which fills game.car.nextDir and game.car.queued up to two
 * turns ahead. drawRoute retraces game.track from the last car still alive to show the path ahead.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas
{
	public GameLoop game;
	/**
	 * keyDirection is the heading the first queued turn is taken relative to; it starts at 1
	 * (right) and is only read here.
	 */
	public int width, height, lastKey, keyDirection = 1;
	public boolean painted;

	public Graphics backBuffer;
	public Image bufferImage;

	public GameCanvas(GameLoop game)
	{
		this.game = game;

		width = getWidth();
		height = getHeight();

		// Off-screen buffer the frame is copied from
		bufferImage = Image.createImage(width, height);
		// Drawing through backBuffer paints into bufferImage.
		backBuffer = bufferImage.getGraphics();
	}

	public void paint(Graphics g)
	{
		painted = false;
		renderFrame(g);
		painted = true;
	}

	public void renderFrame(Graphics g)
	{
		// Draws straight to the screen unless isDoubleBuffered is true, in which case it draws
		// into backBuffer and copies the image at the end.
		Graphics b = g;

		// Draw into the off-screen buffer when the canvas is double-buffered:
		if(isDoubleBuffered())
			b = backBuffer;

		// While caught, the world is hidden during the transition and the overlay is drawn over
		// it.
		if(game.caught)
		{
			if(!game.transition)
				drawWorld(b);

			drawOverlay(b);
		}

		else
		{
			if(game.victoryPending)
			{
				if(!game.transition)
					drawWorld(b);

				else
				{
					drawOverlay(b);

					b.setColor(0x000000);
					b.drawString("Game results:", 3, 10, Graphics.TOP | Graphics.LEFT);
					// The results line shows game.startTime followed by " sec/car".
					b.drawString((game.startTime) + " sec/car", 3, 20, Graphics.TOP | Graphics.LEFT);
				}
			}

			else
			{
				drawWorld(b);
				
				b.setColor(0xffffff);
				// Counter in the top-left corner: cars cleared out of all cars.
				b.drawString("" + game.enemiesCleared + "/" + game.enemyCount, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
		}

		// Only a frame drawn into the buffer is copied to the screen.
		if(b == backBuffer)
			g.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	// Rendering
	public void drawWorld(Graphics g)
	{
		// Later draws paint over earlier ones: map, route, player car, destination, tank, then
		// enemy cars. The destination tile at world (0, 9) shows only while the last car is still
		// waiting.
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		// Draw map:
		game.map.render(g);

		// Draw suggested path:
		drawRoute(g);

		// Draw player's car:
		game.car.paint(g);

		// Draw final destination:
		if(game.enemies[game.enemyCount - 1].startDelay > 1)
			g.drawImage(	game.map.tiles[0],
								0 - game.map.viewX + game.map.viewW,
								9 - game.map.viewY + game.map.viewH,
								Graphics.TOP | Graphics.LEFT);

		// Display the tank:
		game.tank.paint(g);

		// Display cars:
		for(int i = 0; i < game.enemyCount; i++)
			game.enemies[i].draw(g);
	}

	public void drawOverlay(Graphics g)
	{
		if(game.transition)
		{
			// catchType 0 shows the victory image, 1 the catch image and 2 the exploit image; any
			// other value draws nothing.
			if(game.catchType == 0)
				g.drawImage(game.victoryImage, width/2, height/2, Graphics.VCENTER | Graphics.HCENTER);

			if(game.catchType == 1)
				g.drawImage(game.catchImage, width/2, height/2, Graphics.VCENTER | Graphics.HCENTER);

			if(game.catchType == 2)
				g.drawImage(game.exploitImage, width/2, height/2, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	public void keyPressed(int key)
	{
		// Reset before new game:
		if(game.victoryPending && game.transition)
			game.victoryPending = false;

		else if(game.caught && game.transition)
			game.caught = false;

		// Turn keys only act while game.running is set.
		if(game.running)
		{
			// Key code -7 makes resume available in the menu.
			if(key == -7)
				game.menu.resumeAvailable = true;

			int c = getGameAction(key);

			if(c == Canvas.LEFT)
			{
				// Nothing queued yet: turn relative to the current direction
				if(game.car.queued[0] == false)
				{
					// LEFT turns to the car's own left: heading right (1) it queues up (-2),
					// heading down (2) it queues right (1).
					if(keyDirection == 1)
						queueTurn(-2);

					else if(keyDirection == -1)
						queueTurn(2);

					else if(keyDirection == 2)
						queueTurn(1);

					else if(keyDirection == -2)
						queueTurn(-1);
				}

				// Otherwise turn relative to the first queued turn
				else if(game.car.queued[1] == false)
				{
					if(game.car.nextDir[0] == 1)
						queueTurn(-2);

					else if(game.car.nextDir[0] == -1)
						queueTurn(2);

					else if(game.car.nextDir[0] == 2)
						queueTurn(1);

					else if(game.car.nextDir[0] == -2)
						queueTurn(-1);
				}
			}

			else if(c == Canvas.RIGHT)
			{
				if(game.car.queued[0] == false)
				{
					// RIGHT mirrors LEFT: heading right (1) it queues down (2).
					if(keyDirection == 1)
						queueTurn(2);

					else if(keyDirection == -1)
						queueTurn(-2);

					else if(keyDirection == 2)
						queueTurn(-1);

					else if(keyDirection == -2)
						queueTurn(1);
				}

				else if(game.car.queued[1] == false)
				{
					if(game.car.nextDir[0] == 1)
						queueTurn(2);

					else if(game.car.nextDir[0] == -1)
						queueTurn(-2);

					else if(game.car.nextDir[0] == 2)
						queueTurn(-1);

					else if(game.car.nextDir[0] == -2)
						queueTurn(1);
				}
			}
		}
	}

	public void keyReleased(int key)
	{
		// Any release clears lastKey.
		lastKey = 0;
	}

	/**
	 * Worked example with keyDirection 1: LEFT queues -2 in slot 0, and the slot-1 test fails
	 * because the axes match; LEFT again queues -1, which fails the first test and fills slot 1.
	 */
	public void queueTurn(int value)
	{
		// Queue the first turn
		if(Math.abs(value) != Math.abs(keyDirection))
		{
			game.car.nextDir[0] = value;
			game.car.queued[0] = true;
		}
		
		// Queue a second turn
		if(game.car.queued[0] && !game.car.queued[1])
		{
			if(Math.abs(value) != Math.abs(game.car.nextDir[0]))
			{
				game.car.nextDir[1] = value;
				game.car.queued[1] = true;
			}
		}
	}

	public void drawRoute(Graphics g)
	{
		// Defaults start at cell (9,9) heading right, where cars join the track.
		int x = 9, y = 9, d = 1, type = 0;
		int whichEnemy = game.enemyCount - 1;

		// Which car to start "tracing" from:
		if(!game.enemies[game.enemyCount - 1].alive)
		{
			// Picks the highest-index car still alive; if none is alive, the last car is used.
			for(int i = game.enemyCount - 1; i >= 0; i--)
			{
				if(game.enemies[i].alive)
				{
					whichEnemy = i;
					break;
				}
			}
		}

		// From the beginning:
		if(game.enemies[whichEnemy].posX < 9)
		{
			x = 9;
			y = 9;
			d = 1;
		}

		// From the chosen car's position:
		else
		{
			// Snaps to the cell: posX 40 gives 36, and heading right with the remainder 4 it moves
			// on to 45.
			x = game.enemies[whichEnemy].posX / 9 * 9;
			y = game.enemies[whichEnemy].posY / 9 * 9;
			d = game.enemies[whichEnemy].direction;

			if(d == 1 && game.enemies[whichEnemy].posX % 9 != 0)
				x += 9;

			if(d == 2 && game.enemies[whichEnemy].posY % 9 != 0)
				y += 9;

			// Heading left or up the trace always starts one cell further along.
			if(d == -1)
				x += 9;

			if(d == -2)
				y += 9;
		}

		// Route from the selected car
		//	type
		//	0: straight, horizontal; 1: straight, vertical;
		//	2 to 5: corner, rotated by 0, 90, 180 or 270 degrees
		for(int i = game.enemies[whichEnemy].routeIndex; i < game.car.moves; i++)
		{
			// A 0 entry moves one cell straight and draws a straight piece.
			if(game.track[i] == 0)
			{
				if(d == 1)
				{
					type = 0;
					x += 9;
				}

				else if(d == -1)
				{
					type = 0;
					x -= 9;
				}

				else if(d == 2)
				{
					type = 1;
					y += 9;
				}

				else if(d == -2)
				{
					type = 1;
					y -= 9;
				}
			}

			else
			{
				// Heading right
				if(d == 1)
				{
					x += 9;

					// Corner types are shared by reversed pairs: right then down and up then left
					// both use type 2.
					if(game.track[i] == 2)
						type = 2;

					else if(game.track[i] == -2)
						type = 5;
				}

				else if(d == -1)
				{
					x -= 9;

					if(game.track[i] == 2)
						type = 3;

					else if(game.track[i] == -2)
						type = 4;
				}

				else if(d == 2)
				{
					y += 9;

					if(game.track[i] == 1)
						type = 4;

					else if(game.track[i] == -1)
						type = 5;
				}

				else if(d == -2)
				{
					y -= 9;

					if(game.track[i] == 1)
						type = 3;

					else if(game.track[i] == -1)
						type = 2;
				}

				// After a corner the trace carries on in the new heading.
				d = game.track[i];
			}

			// A DirectGraphics is used for the rotated pieces.
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);

			if(type == 0)
				g.drawImage(game.sledImages[0], x - game.map.viewX + game.map.viewW, y - game.map.viewY + game.map.viewH, Graphics.LEFT | Graphics.TOP);

			else if(type == 1)
				dg.drawImage(game.sledImages[0], x - game.map.viewX + game.map.viewW, y - game.map.viewY + game.map.viewH, Graphics.LEFT | Graphics.TOP, DirectGraphics.ROTATE_90);

			else if(type == 2)
				g.drawImage(game.sledImages[1], x - game.map.viewX + game.map.viewW, y - game.map.viewY + game.map.viewH, Graphics.LEFT | Graphics.TOP);

			else if(type == 3)
				dg.drawImage(game.sledImages[1], x - game.map.viewX + game.map.viewW, y - game.map.viewY + game.map.viewH, Graphics.LEFT | Graphics.TOP, DirectGraphics.ROTATE_90);

			else if(type == 4)
				dg.drawImage(game.sledImages[1], x - game.map.viewX + game.map.viewW, y - game.map.viewY + game.map.viewH, Graphics.LEFT | Graphics.TOP, DirectGraphics.ROTATE_180);

			else if(type == 5)
				dg.drawImage(game.sledImages[1], x - game.map.viewX + game.map.viewW, y - game.map.viewY + game.map.viewH, Graphics.LEFT | Graphics.TOP, DirectGraphics.ROTATE_270);

			dg = null;
		}
	}
}
