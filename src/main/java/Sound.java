import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/** The game's sounds, each a short tone of its own pitch, played while GameEngine.soundOn is set. */
final class Sound {

   static void play(int id) {
      if(!GameEngine.soundOn) return;
      try {
         Manager.playTone(60 + 4 * id, 150, 80);
      } catch (MediaException e) {
         System.out.println("Cannot play sound " + id);
      }
   }
}
