import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** The tests' base: boots MicroEmulator headless once, then runs the game's engine by hand. */
abstract class Emu {

   static final int SKY = 0x2a5f9e;

   private static boolean booted;

   static GameEngine engine() {
      if(!booted) {
         System.setProperty("javax.sound.sampled.SourceDataLine", "CountingMixer#counting");
         Headless.main(new String[0]);
         booted = true;
      }
      GameEngine.soundOn = true;
      return new GameEngine(new SummerHot());
   }

   static GameEngine start() {
      GameEngine e = engine();
      e.begin();
      return e;
   }

   /** A field of o, or a static one where o is a class. */
   static Object get(Object o, String name) throws Exception {
      for(Class c = o instanceof Class ? (Class) o : o.getClass(); ; c = c.getSuperclass()) {
         try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
         } catch (NoSuchFieldException x) {
         }
      }
   }

   static long num(Object o, String name) throws Exception {
      return ((Number) get(o, name)).longValue();
   }

   static long state(GameEngine e) throws Exception {
      return num(e.dance, "state");
   }

   static boolean ended(GameEngine e) throws Exception {
      return ((Boolean) get(get(e, "midlet"), "destroyed")).booleanValue();
   }

   /** A press and release, handed on by the next tick, and the frame after it. */
   static void press(GameEngine e, int key) {
      e.keyPressed(key);
      e.keyReleased(key);
      e.tick(0);
      frame(e);
   }

   /** Lets the message take keys, then presses key. */
   static void answer(GameEngine e, int key) {
      e.tick(500);
      press(e, key);
   }

   /** From the first message into play: 5, 5, then a key skips the intro; the sailor drifts left. */
   static void play(GameEngine e) {
      answer(e, '5');
      answer(e, '5');
      press(e, '1');
   }

   /** Plays for ms in 40 ms frames, holding 4 or 6 to keep the sailor at the centre. */
   static void balance(GameEngine e, int ms) throws Exception {
      int held = 0;
      for(int t = 0; t < ms; t += 40) {
         int want = num(e.dance, "pos") + num(e.dance, "velocity") * 200 > 26500000 ? '4' : '6';
         if(want != held) {
            e.keyReleased(held);
            e.keyPressed(want);
            held = want;
         }
         e.tick(40);
         frame(e);
      }
   }

   /** From play, three falls: the last life is lost. */
   static void loseAllLives(GameEngine e) {
      for(int i = 0; i < 3; i++) {
         if(i > 0) press(e, '1');
         e.tick(1700);
         e.tick(1100);
      }
   }

   /** Paints one frame, returns its pixels, 176 a row. */
   static int[] frame(GameEngine e) {
      Image i = Image.createImage(176, 220);
      e.paint(i.getGraphics());
      int[] rgb = new int[176 * 220];
      i.getRGB(rgb, 0, 176, 0, 0, 176, 220);
      return rgb;
   }

   static int at(int[] rgb, int x, int y) {
      return rgb[y * 176 + x] & 0xffffff;
   }

   /** The message's lines, joined. */
   static String hint() {
      String s = "";
      for(int i = 0; i < GameEngine.hint.size(); i++) s += (i > 0 ? " " : "") + GameEngine.hint.elementAt(i);
      return s;
   }
}
