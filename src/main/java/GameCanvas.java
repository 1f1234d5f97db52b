import javax.microedition.lcdui.Image;

/** A sheet: one image and the rectangles of its parts, as its group file lists them. */
final class GameCanvas {

   /** One part of a sheet: its rectangle in the image. */
   static final class Part {
      int x, y, width, height;
   }

   Image image;

   Part[] parts;

   static String formatScore(int score) {
      return Resources.getText(5) + " " + score;
   }
}
