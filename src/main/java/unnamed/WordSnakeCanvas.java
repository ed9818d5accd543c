/*
 * Runs a letter-tile word game on a 25 by 25 board inside one full-screen canvas. The constructor
 * queues run on the display, and each run asks for a repaint and queues itself again, so paint
 * acts as the game loop: it draws whichever screen screenState names, and those draw methods also
 * move the state on, load assets and count down the tile and time clocks. keyPressed moves the
 * cursor or the menu selection and, on fire, hands rack letters to dropTile and commitWord, which
 * build a comma-bracketed word, look it up in a resource and score or expire its tiles. All state
 * sits in shared fields, and scratch fields such as amount, text, col, row, index and tempValue
 * carry values from one method to the next, so the order of calls matters; saveGame and loadGame
 * keep the game as one '|'-separated record.
 */
package unnamed;

import launcher.GameLauncher;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;
import javax.microedition.rms.RecordStore;

public final class WordSnakeCanvas extends GameCanvas implements Runnable
{     
    private wordSnake_M2 midlet;
    public Display display;
    
    /**
     * When null, paint draws straight onto the screen's Graphics; when set, paint draws into this
     * image first and then copies it to the screen.
     */
    public Image backBuffer;

    /**
     * Holds one of the state codes declared below; paint draws the matching screen and keyPressed
     * branches on it, including the fire key's early returns.
     */
    public int screenState = 0;
    private int splashState = 0;
    private int titleState = 1;
    private int levelWonState = 2;
    private int instructionsState = 3;
    private int menuState = 4;
    private int levelStartState = 5;
    private int playState = 6;
    private int gameOverState = 7;

    /**
     * At 0 the pause menu hides the sound entry and draws the quit entry in its place, and the up
     * and down keys step over selection 7.
     */
    private int soundEntryShown = 1;

    /**
     * How many letters after the word's leading comma form the resource name that commitWord
     * passes to containsWord; with 2, ",CAT," is looked up in the resource "CA".
     */
    private int keyLength = 2;
    
    /**
     * Parsed from messages[22] by loadMessages and appended as the last part of the game-over
     * code.
     */
    private int checkDigit = 0;

    /**
     * Shared loop and scratch variables. clearBoard, countTiles, placeObstacles, the wall
     * builders, drawGame and saveGame all overwrite them, so a value left here lasts only until
     * the next of those calls.
     */
    private int index;
    private int tempValue;
    /**
     * On the instructions screen row also holds the help image's centre y and col its per-frame
     * scroll step, which the up and down keys change.
     */
    private int col;
    private int row;
    /**
     * level folded into 1..17 by startLevel to choose the wall layout.
     */
    private int levelPattern;
    /**
     * Board cell of the target tile; startLevel picks it, loadGame restores it, and each commit
     * writes targetTile back to it.
     */
    private int targetCol;
    private int targetRow;
    /**
     * 0 to 2 select on the first menu page, 3 to 5 on the second page, and 6 to 8 on the pause
     * menu; drawMenu chooses the page from the range and drawGame forces at least 6 while paused.
     */
    private int menuSelection = 0;

    /**
     * Pixel slide added to every board tile. A move that scrolls the view pushes it one cell, and
     * drawGame eases it back to 0 each frame so the board glides into place; the move keys refuse
     * a new step while a full cell of slide is still pending.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Set in drawTitle to a seventh of the screen's width and height; tile images are scaled to
     * this size while loading, and the screen holds the top bar, 5 board rows and the rack, each
     * one cell high.
     */
    private int cellWidth;
    private int cellHeight;
    
    /**
     * Outcome of the last lookup in commitWord: -1 when no word matched, 10 when containsWord
     * found it.
     */
    private int matchFlag;

    /**
     * Cursor position inside the visible window, kept to columns 0..6 and rows 0..4; the board
     * cell under it is (viewX + cursorX, viewY + cursorY).
     */
    private int cursorX;
    private int cursorY;
    /**
     * Board cell shown at the window's top-left corner. The direction keys keep viewX at 0..18 and
     * viewY at 0..20, so board column and row 24 can still reach the window's last column and row.
     */
    private int viewX;
    private int viewY;
                        
    private int level = 1;
    /**
     * Number of letters the target is chosen from: randomInt(10, 10 + 26 - 1) gives tile values
     * 10..35.
     */
    private int tileRange = 26;
    private int targetScore;
    /**
     * 0 means silent; each fire on the pause menu's sound entry adds 10, going 10, 20 and on to
     * 100 and then back to 0, and any value above 0 plays the key tones.
     */
    private int soundOn = 0;

    /**
     * 0 while the cursor moves on the board, 1 while left and right pick a rack slot, and 2 only
     * for the moment after commitWord, which the fire handler turns back into 0.
     */
    private int dragState;
    private int dragSlot;
        
    private int score;
    /**
     * Both gain the same word points as score and are zeroed by startLevel; drawGame reads
     * bonusPoints > 0 as a sign that a word has scored since the last reset and zeroes it again
     * when it takes a life.
     */
    private int totalPoints;
    private int bonusPoints;
    /**
     * Best score so far; restored by loadGame and raised by drawGameOver, which saves the game
     * again when it changes.
     */
    private int highScore = 0;
        
    /**
     * Remaining time as a percentage of the top bar: set to 100, lowered once per timeStepDelay,
     * moved by 20 by the time tiles and capped at 100.
     */
    private int timeLeft;
    private int lives;
    /**
     * Direction codes 1 to 4 set by resetControls; lastDirection holds one of them, or 0 before
     * any move. dropTile advances the cursor in lastDirection and commitWord uses it to read the
     * word in board order.
     */
    private int dirLeft;
    private int dirRight;
    private int dirUp;
    private int dirDown;
    private int lastDirection;
    /**
     * Tile value, 10..35, of the letter placed as the target; 0 before the first pick.
     */
    private int targetTile;
    
    /**
     * Seven rack slots. 0 marks an empty slot; values 10..35 are letters, turned into characters
     * as letterBase + value - 10, so 10 is 'A'.
     */
    private int[] rack = new int[7];
    /**
     * Tile value per cell: 0 empty, 1 wall, 2 extra life, 5 and 6 time tiles, 10..35 letters. Both
     * arrays are indexed [col][row], and the ring at index 0 and 24 is walls.
     */
    private int[][] board = new int[25][25];
    /**
     * Per-cell lifetime, counted in tileStepDelay steps. Values above 0 count down one per step, and
     * the cell is emptied when it reaches 1. Values of 0 and below never change, so empty cells
     * (-1), walls, pickups and the target stay put. drawGame reads the value as a size. With
     * cellWidth 24, a letter placed at 250 is drawn whole down to 95, blinks on even values from
     * 93 to 25, and shrinks from 23 until it is removed.
     */
    private int[][] tileTimers = new int[25][25];
    /**
     * Tone sequences handed unchanged to ToneControl.setSequence when sound is on; one per
     * direction key and one for fire.
     */
    private byte[] upTone = {-2,1,-3,120,-5,0,52,8,54,8,-6,0,-7,0};
    private byte[] downTone = {-2,1,-3,120,-5,0,54,8,52,8,-6,0,-7,0};
    private byte[] leftTone = {-2,1,-3,120,-5,0,50,8,46,8,-6,0,-7,0};
    private byte[] rightTone = {-2,1,-3,120,-5,0,46,8,50,8,-6,0,-7,0};
    private byte[] fireTone = {-2,1,-3,120,-5,0,56,8,57,8,58,8,-6,0,-7,0};

    /**
     * Clock for several waits: the tile countdown in drawGame, the target cycling on the
     * level-start screen, the 3.5 s level-won pause and the 1 s guard on the game-over screen.
     */
    private long lastDrawTime;
    private long lastTimeTick;
    /**
     * Milliseconds per tile countdown step and per time-bar point; both are set per level and
     * saved with the game.
     */
    private long tileStepDelay;
    private long timeStepDelay;
    
    /**
     * Word being built: starts as "," and gains one character per placed letter; commitWord closes
     * it with a second comma and resets it.
     */
    private String wordBuffer;
    /**
     * Texts read from the "txt" resource by loadMessages, one per comma-terminated entry, in
     * order.
     */
    private String[] messages = new String[23];
    private RecordStore recordStore = null;
   
    /**
     * Text of the save record, passed between readSave, loadGame and saveGame.
     */
    public String saveText = " ";
    
    //Images
    private Image[] tileImages = new Image[36];
    private Image logo;
    private Image insImage;
    
    //SPLASH^=============================^
    public int splashFrame = 0;
    /**
     * Which of the eight spinning sprite images the splash draws, cycling 1..8 once per step.
     */
    public int splashSprite = 3;
    /**
     * Vertical positions of the two splash images that slide into place; reset from the screen
     * height while splashFrame is 0.
     */
    public int piY = 160;
    public int elY = -50;
    public long splashStart = System.currentTimeMillis();
    public int splashDelay = 30;
    private Image piImage;
    private Image elImage;
    private Image x1Image;
    private Image x2Image;
    private Image x3Image;
    private Image x4Image;
    private Image x5Image;
    private Image x6Image;
    private Image x7Image;
    private Image x8Image;
    private Image studioNameImage;
    private Image wwwImage;
    private Image tmImage;
    private Image smallSplashImage;
    //END_SPLASH^=========================^
    
    public boolean inGame = false;
    
    /**
     * Number of paints so far; paintSplash loads assets only while it is 0, that is on the first
     * paint.
     */
    public int frameCount = 0;
    /**
     * Raised every paint and zeroed by tickTask each second, so it counts paints since the last
     * tick.
     */
    public int idleCounter = 0;
    
    /**
     * Seconds since the canvas was built, raised by tickTask.
     */
    public int secondsElapsed = 0;
   
    /**
     * Loading progress used by drawTitle: 0..35 load tile images, 36..71 scale them, and from 72
     * the rack and save are set up, ending at 81.
     */
    public int loadIndex = 0;
    /**
     * Taken when the fields are set, before the constructor body switches to full screen, so it
     * reflects the canvas size at that point.
     */
    public int centerX = getWidth() / 2;
    public int centerY = getHeight() / 2;
    
    /**
     * Seeded from the clock so each run deals different tiles.
     */
    public Random random = new Random(System.currentTimeMillis());
    public char letterBase = 'A';

    
// Buffers ============================
    private Image scaledImage;
    /**
     * Shared scratch number: a text line spacing, the obstacle or wall length, a letter count from
     * countTiles, the neighbour count in dropTile, a field counter in loadGame and more. Each user
     * sets it before reading, except drawGame, which reads countTiles' result right after the
     * call.
     */
    public int amount = 0;
    public String text = "";
    public String scratch = "";
    public int drawX = 0;
    public int drawY = 0;
    /**
     * Runs on the Timer's own thread once a second, starting one second after construction.
     */
    public TimerTask tickTask = new TimerTask()
         {
             public final void run()
             { 
                 secondsElapsed++;
                 idleCounter = 0;
             }
         };
         
         /**
          * Background thread that runs tickTask.
          */
         public Timer timer = new Timer();

    /**
     * Switches to full screen, starts the one-second tick, then queues run on the display's event
     * thread, which starts the repaint loop.
     */
    public WordSnakeCanvas(Display display, wordSnake_M2 midlet)
    {
        super(false);

        this.midlet = midlet;
        this.display = display;
        setFullScreenMode(true);
        inGame = true;
        timer.schedule(tickTask, 1000L, 1000L);
        isDoubleBuffered();
        this.display.callSerially(this);
    }

