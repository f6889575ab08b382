/*
 * Simulates one computer-driven car that waits off screen, rolls in and then follows the shared
 * turn list in game.track one grid point at a time. Each frame the owner calls tick, which counts
 * down startDelay, creeps the car in, then runs checkCollisions and move; draw paints the rotated
 * sprite with flashing lights and, after a crash, a blinking wreck tile. Positions are world
 * pixels on a 9-pixel grid, and a car spans two cells along its heading. Crashes with other cars,
 * tank shells or the tank body add to game.enemiesCleared and can set game.tank.active. reset
 * needs to run for cars in index order, because in random mode a car's delay adds the previous
 * car's.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class Car
{
	public GameLoop game;

	/**
	 * crashX and crashY keep the position at the moment of a crash; draw uses them for the wreck
	 * tile and the map cell it marks.
	 */
	public int posX, posY, crashX, crashY;
	// 1: right, -1: left, 2: down, -2: up
	public int direction = 1;
	/**
	 * Position in game.enemies: checkCollisions uses it to skip itself, and reset uses it to read
	 * the previous car's delay.
	 */
	public int carIndex;
	public boolean alive = true;
	/**
	 * startDelay counts ticks until the car runs and stays at 0 once running; routeIndex is the
	 * next game.track entry to read; turnState is the heading move last lined the anchor up for;
	 * blinkTimer counts the wreck's remaining frames.
	 */
	public int startDelay = 0, routeIndex = 0, turnState = 1, blinkTimer;
	/**
	 * turnDelay counts down the pause after a turn; blinkCounter counts frames until the lights
	 * swap colours.
	 */
	public int turnDelay = 0, blinkCounter = 5;
	public boolean blinkOn = true;

	public Car(GameLoop game)
	{
		this.game = game;
		// With place 1000 the start delay is at least 9001 ticks, so the new car stays parked
		// until a real reset; reset reads game.menu, so game.menu has to exist before a car is
		// built.
		reset(0, 1000, 1, 1);
	}

	public void move()
	{
		// checkTurn runs first, so a turn read at this grid point changes direction before the
		// step below is taken.
		checkTurn();

		// Each branch first handles the tick after a turn, when turnState still holds the old
		// heading: it shifts the anchor by whole cells so the rotated sprite lines up, cancels
		// this tick's one-pixel step, and stores the new heading in turnState.
		if(direction == 1)
		{
			if(turnState == 2)
			{
				// Down to right: the anchor moves one cell down, and posX-- cancels the step, so
				// (27,18) becomes (27,27).
				posY += 9;
				turnState = 1;
				posX--;
			}

			else if(turnState == -2)
			{
				// Up to right needs no shift; only the step is cancelled.
				turnState = 1;
				posX--;
			}

			posX++;
		}

		else if(direction == -1)
		{
			if(turnState == 2)
			{
				// Down to left: the net change is one cell left and one cell down, e.g. (36,18) to
				// (27,27).
				posY += 9;
				posX -= 9;
				turnState = -1;
				posX++;
			}

			else if(turnState == -2)
			{
				// Up to left: the anchor moves one cell left.
				posX -= 9;
				turnState = -1;
				posX++;
			}

			posX--;
		}

		else if(direction == 2)
		{
			if(turnState == 1)
			{
				// Right to down: the anchor moves one cell right.
				posX += 9;
				turnState = 2;
				posY--;
			}

			else if(turnState == -1)
			{
				// Left to down needs no shift.
				turnState = 2;
				posY--;
			}

			posY++;
		}

		else if(direction == -2)
		{
			if(turnState == -1)
			{
				// Left to up: the anchor moves one cell up.
				posY -= 9;
				turnState = -2;
				posY++;
			}

			else if(turnState == 1)
			{
				// Right to up: the anchor moves one cell up and one cell right.
				posY -= 9;
				posX += 9;
				turnState = -2;
				posY++;
			}

			posY--;
		}
	}

	public void creep()
	{
		// One pixel per tick while startDelay is 1 to 26; a car that starts at 27 or more creeps
		// 26 times from -18 to 8, and its first move reaches 9, the first grid column.
		if(startDelay > 0 && startDelay < 27)
			posX++;
	}

	public void tick()
	{
		creep();

		// Decremented after creep, so creep sees the value from before this tick's countdown.
		startDelay--;

		// A running car drops to -1 here and is put back to 0, so other cars always read it as at
		// most 1, which checkCollisions treats as active.
		if(startDelay < 0)
		{
			checkCollisions();
			startDelay = 0;

			// After checkTurn sets 3, the next ticks give 2 and 1 without moving, and 0 moves
			// again: a two-tick pause.
			turnDelay--;

			if(turnDelay <= 0)
				move();
		}
	}

	public void draw(Graphics g)
	{
		// A crashed car is still drawn until blinkTimer runs out.
		if(alive || blinkTimer > 0)
		{
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);

			// World to screen: subtract viewX and viewY, add viewW and viewH; the clip keeps
			// painting inside the 18 by 18 box at that point.
			g.setClip(	posX - game.map.viewX + game.map.viewW,
						posY - game.map.viewY + game.map.viewH,
						18,
						18);

			if(direction == 1)
			{
				g.drawImage(game.policeImage, posX - game.map.viewX + game.map.viewW, posY - game.map.viewY + game.map.viewH, Graphics.LEFT | Graphics.TOP);
				// Horizontal headings use 1 by 2 light rects, vertical ones 2 by 1, at offsets
				// inside the sprite.
				drawLights(g, 9, 2, 9, 5, 1, 2);
			}

			else if(direction == -1)
			{
				dg.drawImage(	game.policeImage,
									posX - game.map.viewX + game.map.viewW, posY - game.map.viewY + game.map.viewH,
									Graphics.LEFT | Graphics.TOP,
									DirectGraphics.ROTATE_180);

				drawLights(g, 9, 5, 9, 2, 1, 2);
			}

			else if(direction == -2)
			{
				dg.drawImage(	game.policeImage,
									posX - game.map.viewX + game.map.viewW, posY - game.map.viewY + game.map.viewH,
									Graphics.LEFT | Graphics.TOP,
									DirectGraphics.ROTATE_90);

				drawLights(g, 2, 9, 5, 9, 2, 1);
			}

			else if(direction == 2)
			{
				dg.drawImage(	game.policeImage,
									posX - game.map.viewX + game.map.viewW, posY - game.map.viewY + game.map.viewH,
									Graphics.LEFT | Graphics.TOP,
									DirectGraphics.ROTATE_270);

				drawLights(g, 5, 9, 2, 9, 2, 1);
			}

			// Restores the full-canvas clip for later draws.
			g.setClip(0, 0, game.canvas.width, game.canvas.height);
		}

		// The wreck's countdown and tile pause while a catch of type 1 is on.
		if(!alive && blinkTimer > 0 && 
				(	
					!game.caught
					|| (game.caught && game.catchType != 1)
				)
			)
		{
			blinkTimer--;

			g.setClip(	crashX - game.map.viewX + game.map.viewW,
							crashY - game.map.viewY + game.map.viewH,
							9,
							9);

			g.drawImage(	game.map.tiles[2],
								crashX - game.map.viewX + game.map.viewW,
								crashY - game.map.viewY + game.map.viewH,
								Graphics.LEFT | Graphics.TOP);

			g.setClip(0, 0, game.canvas.width, game.canvas.height);
		}

		// Runs every frame after a crash, marking the cell that holds the crash point; crashX 20,
		// crashY 9 marks cells[2][1].
		if(!alive)
			game.map.cells[crashX/9][crashY/9] = 1;
	}

	public void drawLights(Graphics g, int c1, int r1, int c2, int r2, int w1, int h1)
	{
		// Flash that nice little "cop light" every 10 frames:
			blinkCounter--;

			// blinkCounter starts at 5 and reset leaves it alone, so the first swap comes after 5
			// calls and later ones every 10.
			if(blinkCounter == 0)
			{
				blinkCounter = 10;

				if(blinkOn)
					blinkOn = false;

				else
					blinkOn = true;
			}

			// Then draw the lights:
			if(blinkOn)
			{
				// blinkOn decides which of the two rects gets blue; the other gets red.
				g.setColor(0x0000ff);
				g.fillRect(posX - game.map.viewX + game.map.viewW + c1, posY - game.map.viewY + game.map.viewH + r1, w1, h1);
				g.setColor(0xff0000);
				g.fillRect(posX - game.map.viewX + game.map.viewW + c2, posY - game.map.viewY + game.map.viewH + r2, w1, h1);
			}

			else
			{
				g.setColor(0xff0000);
				g.fillRect(posX - game.map.viewX + game.map.viewW + c1, posY - game.map.viewY + game.map.viewH + r1, w1, h1);
				g.setColor(0x0000ff);
				g.fillRect(posX - game.map.viewX + game.map.viewW + c2, posY - game.map.viewY + game.map.viewH + r2, w1, h1);
			}
	}

	// Reset car's parameters according to the current game options
	public void reset(int index, int place, int mapWidth, int mapHeight)
	{
		posX = -18;
		posY = 9;
		direction = 1;
		turnState = 1;
		carIndex = index;
		alive = true;

		// Normal spacing example with lane 0 and place 1: car 0 waits 10 ticks, car 1 waits 19,
		// car 2 waits 28.
		if(game.menu.normalDistance)
		{
			if(carIndex == 0)
			{
				startDelay = 	9 * place // 9 frames separates each car
									+ 9 * game.lane
									+ 1;
			}

			else
			{
				startDelay = 	(index + 1) * place * 9
									+ 9 * game.lane
									+ 1;
			}
		}

		else
		{
			if(carIndex == 0)
			{
				// Math.abs of the remainder keeps the random factor between 0 and 2, adding up to
				// two extra 12-tick gaps.
				startDelay = 	12 * place // 12 frames separates each car
									+ Math.abs(game.random.nextInt() % 3) * 12 // 0 to 2 times
									+ 12 * game.lane
									+ 1;

			}

			else
			{
				// Each later car adds 0 to 4 gaps plus 12 * place to the previous car's delay, so
				// delays grow with the index.
				startDelay = 	Math.abs(game.random.nextInt() % 5) * 12
									+ 12 * place;

				startDelay += game.enemies[carIndex - 1].startDelay;
			}
		}

		routeIndex = 0;
		// Gives a later crash ten frames of wreck blinking.
		blinkTimer = 10;
		turnDelay = 0;
	}

	public void checkTurn()
	{
		// Both coordinates are multiples of 9 only at a grid point; routeIndex advances on every
		// aligned call, turn or not, and a 0 entry means keep the heading.
		if(posX % 9 == 0  && posY % 9 == 0)
		{
			if(game.track[routeIndex] != 0)
			{
				turnDelay = 3;
				direction = game.track[routeIndex];
			}

			routeIndex++;
		}
	}

	public void checkCollisions()
	{
		for(int i = 0; i < game.enemyCount; i++)
		{
			// The other car takes part only once it runs and while both are alive. In the
			// perpendicular tests the other car's edge has to fall inside this car's front half:
			// heading right at posX 0, other.posX 10 to 16 is a hit by this car. The first test
			// makes this car the rammer, the second the other car, and the third catches head-on
			// meetings.
			if(i != carIndex && game.enemies[i].startDelay <= 1 && game.enemies[i].alive && alive)
			{
				// This car runs into the other one:
				if(		(direction == 1
							&& Math.abs(game.enemies[i].direction) == 2
							&& posX + 17 > game.enemies[i].posX
							&& posX + 9 < game.enemies[i].posX
							&& posY + 8 > game.enemies[i].posY
							&& posY < game.enemies[i].posY + 17)
						||
							(direction == -1
							&& Math.abs(game.enemies[i].direction) == 2
							&& posX + 9 > game.enemies[i].posX
							&& posX - 8 < game.enemies[i].posX
							&& posY + 8 > game.enemies[i].posY
							&& posY < game.enemies[i].posY + 17)
						||
							(direction == 2
							&& Math.abs(game.enemies[i].direction) == 1
							&& posX + 8 > game.enemies[i].posX
							&& posX < game.enemies[i].posX + 8
							&& posY + 17 > game.enemies[i].posY
							&& posY + 9 < game.enemies[i].posY + 8)
						||
							(direction == -2
							&& Math.abs(game.enemies[i].direction) == 1
							&& posX + 8 > game.enemies[i].posX
							&& posX < game.enemies[i].posX + 8
							&& posY + 8 > game.enemies[i].posY
							&& posY < game.enemies[i].posY + 8)
						||

						// No turning, car hits another:
						(
							(direction == 1
							&& game.enemies[i].direction == 1
							&& posX + 17 > game.enemies[i].posX
							&& posX + 9 < game.enemies[i].posX + 8
							&& posY + 8 > game.enemies[i].posY
							&& posY < game.enemies[i].posY + 8)

							|| (direction == -1
							&& game.enemies[i].direction == -1
							&& posX < game.enemies[i].posX + 17
							&& posX + 8 > game.enemies[i].posX + 9
							&& posY < game.enemies[i].posY + 8
							&& posY + 8 > game.enemies[i].posY)

							|| (direction == 2
							&& game.enemies[i].direction == 2
							&& posX + 8 > game.enemies[i].posX
							&& posX < game.enemies[i].posX + 8
							&& posY + 17 > game.enemies[i].posY
							&& posY + 9 < game.enemies[i].posY + 8)

							|| (direction == -2
							&& game.enemies[i].direction == -2
							&& posX < game.enemies[i].posX + 8
							&& posX + 8 > game.enemies[i].posX
							&& posY < game.enemies[i].posY + 17
							&& posY + 8 > game.enemies[i].posY + 9)
						)
				)
				{
					// Every loss counts toward enemiesCleared. When it reaches enemyCount - 1, the
					// tank is released.
					game.enemiesCleared++;

					// Each car lost to another car plays game.bonusSong.
					game.playSong(2, game.bonusSong, 1);

					// A dead car stops taking part in collision tests, its own and other cars'.
					alive = false;

					crashX = posX;
					crashY = posY;

					// Only one car left: release the tank
					if(game.enemiesCleared == game.enemyCount - 1)
						game.tank.active = true;

					// A dead car tests no further cars.
					break;
				}

				// The other car runs into this one (same test, roles swapped):
				else if(		(game.enemies[i].direction == 1
									&& Math.abs(direction) == 2
									&& game.enemies[i].posX + 17 > posX
									&& game.enemies[i].posX + 9 < posX
									&& game.enemies[i].posY + 8 > posY
									&& game.enemies[i].posY < posY + 17)
								||
									(game.enemies[i].direction == -1
									&& Math.abs(direction) == 2
									&& game.enemies[i].posX + 9 > posX
									&& game.enemies[i].posX - 8 < posX
									&& game.enemies[i].posY + 8 > posY
									&& game.enemies[i].posY < posY + 17)
								||
									(game.enemies[i].direction == 2
									&& Math.abs(direction) == 1
									&& game.enemies[i].posX + 8 > posX
									&& game.enemies[i].posX < posX + 8
									&& game.enemies[i].posY + 17 > posY
									&& game.enemies[i].posY + 9 < posY + 8)
								||
									(game.enemies[i].direction == -2
									&& Math.abs(direction) == 1
									&& game.enemies[i].posX + 8 > posX
									&& game.enemies[i].posX < posX + 8
									&& game.enemies[i].posY + 8 > posY
									&& game.enemies[i].posY < posY + 8)
								||

								// No turning, car hits another:
								(
									(game.enemies[i].direction == 1
									&& direction == 1
									&& game.enemies[i].posX + 17 > posX
									&& game.enemies[i].posX + 9 < posX + 8
									&& game.enemies[i].posY + 8 > posY
									&& game.enemies[i].posY < posY + 8)

									|| (game.enemies[i].direction == -1
									&& direction == -1
									&& game.enemies[i].posX < posX + 17
									&& game.enemies[i].posX + 8 > posX + 9
									&& game.enemies[i].posY < posY + 8
									&& game.enemies[i].posY + 8 > posY)

									|| (game.enemies[i].direction == 2
									&& direction == 2
									&& game.enemies[i].posX + 8 > posX
									&& game.enemies[i].posX < posX + 8
									&& game.enemies[i].posY + 17 > posY
									&& game.enemies[i].posY + 9 < posY + 8)

									|| (game.enemies[i].direction == -2
									&& direction == -2
									&& game.enemies[i].posX < posX + 8
									&& game.enemies[i].posX + 8 > posX
									&& game.enemies[i].posY < posY + 17
									&& game.enemies[i].posY + 8 > posY + 9)
								)
							)
				{
					// Only the other car dies here, so the loop goes on to test the remaining
					// cars.
					game.enemiesCleared++;

					game.playSong(2, game.bonusSong, 1);

					game.enemies[i].alive = false;

					game.enemies[i].crashX = game.enemies[i].posX;
					game.enemies[i].crashY = game.enemies[i].posY;

					// Only one car left: release the tank
					if(game.enemiesCleared == game.enemyCount - 1)
						game.tank.active = true;
				}

				// Headings are opposite when one is the negation of the other, e.g. 2 and -2; then
				// both cars are lost at once.
				if((direction ==  -game.enemies[i].direction // opposite directions
						&& 
							(	(direction == 1
								&& posX + 17 > game.enemies[i].posX
								&& posX + 9 < game.enemies[i].posX + 8
								&& posY + 8 > game.enemies[i].posY
								&& posY < game.enemies[i].posY + 8)

								|| (direction == -1
								&& posX < game.enemies[i].posX + 17
								&& posX + 8 > game.enemies[i].posX + 9
								&& posY < game.enemies[i].posY + 8
								&& posY + 8 > game.enemies[i].posY)

								|| (direction == 2
								&& posX + 8 > game.enemies[i].posX
								&& posX < game.enemies[i].posX + 8
								&& posY + 17 > game.enemies[i].posY
								&& posY + 9 < game.enemies[i].posY + 8)

								|| (direction == -2
								&& posX < game.enemies[i].posX + 8
								&& posX + 8 > game.enemies[i].posX
								&& posY < game.enemies[i].posY + 17
								&& posY + 8 > game.enemies[i].posY + 9)
							)
					)
				)
				{
					// Both cars lose
					game.enemiesCleared += 2;

					// Head-on losses play the same song.
					game.playSong(2, game.bonusSong, 1);

					alive = false;
					game.enemies[i].alive = false;

					crashX = posX;
					crashY = posY;

					game.enemies[i].crashX = game.enemies[i].posX;
					game.enemies[i].crashY = game.enemies[i].posY;

					// Only one car left: release the tank
					if(game.enemiesCleared == game.enemyCount - 1)
						game.tank.active = true;

					// This car is dead, so the loop stops.
					break;
				}
			}
		}

		// The tank collides only after it has been released.
		if(game.tank.active)
		{
			// Check against the tank:
			for(int i = 0; i < game.tank.shellCount; i++)
			{
				// Shells are 2 by 2 boxes and the car 17 by 8 when horizontal or 8 by 17 when
				// vertical; heading right at (18,9), a shell at (30,12) hits.
				if(			alive && game.tank.shellInFlight[i]
								&& 
									(	(Math.abs(direction) == 1
										&& posX + 17 > game.tank.shellX[i]
										&& posX < game.tank.shellX[i] + 2
										&& posY + 8 > game.tank.shellY[i]
										&& posY < game.tank.shellY[i] + 2)
										||
										(Math.abs(direction) == 2
										&& posX + 8 > game.tank.shellX[i]
										&& posX < game.tank.shellX[i] + 2
										&& posY + 17 > game.tank.shellY[i]
										&& posY < game.tank.shellY[i] + 2)
									)
				)
				{
					// Lose
					game.enemiesCleared++;

					// Tank losses count but play no song and don't test for the tank release.
					alive = false;

					crashX = posX;
					crashY = posY;

					// Remove from the game
					game.tank.shellInFlight[i] = false;
					// The spent shell leaves flight and is parked at y = (rows - 2) * 9.
					game.tank.shellY[i] = (game.map.rows - 2) * 9;

					// One shell is enough to end the car.
					break;
				}
			}

			// The tank body is tested as a 17 by 14 box at its position, and only against a car
			// still alive.
			if(			alive && ((Math.abs(direction) == 1
						&& posX + 17 > game.tank.posX
						&& posX < game.tank.posX + 17
						&& posY + 9 > game.tank.posY
						&& posY < game.tank.posY + 14)
						||
						(Math.abs(direction) == 2
						&& posX + 8 > game.tank.posX
						&& posX < game.tank.posX + 17
						&& posY + 17 > game.tank.posY
						&& posY < game.tank.posY + 14))
			)
			{
				// Lose
				game.enemiesCleared++;

				alive = false;

				crashX = posX;
				crashY = posY;
			}
		}
	}
}
