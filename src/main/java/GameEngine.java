import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's canvas and loop: plays the six dance levels in turn, and draws the loading progress,
 * the messages, the timer bar, the soft-key labels and the pause menu. frameTime is the game clock;
 * it stands still while a menu is open.
 */
public final class GameEngine extends Canvas implements Runnable {

   static long frameTime;

   static boolean finished;

   static boolean inputReady;

   static boolean soundOn = true;

   static GameCanvas digitSheet;

   static GameCanvas.Part[] glyphs;

   static int scoreRight = 174;

   /** The lines of the message showing, null when none. */
   static Vector hint;

   private static String hintTitle;

   private static int hintTop, hintRows, choiceA, choiceB, leftLabel, rightLabel;

   private static long hintTime;

   private static int level;

   MenuScreen menu;

   final DanceScreen dance = new DanceScreen(this);

   private final SummerHot midlet;

   private final Vector keys = new Vector();

   private boolean loaded;

   private boolean running = true;

   private int progress;

   GameEngine(SummerHot midlet) {
      this.midlet = midlet;
      setFullScreenMode(true);
   }

   public void run() {
      begin();
      long last = System.currentTimeMillis();
      while(running) {
         long t = System.currentTimeMillis();
         tick(t - last);
         last = t;
         repaint();
         serviceRepaints();
         try {
            Thread.sleep(40);
         } catch (InterruptedException e) {
         }
      }
   }

   /** Loads what all levels share and starts the first level. */
   void begin() {
      frameTime = System.currentTimeMillis();
      Resources.load("font.obj");
      Resources.addImage("font.obj", "font.png", Resources.loadImage("font.png"));
      digitSheet = Resources.getSheet("font.obj", "font.png");
      glyphs = digitSheet.parts;
      Resources.loadAnim("pre.anm2");
      level = 0;
      startLevel();
   }

   /** Advances the clock by elapsed ms unless a menu is open, hands on the keys and updates. */
   void tick(long elapsed) {
      if(menu == null) frameTime += elapsed;
      if(frameTime - hintTime > 400) inputReady = true;
      while(!keys.isEmpty()) {
         int k = ((Integer) keys.elementAt(0)).intValue();
         keys.removeElementAt(0);
         if(menu != null) { if(k != 0) menu.onKey(k); }
         else if(k == 0) dance.onKeyReleased();
         else dance.onKey(k);
      }
      if(dance.update(frameTime)) {
         loaded = false;
         if(++level < 6) startLevel(); else quit();
      }
   }

   private void startLevel() {
      finished = false;
      dance.startLevel(frameTime, level);
      loaded = true;
   }

   void quit() {
      running = false;
      midlet.notifyDestroyed();
   }

   protected void keyPressed(int keyCode) {
      keys.addElement(new Integer(keyCode));
   }

   protected void keyReleased(int keyCode) {
      keys.addElement(new Integer(0));
   }

   void setProgress(int percent) {
      progress = percent;
      repaint();
      serviceRepaints();
   }

   protected void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      if(!loaded) {
         g.setColor(0xffffff);
         g.drawRect(37, 100, 101, 7);
         g.fillRect(38, 101, progress, 6);
         return;
      }
      dance.draw(g);
      if(menu != null) menu.draw(g);
   }

   static void finish() {
      finished = true;
   }

   /** Keeps the best submitted score in the record store. */
   static void submitScore(int score) {
      try {
         RecordStore rs = RecordStore.openRecordStore("SummerHot", true);
         byte[] b = String.valueOf(score).getBytes();
         if(rs.getNumRecords() == 0) rs.addRecord(b, 0, b.length);
         else if(score > Integer.parseInt(new String(rs.getRecord(1)))) rs.setRecord(1, b, 0, b.length);
         rs.closeRecordStore();
      } catch (RecordStoreException e) {
         System.out.println("Cannot save score");
      }
   }

   static int levelTitleId() {
      return 40 + level;
   }

   static int resultTextId() {
      return 50 + level;
   }

   /** The text ids of the left and right soft-key labels, 0 for none. */
   static void setMode(int left, int right) {
      leftLabel = left;
      rightLabel = right;
   }

   /**
    * Shows a message: title over text, wrapped, in at most height pixels (0: no limit), and when a
    * is not 0 the choices a and b, a chosen while soundOn is set.
    */
   static void showMessage(int unused, int height, String title, String text, long now, boolean unused2, boolean unused3, int a, int b) {
      Font f = Font.getDefaultFont();
      hint = new Vector();
      int start = 0;
      int end = 0;
      for(int i = 0; i <= text.length(); i++) {
         if(i == text.length() || text.charAt(i) == ' ') {
            if(end > start && f.substringWidth(text, start, i - start) > 150) {
               hint.addElement(text.substring(start, end));
               start = end + 1;
            }
            end = i;
         }
      }
      hint.addElement(text.substring(start));
      hintTitle = title;
      hintTop = 0;
      hintRows = height > 0 ? height / f.getHeight() - 1 : hint.size();
      choiceA = a;
      choiceB = b;
      hintTime = now;
      inputReady = false;
   }

   static void clearMessages() {
      hint = null;
   }

   /** Scrolls the message's text by d lines within its length. */
   static void moveCursor(int d) {
      hintTop = Math.max(0, Math.min(hint.size() - hintRows, hintTop + d));
   }

   /** Draws the message box centred at x, y, and the soft-key labels. */
   static void drawHint(Graphics g, int x, int y, long now) {
      int lh = g.getFont().getHeight();
      int rows = Math.min(hintRows, hint.size());
      int h = (rows + 1 + (choiceA != 0 ? 2 : 0)) * lh + 8;
      int ty = y - h / 2;
      g.setColor(0x203060);
      g.fillRect(x - 80, ty, 160, h);
      g.setColor(0xffffff);
      ty += 4;
      g.drawString(hintTitle, x, ty, Graphics.TOP | Graphics.HCENTER);
      for(int i = 0; i < rows; i++) {
         ty += lh;
         g.drawString((String) hint.elementAt(hintTop + i), x, ty, Graphics.TOP | Graphics.HCENTER);
      }
      if(choiceA != 0) {
         g.drawString((soundOn ? "> " : "") + Resources.getText(choiceA), x, ty + lh, Graphics.TOP | Graphics.HCENTER);
         g.drawString((soundOn ? "" : "> ") + Resources.getText(choiceB), x, ty + 2 * lh, Graphics.TOP | Graphics.HCENTER);
      }
      if(leftLabel != 0) g.drawString(Resources.getText(leftLabel), 2, 206, Graphics.BOTTOM | Graphics.LEFT);
      if(rightLabel != 0) g.drawString(Resources.getText(rightLabel), 174, 206, Graphics.BOTTOM | Graphics.RIGHT);
   }

   /** While show, draws the part of span left since start, at frameTime. */
   static void drawBar(Graphics g, long start, long span, boolean show) {
      if(!show) return;
      long left = Math.max(0, span - (frameTime - start));
      g.setColor(0xffd000);
      g.fillRect(8, 30, (int) (160 * left / span), 4);
   }
}
