import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: starts the game engine, full screen, and vibrates the phone on a fall. */
public final class SummerHot extends MIDlet {

   private static SummerHot instance;

   private GameEngine engine;

   public SummerHot() {
      instance = this;
   }

   protected void startApp() {
      if(engine == null) {
         engine = new GameEngine(this);
         new Thread(engine).start();
      }
      Display.getDisplay(this).setCurrent(engine);
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }

   static void vibrate(int ms) {
      Display.getDisplay(instance).vibrate(ms);
   }
}
