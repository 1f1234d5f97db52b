import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's sheets, animations, images and texts, read from the plain text files in the jar.
 * A group file (.obj) has a line per image: its name, then x y width height of each part. An
 * animation file (.anm2) has a line per animation: id, image, the offset from the anchor, then
 * part and count of 50 ms frames for each step. The text table (text.txt) has a line per text: id,
 * then the text.
 */
final class Resources {

   private static final Hashtable sheets = new Hashtable();

   private static final Hashtable groups = new Hashtable();

   private static final Hashtable anims = new Hashtable();

   private static Hashtable texts;

   /** An animation: its image, offset and steps (dx, dy, then part and frames of each step). */
   static final class Anim {
      String image;
      int[] steps;
      int frames;
      long start;
   }

   /** The non-empty lines of a resource file. */
   private static Vector read(String name) {
      Vector lines = new Vector();
      try {
         InputStream in = Resources.class.getResourceAsStream("/" + name);
         Reader r = new InputStreamReader(in, "UTF-8");
         StringBuffer b = new StringBuffer();
         for(int c = r.read(); ; c = r.read()) {
            if(c == '\n' || c == -1) {
               if(b.length() > 0) lines.addElement(b.toString());
               b.setLength(0);
               if(c == -1) break;
            } else if(c != '\r') {
               b.append((char) c);
            }
         }
         r.close();
      } catch (IOException e) {
         throw new IllegalStateException("Cannot read " + name);
      }
      return lines;
   }

   /** The words of a line, split at spaces. */
   private static String[] words(String line) {
      Vector v = new Vector();
      for(int i = 0; i < line.length(); ) {
         int j = line.indexOf(' ', i);
         if(j < 0) j = line.length();
         if(j > i) v.addElement(line.substring(i, j));
         i = j + 1;
      }
      String[] w = new String[v.size()];
      v.copyInto(w);
      return w;
   }

   private static int[] numbers(String[] w, int first) {
      int[] n = new int[w.length - first];
      for(int i = 0; i < n.length; i++) n[i] = Integer.parseInt(w[first + i]);
      return n;
   }

   static void load(String group) {
      Vector names = new Vector();
      Vector lines = read(group);
      for(int i = 0; i < lines.size(); i++) {
         String[] w = words((String) lines.elementAt(i));
         int[] n = numbers(w, 1);
         GameCanvas s = new GameCanvas();
         s.parts = new GameCanvas.Part[n.length / 4];
         for(int p = 0; p < s.parts.length; p++) {
            GameCanvas.Part r = s.parts[p] = new GameCanvas.Part();
            r.x = n[4 * p]; r.y = n[4 * p + 1]; r.width = n[4 * p + 2]; r.height = n[4 * p + 3];
         }
         sheets.put(w[0], s);
         names.addElement(w[0]);
      }
      groups.put(group, names);
   }

   static void addImage(String group, String name, Image image) {
      ((GameCanvas) sheets.get(name)).image = image;
   }

   static GameCanvas getSheet(String group, String name) {
      return (GameCanvas) sheets.get(name);
   }

   static void release(String group) {
      Vector names = (Vector) groups.get(group);
      for(int i = 0; i < names.size(); i++) sheets.remove(names.elementAt(i));
      groups.remove(group);
   }

   static Image loadImage(String name) {
      try {
         return Image.createImage("/" + name);
      } catch (IOException e) {
         throw new IllegalStateException("Cannot load " + name);
      }
   }

   static void loadAnim(String file) {
      Hashtable set = new Hashtable();
      Vector lines = read(file);
      for(int i = 0; i < lines.size(); i++) {
         String[] w = words((String) lines.elementAt(i));
         Anim a = new Anim();
         a.image = w[1];
         a.steps = numbers(w, 2);
         for(int k = 3; k < a.steps.length; k += 2) a.frames += a.steps[k];
         set.put(w[0], a);
      }
      anims.put(file, set);
   }

   static Anim getAnim(String file, String id, boolean unused) {
      Hashtable set = (Hashtable) anims.get(file);
      return set == null ? null : (Anim) set.get(id);
   }

   static void unloadGroup(String file) {
      anims.remove(file);
   }

   /** Returns the memory of what was released before the next level loads. */
   static void clear() {
      System.gc();
   }

   static void play(String id, String file, long now) {
      getAnim(file, id, false).start = now;
   }

   /**
    * Draws the frame of the animation current at t, offset from the anchor x, y. A looping one
    * repeats; one that does not loop draws nothing and returns false once it has ended.
    */
   static boolean drawAnim(Graphics g, String id, String file, int x, int y, long t, long unused, boolean loop) {
      Anim a = getAnim(file, id, false);
      long f = (t - a.start) / 50;
      if(!loop && f >= a.frames) return false;
      f %= a.frames;
      int k = 2;
      while(f >= a.steps[k + 1]) { f -= a.steps[k + 1]; k += 2; }
      drawPart(g, (GameCanvas) sheets.get(a.image), a.steps[k], x + a.steps[0], y + a.steps[1]);
      return true;
   }

   static void drawPart(Graphics g, GameCanvas sheet, int index, int x, int y) {
      GameCanvas.Part p = sheet.parts[index];
      g.drawRegion(sheet.image, p.x, p.y, p.width, p.height, 0, x, y, Graphics.TOP | Graphics.LEFT);
   }

   static String getText(int id) {
      if(texts == null) {
         texts = new Hashtable();
         Vector lines = read("text.txt");
         for(int i = 0; i < lines.size(); i++) {
            String l = (String) lines.elementAt(i);
            int sp = l.indexOf(' ');
            texts.put(l.substring(0, sp), l.substring(sp + 1));
         }
      }
      return (String) texts.get(String.valueOf(id));
   }
}
