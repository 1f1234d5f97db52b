/*
 * Drives a fresh engine by hand through Emu's tick, press, answer and frame helpers, then checks
 * DanceScreen fields read by reflection and pixels of a painted 176 by 220 frame. start runs
 * begin, which loads the shared resources and opens level 0's first message, and play carries the
 * engine from that message into play. The record store and static engine fields such as soundOn
 * and level persist across engine instances.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The start, the balance play, the time limit and the levels, through the engine's loop. */
public class GameTest extends Emu {

   @Test
   public void startShowsLoadingThenTheFirstMessageOverTheScene() throws Exception {
      GameEngine e = engine();
      // Before begin, loaded is false, so paint draws only the progress bar outline, whose
      // top-left corner is at 37,100.
      assertEquals(0xffffff, at(frame(e), 37, 100));
      e.begin();
      assertEquals(1, state(e));
      assertEquals(Resources.getText(29), get(GameEngine.class, "hintTitle"));
      assertEquals(Resources.getText(40), hint());
      int[] f = frame(e);
      assertEquals(SKY, at(f, 60, 60));
      assertEquals(0x803080, at(f, 5, 140));
      assertEquals(0xffffff, at(f, 88, 150));
      assertEquals(0xff0000, at(f, 88, 47));
      assertEquals(0xff4080, at(f, 32, 8));
      assertEquals(SKY, at(f, 45, 8));
      assertEquals(0xffff80, at(f, 165, 8));
   }

   @Test
   public void keysPushTheSailorWhileHeldAndTheCursorFollows() throws Exception {
      GameEngine e = start();
      play(e);
      e.tick(400);
      long drifted = num(e.dance, "pos");
      // Skipping the intro with 1 leaves the sailor drifting left, below the centre value 26500000
      // that balance steers around.
      assertTrue(drifted < 26500000);
      e.keyPressed('6');
      e.tick(1200);
      long pos = num(e.dance, "pos");
      assertTrue(pos > drifted + 10000000);
      // The cursor is drawn at x = 35 + pos / 500000; for example, a pos of 30000000 puts it at x
      // 95.
      assertEquals(0xffc0c0, at(frame(e), 35 + (int) (pos / 500000), 150));
      assertTrue(num(e.dance, "cursorX") > 100);
      e.keyReleased('6');
      // keyReleased queues key 0, which tick hands to onKeyReleased; after it, acceleration is
      // back at 20.
      e.tick(0);
      assertEquals(20, num(e.dance, "acceleration"));
   }

   @Test
   public void theScoreShowsWhenTimeIsUpAndFiveFinishesTheLevel() throws Exception {
      GameEngine e = start();
      play(e);
      // The timer bar at 8,30 is 160 pixels wide at the start of play, so 160,31 is lit; once the
      // time has run out it shows sky.
      assertEquals(0xffd000, at(frame(e), 160, 31));
      // 60040 ms in 40 ms frames is 1502 ticks of balancing, which reaches state 6 with a score of
      // 1100.
      balance(e, 60040);
      assertEquals(6, state(e));
      assertEquals(GameCanvas.formatScore(1100), hint());
      assertEquals(SKY, at(frame(e), 160, 31));
      answer(e, '5');
      assertEquals(Resources.getText(41), hint());
      assertTrue(best() >= 1100);
   }

   @Test
   public void theSixLevelsArePlayedInTurnThenTheMidletEnds() throws Exception {
      GameEngine e = start();
      int[][] table = (int[][]) get(e.dance, "levelTable");
      for(int level = 0; level < 6; level++) {
         assertEquals(Resources.getText(40 + level), hint());
         // Each level's idleTimeout and initialSpeed come from columns 0 and 1 of that level's row
         // in levelTable.
         assertEquals(table[level][0], num(e.dance, "idleTimeout"));
         assertEquals(table[level][1], num(e.dance, "initialSpeed"));
         assertFalse(ended(e));
         play(e);
         loseAllLives(e);
         // The last-life choice is kept in soundOn: 8 clears it, so the following 5 takes the
         // second choice and moves on to the next level.
         if(GameEngine.soundOn) answer(e, '8');
         answer(e, '5');
      }
      // After the sixth level, tick's ++level reaches 6 and calls quit, which destroys the MIDlet.
      assertTrue(ended(e));
   }

   @Test
   public void modeHundredTakesTheLastRow() throws Exception {
      GameEngine e = start();
      // Mode 100 lies past the six levels, yet startLevel still fills the fields: idleTimeout
      // 180000 and accel 38.
      e.dance.startLevel(GameEngine.frameTime, 100);
      assertEquals(180000, num(e.dance, "idleTimeout"));
      assertEquals(38, num(e.dance, "accel"));
   }

   @Test
   public void theBestSubmittedScoreIsKept() throws Exception {
      engine();
      // The first call adds record 1, and later calls overwrite it only with a higher score, so 5
      // leaves 1000000 in place and 2000000 replaces it.
      GameEngine.submitScore(1000000);
      GameEngine.submitScore(5);
      assertEquals(1000000, best());
      GameEngine.submitScore(2000000);
      assertEquals(2000000, best());
   }

   /**
    * Parses record 1, which submitScore stores as the score's decimal text.
    */
   static int best() throws Exception {
      RecordStore rs = RecordStore.openRecordStore("SummerHot", false);
      return Integer.parseInt(new String(rs.getRecord(1)));
   }
}
