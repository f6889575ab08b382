import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
* Класс главного игрового цикла
**/
public class GameLoop implements Runnable        // Главный поток игры
{ 
    public Random random = new Random();
    public volatile boolean running = false;     // Если true - игра не на паузе
    public int frames = 0;
    public MIDlet midlet;
    public MenuCanvas menu;                      // Меню игры
    public GameCanvas canvas;
    public Car2 car;                           // Наш автомобиль
    public Car[] enemies;                    // Массив автомобилей соперников
    public int enemyCount;                      // Кол-во соперников
    public Tank tank;                            // Танк
    public Display display;
    public ScoreScreen scoreScreen;
    public Thread thread;
    public boolean paused = false;
    public boolean shown;                        // Игровой экран уже показан
    public boolean active = true;                // Потоки активны
    public int carSpacing;
    public int lane;
    public byte[] track;
    public int levelCount = 10;
    public int level = 1;                  // Номер уровня
    public int retries = 3;
    public String playerName = "";               // Имя игрока
    public Image carImage,                       // Текущие графические изображения
                 tankImage,
                 policeImage,
                 victoryImage,
                 catchImage, exploitImage;
    public Image[] sledImages;
    public int enemiesCleared;                   // Кол-во побежденных соперников
    public long startTime = 0;        // Время начала езды
    public int frameDelay = 40;       // Задержка перерисовки кадров
    public boolean caught = false;               // Конец уровня - игрок проиграл
    public boolean victoryPending = false;       // Конец уровня - игрок выиграл
    public int catchType = 0;         // Тип проигрыша (1 - авария, 2 - выстрел)
    public boolean transition = false;          // Игра на паузе из-за проигрыша или победы.
    public Sound sound = null;         // Фоновая музыка
    public int soundPriority = 10; // Приоритет фоновой музыки
    public String[] levelPaths;
    public int mapWidth = 0,            // Размер карты в тайлах
                mapHeight = 0;
    public TileMap map;                          // Карта из тайлов
    // Музыка
    public byte[] loseSong     ={2,74,58,85,-51,-47,-123,-91,-56,4,0,46,-53,106,52,-62,44,42,-61,76,56,-62,-84,34,-61,-116,89,22,40,-85,8,-79,100,88,-94,-20,38,-61,76,46,-64,0};
    public byte[] winSong      ={2,74,58,93,-91,-71,-111,-91,-123,-71,-124,12,0,99,40,-53,101,80,65,-123,-104,97,-124,24,-94,37,32,-60,-109,65,6,21,97,96,16,65,-124,16,97,-90,28,97,6,40,-79,72,33,38,-112,65,-121,24,-94,36,38,66,-92,73,84,16,97,102,24,97,6,40,-120,8,32,-102,8,48,-85,11,0,-127,18,97,0,16,98,12,48,-59,21,73,6,19,64,0,40,-125,18,97,-118,44,-110,12,42,-126,12,38,-62,32,0};
    public byte[] introSong    ={2,74,58,93,-63,-67,-39,-67,-55,-67,-48,4,0,17,28,-53,106,43,66,116,43,66,116, 0};
    public byte[] bonusSong    ={2,74,58,64,4,0,15,28,-53,102,32,94,5,-96,76,-128, 0};
    public byte[] shotSong     ={2,74,58,85,-51,-95,-67,-67,-48,4,0,19,36,-53,-88,39,68,-100,-94,14,80, 0};

