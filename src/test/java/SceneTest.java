/*
 * Checks the intro, the centre-hold bonus, a fall and the reloading of a level's resources by
 * sampling pixels of painted frames and DanceScreen fields read through Emu's reflection. Each
 * step uses a chosen number of ms in tick, so every assertion depends on frameTime having reached
 * a set point.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The intro, the hold bonus and the falls, and the resources they are drawn from. */
public class SceneTest extends Emu {

   @Test
   public void theIntroPlaysOnceOverTheSceneThenPlayBegins() throws Exception {
      GameEngine e = start();
      answer(e, '5');
      answer(e, '5');
      // 2900 ms into the intro, white still shows at 86,100; a further tick brings state 2, and
      // 200 ms later the spot shows sky and the state moves to 8.
      e.tick(2900);
      assertEquals(0xffffff, at(frame(e), 86, 100));
      e.tick(0);
      assertEquals(2, state(e));
      e.tick(200);
      assertEquals(SKY, at(frame(e), 86, 100));
      e.tick(0);
      assertEquals(8, state(e));
   }

   @Test
   public void holdingTheCentreShowsTheSegmentsThenScores() throws Exception {
      GameEngine e = start();
      play(e);
      // After 1720 ms one segment is lit and the next is grey; at 3440 ms the second is lit but
      // the score is still 0, and at 5080 ms it has reached 100.
      balance(e, 1720);
      int[] f = frame(e);
      assertEquals(0xffd000, at(f, 78, 47));
      assertEquals(0x606060, at(f, 66, 47));
      balance(e, 1720);
      assertEquals(0xff8000, at(frame(e), 66, 47));
      assertEquals(0, num(e.dance, "score"));
      balance(e, 1640);
      assertEquals(100, num(e.dance, "score"));
   }

   @Test
   public void leavingTheEdgeCostsALifeThenTheIntroPlaysAgain() throws Exception {
      GameEngine e = start();
      play(e);
      // Left alone, the drifting sailor is still in state 8 at 1600 ms; one more 40 ms frame
      // brings state 3 with 2 lives left and a resetDelay of 1000.
      e.tick(1600);
      assertEquals(8, state(e));
      e.tick(40);
      assertEquals(3, state(e));
      assertEquals(2, num(e.dance, "remaining"));
      assertEquals(1000, num(e.dance, "resetDelay"));
      // Brings frameTime to 100 past a multiple of 600, for example from 2300 (remainder 500) by
      // 200 to 2500, so the sampled frame has a known phase.
      e.tick(700 - GameEngine.frameTime % 600);
      int[] f = frame(e);
      assertEquals(0x6060ff, at(f, 35, 150));
      assertTrue(at(f, 5, 140) == 0xd04040 || at(f, 5, 140) == 0xe07050);
      assertEquals(0xff4080, at(f, 32, 8));
      e.tick(300);
      assertEquals(SKY, at(frame(e), 32, 8));
      e.tick(700);
      assertEquals(2, state(e));
   }

   @Test
   public void onlyALoopingAnimationGoesOnAfterItsFrames() {
      start();
      Graphics g = Image.createImage(176, 208).getGraphics();
      // drawAnim's frame is (t - 1000) / 50, which is 59 at 3999 and 60 at 4000, so these
      // assertions need animation 10 to have exactly 60 frames; looping takes 60 mod 60, which is
      // frame 0.
      Resources.play("10", "pre.anm2", 1000);
      assertTrue(Resources.drawAnim(g, "10", "pre.anm2", 88, 104, 3999, -1L, false));
      assertFalse(Resources.drawAnim(g, "10", "pre.anm2", 88, 104, 4000, -1L, false));
      assertTrue(Resources.drawAnim(g, "10", "pre.anm2", 88, 104, 4000, -1L, true));
   }

   @Test
   public void afterUnloadTheLevelLoadsAgain() throws Exception {
      GameEngine e = start();
      // After unload, the sheet and animation lookups return null; startLevel for level 0 loads
      // them again, and the frame draws as it did at start.
      e.dance.unload();
      assertNull(Resources.getSheet("dance_gfx.obj", "interface.png"));
      assertNull(Resources.getAnim("tolpa.anm2", "1", false));
      e.dance.startLevel(GameEngine.frameTime, 0);
      assertEquals(0xff0000, at(frame(e), 88, 47));
   }
}
