/*
 * Checks the message box, its scrolling, the last-life choice, the score digits, the pause menu
 * and the sound switch, all through the engine's key queue and painted frames. Keys reach the
 * dance or the open menu only on the next tick. A message shown at hintTime sets inputReady again
 * only once frameTime is more than 400 ms past it, and answer provides that with a 500 ms tick.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** The messages, the last-life question, the score, the pause menu and the sound. */
public class MessageTest extends Emu {

   @Test
   public void fiveOrTheSoftKeyLeadsThroughTheMessagesOnceTheyAreReady() throws Exception {
      GameEngine e = start();
      // Pressed without the wait, the 5 leaves the dance in state 1, because inputReady is still
      // false.
      press(e, '5');
      assertEquals(1, state(e));
      answer(e, '5');
      assertEquals(9, state(e));
      assertEquals(Resources.getText(26), get(GameEngine.class, "hintTitle"));
      assertEquals(Resources.getText(50), hint());
      // -6 is the left soft key; like 5, it moves state 9 on to 2 only after the 400 ms wait.
      press(e, -6);
      assertEquals(9, state(e));
      answer(e, -6);
      assertEquals(2, state(e));
   }

   @Test
   public void twoAndEightScrollAMessageWithinItsText() throws Exception {
      GameEngine e = start();
      Font font = Font.getDefaultFont();
      String text = Resources.getText(50) + " " + Resources.getText(55) + " " + Resources.getText(35);
      // A height of three font lines gives hintRows of 2, because showMessage subtracts one row
      // for the title.
      GameEngine.showMessage(0, 3 * font.getHeight(), "", text, GameEngine.frameTime, true, true, 0, 0);
      assertEquals(text, hint());
      int lines = GameEngine.hint.size();
      // The text is wrapped at the last space before a line grows wider than 150 pixels, so each
      // line of this text fits within 150.
      for(int i = 0; i < lines; i++) assertTrue(font.stringWidth((String) GameEngine.hint.elementAt(i)) <= 150);
      answer(e, '8');
      // moveCursor clamps hintTop between 0 and hint.size() minus hintRows, so two presses of 2
      // stop at 0 and repeated presses of 8 stop at lines minus 2.
      assertEquals(1, num(GameEngine.class, "hintTop"));
      press(e, '2');
      press(e, '2');
      assertEquals(0, num(GameEngine.class, "hintTop"));
      for(int i = 0; i < lines; i++) press(e, '8');
      assertEquals(lines - 2, num(GameEngine.class, "hintTop"));
   }

   @Test
   public void afterTheLastLifeTheChoiceRestartsOrFinishes() throws Exception {
      GameEngine e = start();
      play(e);
      loseAllLives(e);
      assertEquals(7, state(e));
      assertEquals(Resources.getText(35), hint());
      answer(e, '8');
      // soundOn holds the last-life choice: 8 clears it and 2 sets it again. Choosing the first
      // option with 5 restarts the level in state 1 with 3 lives, while the second option leads on
      // to level 1's message.
      assertFalse(GameEngine.soundOn);
      answer(e, '2');
      answer(e, '5');
      assertEquals(1, state(e));
      assertEquals(3, num(e.dance, "remaining"));
      play(e);
      loseAllLives(e);
      answer(e, '8');
      answer(e, '5');
      assertEquals(Resources.getText(41), hint());
   }

   @Test
   public void theScoreIsDrawnRightAlignedInDigitGlyphs() throws Exception {
      GameEngine e = start();
      play(e);
      balance(e, 5080);
      int[] f = frame(e);
      // The score digits end at scoreRight 174; the colours at 165, 153 and 141 fall on glyph
      // pixels, and 160 and 129 show sky.
      assertEquals(0xffff80, at(f, 165, 8));
      assertEquals(0xffff80, at(f, 153, 8));
      assertEquals(0xffffff, at(f, 141, 8));
      assertEquals(SKY, at(f, 160, 8));
      assertEquals(SKY, at(f, 129, 8));
   }

   @Test
   public void thePauseMenuStopsTheClockAndContinuesOrQuits() throws Exception {
      GameEngine e = start();
      play(e);
      e.tick(400);
      long now = GameEngine.frameTime;
      Object pos = get(e.dance, "pos");
      press(e, -6);
      // With the menu open, tick leaves frameTime alone, so 5000 ms pass without moving the clock
      // or the sailor's pos.
      e.tick(5000);
      assertEquals(now, GameEngine.frameTime);
      assertEquals(0x203060, at(frame(e), 40, 80));
      // Item 0 is selected first: 5 on it clears engine.menu and play resumes in state 8, while 8
      // and then 5 selects the other item and quits.
      press(e, '5');
      assertNull(e.menu);
      assertEquals(8, state(e));
      assertEquals(pos, get(e.dance, "pos"));
      press(e, -6);
      press(e, '8');
      press(e, '5');
      assertTrue(ended(e));
   }

   @Test
   public void aSoundPlaysOnlyWhileSoundIsOn() {
      // start boots the emulator with CountingMixer as the sound line's device, so a tone attempt
      // raises asked; while soundOn is false, Sound.play returns before any tone is tried.
      start();
      int asked = CountingMixer.asked;
      GameEngine.soundOn = false;
      Sound.play(4);
      assertEquals(asked, CountingMixer.asked);
      GameEngine.soundOn = true;
      Sound.play(4);
      assertTrue(CountingMixer.asked > asked);
   }
}