    /**
     * Loads one tile image per call, named by loadIndex. On failure loadIndex does not move on, so
     * drawTitle retries the same image on the next frame.
     */
    private void loadNextTile()
    {
        try
        {
            tileImages[loadIndex] = Image.createImage("/gfx/t" + loadIndex + ".png");
            loadIndex++;
        }
        catch(Exception e){System.out.println("OOPS");};
    }
    
    /**
     * All images load inside one try, so the first failure leaves that image and every one after
     * it null.
     */
    private void loadImages() {
        
        try
        {   
            logo = Image.createImage("/gfx/logo.png");
            insImage = Image.createImage("/gfx/ins.png");
            // SPLASH ==> ================================================
            piImage = Image.createImage("/gfx/pi.png");
            elImage = Image.createImage("/gfx/el.png");
            x1Image = Image.createImage("/gfx/x1.png");
            x2Image = Image.createImage("/gfx/x2.png");
            x3Image = Image.createImage("/gfx/x3.png");
            x4Image = Image.createImage("/gfx/x4.png");
            x5Image = Image.createImage("/gfx/x5.png");
            x6Image = Image.createImage("/gfx/x6.png");
            x7Image = Image.createImage("/gfx/x7.png");
            x8Image = Image.createImage("/gfx/x8.png");
            studioNameImage = Image.createImage("/gfx/magick.png");
            wwwImage = Image.createImage("/gfx/www.png");
            tmImage = Image.createImage("/gfx/tm.png");
            smallSplashImage = Image.createImage("/gfx/pm.png");
        }        
        catch(Exception e){System.out.println("OOPS");};
    }
    
    /**
     * Puts the cursor and drag state back to the start and assigns the four direction codes.
     */
    private void resetControls()
    {
        cursorX = 0;
        cursorY = 0;
        dragState = 0;
        dragSlot = 0;
        dirLeft = 1;
        dirRight = 2;
        dirUp = 3;
        dirDown = 4;
        lastDirection = 0;
    }

