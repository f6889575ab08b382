/*
 * Moves and draws the player's car on the 9-pixel tile grid of game.map. Each frame GameLoop calls
 * update, which, once any delay has run out, checks collisions and then passes game.canvas.lastKey
 * to steer. A key of 0 makes steer try the two-slot turn queue (nextDir, queued) at tile-aligned
 * positions and then move along game.canvas.keyDirection. steer records each turn in game.track at
 * index moves and scrolls the map view after the car. paint draws the car rotated to keyDirection,
 * and a collision sets game.caught and game.catchType, which endRound and paint read.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class Car2 // Класс игрового автомобиля
{
	/**
	 * Shared game state: steer and checkCollisions read and write the map, the canvas key state,
	 * the track and enemy fields through it.
	 */
	public GameLoop game;
        
	/**
	 * Pixel coordinates of the car's top-left corner; dividing by 9 gives the column and row in
	 * game.map.cells.
	 */
	public int x, y;       // Позиция автомобиля на карте
	/**
	 * steer moves right for 1, left for -1, down for 2 and up for -2, and compares dir with the
	 * new key to detect a turn.
	 */
	public int dir = 1;    // Направление (1, -2, -1, 2)
	/**
	 * Slot 0 is the next turn to try and slot 1 the one after it; a slot counts only while its
	 * queued flag is set.
	 */
	public int[] nextDir;  // Следущее направления
	public boolean[] queued; // Очередь клавиш (ожидающих применения)
	/**
	 * steer sets this to 3 after a queued turn, so the next two updates only count down and the
	 * third moves the car again.
	 */
	public int delay = 0;  // Задержка обновления в цикле
	/**
	 * Index in game.track for the current step; update raises it at each tile-aligned position and
	 * a blocked move lowers it, so an aligned stalled step nets zero.
	 */
	public int moves = 1;  // Номер шага в массиве трассы

	public Car2(GameLoop g)
	{
		game = g;
		x = 9;
		y = 9;
		nextDir = new int[2];
		queued = new boolean[2];
		reset(1,1);
	}
	
	public void steer(int key) // Изменение координат перемещения автомобиля
	{
		// Key 0 means no fresh key this frame. Queued turns are tried only when x and y are both
		// multiples of 9, that is, when the car sits exactly on a tile.
		if (key == 0)
		{
			// клавиша в очереди
			if (queued[0] && x % 9 == 0 && y % 9 == 0)
			{
			    
				// Each check clears queued[0] when the queued turn is perpendicular to
				// keyDirection and both listed cells are 0.
				if (nextDir[0] == 1)
				{
					// Едем ВНИЗ, в очереди поворот ВПРАВО
					if (game.canvas.keyDirection == 2 && game.map.cells[x / 9][y / 9 + 1] == 0 && game.map.cells[x / 9 + 1][y / 9 + 1] == 0)
						queued[0] = false;
					 // Едем ВВЕРХ, в очереди поворот ВПРАВО
					if (game.canvas.keyDirection == -2 && game.map.cells[x / 9][y / 9] == 0 && game.map.cells[x / 9 + 1][y / 9] == 0)
						queued[0] = false;
				}
				if (nextDir[0] == -1)
				{
					// Едем ВНИЗ, в очереди поворот ВЛЕВО
					if (game.canvas.keyDirection == 2 && game.map.cells[x / 9 - 1][y / 9 + 1] == 0 && game.map.cells[x / 9][y / 9 + 1] == 0)
						queued[0] = false;
					// Едем ВВЕРХ, в очереди поворот ВЛЕВО
					if (game.canvas.keyDirection == -2 && game.map.cells[x / 9 - 1][y / 9] == 0 && game.map.cells[x / 9][y / 9] == 0)
						queued[0] = false;
				}
				if (nextDir[0] == 2)
				{
					// Едем ВПРАВО, в очереди поворот ВНИЗ
					if (game.canvas.keyDirection == 1 && game.map.cells[x / 9 + 1][y / 9] == 0 && game.map.cells[x / 9 + 1][y / 9 + 1] == 0)
						queued[0] = false;
					// Едем ВЛЕВО, в очереди поворот ВНИЗ
					if (game.canvas.keyDirection == -1 && game.map.cells[x / 9][y / 9] == 0 && game.map.cells[x / 9][y / 9 + 1] == 0)
						queued[0] = false;
				}
				if (nextDir[0] == -2)
				{
					// Едем ВПРАВО, в очереди поворот ВВЕРХ
					if (game.canvas.keyDirection == 1 && game.map.cells[x / 9 + 1][y / 9] == 0 && game.map.cells[x / 9 + 1][y / 9 - 1] == 0)
						queued[0] = false;
					// Едем ВЛЕВО, в очереди поворот ВВЕРХ
					if (game.canvas.keyDirection == -1 && game.map.cells[x / 9][y / 9] == 0 && game.map.cells[x / 9][y / 9 - 1] == 0)
						queued[0] = false;
				}
				// A cleared slot means the turn fits: dir keeps the old heading and keyDirection
				// takes the new one, so the movement branch below handles it as a turn; slot 1
				// then moves up into slot 0.
				if (!queued[0])
				{
					delay = 3;
					game.car.dir = game.canvas.keyDirection;
					game.canvas.keyDirection = nextDir[0];
					// обновление очереди
					if (queued[1])
					{
						queued[0] = true;
						nextDir[0] = nextDir[1];
						queued[1] = false;
					}
				}
				else
				{
					// есть что в очереди, выполняем
					if (queued[1])
					{
						// The turn does not fit at this tile, so it is dropped; a second queued
						// turn, if any, takes its place for the next aligned tile.
						delay = 3;
						queued[0] = true;
						nextDir[0] = nextDir[1];
						queued[1] = false;
					}
					else
					// нет очереди
						queued[0] = false;
				}
			}
			// The move follows keyDirection, which the queue step may just have changed.
			key = game.canvas.keyDirection;
		}
		
		// Each branch first handles a turn from a perpendicular dir: it writes the new heading
		// into game.track[moves] and shifts x or y onto the new lane. It then moves one pixel if
		// the cell two tiles ahead is free, which matches the 18-pixel size drawn in paint.
		if (key == 1)
		{
			// Двигался ВНИЗ
			if (dir == 2)
			{
				game.track[moves] = 1;
				y+=9;
				dir = 1;
				// From down to right, with the way free: y+9, then x-1 and x+1, so the car ends
				// one tile lower in the same column.
				x--;
			}
			// двигался ВВЕРХ
			else if (dir == -2)
			{
				game.track[moves] = 1;
				dir = 1;
				x--;
			}
			// проверяем свободно ли?
			if (game.map.cells[x / 9 + 2][y / 9] == 0)
			// Вправо!
				x++;
			else
			// занято =(
				moves--;
			// прокручиваем карту за машиной
			if (x > game.map.viewX)
				game.map.scroll(1, 0);
		}
		else if (key == -1) // | ВЛЕВО
		{
			// From down to left: y+9 and x-9+1, then x-1 if free, so the car ends one tile left
			// and one tile lower.
			if (dir == 2)
			{
				game.track[moves] = -1;
				y+=9;
				x-=9;
				dir = -1;
				x++;
			}
			else if (dir == -2)
			{
				game.track[moves] = -1;
				x-=9;
				dir = -1;
				x++;
			}
			// Left and up probe the pixel just beyond the car's near edge, whereas right and down
			// probe two tiles ahead of x or y.
			if (game.map.cells[(x - 1) / 9][y / 9] == 0)
				x--;
			else
				moves--;
			// The view follows one pixel per step; TileMap.scroll stops at the map edges.
			if (x < game.map.viewX)
				game.map.scroll(-1, 0);
		}
		else if (key == 2) // | ВНИЗ
		{
			if (dir == 1)
			{
				game.track[moves] = 2;
				x+=9;
				dir = 2;
				y--;
			}
			else if (dir == -1)
			{
				game.track[moves] = 2;
				dir = 2;
				y--;
			}
			if (game.map.cells[x / 9][y / 9 + 2] == 0)
				y++;
			else
				moves--;
			if (y > game.map.viewY)
				game.map.scroll(0, 1);
		}
		else if (key == -2) // | ВВЕРХ
		{
			if (dir == -1)
			{
				game.track[moves] = -2;
				y-=9;
				dir = -2;
				y++;
			}
			else if (dir == 1)
			{
				// From right to up: y-9+1 and x+9, then y-1 if free, so the car ends one tile up
				// and one tile right.
				game.track[moves] = -2;
				y-=9;
				x+=9;
				dir = -2;
				y++;
			}
			if (game.map.cells[x / 9][(y - 1) / 9] == 0)
				y--;
			else
				moves--;
			if (y < game.map.viewY)
				game.map.scroll(0, -1);
		}
	}

	public void update()
	{
		// A delay already at 0 or below lets every call through.
		if (--delay <= 0)
		{
			checkCollisions();
			// After the move, a tile-aligned position advances moves; passing 3998 sets
			// enemiesCleared to enemyCount, which endRound treats as a won level.
			steer(game.canvas.lastKey);
                        // Массив трассы заполнен - уровень завершен
                        if(x%9 == 0 && y%9 == 0 && ++moves > 3998)
                          game.enemiesCleared = game.enemyCount;
		}
	}

	public void paint( Graphics g )
	{
                DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                // The screen position is the map position minus viewX plus viewW (likewise for y);
                // the 18x18 clip keeps the rotated image inside that square.
                g.setClip(x - game.map.viewX + game.map.viewW, y - game.map.viewY + game.map.viewH, 18, 18);
		// Right draws the image unrotated, and DirectGraphics turns it for the other three
		// directions; any other keyDirection draws nothing.
		if (game.canvas.keyDirection == 1)
			g.drawImage(game.carImage, x - game.map.viewX + game.map.viewW, y - game.map.viewY + game.map.viewH, Graphics.LEFT | Graphics.TOP);
		else if (game.canvas.keyDirection == -1)
			dg.drawImage(game.carImage, x - game.map.viewX + game.map.viewW, y - game.map.viewY + game.map.viewH, Graphics.LEFT | Graphics.TOP, DirectGraphics.ROTATE_180);
		else if (game.canvas.keyDirection == -2)
			dg.drawImage(game.carImage, x - game.map.viewX + game.map.viewW, y - game.map.viewY + game.map.viewH, Graphics.LEFT | Graphics.TOP, DirectGraphics.ROTATE_90);
		else if (game.canvas.keyDirection == 2)
			dg.drawImage(game.carImage, x - game.map.viewX + game.map.viewW, y - game.map.viewY + game.map.viewH, Graphics.LEFT | Graphics.TOP, DirectGraphics.ROTATE_270);
		// After a tank hit, map tile image 2 is drawn over the car.
		if (game.caught && game.catchType == 2)
			g.drawImage(game.map.tiles[2], x - game.map.viewX + game.map.viewW, y - game.map.viewY + game.map.viewH, Graphics.LEFT | Graphics.TOP);
                // Restores the full-canvas clip for whatever is painted next.
                g.setClip(0, 0, game.canvas.width, game.canvas.height);
	}

	/**
	 * Puts the car on tile (1,1) heading right with an empty queue, and sets moves to 0 so the
	 * track is filled again from its start.
	 */
	public void reset(int mapWidth, int mapHeight) // Вернуться в начальное положение
	{
            x = 9;
            y = 9;
            
            moves = 0;
            game.canvas.keyDirection = 1;
		dir = 1;
		// очистка всех очередей
		nextDir[0] = 1;
		nextDir[1] = 1;
		queued[0] = false;
		queued[1] = false;

	}
        /**
        * Столкновения с соперниками
        */
	public void checkCollisions()
	{
		// Enemies that are dead or still have startDelay above 1 are skipped. Hitboxes follow each
		// car's axis: horizontal 14x5, vertical 5x14. Example: player at (20,30) and enemy at
		// (30,33), both horizontal: 34>30, 20<44, 35>33 and 30<38, so they collide.
		for (int i = 0; i < game.enemyCount; i++)
			if (game.enemies[i].startDelay <= 1)
			{
				// проверка наличия жестких столкновений с другими машинами
				if (game.enemies[i].alive && (
					(Math.abs(game.canvas.keyDirection) == 1 && Math.abs(game.enemies[i].direction) == 1 &&
					 x + 14 > game.enemies[i].posX && x < game.enemies[i].posX + 14 && y + 5 > game.enemies[i].posY && y < game.enemies[i].posY + 5)
					|| (Math.abs(game.canvas.keyDirection) == 1 && Math.abs(game.enemies[i].direction) == 2 &&
					 x + 14 > game.enemies[i].posX && x < game.enemies[i].posX + 5 && y + 5 > game.enemies[i].posY && y < game.enemies[i].posY + 14)
					|| (Math.abs(game.canvas.keyDirection) == 2 && Math.abs(game.enemies[i].direction) == 1 &&
					 x + 5 > game.enemies[i].posX && x < game.enemies[i].posX + 14 && y + 14 > game.enemies[i].posY && y < game.enemies[i].posY + 5)
					|| (Math.abs(game.canvas.keyDirection) == 2 && Math.abs(game.enemies[i].direction) == 2 &&
					 x + 5 > game.enemies[i].posX && x < game.enemies[i].posX + 5 && y + 14 > game.enemies[i].posY && y < game.enemies[i].posY + 14)))
				{
					// catchType 1 makes endRound show the crash picture; the enemy dies and keeps
					// its position as the crash point.
					game.catchType = 1;
					game.caught = true;
					game.enemies[i].alive = false;
					// определение точки столкновения
					game.enemies[i].crashX = game.enemies[i].posX;
					game.enemies[i].crashY = game.enemies[i].posY;
				}
			}
		// Shells use a 2x2 box against the player's 14x5 or 5x14 box.
		if (game.tank.active)
		{
			// проверка попадания снарядов танка в игрока
			for (int i = 0; i < game.tank.shellCount; i++)
				if (game.tank.shellInFlight[i] &&
				     (Math.abs(game.canvas.keyDirection) == 1 && x + 14 > game.tank.shellX[i] &&
				      x < game.tank.shellX[i] + 2 && y + 5 > game.tank.shellY[i] && y < game.tank.shellY[i] + 2
				   || Math.abs(game.canvas.keyDirection) == 2 && x + 5 > game.tank.shellX[i] &&
				      x < game.tank.shellX[i] + 2 && y + 14 > game.tank.shellY[i] && y < game.tank.shellY[i] + 2))
				{
					// catchType 2 selects the shot picture in endRound and the overlay in paint.
					game.catchType = 2;
					game.caught = true;
					// The hitting shell is grounded and moved to y = (rows-2)*9, near the bottom
					// of the map.
					game.tank.shellInFlight[i] = false;
					// убираем снаряд вниз карты
					game.tank.shellY[i] = (game.map.rows - 2) * 9;
				}
			// проверка пересечения игрока с самим танком
			if (Math.abs(game.canvas.keyDirection) == 1 && x + 17 > game.tank.posX &&
			    x < game.tank.posX + 17 && y + 9 > game.tank.posY && y < game.tank.posY + 14
			|| Math.abs(game.canvas.keyDirection) == 2 && x + 5 > game.tank.posX &&
			   x < game.tank.posX + 17 && y + 17 > game.tank.posY && y < game.tank.posY + 14)
			{
				// Touching the tank body ends the round the same way as a shell hit.
				game.catchType = 2;
				game.caught = true;
			}
		}
	}
}