    public GameLoop(Display display, MIDlet midlet, MenuCanvas menu)
    {
        DeviceControl.setLights(0,100);
        this.display = display;
        this.midlet = midlet;
        this.menu = menu;
        shown = false;
        track = new byte[4000];
        levelPaths = new String[levelCount];
        try
        {
            for(int i = 0; i < levelCount; i++)
            {
                // Paths are 1-based: levelPaths[0] is "/maps/level1.map", so loadLevel(n) reads
                // index n-1.
                levelPaths[i] = "/maps/" + "level" + (i + 1) + ".map";
            }
            carImage = Image.createImage("/icons/car1-orang-8-RITE.png");
            policeImage = Image.createImage("/icons/POLICE-RITE.png");
            tankImage = Image.createImage("/icons/1-BRONETANK-8-B.png");
            sledImages = new Image[2];
            sledImages[0] = Image.createImage("/icons/SLED-GORIZ.png");
            sledImages[1] = Image.createImage("/icons/SLED-POVOROT-L.png");
        }catch(Exception ex){}
        sound = new Sound(introSong, 1); // Музыка интро
        sound.setGain(160);
        // The canvas must exist before Car2, whose constructor calls reset and writes
        // canvas.keyDirection. It must also exist before createMap, which reads its width and
        // height.
        canvas = new GameCanvas(this);
        car = new Car2(this);
        scoreScreen = new ScoreScreen(this);
              
        // The map and the tank must exist before loadLevel, which resizes the map and calls
        // tank.initShells.
        createMap();
        tank = new Tank(this);
        loadLevel(level);
        // The thread starts last, so run never sees a half-built game.
        this.thread = new Thread(this);
        this.thread.start();
    }
    /**
     *  Главный поток игры. Работает в любом случае. Однако,
     *  если running == false, цикл ничего не делает.
     */
    public void run()
    {
        // The loop never exits; a frame is only processed while running is true.
        while(true)
        {
            if(running)
            {
                // A pending resume request stops the frame loop and gives the screen back to the
                // menu.
                if(menu.resumeAvailable)
                {
                    running = false;
                    active = false;
                    display.setCurrent(menu);
                    sound.stop();
                }
                else
                {
                    // endRound can block this thread through a whole victory or loss sequence.
                    // After it, while the tank is active, row mapHeight-4 is emptied in every
                    // column except the first and last (cells is indexed [x][y]).
                    endRound();
                    // A won level has stopped the game and loaded the next map: this frame ends
                    // here, or it would run while the menu loads another level under it.
                    if(!running)
                        continue;
                    // Пока танк активен, очищаем ряд карты
                    if(tank.active)
                        for(int i = 1; i < map.cols - 1; i++)
                            map.cells[i][mapHeight - 4] = 0;
                    if(!shown)
                    {
                        shown = true;
                        display.setCurrent(canvas);
                    }
                    // Ждем некоторое время...
                    try
                    {
                        Thread.sleep(frameDelay);
                    }
                    catch(Exception ex){}
                    // The player moves first, so collisions tested in car.update use enemy and
                    // tank positions from the previous frame.
                    car.update();
                    tank.update();
                    // Ход соперников
                    for(int i = 0; i < enemyCount; i++)
                        if(enemies[i].alive)
                            enemies[i].tick();
                    // Обновление изображения на экране
                    if(active && canvas.painted)
                    {
                        // A repaint is requested only once canvas.painted is set, and clearing it
                        // first makes the next request wait for this one's paint.
                        canvas.painted = false;
                        display.setCurrent(canvas);
                        canvas.repaint();
                    }
                }
            }
        }
    }
    /**
     *  Загрузить карту из .map-файла. Расширение файлов карты .map
     */
    public void loadLevel(int level)
    {
        victoryImage = null;
        catchImage = null;
        exploitImage = null;
        this.level = level;
        // Speed 0 gives 40 ms per frame and speed 3 gives 25 ms; speed 7 and above give 5 ms.
        frameDelay = 40 - menu.speedSetting*5;
        if(frameDelay < 5) frameDelay = 5;
        // Иницилизация соперников
        enemyCount = menu.opponentsSetting;
        // The opponent count comes straight from the menu, and loadLevel builds a fresh Car for
        // each.
        enemies = new Car[enemyCount];
        // Настройки
        carSpacing = 5 + menu.speedSetting;
        if(carSpacing < 4) carSpacing = 4;
        lane = 2;
        enemiesCleared = 0;
        // Track
        track = new byte[10000];
        // Header: four ASCII digits, two for the width and then two for the height. "4030" gives a
        // 40 by 30 map.
        byte[] mapWidthHeight = new byte[4];
        DataInputStream dais = null;
        try
        {
            dais = new DataInputStream(this.getClass().getResourceAsStream(levelPaths[this.level-1]));
            dais.readFully(mapWidthHeight);
            mapWidth = (mapWidthHeight[0] - 48) * 10 + (mapWidthHeight[1] - 48);
            mapHeight = (mapWidthHeight[2] - 48) * 10 + (mapWidthHeight[3] - 48);
            byte[] byteArray = new byte[mapWidth];

            // The map, the car and the enemies are sized from the header before any cell is
            // filled.
            map.resize(mapWidth, mapHeight);
            car.reset(mapWidth, mapHeight);
            for(int i = 0; i < enemyCount; i++)
            {
                enemies[i] = new Car(this);
                enemies[i].reset(i, carSpacing, mapWidth, mapHeight);
            }
            for(int j = 0; j < mapHeight; j++)
            {
                // Two separator bytes come before each row and are discarded.
                dais.read();
                dais.read();
                dais.readFully(byteArray);
              
                for(int i = 0; i < mapWidth; i++)
                {
                    // Each ASCII digit becomes a tile index, so '3' gives 3.
                    map.cells[i][j] = byteArray[i] - 48;
                }
            }
            // The view is recentred on every load, as in createMap.
            map.viewX = canvas.width / 2 + 1;
            map.viewY = canvas.height / 2 + 1;
        }
        catch(Exception ex){}
        // The stream is closed whether the load succeeded or failed.
        try
        {
            dais.close();
        }
        catch(Exception ex){}
        // This runs even when reading the file failed part way, and the cells filled so far stay.
        tank.initShells(10);
    }
    /**
     *  Конец уровня
     */
    public void endRound()
    {
        // A level is won when every enemy counts as cleared. Car2.update also forces this once the
        // track index passes 3998.
        if(enemyCount == enemiesCleared)
        {
            catchType = 0;
            // Время проезда уровня
            startTime = ((System.currentTimeMillis() - startTime)/1000)/enemyCount;
            // After the last level this exceeds levelCount, and level 1 is loaded below.
            level++; // Переходим на следующий уровень
            menu.resumeAvailable = true;
            running = false;
            active = false;
            victoryPending = true;
            //---- Победили! ----
            try
            {
              victoryImage = Image.createImage("/icons/victory.png");
            }catch(Exception ex){}
            while(victoryImage == null)
                try{Thread.sleep(1);}catch(Exception ex){}
            // pause waits for a painted frame and then for the given delay.
            pause(500);
            transition = true;
            playSong(0, winSong, 1);
            pause(1);
            // Blocks this thread until victoryPending becomes false.
            while(victoryPending)
                try{Thread.sleep(1);}catch(Exception ex){}
            sound.stop();
            transition = false;
            
            // Если есть еще уровни, переходим к следующему
            if(level <= levelCount)
                loadLevel(level);
            // А если нет, начинаем все заново
            if(level > levelCount)
                loadLevel(1);
            // Таблица рекордов
            menu.scores.refresh();
            // A result equal to or below topScore asks the player for a name first.
            if(menu.scores.topScore >= (int)startTime)
            {
                display.setCurrent(scoreScreen);  // меняем на экран с формой для ввода имени
                // Blocks until the score screen reports finished.
                while(!scoreScreen.finished)
                    try{Thread.sleep(1);}catch(Exception ex){}  // ждем, пока игрок введет имя
                menu.scores.add(playerName, (int)startTime, level, 0);
                // Reset so the next victory waits for a new entry.
                scoreScreen.finished = false;
            }
            else
                menu.scores.add(menu.scores.lastName, menu.scores.topScore, level, 0);    
            frames = 0;
            // No round is under way until Continue starts the next one.
            startTime = 0;
            // running is already false, so the frame loop stays idle while the menu is shown.
            menu.display.setCurrent(menu);
            return;
        }
        if(caught)
        {
            // ---- Проиграли! ----
            sound.stop();
            pause(500);
            transition = true;
            
            try // ---- Картинка на экране отличается в зависимости от способа убийства ----
            {
                // catchType 1 is a crash into an enemy car. Any other value (2: shell or tank
                // contact) shows the explosion picture.
                if(catchType == 1)
                {
                    catchImage = Image.createImage("/icons/catch.png");                    
                    while(catchImage == null)
                        try{Thread.sleep(1);}catch(Exception ex){}
                }
                else
                {
                    exploitImage = Image.createImage("/icons/exploite.png");                    
                    while(exploitImage == null)
                        try{Thread.sleep(1);}catch(Exception ex){}
                }
            }catch(Exception ex){}
            pause(1);
            playSong(0, loseSong, 1);
            // Blocks this thread until caught becomes false.
            while(caught) // ---- Ждем, пока флаг проигрыша не будет сброшен ----
                try{Thread.sleep(1);}catch(Exception ex){}
            sound.stop();
            transition = false;
            frames = 0;
            startTime = 0;
            // A loss always restarts from level 1.
            level = 1;
            caught = false;
            // Возвращаемся к первому уровню
            loadLevel(1);
            // With running still true, run hands control back to the menu on the next frame.
            menu.resumeAvailable=true;
            return;
        }
    }
    /**
     *  Подождать некоторое время (обновлялась страница).
     */
    public void pause(int time)
    {
        // Requests a repaint, waits until canvas.painted is set, then sleeps time ms.
        try
        {
            canvas.repaint();
            while(!canvas.painted)
                Thread.sleep(1);
            Thread.sleep(time);
        }
        catch(Exception ex){}
    }
    /**
     *  Загружаем TileMap. TileMap - массив cells,
     *  в котором указаны номера тайлов карты.
     */
    public void createMap()
    {
        // Starts as a 1x1 placeholder that loadLevel resizes. The 9-pixel tiles match the /9 grid
        // in Car2. The four tile images are map cell values 0..3, and tile 0 is never drawn.
        try
        {
            // Создаем мапу.
            map = new TileMap(1, 1, 9, 9, 4, this.canvas.width, this.canvas.height, this);
            // Half the canvas size is used as the view's half-width and half-height.
            map.setView(canvas.width / 2, canvas.height / 2, canvas.width / 2, canvas.height / 2);
            // Загрузка тайлов
            map.loadTile(0, "/icons/BGR.png");
            map.loadTile(1, "/icons/car1-OBLOMKI-2.png");
            map.loadTile(2, "/icons/VZR.png");
            map.loadTile(3, "/icons/STENA-OR.png");
            // Начальная позиция обзора
            map.viewX = canvas.width / 2 + 1;
            map.viewY = canvas.height / 2 + 1;
        }catch (Exception ex){}
    }
    /**
     *  Воспроизведение мелодии
     */
    public void playSong(int priority, byte[] song, int repeat)
    {
        // soundSetting 0 plays every song and 1 only priority-0 songs. Any other value plays
        // nothing.
        if(menu.soundSetting == 0) //Music is on
        {
            try{
                // A lower number is a higher priority: a song replaces the current one when its
                // number is not greater, or when the player's state is not 0.
                if(priority <= soundPriority || sound.getState() != 0)
                {
                    sound.stop();
                    sound.init(song, 1);
                    sound.play(repeat);
                    soundPriority = priority;
                }
            }catch (Exception ex)
            {
                // After a failure the priority drops to 10, so the next song is not blocked.
                soundPriority = 10;
            }
        }
        else if(menu.soundSetting == 1) // Only priority 0 songs
		{
                    if(priority == 0)
                    {
                        try
                        {
                            if(priority <= soundPriority || sound.getState() != 0)
                            {
                                sound.stop();
                                sound.init(song, 1);
                                sound.play(repeat);
                                soundPriority = priority;
                            }
                        }catch (Exception ex)
                        {
                            soundPriority = 10;
                        }
                    }
		}
    }

}
