import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile grid drawn through an off-screen buffer. cells is indexed [x][y]: cols is the width in
 * tiles and rows the height.
 */
public class TileMap
{
    public int viewW;   // Ширина обзора
    public int viewH;   // Высота обзора
    /**
     * viewX, viewY is the view centre in map pixels; viewW, viewH are half-extents, so the view
     * spans viewX-viewW to viewX+viewW.
     */
    public int viewX,   // Позиция обзора на карте
               viewY;
    public Image[] tiles; // Массив картинок тайлов
    public int[][] cells; // Массив тайлов. Пример: map.cells[3][4]=1; - означает
                          // что в точке (3, 4) стоит тайл под номером 1 с массива tiles
    public int cols,      // Ширина карты
               rows;      // Высота карты
    public int tileWidth, // Ширина тайла
               tileHeight;// Высота тайла
    public int tileCount; // Кол-во тайлов
    
    public int offsetX,  // Смешение
                offsetY;  // обзора карты
    public int minCol,   // Минимальный
                maxCol,   // и максимальный
                minRow,   // видимые
                maxRow;   // тайлы
    public int drawX,
                drawY;
    public int bufferW,
                bufferH;
    public Image buffer;      // Тот самый буфер
    public Graphics graphics; // наш графикс
    public GameLoop game;
    /**
     *  Конструктор с пустым массивом cells.
     */
    public TileMap(int cols, int rows, int tileWidth, int tileHeight, int tileCount, int width, int height, GameLoop game)
    {
        this.game = game;
        this.cols = cols;
        this.rows = rows;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        cells = new int[this.cols][this.rows];
        this.tileCount = tileCount;
        tiles = new Image [this.tileCount];
        offsetX = 0;
        offsetY = 0;
        bufferW = width + this.tileWidth;
        bufferH = height + this.tileHeight;
        buffer = Image.createImage(width, height);
        graphics = buffer.getGraphics();
    }
    /**
     *  Cтавим видимость на карте
     */
    public void setView(int w, int h, int x, int y)
    {
        viewX = x;
        viewY = y;
        viewW = w;
        viewH = h;
    }
    /**
     *  Загрузка тайлов
     */
    public void loadTile(int index, String path)
    {
        try
        {
            tiles[index] = Image.createImage(path);
        }catch(Exception ex)
        {
            System.out.println("Image error");
        }
    }
    /**
     *  Прорисовка карты. Сначала тайлы рисуются в буфере, а
     *  он отображается на экране.
     */
    public void render(Graphics g)
    {
        //отчищаем буфер
        graphics = buffer.getGraphics();
        // The background colour shows wherever a cell holds tile 0.
        graphics.setColor(0x4B494F);
        graphics.fillRect(0, 0, game.canvas.width, game.canvas.height);
        
        // With viewX 60, viewW 48 and 9-pixel tiles: minCol = 12/9 = 1, maxCol = 108/9 + 1 = 13.
        minCol = (viewX - viewW) / tileWidth;
        maxCol = (viewX + viewW) / tileWidth + 1;

        minRow = (viewY - viewH) / tileHeight;
        maxRow = (viewY + viewH) / tileHeight + 1;

        // Same numbers: drawX = 9 - 12 = -3, so the first column starts 3 pixels left of the
        // buffer edge.
        drawX = minCol * tileWidth - (viewX - viewW) + offsetX;
        drawY = minRow * tileHeight - (viewY - viewH) + offsetY;

        for (int drawCol = 0; drawCol < (maxCol - minCol); drawCol++)
        {
            for (int drawRow = 0; drawRow < (maxRow - minRow); drawRow++)
            {
                // Columns and rows outside the map are skipped, so the view may extend past the
                // edges.
                if (drawCol + minCol >= 0 && drawCol + minCol < cols &&
                    drawRow + minRow >= 0 && drawRow + minRow < rows)
                {
                    int cellValue = cells[drawCol + minCol][drawRow + minRow];
                    // Рисуем (тайл 0 не рисуется)
                    if(cellValue != 0)
                        graphics.drawImage(tiles[cellValue], drawCol * tileWidth + drawX,
                                                             drawRow * tileHeight + drawY,
                                                             Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);

    }
    /**
     *  Сдвиг обзора на mapX, mapY пикселей в пределах карты.
     */
    public void scroll(int mapX, int mapY)
    {
        // Left and up moves are taken only if the view's near edge stays at 0 or more. With viewW
        // 48 and viewX 48, scroll(-1, 0) is refused. Right and down stop once the far edge passes
        // the map's pixel size.
        if (mapX < 0 && viewX >= viewW + Math.abs(mapX))
            viewX += mapX;
        if (mapX > 0 && viewX + viewW <= cols * tileWidth)
            viewX += mapX;
        if (mapY < 0 && viewY >= viewH + Math.abs(mapY))
            viewY += mapY;
        if (mapY > 0 && viewY + viewH <= rows * tileHeight)
            viewY += mapY;
    }

    /**
     *  Изменить размер карты
     */
    public void resize(int c, int r)
    {
        // c is the width and r the height in tiles. Every cell becomes 0, and earlier content is
        // discarded.
        cols = c;
        rows = r;
        cells = new int [cols][rows];
        offsetX = 0;
        offsetY = 0;
    }
}