    /**
     * Clears the screen and calls the draw method for screenState. The checks are separate ifs in
     * state order, so a draw method that switches to a state checked later lets that screen draw
     * in the same paint; splash moving to title does this.
     */
    public final void paint(Graphics g)
    {              
        Graphics g2 = (backBuffer == null) ? g : backBuffer.getGraphics();
        
        g2.setColor(0x000000);
        g2.fillRect(0, 0, getWidth(), getHeight());
        
        if (screenState == splashState) paintSplash(g2); 
        if (screenState == titleState) drawTitle(g2);
        if (screenState == levelWonState) drawLevelWon(g2);
        if (screenState == instructionsState) drawInstructions(g2);
        if (screenState == menuState) drawMenu(g2);
        if (screenState == levelStartState) drawLevelStart(g2);
        if (screenState == playState) drawGame(g2);
        if (screenState == gameOverState) drawGameOver(g2);  
        
        if(backBuffer != null)g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.RIGHT); 
        
       
       idleCounter++;
       frameCount++;
            
    }
    
    /**
     * Advances and draws the splash animation, returning false once splashFrame passes 150. A step
     * happens only after splashDelay ms, at most one per paint, so the splash lasts at least 151
     * steps of 30 ms. Screens under 127 pixels wide get only the small splash image.
     */
    private boolean drawSplashFrame(Graphics g) {
        boolean running = true;
        if (getWidth() < 127){g.drawImage(smallSplashImage, getWidth()/2, getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);}

        if (splashFrame == 0){piY = getHeight()/2+96; elY = getHeight()/2-113;}
        if (System.currentTimeMillis() > (splashStart + splashDelay)){
            splashFrame++;
            splashStart = System.currentTimeMillis();
            if (splashFrame < 70){
                // For a 320-pixel-high screen piY starts at 256 and rises 2 a step to its stop at
                // 118, which it reaches on step 69, the last moving step.
                piY = piY - 2;
                if (piY < getHeight()/2 - 42) {piY = getHeight()/2-42;}
                elY = elY + 1;
                if (elY > getHeight()/2 - 41) {elY = getHeight()/2-41;}
                splashSprite++;
                if (splashSprite > 8) {splashSprite = 1;}

                }
            }
            
        if (getWidth() > 126){
        if (splashFrame <70){    
            if (splashSprite == 1){g.drawImage(x1Image, getWidth()/2+4, getHeight()/2-37, Graphics.TOP | Graphics.LEFT);}
            if (splashSprite == 2){g.drawImage(x2Image, getWidth()/2+4, getHeight()/2-37, Graphics.TOP | Graphics.LEFT);}
            if (splashSprite == 3){g.drawImage(x3Image, getWidth()/2+4, getHeight()/2-37, Graphics.TOP | Graphics.LEFT);}
            if (splashSprite == 4){g.drawImage(x4Image, getWidth()/2+4, getHeight()/2-37, Graphics.TOP | Graphics.LEFT);}
            if (splashSprite == 5){g.drawImage(x5Image, getWidth()/2+4, getHeight()/2-37, Graphics.TOP | Graphics.LEFT);}
            if (splashSprite == 6){g.drawImage(x6Image, getWidth()/2+4, getHeight()/2-37, Graphics.TOP | Graphics.LEFT);}
            if (splashSprite == 7){g.drawImage(x7Image, getWidth()/2+4, getHeight()/2-37, Graphics.TOP | Graphics.LEFT);}
            if (splashSprite == 8){g.drawImage(x8Image, getWidth()/2+4, getHeight()/2-37, Graphics.TOP | Graphics.LEFT);}
            g.drawImage(piImage, getWidth()/2-28, piY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(elImage, getWidth()/2+32, elY, Graphics.TOP | Graphics.LEFT);
            }
    // From step 70 to 80 the figures stand still with the first sprite and the studio image; after
    // 80 two more images join them until the splash ends.
    if (splashFrame > 69 && splashFrame < 81){
            g.drawImage(piImage, getWidth()/2-28, piY, Graphics.TOP | Graphics.LEFT);
	    g.drawImage(x1Image, getWidth()/2+4, getHeight()/2-37, Graphics.TOP | Graphics.LEFT);
            g.drawImage(elImage, getWidth()/2+32, elY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(studioNameImage, getWidth()/2-62, getHeight()/2-10, Graphics.TOP | Graphics.LEFT);
    }
    if (splashFrame > 80){
	    g.drawImage(piImage, getWidth()/2-28, piY, Graphics.TOP | Graphics.LEFT);
	    g.drawImage(x1Image, getWidth()/2+4, getHeight()/2-37, Graphics.TOP | Graphics.LEFT);
            g.drawImage(elImage, getWidth()/2+32, elY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(studioNameImage, getWidth()/2-62, getHeight()/2-10, Graphics.TOP | Graphics.LEFT);
                g.drawImage(wwwImage, getWidth()/2-61, getHeight()/2+((studioNameImage.getHeight()/2)+12), Graphics.TOP | Graphics.LEFT);
		g.drawImage(tmImage, getWidth()-20, getHeight()/2-60, Graphics.TOP | Graphics.LEFT);
            }
    }
   if (splashFrame > 150){
       running = false;
    }
    return running;    
   }
    
    /**
     * Runs the one-time setup on the first paint, controls and messages and then images with a
     * collection in between; afterwards it only advances the splash and moves to the title when it
     * ends.
     */
    private void paintSplash(Graphics g)
    {   
        if(frameCount == 0)
        {
            resetControls(); 
            loadMessages();
            System.gc();
            loadImages();
        }
        
        drawX = centerX;
        drawY = centerY;
        if (!drawSplashFrame(g)){
            screenState = titleState;
        }
    
    }

    
    /**
     * Draws the title and also does one loading step per frame, so the progress bar moves as
     * assets load. cellWidth and cellHeight are set at the top because scaleTile, called further
     * down, scales each tile to them.
     */
    private void drawTitle(Graphics g)
    {   
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());

        cellWidth = getWidth()/7;
        cellHeight = getHeight()/7;
        drawX = getWidth()/2;
        drawY = getHeight()/2;
        // On screens under 128 wide the logo is replaced by a copy scaled to the full width and
        // half that height.
        if (loadIndex == 0&&getWidth()<128){scaledImage = scaleImage(logo, getWidth(), getWidth()/2); logo=scaledImage;}
        g.drawImage(logo, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER); 
        drawX = (getWidth()/2)+(logo.getWidth()/2)-(logo.getWidth()/15);
        drawY = (getHeight()/2)-(logo.getHeight()/2);
        text = "TM";
        g.setColor(0x000000);
        g.drawString("" + text, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0x0000ff);
        drawX = getWidth()/2;
        drawY = getHeight()/10;
        g.drawString("" + messages[0], drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        text = null;
        System.gc();
        drawX = getWidth()/2;
        drawY = (getHeight()-(getHeight()/4)+cellHeight) -4;
        text = "© 2005 Sample Games"; 
        g.setColor(0x000000);
        g.drawString("" + text, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        
        // Each frame does one step: tiles 0..35 load while loadIndex is below 36, then loadIndex
        // 36..71 scales tile loadIndex - 36.
        if (loadIndex < 36) loadNextTile();
        if (loadIndex > 35 && loadIndex < 72) scaleTile();
        // The last step empties the rack, runs loadGame to pick up any saved high score and state,
        // and refills the rack; loadIndex goes from 72 to 79 in the loop and ends at 81. The menu
        // state set afterwards overrides the play state loadGame sets when a save exists.
        if (loadIndex > 71) {
            for(index = 0; index < 7; index++){rack[index]=0; loadIndex++;}
            loadGame();
            loadIndex++;
            refillRack();
            loadIndex++;
            screenState = menuState;
        }
    
    // The bar shows loadIndex + 20 percent, so it starts a fifth full.
    drawProgressBar(g, 0, (getHeight()-(getHeight()/4)-6), getWidth(), cellHeight, loadIndex+20);
    
    }
    
    /**
     * Shows the level-won text for 3.5 s after lastDrawTime, which drawGame set when the level was
     * won, then raises level and opens the level-start screen.
     */
    private void drawLevelWon(Graphics g)
    {
        // Line spacing of an eighth of the height: on a 320-pixel screen the three lines sit at y
        // 200, 240 and 280.
        amount = ((getHeight()/2)/4);
        
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());

        drawX = getWidth()/2;
        drawY = getHeight()/3;
        g.drawImage(logo, drawX, drawY, Graphics.HCENTER|Graphics.VCENTER); 
        
        g.setColor(0x000000);
        drawX = getWidth()/2;
        drawY = (getHeight()/2)+(amount*1);
        g.drawString("" + messages[6], drawX, drawY, Graphics.HCENTER | Graphics.TOP);
                
        drawY = (getHeight()/2)+(amount*2);
        g.drawString("" + messages[9]+level, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        
        drawY = (getHeight()/2)+(amount*3);
        g.drawString("" + messages[15], drawX, drawY, Graphics.HCENTER | Graphics.TOP);
             
        if(System.currentTimeMillis() - lastDrawTime > 3500)
        {
            level++;
            screenState = levelStartState;
        }
        
    }
    
    /**
     * Scrolls the help image by col pixels each frame, with row as its centre. Up adds 1 to col
     * and down subtracts 1, so repeated presses speed the scroll; the clamps below stop it at
     * either end and zero col.
     */
    private void drawInstructions(Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        drawX = getWidth()/2;
        drawY = row;
        g.drawImage(insImage, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER); 
        drawX = getWidth()/2;
        drawY = logo.getHeight()/2;
        g.drawImage(logo, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER); 
        drawX = getWidth()/2;
        drawY = logo.getHeight();
        g.setColor(0xffffff);
        // The white band under the logo hides the part of the scrolled image passing beneath it;
        // tiles 3 and 7 are drawn on it at their loaded size, since scaleTile skips them.
        g.fillRect(0, drawY, getWidth(), cellHeight);
        drawY = logo.getHeight()+(cellHeight/3);
        drawX = (getWidth()/2)-(cellHeight/2);
        g.drawImage(tileImages[3], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER); 
        drawX = (getWidth()/2)+(cellHeight/2);
        g.drawImage(tileImages[7], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER); 
        row = row + col;
        
        // The first limit puts the image's top one cell below the logo; the second puts its bottom
        // at the screen's bottom.
        if (row > (logo.getHeight()+insImage.getHeight()/2)+cellHeight){row=(logo.getHeight()+insImage.getHeight()/2)+cellHeight; col = 0;}
        if (row < getHeight()-insImage.getHeight()/2){row=getHeight()-insImage.getHeight()/2; col=0;}

    }
    
    /**
     * Draws the logo and one of two three-entry menu pages, chosen by menuSelection being below 3
     * or above 2, with the selected entry in red. Setting inGame here clears a pause left over
     * from the last game before the next one starts.
     */
    private void drawMenu(Graphics g)
    {
        inGame = true;
        
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());

        drawX = getWidth()/2;
        drawY = getHeight()/3;
        g.drawImage(logo, drawX, drawY, Graphics.HCENTER|Graphics.VCENTER); 
        drawX = (getWidth()/2)+(logo.getWidth()/2)-(logo.getWidth()/15);
        drawY = (getHeight()/3)-(logo.getHeight()/2);
        text = "TM";
        g.setColor(0x000000);
        g.drawString("" + text, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        amount = ((getHeight()/2)/4);
         if (menuSelection < 3){
            g.setColor(0x000000);
            if (menuSelection == 0){g.setColor(0xff0000);}
            drawX = getWidth()/2;
            drawY = (getHeight()/2)+(amount*1);
            g.drawString("" + messages[1], drawX, drawY, Graphics.HCENTER | Graphics.TOP); 
            g.setColor(0x000000);
            if (menuSelection == 1){g.setColor(0xff0000);}
            drawX = getWidth()/2;
            drawY = (getHeight()/2)+(amount*2);
            g.drawString("" + messages[2], drawX, drawY, Graphics.HCENTER | Graphics.TOP); 
            g.setColor(0x000000);
            if (menuSelection == 2){g.setColor(0xff0000);}
            drawX = getWidth()/2;
            drawY = (getHeight()/2)+(amount*3);
            g.drawString("" + messages[3], drawX, drawY, Graphics.HCENTER | Graphics.TOP);
         } 
         
         if (menuSelection > 2){
            g.setColor(0x000000);
            if (menuSelection == 3){g.setColor(0xff0000);}
            drawX = getWidth()/2;
            drawY = (getHeight()/2)+(amount*1);
            g.drawString("" + messages[4], drawX, drawY, Graphics.HCENTER | Graphics.TOP); 
            g.setColor(0x000000);
            if (menuSelection == 4){g.setColor(0xff0000);}
            drawX = getWidth()/2;
            drawY = (getHeight()/2)+(amount*2);
            text = messages[21];
            g.drawString("" + text, drawX, drawY, Graphics.HCENTER | Graphics.TOP); 
            g.setColor(0x000000);
            if (menuSelection == 5){g.setColor(0xff0000);}
            drawX = getWidth()/2;
            drawY = (getHeight()/2)+(amount*3);
            g.drawString("" + messages[8], drawX, drawY, Graphics.HCENTER | Graphics.TOP);
         }
         
        text = null;
        System.gc();
        
    }

    /**
     * Shows the level, its target score and two help lines, and picks a new random target letter
     * every three tile steps. Whatever letter is showing when fire is pressed becomes the level's
     * target tile.
     */
    private void drawLevelStart(Graphics g)
    {   
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());

        g.setColor(0x000000);
        drawX = getWidth()/2;
        drawY = getHeight()/6;
        g.drawString("" + messages[9] + level, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        
        drawX = getWidth()/2;
        drawY = getHeight()/4;
        // Same sum startLevel uses for targetScore: level 3 with a score of 400 shows 620.
        text = messages[10]+(score+(level*10)+190);
        g.drawString("" +text, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        drawX = getWidth()/2;
        drawY = (getHeight()-(getHeight()/3));
        g.drawString("" +messages[11], drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        drawX = getWidth()/2;
        drawY = (getHeight()-(getHeight()/5));
        g.drawString("" +messages[12], drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        text = null;
        System.gc();
        drawX = getWidth()/2;
        drawY = getHeight()/2;
      
        if(System.currentTimeMillis() - lastDrawTime > tileStepDelay*3) {
            targetTile = randomInt(10,(10+tileRange)-1);
            lastDrawTime = System.currentTimeMillis();
        }
        // targetTile is 0 before the first pick and is not drawn then.
        if(targetTile > 9){g.drawImage(tileImages[targetTile], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);}
    }

    /**
     * While inGame is true, draws the board window, rack, time bar and counters and runs the
     * level's clocks; while paused it draws the frozen board with the pause menu over it.
     */
    private void drawGame(Graphics g)
    {

            
        if (inGame == true){
            // Columns -2..8 and rows -2..6 around the window are drawn so cells sliding in with
            // offsetX and offsetY already show; board rows start one cell down, below the top bar.
            for(row = -2; row < 7; row++)
            {                
              for(col = -2; col < 9; col++)
              {
                if (((col+viewX) >= 0) && ((col+viewX) < 25) && ((row+viewY) >= 0) && ((row+viewY) < 25)){
                    drawY = ((row+1)*cellHeight)+(cellHeight/2)+offsetY;
                    drawX = (col*cellWidth)+(cellWidth/2)+offsetX;

                    
                    // Above cellWidth + 70 a tile draws whole; between cellWidth and cellWidth +
                    // 70 it draws only on even timer values, so it blinks; a timer exactly equal
                    // to cellWidth or cellWidth + 70 matches neither test and is not drawn that
                    // step.
                    if (tileTimers[col+viewX][row+viewY] > cellWidth+70){g.drawImage(tileImages[board[col+viewX][row+viewY]], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);}
                    if (tileTimers[col+viewX][row+viewY] < (cellWidth+70)&&(tileTimers[col+viewX][row+viewY] > cellWidth)&&(tileTimers[col+viewX][row+viewY]%2==0)&&(tileTimers[col+viewX][row+viewY] > 2)){g.drawImage(tileImages[board[col+viewX][row+viewY]], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);}
                    
                    
                    // Below cellWidth the timer becomes the drawn width and the height keeps the
                    // same difference to it: with cellWidth 24 and cellHeight 20, a timer of 20
                    // draws 20 by 16. Timers of 0 or less reach scaleImage with a width under 1,
                    // which returns the tile unchanged, so walls, pickups, the target and cells of
                    // value 0 draw at full cell size.
                    if (tileTimers[col+viewX][row+viewY] < cellWidth)
                    {
                    scaledImage = scaleImage(tileImages[board[col+viewX][row+viewY]], tileTimers[col+viewX][row+viewY],tileTimers[col+viewX][row+viewY]-(cellWidth-cellHeight));
                    if (board[col+viewX][row+viewY] >=10 && (targetCol != (col+viewX) || targetRow != (row+viewY))){}
                    else{
                    g.drawImage(scaledImage, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
                    }                    
                    if (tileTimers[col+viewX][row+viewY] > 1){g.drawImage(scaledImage, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);}
                    
                    }
                     
              }
              }
            }

   
            // The two-pixel magenta frame marks the board cursor only while no rack slot is being
            // chosen.
            if (dragState==0)
            {
                g.setColor(0xff00ff);
                g.drawRect((cursorX*cellWidth)+offsetX, ((cursorY+1)*cellHeight)+offsetY, cellWidth, cellHeight);
                g.drawRect(1+(cursorX*cellWidth)+offsetX, 1+((cursorY+1)*cellHeight)+offsetY, cellWidth-2, cellHeight-2);
            }
            
            g.setColor(0x000000);
            g.fillRect(0, getHeight()-cellHeight, getWidth(), getHeight());

            
            // Rack letters fill the bottom row, one slot per cell column; empty slots (0) are left
            // blank.
            for(index = 0; index < 7; index++)
            {
                drawX = (index*cellWidth)+(cellWidth/2);
                drawY = (getHeight()-cellHeight)+(cellHeight/2);
                if (rack[index] >= 9) g.drawImage(tileImages[rack[index]], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
            }
            
            if(dragState == 1){
                g.setColor(0xff00ff);
                g.drawRect((dragSlot*cellWidth), getHeight()-cellHeight, cellWidth, cellHeight);
                g.drawRect(1+(dragSlot*cellWidth), 1+(getHeight()-cellHeight), cellWidth-2, cellHeight-2);
            }    

            drawProgressBar(g, 0, 0, getWidth(), cellHeight, timeLeft);
            
            // Score, target score and lives are printed across the top bar at one, three and five
            // sixths of the width.
            drawX = getWidth()/6;
            drawY = cellHeight/8;
            g.setColor(0xffffff);
            text = "" + score;
            g.drawString(""+text, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
            
            drawX = getWidth()/2;
            drawY = cellHeight/8;
            g.setColor(0xffffff);
            text = "" + targetScore;
            g.drawString(""+text, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
            
            drawX = getWidth()-(getWidth()/6);
            drawY = cellHeight/8;
            g.setColor(0xffffff);
            text = "" + lives;
            g.drawString(""+text, drawX, drawY, Graphics.HCENTER | Graphics.TOP);

        text = null;
        System.gc();
        
              
                // Once per tileStepDelay ms, every positive timer counts down one step. This sits
                // inside the inGame branch, so nothing here runs while paused.
                if(System.currentTimeMillis() - lastDrawTime > tileStepDelay)
                {
                   for (col=0;col<25;col++){
                    for (row=0;row<25;row++){
                        // A timer that reaches 1 is cleared in the same pass, and the emptied cell
                        // with timer 0 stops counting.
                        if(tileTimers[col][row] > 0) tileTimers[col][row]--;
                        if(tileTimers[col][row] == 1) {tileTimers[col][row] = 0; board[col][row]=0;}
                    } 
                    lastDrawTime = System.currentTimeMillis();
                   }
                }
                // Each frame the slide shrinks by a step that grows with its size: with cellWidth
                // 24 an offset of 24 goes 24, 19, 16, 13, 10, 9, 8 and on, one pixel a frame once
                // below 12.
                if (offsetX > 0){offsetX = offsetX - ((Math.abs(offsetX)/(cellWidth/2)*2)+1);}
                if (offsetY > 0){offsetY = offsetY - ((Math.abs(offsetY)/(cellHeight/2)*2)+1);}
                if (offsetX < 0){offsetX = offsetX + ((Math.abs(offsetX)/(cellWidth/2)*2)+1);}
                if (offsetY < 0){offsetY = offsetY + ((Math.abs(offsetY)/(cellHeight/2)*2)+1);}
                // Removes one timeLeft point per timeStepDelay ms. The top bar shows timeLeft as a
                // percentage.
                if(System.currentTimeMillis() - lastTimeTick > timeStepDelay)
                {
                    
                    timeLeft--;
                    
                    countTiles();
                    // countTiles has just left the letter count in amount. Once a word has
                    // scored (bonusPoints > 0) and every letter but one has expired, a life is
                    // lost and the view recentres on the target.
                    if (bonusPoints>0&&amount == 1){bonusPoints = 0; lives--;dragState = 0; viewX = targetCol-3; viewY =targetRow-2; cursorX=4; cursorY=2; if(viewX<0)viewX=0; if(viewY<0)viewY=0; if (lives <= 0){saveGame(); lastDrawTime = System.currentTimeMillis();screenState = gameOverState;}}
                    // When time runs out below targetScore, a life is lost and the bar refills.
                    // At or above it, the game is saved and the level-won screen follows, where level
                    // goes up.
                    if(timeLeft < 0)
                    {
                        if(score < targetScore)
                        {
                          lives--;
                          timeLeft = 100;
                          // lastDrawTime starts the one-second wait the game-over screen puts on
                          // fire.
                          if (lives <= 0){saveGame(); lastDrawTime = System.currentTimeMillis(); screenState = gameOverState;}
                        }
                        if(score >= targetScore)
                        {
                            // The game is saved before resetLevelTimers runs, so the record holds
                            // the finished level's clocks; lastDrawTime then starts drawLevelWon's
                            // wait.
                            saveGame();
                            resetLevelTimers();
                            lastDrawTime = System.currentTimeMillis();
                            screenState = levelWonState;
                        }
                    }
                    lastTimeTick = System.currentTimeMillis();
                }

        }
            
        // Paused: no clocks run, menuSelection is pulled onto the pause page 6..8, and the board
        // is drawn with a blink threshold of cellWidth + 100 and no cursor or rack.
        if(inGame == false){
        if(menuSelection < 6)menuSelection = 6;
        for(row = -2; row < 7; row++)
            {                
              for(col = -2; col < 9; col++)
              {
                if (((col+viewX) >= 0) && ((col+viewX) < 25) && ((row+viewY) >= 0) && ((row+viewY) < 25)){
                    drawY = ((row+1)*cellHeight)+(cellHeight/2)+offsetY;
                    
                    drawX = (col*cellWidth)+(cellWidth/2)+offsetX;
                    
                    if (tileTimers[col+viewX][row+viewY] > cellWidth+100){g.drawImage(tileImages[board[col+viewX][row+viewY]], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);}
                    if (tileTimers[col+viewX][row+viewY] < (cellWidth+100)&&(tileTimers[col+viewX][row+viewY] > cellWidth)&&(tileTimers[col+viewX][row+viewY]%2==0)){g.drawImage(tileImages[board[col+viewX][row+viewY]], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);}
                    if (tileTimers[col+viewX][row+viewY] < cellWidth)
                    {
                    scaledImage = scaleImage(tileImages[board[col+viewX][row+viewY]], tileTimers[col+viewX][row+viewY],tileTimers[col+viewX][row+viewY]-(cellWidth-cellHeight));
                    g.drawImage(scaledImage, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    

              }
              }
            }
           
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), cellHeight);
            amount = getWidth()/7;
            // The pause box is inset by a seventh of the width on every side; its entries sit at
            // one, three and five eighths of its height.
            g.fillRect(amount, amount, getWidth()-amount*2, getHeight()-amount*2);
            g.setColor(0xff0000);
            g.drawRect(amount, amount, getWidth()-amount*2, getHeight()-amount*2);
            drawX = getWidth()/2; drawY = cellHeight/4;
            g.setColor(0x00ffff);
            g.drawString("" + messages[13], drawX, drawY, Graphics.HCENTER | Graphics.TOP);
            drawX = getWidth()/2; drawY = amount+(((getHeight()-(amount*2))/8)*1);
            g.setColor(0xffffff);
            if (menuSelection == 6){g.setColor(0x00ff00);}
            g.drawString("" +messages[14], drawX, drawY, Graphics.HCENTER | Graphics.TOP); 
            drawX = getWidth()/2; drawY = amount+(((getHeight()-(amount*2))/8)*3);
            g.setColor(0xffffff); 
            // soundEntryShown 0 hides the sound entry and moves the last entry up into its place.
            if(soundEntryShown > 0){
                if (menuSelection == 7){g.setColor(0x00ff00);}
                // A sound level above 0 is shown as its number after messages[5]; 0 shows
                // messages[7] instead.
                if (soundOn > 0){g.drawString("" +messages[5]+soundOn, drawX, drawY, Graphics.HCENTER | Graphics.TOP);}
                if (soundOn == 0){g.drawString("" +messages[5]+messages[7], drawX, drawY, Graphics.HCENTER | Graphics.TOP);}
            }
            drawX = getWidth()/2; drawY = amount+(((getHeight()-(amount*2))/8)*5);
            if(soundEntryShown == 0){drawY = amount+(((getHeight()-(amount*2))/8)*3);}
            g.setColor(0xffffff);
            if (menuSelection == 8){g.setColor(0x00ff00);} 
            g.drawString("" +messages[16], drawX, drawY, Graphics.HCENTER | Graphics.TOP);
            text = null;
            System.gc();
        }              
        
        
    }
            

    
    /**
     * Shows the game-over text and final score. When the score reaches the high score it also
     * prints a code built from the score, level and checkDigit and rewritten by buildPasscode.
     */
    private void drawGameOver(Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());

        drawX = getWidth()/2;
        drawY = getHeight()/3;
        g.drawImage(logo, drawX, drawY, Graphics.HCENTER|Graphics.VCENTER); 
        amount = ((getHeight()/2)/4);
        
        g.setColor(0xff0000);
        drawY = (getHeight()/2)+(amount*1);
        g.drawString(""+messages[18], drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        drawY = (getHeight()/2)+(amount*2);
        
        text = messages[19]+(score);
        if (score >= highScore){
            // The game over save ran before this, so a new high score is saved once more.
            if (score > highScore){highScore = score; saveGame();}
            text = messages[20]+(score);
        }
        g.drawString(""+text, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        if (score >= highScore){
        drawY = (getHeight()/2)+(amount*3);
        // Score zero-padded to six digits and level to three: a score of 1230 at level 4 with
        // checkDigit 7 gives "001230-004-7", twelve characters, the only length buildPasscode
        // shuffles.
        text = ""+score;while(text.length() < 6){text = "0"+text;}
        text = text + "-";
        
        scratch = ""+level;while(scratch.length() < 3){scratch = "0"+scratch;}
        text = text + scratch + "-" + checkDigit;

        // buildPasscode reads and replaces the shared text field, so text must hold the code when
        // it is called.
        buildPasscode();
        g.drawString(""+text, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        }
        text = null;
        System.gc();    
       
        
    }
    
    /**
     * Each run requests a repaint and queues itself again. Display.callSerially runs a queued task
     * after the pending repaint cycle completes, so the game advances one paint per run on the
     * event thread.
     */
    public final void run()
    {
        repaint();
        display.callSerially(this);
    }

    /**
     * Resumes from pause and queues another run.
     */
    private void startGame()
    {
         inGame = true;
         repaint();
         display.callSerially(this);
    }

    /**
     * Called for the 0 key; drawGame's paused branch then shows the pause menu and the clocks
     * stop.
     */
    public final void pauseGame()
    {
        inGame = false;
    }

    /**
     * Left and right move the play cursor or the rack slot; up and down move menus, the
     * instructions scroll or the play cursor; fire acts on the current screen and returns early on
     * the splash, title, level-won and instructions screens.
     */
    public final void keyPressed(int keyCode)
    {
        // Canvas.KEY_NUM0 equals the code of '0', so the zero key pauses from any screen.
        if((char)keyCode == '0') pauseGame();
        
        if(getGameAction(keyCode) == Canvas.LEFT && screenState == playState)
        {
            // Start Sound////////////////////////////////////////////////////
            if (soundOn > 0){
                // Each press builds a new tone player, plays the sequence and closes it; IO and
                // media errors are swallowed, so a missing tone device only silences the key.
                try
                {
                Player player = Manager.createPlayer("device://tone");
                player.realize();
                ToneControl control =
                (ToneControl) player.getControl("ToneControl");
                control.setSequence(leftTone);
                player.start();
                player.close();
                }
                catch (IOException ioe) { }
                catch (MediaException me) { }
                System.gc();
            }//End Sound Checking////////////////////////////////////////////
            if(inGame == true)
            {
              // A step is refused while the view is still sliding a full cell to the left. Leaving
              // the window at column 0 scrolls the view one column instead and starts the slide;
              // when viewX is already 0 the view and cursor stay where they are.
              if(dragState == 0 && offsetX > -cellWidth)
              {
                  cursorX--;
                  lastDirection = dirLeft;
                  if(cursorX < 0){offsetX = offsetX-cellWidth;}
              }
              // While picking a rack slot, left and right cycle through slots 0..6, wrapping at
              // either end.
              if(dragState == 1){dragSlot--;}
              if(cursorX < 0){viewX--;}
              if(viewX < 0){viewX = 0;}
              if(cursorX < 0){cursorX = 0;}
              if(dragSlot < 0){dragSlot = 6;}
            }
        }
        
        if(getGameAction(keyCode) == Canvas.RIGHT && screenState == playState)
        {
            // Start Sound////////////////////////////////////////////////////
            if (soundOn > 0){
                try
                {
                Player player = Manager.createPlayer("device://tone");
                player.realize();
                ToneControl control =
                (ToneControl) player.getControl("ToneControl");
                control.setSequence(rightTone);
                player.start();
                player.close();
                }
                catch (IOException ioe) { }
                catch (MediaException me) { }
                System.gc();
            }//End Sound Checking////////////////////////////////////////////
            if(inGame == true)
            {
              if(dragState == 0 && offsetX < cellWidth)
              {
                  cursorX++;
                  lastDirection = dirRight;
                  if(cursorX > 6){offsetX = offsetX+cellWidth;}
              }
              if(dragState == 1){dragSlot++;}
              if(cursorX > 6){viewX++;}
              // viewX stops at 18, where the window's last column is board column 24.
              if(viewX > 18){viewX = 18;}
              if(cursorX > 6){cursorX = 6;}
              if(dragSlot > 6){dragSlot = 0;}
            }
        }
        
        if(getGameAction(keyCode) == Canvas.UP)
        {

            // Up adds 1 to the instructions scroll speed.
            if(screenState == instructionsState){col++;}
            
            if(screenState == menuState)
            {
                // Start Sound////////////////////////////////////////////////////
                if (soundOn > 0){
                    try
                    {
                    Player player = Manager.createPlayer("device://tone");
                    player.realize();
                    ToneControl control =
                    (ToneControl) player.getControl("ToneControl");
                    control.setSequence(upTone);
                    player.start();
                    player.close();
                    }
                    catch (IOException ioe) { }
                    catch (MediaException me) { }
                    System.gc();
                }//End Sound Checking////////////////////////////////////////////
                // Each page wraps inside itself: up from 0 gives 2 and up from 3 gives 5, and the
                // wrap happens before the second test, so a selection does not cross pages.
                if (menuSelection < 3){
                    menuSelection--;
                    if (menuSelection < 0){menuSelection = 2;}
                }
                if (menuSelection > 2){
                    menuSelection--;
                    if (menuSelection < 3){menuSelection = 5;}
                    
                }                
            }
            
            if(screenState == playState)
            {
                // Start Sound////////////////////////////////////////////////////
                if (soundOn > 0){
                    try
                    {
                    Player player = Manager.createPlayer("device://tone");
                    player.realize();
                    ToneControl control =
                    (ToneControl) player.getControl("ToneControl");
                    control.setSequence(upTone);
                    player.start();
                    player.close();
                    }
                    catch (IOException ioe) { }
                    catch (MediaException me) { }
                    System.gc();
                }//End Sound Checking////////////////////////////////////////////
                if(inGame == true)
                {
                  if(dragState == 0 && offsetY > -cellHeight)
                  {
                      cursorY--;
                      lastDirection = dirUp;
                      if(cursorY < 0){offsetY = offsetY-cellHeight;}
                  }
                  if(cursorY < 0){viewY--;}
                  if(viewY < 0){viewY = 0;}
                  if(cursorY < 0){cursorY = 0;}
                }
                if (inGame == false && menuSelection == 9)menuSelection = 7;
                // While paused, up steps through 6..8 and wraps from 6 to 8; with the sound entry
                // hidden, 7 is skipped on the way to 6.
                if (inGame == false)menuSelection = menuSelection - 1;
                if (inGame == false && menuSelection < 6)menuSelection = 8;
                if (soundEntryShown == 0 && menuSelection == 7)menuSelection = 6;
            }
        }
        
        if(getGameAction(keyCode) == Canvas.DOWN)
        {
        
            if(screenState == instructionsState){col--;}
            
            if(screenState == menuState)
            {
                // Start Sound////////////////////////////////////////////////////
                if (soundOn > 0){
                    try
                    {
                    Player player = Manager.createPlayer("device://tone");
                    player.realize();
                    ToneControl control =
                    (ToneControl) player.getControl("ToneControl");
                    control.setSequence(downTone);
                    player.start();
                    player.close();
                    }
                    catch (IOException ioe) { }
                    catch (MediaException me) { }
                    System.gc();
                }//End Sound Checking////////////////////////////////////////////
                if (menuSelection < 3){
                    menuSelection++;
                    if (menuSelection > 2){menuSelection = 0;}
                }
                if (menuSelection > 2){
                    menuSelection++;
                    if (menuSelection > 5){menuSelection = 3;}
                    
                }                
             }
            if(screenState == playState)
            {
                // Start Sound////////////////////////////////////////////////////
                if (soundOn > 0){
                    try
                    {
                    Player player = Manager.createPlayer("device://tone");
                    player.realize();
                    ToneControl control =
                    (ToneControl) player.getControl("ToneControl");
                    control.setSequence(downTone);
                    player.start();
                    player.close();
                    }
                    catch (IOException ioe) { }
                    catch (MediaException me) { }
                    System.gc();
                }//End Sound Checking////////////////////////////////////////////
                if(inGame == true)
                {
                  if(dragState == 0 && offsetY < cellHeight)
                  {
                    cursorY++;
                    lastDirection = dirDown;
                    // Leaving the window at row 4 scrolls down, up to viewY 20, where the last
                    // window row is board row 24.
                    if(cursorY > 4){offsetY = offsetY+cellHeight;}
                  }
                  if(cursorY > 4){viewY++;}
                  if(viewY > 20){viewY = 20;}
                  if(cursorY > 4){cursorY = 4;}
                }
                if (inGame == false && menuSelection == 9)menuSelection = 7;
                if (inGame == false)menuSelection = menuSelection + 1;
                // While paused, down wraps from 8 to 6, and goes from 7 on to 8 when the sound
                // entry is hidden.
                if (menuSelection > 8)menuSelection = 6;
                if (soundEntryShown == 0 && menuSelection == 7)menuSelection = 8;
            }
        }
        
        if(getGameAction(keyCode) == Canvas.FIRE)
        {
        
            // Fire skips the splash, is ignored on the title and level-won screens, and leaves the
            // instructions for the menu.
            if(screenState == splashState){screenState = titleState; return;}
            if(screenState == titleState)return;
            if(screenState == levelWonState)return;
            if(screenState == instructionsState){screenState = menuState; return;}
            if(screenState == menuState)
            {
                // Start Sound////////////////////////////////////////////////////
                if (soundOn > 0){
                    try
                    {
                    Player player = Manager.createPlayer("device://tone");
                    player.realize();
                    ToneControl control =
                    (ToneControl) player.getControl("ToneControl");
                    control.setSequence(fireTone);
                    player.start();
                    player.close();
                    }
                    catch (IOException ioe) { }
                    catch (MediaException me) { }
                    System.gc();
                }//End Sound Checking////////////////////////////////////////////

                // New game: resets score, lives and level, picks a target, empties and refills the
                // rack and goes to the level-start screen.
                if(menuSelection == 0)
                {
                    score = 0;
                    lives = 3;
                    level = 1;
                    targetTile = randomInt(10,(10+tileRange)-1);
                    for(index = 0; index < 7; index++){rack[index]=0;}
                    resetLevelTimers();
                    refillRack();
                    screenState = levelStartState;     
                 }
                if(menuSelection == 2)
                {
                    GameLauncher.launch(4);
                }
                if(menuSelection == 3)
                {
                    // loadGame resets menuSelection to 0 and chooses the play screen when a save
                    // exists, or the menu when it doesn't.
                    loadGame();
                    // Only a loaded save (play state) is checked: with no save, lives may be stale.
                    if (screenState == playState && lives <= 0)
                    { 
                        screenState = gameOverState;
                    }
                    
                 
                }
                if(menuSelection == 4)
                {
                    // The help image starts at its upper limit with no scroll speed.
                    col = 0;
                    row = (logo.getHeight()+insImage.getHeight()/2)+cellHeight;
                    screenState = instructionsState;
                } 
                // Selection 5 returns to the first page; selection 1 opens the second page at its
                // first entry.
                if(menuSelection == 5)menuSelection = 0;
                if(menuSelection == 1){menuSelection = 3;return;}
                
            }
            else
            {
            if(screenState == levelStartState)
            {
                // Starting the level: the rack is topped up, a first level resets score and lives,
                // startLevel clears the board and builds walls, and the letter shown on the
                // level-start screen is placed as the target with a timer below 0, which the
                // countdown leaves alone.
                dragState = 0;
                refillRack();   
                // Start Sound////////////////////////////////////////////////////
                if (soundOn > 0){
                    try
                    {
                    Player player = Manager.createPlayer("device://tone");
                    player.realize();
                    ToneControl control =
                    (ToneControl) player.getControl("ToneControl");
                    control.setSequence(fireTone);
                    player.start();
                    player.close();
                    }
                    catch (IOException ioe) { }
                    catch (MediaException me) { }
                    System.gc();
                }//End Sound Checking////////////////////////////////////////////
                if (level == 1){
                    score = 0;
                    lives = 3;
                }
                startLevel();
                board[targetCol][targetRow]=targetTile;
                tileTimers[targetCol][targetRow]= -999999;
                // Obstacle count: 50 at level 1, 32 at level 10, and 5 from level 24 on. It is set
                // after startLevel because the wall builders reuse amount as a wall length.
                amount = 50-((level-1)*2); if (amount < 5) amount = 5;
                placeObstacles();
                screenState = playState;
            }
            else
            {
            if(screenState == playState)
            {
                // Start Sound////////////////////////////////////////////////////
                if (soundOn > 0){
                    try
                    {
                    Player player = Manager.createPlayer("device://tone");
                    player.realize();
                    ToneControl control =
                    (ToneControl) player.getControl("ToneControl");
                    control.setSequence(fireTone);
                    player.start();
                    player.close();
                    }
                    catch (IOException ioe) { }
                    catch (MediaException me) { }
                    System.gc();
                }//End Sound Checking////////////////////////////////////////////
                if(inGame == true)
                {
                    // A fire while choosing a slot drops that tile. If the drop ended the word,
                    // commitWord left dragState at 2 and the third test returns it to 0; otherwise
                    // it stays 1 for the next letter. A fire from state 0 enters slot choice.
                    if(dragState == 1) dropTile();
                    if(dragState == 0) dragState = 1;
                    if(dragState == 2) dragState = 0;
                    
                    // dropTile moves the cursor a cell along the word, possibly out of the window;
                    // these clamps turn that overrun into a one-cell view scroll.
                    if (cursorY > 4){viewY++;}
		    if (viewY > 20){viewY = 20;}
		    if (cursorY > 4) {cursorY = 4;}
		    if (cursorY < 0){viewY--;}
		    if (viewY < 0){viewY = 0;}
		    if (cursorY < 0) {cursorY = 0;}
		    if (cursorX > 6){viewX++;}
		    if (viewX > 20){viewX = 20;}
		    if (cursorX > 6) {cursorX = 6;}
		    if (cursorX < 0){viewX--;}
		    if (viewX < 0){viewX = 0;}
		    if (cursorX < 0) {cursorX = 0;}
            
                }
                // Paused: 6 resumes, 7 steps the sound level, 8 saves and ends the game.
                if (inGame == false){
                    if (menuSelection == 6)startGame();
                    if (menuSelection == 7)soundOn = soundOn + 10;
                    if (soundOn > 100)soundOn = 0;
                    if (menuSelection == 8)
                    {
                        screenState = gameOverState;
                        saveGame();
                        return;
                    }
                }
            }
            else
            {
            if(screenState == gameOverState)
            {
                // Fire leaves the game-over screen only after a second has passed since
                // lastDrawTime, so a fire within a second of the game ending is ignored.
                if(System.currentTimeMillis() - lastDrawTime > 1000)
                {
                    menuSelection = 0;
                    screenState = menuState;
                }
            }
            }
            }
            }
            
        }
        
    }

 /**
  * Opens or creates the record store; a new, empty store gets a one-character placeholder record
  * so record 1 exists for writeSave and readSave. Errors are ignored and leave recordStore as it
  * was.
  */
 private void openStore()
  {
    try {
      recordStore = RecordStore.openRecordStore("snakeSave", true);
      if(recordStore.getNumRecords() == 0)
      {
        writeSave(" ");
      }
    }
    catch (Exception e) {}
  }
   
  private void closeStore()
  {
    try
    {
      recordStore.closeRecordStore();
    }
    catch (Exception e) {System.out.println("close " + e.toString());}
  }

  /**
   * The first record added to a new store gets ID 1, so later saves overwrite record 1 in place.
   */
  private void writeSave(String aString)
  {
      byte[] str = aString.getBytes();
      try
      {
          if (recordStore.getNumRecords() == 0)
          {
              recordStore.addRecord(str, 0, str.length);
          }
          else
          {
              recordStore.setRecord(1, str, 0, str.length);
          }
      }
      catch (Exception e)
      {
          System.out.println("write " + e.toString());
      }
  }

  /**
   * Reads record 1 into a buffer grown to its size and keeps it in saveText; when the store is
   * empty or a read fails, saveText keeps its previous value.
   */
  private String readSave()
  {
    try
    {
      byte[] recData = new byte[1];
 
      if(recordStore.getNumRecords() > 0)
      {
        if(recordStore.getRecordSize(1) > recData.length)
        {
        recData = new byte[recordStore.getRecordSize(1)];
        }
        recordStore.getRecord(1, recData, 0);
        saveText = new String(recData);
      }
    }
    catch (Exception e) {System.out.println("read " + e.toString());}
    
    return saveText;
  }

    /**
     * Nearest-neighbour resize in two passes, columns and then rows, copying one source line per
     * target line through a one-pixel clip. Positions step in 16.16 fixed point from half a step
     * in: halving 48 columns to 24 gives a step of 2.0 starting at 1.0, so source columns 1, 3, 5
     * and on are kept. Mutable images start white in MIDP, so transparent source pixels come out
     * white.
     */
    private static Image scaleImage(Image image, int width, int height)
    {
        // A width or height under 1 returns the input untouched; drawGame relies on this for
        // timers of 0 or below.
        if(width < 1 || height < 1) return(image);    
                
        int wid = image.getWidth();
        int hig = image.getHeight();
                
        Image tmpImg = Image.createImage(width, hig);
                
        Graphics g = tmpImg.getGraphics();
                
        int   x,     y,   sum, inc;
                
        sum = inc = ((wid << 0x10) / width);
                
        sum >>= 0x01;
                
        for(x = 0; x < width; x++)
        {
                        // The clip limits drawing to one target column. Shifting the whole source
                        // left by the sampled index puts exactly that source column under it.
                        g.setClip(x, 0, 1, hig);
                        g.drawImage(image, x - (((sum) >> 0x10)), 0, Graphics.TOP | Graphics.LEFT);
                        sum += inc;
        }
                
        image = tmpImg;
                
        tmpImg = Image.createImage(width, height);
                
        g = tmpImg.getGraphics();
    
        sum = inc = ((hig << 0x10) / height);
                
        sum >>= 0x01;
                
        for(y = 0; y < height; y++)
        {
                    g.setClip(0, y, width, 1);
                    g.drawImage(image, 0, y - (((sum) >> 0x10)), Graphics.TOP | Graphics.LEFT);
                    sum += inc;
        }
   
        return(tmpImg);
    }
    
    /**
     * Reads the whole resource as UTF-8, one character at a time, into a StringBuffer and returns
     * its text.
     */
    private String readResourceText(String fName)
    {
        Class aClass = this.getClass();
        InputStream is = null;
        InputStreamReader isr = null;
        StringBuffer sb = null;
        int anInt;
        text = null;
        try
        {
            is = aClass.getResourceAsStream(fName);
            if (is == null)
            {
                throw new Exception("File Does Not Exist");
            }
            isr = new InputStreamReader(is, "UTF-8");
            sb = new StringBuffer();
            while((anInt = isr.read()) > -1)
            {
                text = ""; text = text + (char)anInt; sb.append(text); text=null;System.gc();
            }
            isr.close();
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        
        return sb.toString();
    }
    
    /**
     * Searches a resource for search, reading characters into the shared text field. Whenever text
     * starts and ends with a comma it is cut back to one comma, so text holds the current entry
     * with its leading comma and matches only a whole entry such as ",CAT,". The scan stops once
     * text sorts after search, which relies on entries being in ascending order. A missing
     * resource or any read error returns false.
     */
    private boolean containsWord(String fName, String search, int startAt)
    {
        Class aClass = this.getClass();
        InputStream is = null;
	InputStreamReader isr = null;
	// fName already holds the caller's value, so clearing the shared text field here does not
	// change which resource opens; commitWord passes text as the name.
	text = "";
	boolean found = false;
	boolean stopPlease = false;
        try
        {
           is = aClass.getResourceAsStream(fName);
	   is.skip((startAt-1));
           isr = new InputStreamReader(is, "UTF-8");
           int anInt;
	   while((anInt = isr.read()) > -1 && !found && !stopPlease)
           {
           text = text + (char)anInt;
	   if(text.compareTo(search) == 0) found = true;
	   if(text.compareTo(search) > 0) stopPlease = true;
	if(text.charAt(0) == ',' && text.charAt(text.length()-1) == ',') {text=null;System.gc();text = ",";}
           }
	   isr.close();
        }
        catch (Exception e)
        {
        }
	System.gc();
	
        return found;
    } 
    
    /**
     * Returns a value from min to max inclusive: the remainder of nextInt lies within plus or
     * minus one less than the range size, and abs folds it onto 0..size-1, so randomInt(10, 35)
     * gives 10..35.
     */
    private int randomInt(int min, int max)
    {
        return Math.abs(random.nextInt() % (max - min + 1)) + min;
    }
    
    /**
     * Draws a black bar with a white border and fills part of it in red; the fill width is w *
     * percent / 100 in integer division, so a 240-pixel bar at 45 percent fills 108 pixels.
     */
    private static void drawProgressBar(Graphics g, int x, int y, int w, int h, int percent)
    {
        if(w < 0) w = 0;
        g.setColor(0x000000);
        for(int aLine = 0; aLine < h; aLine++)
        {
            g.drawLine(x, y + (aLine + 1), x + w, y + (aLine + 1));
        }
        g.setColor(0xffffff);
        g.drawLine(x, y + 0, x + w, y + 0);
        g.drawLine(x, y + h + 1, x + w, y + h + 1);
        g.drawLine(x, y + 1, x, y + h + 1);
        g.drawLine(x + w, y + 1, x + w, y + h + 1);
        g.setColor(0xff0000);
        g.fillRect(x + 1, y + 1, (w * percent) / 100, h - 1);
    }
    
    /**
     * Scales tile loadIndex - 36 to cell size; tiles 3 and 7 keep their loaded size for the
     * instructions screen.
     */
    private void scaleTile()
    {
        if (loadIndex - 36 != 3 && loadIndex - 36 != 7) tileImages[loadIndex - 36] = scaleImage(tileImages[loadIndex - 36], cellWidth, cellHeight);        
        loadIndex++;
    }
   
    /**
     * Handles a drop at the cursor cell. The first drop of a word checks the four neighbours for
     * tiles above 7, which on this board are letters; exactly one means the word continues from
     * it, reads away from it and starts with its letter. The word then ends if the slot is empty
     * or the cell holds a wall or letter; otherwise the rack letter is placed, any pickup under it
     * applies, and the cursor moves on.
     */
    private void dropTile()
    {
        if(wordBuffer.equals(","))
        { 
          amount = 0;
          if(viewX+cursorX-1 > 0 && board[viewX+cursorX-1][viewY+cursorY] > 7){amount++; lastDirection = dirRight; wordBuffer = wordBuffer+(char)(letterBase+board[viewX+cursorX-1][viewY+cursorY]-10);}
          if(viewX+cursorX+1 < 25 && board[viewX+cursorX+1][viewY+cursorY] > 7){amount++; lastDirection = dirLeft; wordBuffer = wordBuffer+(char)(letterBase+board[viewX+cursorX+1][viewY+cursorY]-10);}
          if(viewY+cursorY-1 > 0 && board[viewX+cursorX][viewY+cursorY-1] > 7){amount++; lastDirection = dirDown; wordBuffer = wordBuffer+(char)(letterBase+board[viewX+cursorX][viewY+cursorY-1]-10);}
          if(viewY+cursorY+1 < 25 && board[viewX+cursorX][viewY+cursorY+1] > 7){amount++; lastDirection = dirUp; wordBuffer = wordBuffer+(char)(letterBase+board[viewX+cursorX][viewY+cursorY+1]-10);}
          // With no neighbour the buffer becomes ",X"; with several it keeps only the first letter
          // found. Either way the word is committed at once: ",X," is one letter long, so if its
          // lookup misses, the 5-point penalty cancels the 5 points added here. commitWord sets
          // dragState to 2, so the placement test below is skipped.
          if(amount != 1)
          {
              if(amount == 0)wordBuffer = ",X";
              if(amount > 0)wordBuffer = ","+wordBuffer.charAt(1);
              score = score + 5;
              commitWord();
          }
        }
        if(rack[dragSlot] == 0) commitWord();
        // A wall or a letter, the target included, in the way also ends the word.
        if(rack[dragSlot] > 0 && dragState < 2 &&(board[viewX+cursorX][viewY+cursorY] == 1 || board[viewX+cursorX][viewY+cursorY] > 7)){commitWord();}
        // Empty cells and pickups, any value below 8 except 1, take the letter; the pickup's
        // effect is applied first, then the cell gets the letter with timer 250.
        if(rack[dragSlot] >= 0 && dragState < 2 && board[viewX+cursorX][viewY+cursorY] != 1 && board[viewX+cursorX][viewY+cursorY] < 8)
        {
          if (board[viewX+cursorX][viewY+cursorY] == 5){timeLeft = timeLeft + 20;}
          if (board[viewX+cursorX][viewY+cursorY] == 6){timeLeft = timeLeft - 20;}
          if (board[viewX+cursorX][viewY+cursorY] == 2){lives = lives + 1;}
          if (lives > 5){lives =5;}
          if (timeLeft >100){timeLeft = 100;}
          tileTimers[viewX+cursorX][viewY+cursorY] = 250;
          board[viewX+cursorX][viewY+cursorY] = rack[dragSlot];
          wordBuffer = wordBuffer+(char)(letterBase+rack[dragSlot]-10);
          rack[dragSlot] = 0;
          // The cursor moves one cell on in lastDirection; leaving the window shifts the offset
          // now, and keyPressed's clamps scroll the view.
          if (lastDirection == dirLeft){cursorX--; if(cursorX < 0){offsetX = offsetX-cellWidth;}}
          if (lastDirection == dirRight){cursorX++; if(cursorX > 6){offsetX = offsetX+cellWidth;}}
          if (lastDirection == dirUp){cursorY--; if(cursorY < 0){offsetY = offsetY-cellHeight;}}
          if (lastDirection == dirDown){cursorY++; if(cursorY > 4){offsetY = offsetY+cellHeight;}}
        }
    }
    
    /**
     * Closes the word, checks it against the resource named by its first letters, and scores it.
     * Words read leftwards or upwards were built backwards, so they are reversed first: ",TAC,"
     * becomes ",CAT,". The target is then rewritten, the rack refilled and the buffer reset.
     */
    private void commitWord()
    {
        wordBuffer = wordBuffer+",";
        if(lastDirection == dirLeft || lastDirection == dirUp )
        {
            text = "";
            for(int i = wordBuffer.length()-1; i >= 0 ; i--)
            {
                text = text+wordBuffer.charAt(i);
            }
            wordBuffer = text;
        }
        // The word's first keyLength letters name the resource, e.g. "CA" for ",CAT,"; a buffer of
        // ",," holds no letters and skips the lookup.
        if(!wordBuffer.equals(",,")) text = wordBuffer.substring(1, 1 +keyLength);
        if(!wordBuffer.equals(",,")) matchFlag = -1;
        if(!wordBuffer.equals(",,")&&containsWord(text, wordBuffer, 0)){matchFlag = 10;}
        if(matchFlag > -1)
        { 
            // Letter count is the length minus the two commas: ",CAT," adds 30 to score,
            // totalPoints and bonusPoints.
            totalPoints = totalPoints + (wordBuffer.length()-2)*10;
            bonusPoints = bonusPoints + (wordBuffer.length()-2)*10;
            score = score + (wordBuffer.length()-2)*10;
          // On a hit, the word's cell farthest from the cursor gets its neighbour's timer minus 5,
          // so it expires five steps before that neighbour. Timers of 0 or below, such as the
          // target's, and 255 or more are left alone.
          if (lastDirection == dirLeft)
          {
                amount = tileTimers[(viewX+cursorX+wordBuffer.length()-2)][viewY+cursorY];
                if (amount < 255 && amount > 0)tileTimers[(viewX+cursorX+wordBuffer.length()-2)][viewY+cursorY] = tileTimers[(viewX+cursorX+wordBuffer.length()-3)][viewY+cursorY]-5;
          }
          if (lastDirection == dirRight)
          {
                amount = tileTimers[(cursorX-wordBuffer.length()+viewX+2)][viewY+cursorY];
                if (amount < 255 && amount > 0)tileTimers[(cursorX-wordBuffer.length()+viewX+2)][viewY+cursorY] = tileTimers[(cursorX-wordBuffer.length()+viewX+3)][viewY+cursorY]-5;
          }
          if (lastDirection == dirUp)
          {
                amount = tileTimers[cursorX+viewX][cursorY+wordBuffer.length()+viewY-2];
                if (amount < 255 && amount > 0)tileTimers[cursorX+viewX][cursorY+wordBuffer.length()+viewY-2] = tileTimers[cursorX+viewX][cursorY+wordBuffer.length()+viewY-3]-5;
          }
          if (lastDirection == dirDown)
          {
                amount = tileTimers[cursorX+viewX][cursorY-wordBuffer.length()+viewY+2];
                if (amount < 255 && amount > 0)tileTimers[cursorX+viewX][cursorY-wordBuffer.length()+viewY+2] = tileTimers[cursorX+viewX][cursorY-wordBuffer.length()+viewY+3]-5;
          }
        }
        if(matchFlag == -1)
        {
            // A miss loses 5 per letter, down to no less than 0, so a missed three-letter word
            // costs 15. The loops cover length minus 3 cells starting beside the cursor, setting
            // them to cellWidth so every letter but the farthest starts to shrink.
            score = score - ((wordBuffer.length()-2)*5);
            if(score < 0)score = 0;
            if (lastDirection == dirUp)
            {
                for (int i = 0;i < wordBuffer.length()-3;i++){tileTimers[cursorX+viewX][cursorY+i+viewY+1] = cellWidth;}
            }
            if (lastDirection == dirDown)
            {
                for (int i = 0;i < wordBuffer.length()-3;i++){tileTimers[cursorX+viewX][cursorY-i+viewY-1] = cellWidth;}
            }
            if (lastDirection == dirLeft)
            {
                for (int i = 0;i < wordBuffer.length()-3;i++){tileTimers[cursorX+i+viewX+1][cursorY+viewY] = cellWidth;}
            }
            if (lastDirection == dirRight)
            {
                for (int i = 0;i < wordBuffer.length()-3;i++){tileTimers[cursorX-i+viewX-1][cursorY+viewY] = cellWidth;}
            }
        }
         
        board[targetCol][targetRow] = targetTile;
        tileTimers[targetCol][targetRow] = -1;
        // 2 tells dropTile's later tests that the word is closed and tells the fire handler to
        // return to cursor mode.
        dragState = 2;
        refillRack();
        wordBuffer=",";
    }
    
    /**
     * Tops up empty rack slots. Values 10, 14, 18, 24 and 30, the letters A, E, I, O and U, count
     * as vowels; if the rack holds none, up to two empty slots get one of them first. Every other
     * empty slot gets any letter 10..35, and filled slots are kept.
     */
    private void refillRack()
    {
        int vowels = 0;
        for(index = 0; index < 7; index++)
        {
                
          if (rack[index] == 10 || rack[index] == 14 || rack[index] == 18 || rack[index] == 24 || rack[index] == 30) {vowels++;}
        }
        if(vowels == 0)
        {
            for(index = 0; index < 7; index++)
            {
                if(rack[index] == 0)
                {
                    rack[index] = randomInt(1,5);
                    if(rack[index] == 1){rack[index] = 10;}
                    if(rack[index] == 2){rack[index] = 14;}
                    if(rack[index] == 3){rack[index] = 18;}
                    if(rack[index] == 4){rack[index] = 24;}
                    if(rack[index] == 5){rack[index] = 30;}
                    vowels++;
                    // Setting index to 7 ends the loop after the second vowel.
                    if(vowels == 2){index = 7;}
                }
            }
        }
        for(index = 0; index < 7; index++)
        {                
          if(rack[index] == 0)
          {
            rack[index] = randomInt(10,35);
          }
        }
    }
    
    /**
     * Places amount random +20/-20 time tiles and one extra-life tile on empty interior cells
     * (1..23). Each placement retries until it finds a 0 cell, so it only finishes while empty
     * cells remain. Timer 0 keeps them from expiring.
     */
    private void placeObstacles()
    {
        for(index = 0; index < amount; index++)
        {
            do
            {
                col = randomInt(1,23);
                row = randomInt(1,23);
                tempValue = board[col][row];
            }
            while(tempValue > 0);
            // Each obstacle is a +20 or a -20 time tile with equal chance.
            board[col][row] = randomInt(5, 6);
            tileTimers[col][row]= 0;
        }
        do
        {
            col = randomInt(1,23);
            row = randomInt(1,23);
            tempValue = board[col][row];
        }
        while(tempValue > 0);
        board[col][row] = 2;
        tileTimers[col][row]= 0;
    }
    
    /**
     * Clears the board, builds this level's walls, and sets its timing and target. It uses level
     * as it stands; the level-won screen raises level before the next start.
     */
    private void startLevel()
    {
        clearBoard();

            levelPattern = level;
            // Levels repeat every 17: level 18 builds no walls, like level 1, and level 19 builds
            // pattern A again.
            while(levelPattern > 17){levelPattern=levelPattern-17;}
            if(levelPattern == 2)buildPatternA();
            if(levelPattern == 3)buildPatternB();
            if(levelPattern == 4)buildPatternC();
            if(levelPattern == 5)buildPatternD();
            if(levelPattern == 6)buildPatternE();
            if(levelPattern == 7)buildPatternF();
            if(levelPattern == 8)buildPatternG();
            if(levelPattern == 9){buildPatternA();buildPatternB();}
            if(levelPattern == 10){buildPatternA();buildPatternC();}
            if(levelPattern == 11){buildPatternA();buildPatternD();}
            if(levelPattern == 12){buildPatternA();buildPatternG();}
            if(levelPattern == 13){buildPatternB();buildPatternG();}
            if(levelPattern == 14){buildPatternC();buildPatternG();}
            if(levelPattern == 15){buildPatternD();buildPatternG();}
            if(levelPattern == 16){buildPatternE();buildPatternG();}
            if(levelPattern == 17){buildPatternF();buildPatternG();}
        

        viewX = 0;
        viewY = 0;
        cursorX = 1;
        cursorY = 3;
        wordBuffer = ",";
        lastDrawTime = System.currentTimeMillis();
        lastTimeTick = System.currentTimeMillis();
        // The tile step falls 2 ms per level from 198 ms at level 1 and stays at 30 ms from level
        // 85. At level 10 it is 180 ms, so a letter placed at 250 lasts at least 249 steps, about
        // 45 s.
        tileStepDelay = 200-(level*2); if(tileStepDelay < 30) tileStepDelay = 30;
        timeLeft = 100;
        // Each level asks for 190 plus ten times the level on top of the score at its start: 200
        // more at level 1.
        targetScore = score+((level*10)+190);
        // One time point per 4980 ms at level 1, falling 20 ms a level to 1500 ms from level 175,
        // so a full bar lasts about 8 minutes at first.
        timeStepDelay = 5000 - (level * 20); if (timeStepDelay < 1500) timeStepDelay =1500;
        
        // first try near the middle, then anywhere inside the border
        col = randomInt(5,20);
        row = randomInt(5,20);
        tempValue = board[col][row];
        // Retries anywhere inside the border until the cell is not a wall; at this point the board
        // holds only 0 and 1.
        while(tempValue > 0)
        {
            col = randomInt(1,23);
            row = randomInt(1,23);
            tempValue = board[col][row];
        }
        targetCol = col;
        targetRow = row;
        // The view puts the target three columns and two rows in, and cursor (4, 2) lands one cell
        // right of it: a target at (10, 8) gives view (7, 6) and cursor cell (11, 8). Near the top
        // or left edge the clamps shift this.
        viewX = targetCol-3;
        viewY = targetRow-2;
        cursorX = 4;
        cursorY = 2;
        if(viewX<0)viewX=0;
        if(viewY<0)viewY=0;
        bonusPoints = 0;
        totalPoints = 0;
    }
    
    /**
     * Each wall call uses whatever col, row and amount the earlier lines left. For example,
     * col 17 here keeps row 12 and length 7.
     */
    private void buildPatternA()
    {
        col = 1; row = 12; amount = 7;
        placeHorizontalWall();
        col = 17; placeHorizontalWall();
        col = 12; row = 1; placeVerticalWall();
        row = 17; placeVerticalWall();
    }
    
    /**
     * Eight 5-cell walls forming an L in each quarter, with corners at (5, 4), (5, 19), (19, 4)
     * and (19, 19).
     */
    private void buildPatternB()
    {
        col = 5; row = 4; amount = 5;
        placeHorizontalWall();
        placeVerticalWall();
        row = 19; placeHorizontalWall();
        col = 15; placeHorizontalWall();
        row = 4; placeHorizontalWall();
        col = 19; placeVerticalWall();
        row = 15; placeVerticalWall();
        col = 5; placeVerticalWall();
    }
    
    /**
     * Six vertical walls of 8 at columns 6, 12 and 18, on rows 1..8 and 16..23, leaving rows 9..15
     * open.
     */
    private void buildPatternC()
    {
        col = 6; row = 1; amount = 8;
        placeVerticalWall();
        row = 16; placeVerticalWall();
        col = 12; placeVerticalWall();
        row = 1; placeVerticalWall();
        col = 18; placeVerticalWall();
        row = 16; placeVerticalWall();
    }
    
    /**
     * Six horizontal walls of 8 on rows 5, 12 and 19, at columns 1..8 and 16..23, leaving columns
     * 9..15 open.
     */
    private void buildPatternD()
    {
        col = 1; row = 5; amount = 8;
        placeHorizontalWall();
        row = 12; placeHorizontalWall();
        row = 19; placeHorizontalWall();
        col = 16; placeHorizontalWall();
        row = 5; placeHorizontalWall();
        row = 12; placeHorizontalWall();
    }
    
    /**
     * Three long horizontal walls: rows 5 and 18 from column 1 to 19, and row 12 from column 5 to
     * the right border.
     */
    private void buildPatternE()
    {
        col = 1; row = 5; amount = 19;
        placeHorizontalWall();
        row = 18; placeHorizontalWall();
        col = 5; row = 12; placeHorizontalWall();
    }

    /**
     * The first five walls are 6 long and the last three 11; the two walls starting at row 0 begin
     * on the border row.
     */
    private void buildPatternF()
    {
        amount = 6;
        col = 1; row = 5; placeHorizontalWall();
        col = 6; row = 18; placeVerticalWall();
        col = 12; placeVerticalWall(); placeHorizontalWall();
        col = 18; row = 0; placeVerticalWall();
        amount = 11;
        col = 12; placeVerticalWall();
        col = 3; row = 12; placeHorizontalWall();
        col = 11; row = 11; placeHorizontalWall();
    }
    
    /**
     * Paired 2-cell walls make 2 by 2 blocks at (5, 4), (5, 18), (18, 4), (18, 18), (3, 11) and
     * (20, 11); two short walls sit on column 12 near the top and bottom, and a 3 by 4 block
     * covers columns 11..13, rows 10..13.
     */
    private void buildPatternG()
    {
        amount = 2;
        col = 5; row = 4; placeHorizontalWall();
        row = 5; placeHorizontalWall();
        row = 18; placeHorizontalWall();
        row = 19; placeHorizontalWall();
        col = 18; row = 4; placeHorizontalWall();
        row = 5; placeHorizontalWall();
        row = 18; placeHorizontalWall();
        row = 19; placeHorizontalWall();
	col = 3; row = 11; placeHorizontalWall();
	row = 12; placeHorizontalWall();
        col = 20; row = 11; placeHorizontalWall();
	row = 12; placeHorizontalWall();
        col = 12; row = 2; placeVerticalWall();
	row = 21; placeVerticalWall();
        amount = 4;
        col = 11; row = 10; placeVerticalWall();
        col = 12; placeVerticalWall();
        col = 13; placeVerticalWall();
    }
    
    /**
     * These values last only until startLevel runs at the next level start. startLevel sets its
     * own, including a timeStepDelay that falls by 20 per level rather than 100.
     */
    private void resetLevelTimers()
    {
         lastDrawTime = System.currentTimeMillis();
         lastTimeTick = System.currentTimeMillis();
         tileStepDelay = 200-(level*2); if(tileStepDelay < 30) tileStepDelay = 30;
         timeLeft = 100;
         targetScore = score+((level*10)+190);
         timeStepDelay = 5000 - (level * 100);
         if (timeStepDelay < 1500) timeStepDelay =1500;
    }
    
    /**
     * Leaves the number of interior letter tiles in amount. drawGame reads it straight away.
     */
    private void countTiles()
    {
        amount = 0;   
           // Only interior cells 1..23 are counted; the target is a value above 9 and counts too.
           for(col=1; col<24; col++)
           {
              for(row=1; row<24; row++)
              {
                 if(board[col][row] > 9) amount++;
              }
           }
           
    }


 /**
  * Restores a saved game. startLevel first resets the board and clocks; the record is then read
  * and, when it holds more than two characters, parsed field by field, the target is put back with
  * a timer below 0 and play resumes.
  */
 private void loadGame()
 {
        startLevel();
        openStore();
        
        
        saveText = readSave();
        
        
        closeStore();
        
		menuSelection = 0;
        // A record under two characters, such as the placeholder " " written for a new store,
        // counts as no save.
        if(saveText.length()<2){saveText=null; saveText = "";
        screenState = menuState;}
        
        if(saveText.length()>2)
    {

        amount = 0;
        text = "";
        // Chars are gathered up to each '|'. amount counts fields, so field n goes to the nth
        // assignment below, in saveGame's order.
        for(tempValue = 0; tempValue < saveText.length(); tempValue++){
		text = text + "" + saveText.charAt(tempValue);
		if(text.indexOf("|") > -1){	text = text.substring(0,text.length()-1);
			amount++;
			if(amount == 1)level = Integer.parseInt(text);
			if(amount == 2)lives = Integer.parseInt(text);
			if(amount == 3)score = Integer.parseInt(text);
			if(amount == 4)totalPoints = Integer.parseInt(text);
			if(amount == 5)bonusPoints = Integer.parseInt(text);
			if(amount == 6)targetScore = Integer.parseInt(text);
			if(amount == 7)highScore = Integer.parseInt(text);
			if(amount == 8)viewX = Integer.parseInt(text);
			if(amount == 9)viewY = Integer.parseInt(text);
			if(amount == 10)cursorX = Integer.parseInt(text);
			if(amount == 11)cursorY = Integer.parseInt(text);
			// Each rack slot is one character holding the slot's value, as saveGame wrote it.
			if(amount == 12){for(index = 0; index < 7; index++){rack[index]=text.charAt(index);}}
                        // Letter cells come in groups of four characters, column, row, value and
                        // timer; the inner index++ steps plus the loop's own make four per group.
                        if(amount == 13){	for(index = 0; index < text.length(); index++){col = text.charAt(index); index++;
                                                row = text.charAt(index); index++;
                                                board[col][row] = text.charAt(index); index++;
                                                tileTimers[col][row] = text.charAt(index); }}
			// Pickup fields hold column-row character pairs.
			if(amount == 14){for(index = 0; index < text.length(); index++){col = text.charAt(index); index++;
			        	row = text.charAt(index);
				        board[col][row] = 5;}}
			if(amount == 15){for(index = 0; index < text.length(); index++){col = text.charAt(index); index++;
            			row = text.charAt(index);
            			board[col][row] = 6;}}
			// A 0,0 pair, written when no life tile exists, is skipped by the col > 0 test.
			if(amount == 16){for(index = 0; index < text.length(); index++){col = text.charAt(index); index++;
            			row = text.charAt(index);
            			if(col > 0) board[col][row] = 2;}}
			if(amount == 17)timeLeft = Integer.parseInt(text);
			if(amount == 18)lastDrawTime = Long.parseLong(text);
			if(amount == 19)lastTimeTick = Long.parseLong(text);
			if(amount == 20)tileStepDelay = Long.parseLong(text);
			if(amount == 21)timeStepDelay = Long.parseLong(text);
			if(amount == 22)targetCol = Integer.parseInt(text);
			if(amount == 23)targetRow = Integer.parseInt(text);
			if(amount == 24)soundOn = Integer.parseInt(text);
			if(amount == 25)dragState = Integer.parseInt(text);
			if(amount == 26)dragSlot = Integer.parseInt(text);
			if(amount == 27)wordBuffer = text;
			if(amount == 28)targetTile = Integer.parseInt(text);
			text = "";System.gc();
			}
		}

        // The target goes back with a timer below 0, replacing the timer saved with it.
        board[targetCol][targetRow]=targetTile;
	tileTimers[targetCol][targetRow]= -999999;
        
        text = null;
        saveText = null;
        System.gc();
        screenState = playState;
        }
	
}

 /**
  * Writes the game as one record of '|'-terminated fields in the order loadGame reads them:
  * numbers as decimal text, the rack and cell lists as one character per value.
  */
 private void saveGame()
 {
	openStore();
	saveText = ""+level+"|"+lives+"|"+score+"|"+totalPoints+"|"+bonusPoints+"|"+targetScore+"|"+highScore+"|"+viewX+"|"+viewY+"|"+cursorX+"|"+cursorY+"|";
	System.gc();
	for(index = 0; index < 7; index++){saveText = saveText + "" + (char)rack[index];}
	saveText = saveText + "|";
	for (row=1;row<24;row++)
        {
            for (col=1;col<24;col++)
            {
                
                if(board[col][row] > 9)
                {
                    saveText = saveText + (char)col;
                    saveText = saveText + (char)row;
                    saveText = saveText + (char)board[col][row];
                        // A timer of 124 is the code of '|', the field separator, so it is bumped
                        // to 125 to keep the list field whole; columns, rows and letter values
                        // stay well below it.
                        if(tileTimers[col][row] == 124){tileTimers[col][row]++;}
			saveText = saveText + (char)tileTimers[col][row];System.gc();
                }
            }
        }                
	saveText = saveText + "|";
	for (row=1;row<24;row++)
        {
            for (col=1;col<24;col++)
            {
                if(board[col][row] == 5)
                {
                    saveText = saveText + (char)col;
                    saveText = saveText + (char)row;
                    System.gc();
                }
            }
        } 
	
	saveText = saveText + "|";
	for (row=1;row<24;row++)
        {
            for (col=1;col<24;col++)
            {
                if(board[col][row] == 6)
                {
                    saveText = saveText + (char)col;
                    saveText = saveText + (char)row;
                    System.gc();
                }
            }
        } 
	
	saveText = saveText + "|";
	tempValue = 0;
        for (row=1;row<24;row++)
        {
            for (col=1;col<24;col++)
            {
                if(board[col][row] == 2)
                {
                    saveText = saveText + (char)col;
                    saveText = saveText + (char)row;System.gc();tempValue++;
                }
            }
        }
	
	// With no life tile a 0,0 pair is written, which loadGame skips.
	if(tempValue == 0)
	    {
	    saveText = saveText + (char)0;
	    saveText = saveText + (char)0;
	    }
	
	saveText = saveText + "|";
	saveText = saveText + "" + timeLeft + "|";
	saveText = saveText + "" + lastDrawTime + "|";
	saveText = saveText + "" + lastTimeTick + "|";
	saveText = saveText + "" + tileStepDelay + "|";
	saveText = saveText + "" + timeStepDelay + "|";
	saveText = saveText + "" + targetCol + "|";
	saveText = saveText + "" + targetRow + "|";
	saveText = saveText + "" + soundOn + "|";
	saveText = saveText + "" + dragState + "|";
	saveText = saveText + "" + dragSlot + "|";
	saveText = saveText + "" + wordBuffer + "|";
	saveText = saveText + "" + targetTile + "|";
        System.gc();
	
	writeSave(saveText);
        closeStore();
	
        saveText=null;
        System.gc();
    
    }

 /**
  * Splits the "txt" resource at commas into messages, in order; text after the last comma is
  * dropped. messages[22] must hold an integer, which becomes checkDigit.
  */
 private void loadMessages()
 {
	text = readResourceText("txt");
	amount = 0;
	for(tempValue = 0; tempValue < 23; tempValue++){messages[tempValue] = "";}
	scratch = "";
	for(tempValue = 0; tempValue < text.length(); tempValue++){
		scratch = scratch + ""+text.charAt(tempValue);
		if(scratch.indexOf(",") > -1){	messages[amount] = scratch.substring(0,scratch.length()-1);
			amount++;
			scratch = null; System.gc();
			scratch = "";
			}
		}
		checkDigit = Integer.parseInt(messages[22]);
 }

 /**
  * Interior cells become empty with timer -1; the outer ring, index 0 and 24, becomes wall with
  * timer 0. Both timers are at or below 0, so the countdown leaves them alone.
  */
 private void clearBoard()
{	
	for (row=0;row<25;row++)
    {
        for (col=0;col<25;col++)
        {
            board[col][row] = 0;
            tileTimers[col][row] = -1;
                
            if(col < 1 || col > 23 || row < 1 || row > 23)
            {
                board[col][row] = 1;
                tileTimers[col][row] = 0;
            }
        }
    }
}
 
 /**
  * Writes amount wall cells rightwards from (col, row). placeVerticalWall goes downwards
  * instead. col + amount must stay within 25 (row + amount for the vertical one). Timer
  * 0 keeps walls from expiring.
  */
 private void placeHorizontalWall()
 {
	for(index = col; index < col+amount; index++){			
		board[index][row] = 1;
		tileTimers[index][row] = 0;
	}
 }

 private void placeVerticalWall()
 {
	for(index = row; index < row+amount; index++){
		board[col][index] = 1;
		tileTimers[col][index] = 0;
	}
 }
 
    // Shuffles the score digits and turns every digit into a letter
    private void buildPasscode()
    {
	// Only a 12-character code is shuffled: the six score digits are reordered 5, 3, 1, 0, 2, 4
	// and the rest kept, so "001230-004-7" becomes "020013-004-7".
	if(text.length() == 12)
	{
        scratch = "";scratch = scratch + text.charAt(5);
        scratch = scratch + text.charAt(3);
        scratch = scratch + text.charAt(1);
        scratch = scratch + text.charAt(0);
        scratch = scratch + text.charAt(2);
	scratch = scratch + text.charAt(4);
	scratch = scratch + text.charAt(6);
	scratch = scratch + text.charAt(7);
	scratch = scratch + text.charAt(8);
	scratch = scratch + text.charAt(9);
	scratch = scratch + text.charAt(10);
	scratch = scratch + text.charAt(11);
	text = scratch;
	}
	// Each digit becomes a character whose code is a base chosen per digit plus its position, so
	// equal digits at different positions differ; '-' stays and any other character is dropped.
	String newText = "";
	for(index = 0; index < text.length(); index++){
	scratch = "";scratch = scratch + text.charAt(index);
	if(scratch.equals("-")){newText = newText+"-";}
	if(scratch.equals("0")){newText = newText+(char)(72+index);}
	if(scratch.equals("1")){newText = newText+(char)(69+index);}
	if(scratch.equals("2")){newText = newText+(char)(73+index);}
	if(scratch.equals("3")){newText = newText+(char)(79+index);}
	if(scratch.equals("4")){newText = newText+(char)(66+index);}
	if(scratch.equals("5")){newText = newText+(char)(68+index);}
	if(scratch.equals("6")){newText = newText+(char)(71+index);}
	if(scratch.equals("7")){newText = newText+(char)(67+index);}
	if(scratch.equals("8")){newText = newText+(char)(70+index);}
	if(scratch.equals("9")){newText = newText+(char)(65+index);}
	scratch = null; System.gc();
	}
	text = newText;System.gc();
    }


  
}
