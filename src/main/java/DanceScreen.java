/*
 * Runs a timed game in which a sprite slides along a 106-pixel track under constant acceleration,
 * keys push that acceleration left or right, and keeping the bar cursor within 13 pixels of screen
 * centre earns points. startLevel loads assets and enters state 1; update, draw, onKey and
 * onKeyReleased then drive an integer state: 1 and 9 show messages, 2 waits on the intro
 * animation, 8 is play, 3 and 4 are falls off the left and right ends, 6 shows the score when time
 * runs out, 7 follows the last life and 10 finishes. draw writes cursorX and introPending, which
 * update reads on its next call. update returns true once state 10 has submitted the score and
 * unloaded the assets.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DanceScreen implements Screen {

   private GameEngine engine = null;

   /**
    * Baseline y of both crowds and the dancer.
    */
   private int rowY;

   private int sideMargin;

   private int topY;

   /**
    * Inset in pixels of the cursor travel inside bar part 1.
    */
   private int barPad;

   /**
    * Acceleration used while no key is held; startLevel sets it per level.
    */
   private int initialSpeed;

   private int accel;

   private int delay;

   private int longDelay;

   private int holdTime;

   /**
    * Half-width in pixels of the scoring zone around screen x 88.
    */
   private int tolerance;

   private int initialLives;

   private int resetDelay;

   // fixed-point factor applied to the dancer position
   private int scale;

   private int dirLeft;

   private int dirRight;

   private int dirNone;

   /**
    * Velocity in position units per ms, recomputed only in update during play.
    */
   private long velocity;

   private long acceleration;

   private int direction;

   /**
    * startTime, startVelocity and startPos begin the current motion segment; each key press or
    * release in play starts a new one.
    */
   private long startTime;

   private long startVelocity;

   private long startPos;

   private long pos;

   private int score;

   private int cursorX;

   private long holdStart;

   private boolean holding;

   private int remaining;

   private long lastHitTime;

   private Image background;

   private long now;

   private int lastKey;

   private int state;

   private long stateTime;

   private long lastInputTime;

   /**
    * Play time limit in ms, counted from lastInputTime; startLevel takes it from levelTable.
    */
   private long idleTimeout;

   private boolean introPending;

   /**
    * Static, so all instances share it; startLevel sets it and unload clears it, so draw needs
    * startLevel to have run.
    */
   private static GameCanvas spriteSheet;

    /**
     * Centres the dancer: (176 - 70)*500000/2 = 26,500,000. The acceleration is
     * +initialSpeed, so it starts drifting right.
     */
    private void resetMotion() { pos = (176 - 2*sideMargin)*scale/2; startPos = pos; direction = dirNone; startTime = now; startVelocity = 0; velocity = 0; acceleration = initialSpeed; }

    /**
     * Stamps stateTime, then runs entry actions: falls (3, 4) cost a life and stamp lastHitTime
     * for the blinking icon, 2 starts the intro animation and drops any hold, 1 resets motion,
     * lives and score, and 9, 6 and 7 show message screens.
     */
    private void setState(int s) {
        state = s;
        stateTime = now;
        if (s == 3 || s == 4) { SummerHot.vibrate(150); Sound.play(4); Resources.play("1","moryachok.anm2",now); Resources.play("2","moryachok.anm2",now); Resources.play("4","tolpa.anm2",now); Resources.play("3","tolpa.anm2",now); lastHitTime = now; remaining--; }
        if (s == 2) { Resources.play("10","pre.anm2",now); introPending = false; holdStart = now; holding = false; GameEngine.clearMessages(); }
        if (s == 1) { GameEngine.setMode(2, 0); GameEngine.showMessage(0, trackWidth(), Resources.getText(29), Resources.getText(GameEngine.levelTitleId()), now, true, true, 0, 0); pos = (176 - 2*sideMargin)*scale/2; startPos = pos; direction = dirNone; startTime = now; startVelocity = 0; velocity = 0; acceleration = initialSpeed; lastInputTime = now; remaining = initialLives; score = 0; }
        if (s == 9) { GameEngine.clearMessages(); GameEngine.setMode(2, 0); GameEngine.showMessage(0, trackWidth(), Resources.getText(26), Resources.getText(GameEngine.resultTextId()), now, false, true, 0, 0); }
        if (s == 6) { GameEngine.setMode(2, 0); GameEngine.showMessage(0, trackWidth(), "", GameCanvas.formatScore(score), now, false, true, 0, 0); }
        if (s == 7) { GameEngine.setMode(3, 4); GameEngine.showMessage(0, 0, "", Resources.getText(35), now, false, true, 3, 4); Sound.play(2); }
        if (s == 10) { GameEngine.finish(); }
    }

    /**
     * Message width: 208 is the clip height used in draw, less twice the height of glyph 33 and 2
     * more.
     */
    private static int trackWidth() { return 208 - 2*GameEngine.glyphs[33].height - 2; }

   public DanceScreen(GameEngine e) {
      this.rowY = 156;
      this.sideMargin = 35;
      this.topY = 40;
      this.barPad = 3;
      this.initialSpeed = 20;
      this.accel = 35;
      this.delay = 100;
      this.longDelay = 900;
      this.holdTime = 5000;
      this.tolerance = 13;
      this.initialLives = 3;
      this.resetDelay = 3000;
      // 500000 position units per pixel, so the 106-pixel track spans 0 to 53,000,000.
      this.scale = 500000;
      this.dirLeft = 1;
      this.dirRight = 2;
      this.dirNone = 0;
      this.pos = 0L;
      this.score = 0;
      this.cursorX = 0;
      this.holdStart = 0L;
      this.holding = false;
      this.remaining = initialLives;
      this.lastHitTime = 0L;
      this.background = null;
      this.now = 0L;
      this.lastKey = 0;
      this.state = 0;
      this.stateTime = 0L;
      this.lastInputTime = 0L;
      this.idleTimeout = 100000L;
      this.introPending = false;
      this.engine = e;
   }

    // per level: time limit, base speed, key acceleration
    private int[][] levelTable = { {60000,20,35}, {60000,22,37}, {60000,23,38}, {90000,24,38}, {120000,25,38}, {180000,25,38} };

   /**
    * mode picks a levelTable row; 100 uses the last row, and any other value must be 0 to 5 or the
    * array access throws.
    */
   final void startLevel(long now, int mode) {
      if(mode == 100) { this.initialSpeed = levelTable[5][1]; this.accel = levelTable[5][2]; idleTimeout = levelTable[5][0]; }
        else { this.initialSpeed = levelTable[mode][1]; this.accel = levelTable[mode][2]; idleTimeout = levelTable[mode][0]; }
        Resources.load("dance_gfx.obj");
        engine.setProgress(10);
        this.background = Resources.loadImage("back_dance.png");
        // A failing image load prints a message and throws IllegalStateException, leaving progress
        // where it stopped.
        try {
            Resources.addImage("dance_gfx.obj", "dance.png", Image.createImage("/dance.png"));
            engine.setProgress(30);
            Resources.addImage("dance_gfx.obj", "moryachok.png", Image.createImage("/moryachok.png"));
            engine.setProgress(50);
            Resources.addImage("dance_gfx.obj", "interface.png", Image.createImage("/interface.png"));
            engine.setProgress(70);
        }catch (IOException e) {
         System.out.println("Cannot load images");
         throw new IllegalStateException();
        }
        DanceScreen.spriteSheet = Resources.getSheet("dance_gfx.obj", "interface.png");
      Resources.loadAnim("moryachok.anm2");
        engine.setProgress(75);
      Resources.loadAnim("tolpa.anm2");
        engine.setProgress(80);
      Resources.play("1", "tolpa.anm2", now);
      Resources.play("2", "tolpa.anm2", now);
      Resources.play("5", "moryachok.anm2", now);
      Resources.play("3", "moryachok.anm2", now);
      Resources.play("4", "moryachok.anm2", now);
      Resources.play("3", "moryachok.anm2", now);
      Resources.play("4", "moryachok.anm2", now);
      Resources.play("1", "moryachok.anm2", now);
      Resources.play("2", "moryachok.anm2", now);
        // The parameter now shadows the field: the field takes the engine frame time, while
        // startTime and lastInputTime use the parameter.
        this.now = GameEngine.frameTime;
        pos = (176 - 2*sideMargin)*scale/2;
        startPos = pos;
        direction = this.dirNone;
        this.startTime = now;
        startVelocity = 0;
        velocity = 0;
        acceleration = initialSpeed;
        this.lastInputTime = now;
        this.remaining = initialLives;
        // The pause after a fall lasts the frame count of animation 1 in moryachok.anm2 times 50
        // ms.
        this.resetDelay = Resources.getAnim("moryachok.anm2","1",false).frames * 50;
        this.setState(1);
        this.lastInputTime = now;
        this.remaining = initialLives;
        engine.setProgress(100);
   }

   final boolean update(long now) {
      boolean shouldExit = false;
      this.now = now;
      if(this.state == 8) {
         // Motion is recomputed from the segment start rather than stepped per frame: pos =
         // startPos + v0*dt + a*dt²/2. With a = 20 and no key, 1000 ms moves 20*1000*1000/2 =
         // 10,000,000 units, 20 pixels.
         long dt = now - this.startTime;
         this.velocity = this.startVelocity + this.acceleration * dt;
         this.pos = this.startPos + this.startVelocity * dt + this.acceleration * dt * dt / 2L;
         // Leaving either end starts a fall; pos is then clamped so the sprite is drawn at the
         // edge.
         if(this.pos < 0L) {
            this.setState(3);
            this.pos = 0L;
         }

         if(this.pos > (176 - 2*sideMargin)*this.scale) {
            this.setState(4);
            this.pos = (176 - 2*sideMargin)*this.scale;
         }

         // cursor near the centre of the bar
         // cursorX is computed in draw, so this uses the cursor from the last drawn frame. 88 is
         // half of the 176-pixel screen width.
         boolean inZone = Math.abs(this.cursorX - 88) < tolerance;

         // Entering the zone starts the hold timer; leaving it drops the hold, losing progress
         // toward the next 100 points.
         if(this.holding && !inZone) {
            this.holding = false;
         } else if(!this.holding && inZone) {
            this.holdStart = now;
            this.holding = true;
         }

         // Each full holdTime (5000 ms) in the zone adds 100 and restarts the timer, so 12 s in
         // the zone scores 200.
         if(this.holding && now - this.holdStart > holdTime) {
            this.score += 100;
            this.holdStart = now;
         }
         // Key presses in state 8 leave lastInputTime unchanged. This acts as the per-level time
         // limit from levelTable, and the same span is drawn as the bar.
         if(now - this.lastInputTime > idleTimeout) {
            setState(6);
         }
      }

      // Once a fall has played for resetDelay ms, the dancer is re-centred and the intro replays;
      // with no lives left, state 7 replaces it straight away.
      if((this.state == 3 || this.state == 4) && now - this.stateTime > this.resetDelay) {
         resetMotion();
         this.setState(2);
         if(this.remaining <= 0) {
            Sound.play(2);
            this.setState(7);
         }
      }

      // draw sets introPending when the intro animation call returns false, so play starts on the
      // update after that frame.
      if(this.state == 2 && this.introPending) {
         this.introPending = false;
         resetMotion();
         this.setState(8);
      }

      // Ending needs both state 10 and the engine's finished flag.
      if(this.state == 10 && GameEngine.finished) {
         GameEngine.submitScore(score);
         shouldExit = true;
         GameEngine.clearMessages();
      }

      if(shouldExit) {
         this.unload();
      }

      return shouldExit;
   }

   /**
    * Frees the graphics and both animation groups and drops the shared sheet and background; draw
    * must not run again until startLevel reloads them.
    */
   final void unload() {
      Resources.release("dance_gfx.obj");
      Resources.unloadGroup("moryachok.anm2");
      Resources.unloadGroup("tolpa.anm2");
      Resources.clear();
      DanceScreen.spriteSheet = null;
      this.background = null;
   }

   final boolean draw(Graphics g) {
      String dir = "5";
      long t = this.now;
      // Message and intro states give the crowd and dancer animations stateTime instead of the
      // current time; play and fall states give now.
      if(this.state == 1 || this.state == 6 || this.state == 2 || this.state == 9 || this.state == 10 || this.state == 7) {
         t = this.stateTime;
      }

      g.setClip(0, 0, 176, 208);
      g.drawImage(this.background, 0, 0, 0);
      // Each crowd switches to its reaction animation only while the dancer falls off its side: 4
      // on the right, 3 on the left.
      if(this.state == 4) {
         Resources.drawAnim(g, "4", "tolpa.anm2", 176, this.rowY, t, -1L, true);
      } else {
         Resources.drawAnim(g, "2", "tolpa.anm2", 176, this.rowY, t, -1L, true);
      }

      if(this.state == 3) {
         Resources.drawAnim(g, "3", "tolpa.anm2", 0, this.rowY, t, -1L, true);
      } else {
         Resources.drawAnim(g, "1", "tolpa.anm2", 0, this.rowY, t, -1L, true);
      }

      long dt = this.now - this.startTime;
      // In play a held key shows the leaning sprite after 100 ms; with no key, the sign of
      // acceleration picks it after 900 ms; until then sprite 5 stays.
      if(this.state == 8) {
         if(this.direction == this.dirLeft && dt > this.delay) {
            dir = "3";
         }

         if(this.direction == this.dirRight && dt > this.delay) {
            dir = "4";
         }

         if(this.direction == this.dirNone && dt > this.longDelay && this.acceleration > 0L) {
            dir = "4";
         }

         if(this.direction == this.dirNone && dt > this.longDelay && this.acceleration < 0L) {
            dir = "3";
         }
      }

      if(this.state == 3) {
         dir = "1";
      }

      if(this.state == 4) {
         dir = "2";
      }

      // Dividing by scale and adding sideMargin turns position units into pixels, so x runs from
      // 35 to 141.
      Resources.drawAnim(g, dir, "moryachok.anm2", sideMargin + (int)(this.pos / this.scale), this.rowY, t, -1L, true);
      // Parts 2, 1 and 5 are centred horizontally, and 1 and 5 are centred vertically within part
      // 2.
      Resources.drawPart(g, spriteSheet, 2, (176 - spriteSheet.parts[2].width) / 2, this.topY);
      Resources.drawPart(g, spriteSheet, 1, (176 - spriteSheet.parts[1].width) / 2, this.topY + (spriteSheet.parts[2].height - spriteSheet.parts[1].height) / 2);
      Resources.drawPart(g, spriteSheet, 5, (176 - spriteSheet.parts[5].width) / 2, this.topY + (spriteSheet.parts[2].height - spriteSheet.parts[5].height) / 2);
      // At pos 0 the cursor sits at the left inner edge of part 1; at 53,000,000 it is sliderW
      // pixels further right.
      int sliderW = spriteSheet.parts[1].width - 2*barPad;
      int span = 176 - 2*sideMargin;
      // Multiplying in long before dividing keeps this from overflowing; in int,
      // sliderW*53,000,000 overflows once sliderW exceeds 40. At the centre pos of 26,500,000 this
      // gives sliderW*250,000, and dividing by scale leaves sliderW/2.
      this.cursorX = (int)(sliderW * this.pos / span);
      this.cursorX /= this.scale;
      this.cursorX += (176 - spriteSheet.parts[1].width) / 2 + this.barPad;
      // Parts 4 and 3 appear after 1666 and 3333 ms in the zone, a third and two thirds of
      // holdTime.
      if(this.holding && now - this.holdStart > this.holdTime / 3) {
         Resources.drawPart(g, spriteSheet, 4, (176 - spriteSheet.parts[4].width) / 2, this.topY + (spriteSheet.parts[2].height - spriteSheet.parts[4].height) / 2);
      }

      if(this.holding && now - this.holdStart > this.holdTime * 2 / 3) {
         Resources.drawPart(g, spriteSheet, 3, (176 - spriteSheet.parts[3].width) / 2, this.topY + (spriteSheet.parts[2].height - spriteSheet.parts[3].height) / 2);
      }

      Resources.drawPart(g, spriteSheet, 6, this.cursorX - spriteSheet.parts[6].width / 2, this.topY + (spriteSheet.parts[2].height - spriteSheet.parts[6].height) / 2);
      if(this.state == 2) {
         this.introPending = !Resources.drawAnim(g, "10", "pre.anm2", 88, 104, now, -1L, false);
      }

      // Life icons start half an icon in from the top-left and step right by 4/3 of the icon
      // width.
      int px = spriteSheet.parts[7].width / 2;
      int py = spriteSheet.parts[7].height / 2;
      for(int i = 0; i != this.remaining; ++i) {
         Resources.drawPart(g, spriteSheet, 7, px, py);
         px += spriteSheet.parts[7].width * 4 / 3;
      }

      // the life just lost blinks for a while
      if(now - this.lastHitTime < 2000L) {
         // px now points just past the last icon, where the lost life was; it shows for 301 of
         // every 600 ms during the 2000 ms after lastHitTime.
         if(now % 600L <= 300L) {
            Resources.drawPart(g, spriteSheet, 7, px, py);
         }
      }

      // Right-aligned at scoreRight less half the width of glyph 9; a zero score draws one zero
      // glyph, since the loop below would draw nothing.
      int s = this.score;
      int pad = GameEngine.glyphs[9].width / 2;
      int scoreX = GameEngine.scoreRight - pad;
      int scoreY = pad;
      if(s == 0) {
         Resources.drawPart(g, GameEngine.digitSheet, 10, scoreX - GameEngine.glyphs[10].width, scoreY);
      }

      // digits right to left; glyph 10 stands for zero
      while(s != 0) {
         // Each digit is vertically centred against glyph 9. For 120 this draws glyph 10, then 2,
         // then 1, stepping left by the digit width plus pad.
         int d = s % 10;
         if(d == 0) {
            d = 10;
         }
         int sy = scoreY + ((GameEngine.glyphs[9].height - GameEngine.glyphs[d].height) >> 1);
         Resources.drawPart(g, GameEngine.digitSheet, d, scoreX - GameEngine.glyphs[d].width, sy);
         s /= 10;
         scoreX -= pad + GameEngine.glyphs[d].width;
      }

      // The timer is shown only in play and fall states.
      boolean showTimer = this.state == 8 || this.state == 3 || this.state == 4;

      GameEngine.drawBar(g, lastInputTime, idleTimeout, showTimer);
      // Message states draw the engine hint at (88, 104) when one exists and no menu is open.
      switch(this.state) {
      case 1:
      case 6:
      case 7:
      case 9:
         if(GameEngine.hint != null && this.engine.menu == null) {
   		GameEngine.drawHint(g, 88, 104, now);
         }
      }
      return false;
   }

   /**
    * Each branch that changes state returns; message states ignore keys until
    * GameEngine.inputReady.
    */
   final void onKey(int keyCode) {
      this.lastKey = keyCode;
      if(this.state == 2) {
         // Any key during the intro skips straight to play from a fresh centred start.
         this.introPending = false; resetMotion();
         setState(8);
         return;
      }
      if(this.state == 8) {
         // A direction key starts a new segment from the current pos and velocity, so the path
         // stays continuous and only the acceleration changes to plus or minus accel.
         if('4' == keyCode) { this.direction = dirLeft; this.startTime = now; this.startVelocity = this.velocity; this.acceleration = -this.accel; this.startPos = this.pos; }
         if('6' == keyCode) { this.direction = dirRight; this.startTime = now; this.startVelocity = this.velocity; this.acceleration = this.accel; this.startPos = this.pos; }
         // -6 opens the menu over play; the state stays 8.
         if(-6 == keyCode) { engine.menu = new MenuScreen(engine); engine.menu.show((byte) 7); }
      }
      if(this.state == 1) {
         if(!GameEngine.inputReady) return;
         if('5' == keyCode || keyCode == -6) { setState(9); return; }
         if('2' == keyCode && GameEngine.inputReady) { GameEngine.moveCursor(-1); return; }
         if('8' == keyCode && GameEngine.inputReady) { GameEngine.moveCursor(1); return; }
      }
      if(this.state == 9) {
         if(!GameEngine.inputReady) return;
         // Leaving state 9 stamps lastInputTime, starting the time limit; falls don't reset it, so
         // it runs across all lives.
         if('5' == keyCode || keyCode == -6) { setState(2); lastInputTime = now; return; }
         if('2' == keyCode && GameEngine.inputReady) { GameEngine.moveCursor(-1); return; }
         if('8' == keyCode && GameEngine.inputReady) { GameEngine.moveCursor(1); return; }
      }
      if(this.state == 6) {
         if(!GameEngine.inputReady) return;
         if('5' == keyCode) { setState(10); return; }
         if('2' == keyCode && GameEngine.inputReady) { GameEngine.moveCursor(-1); return; }
         if('8' == keyCode && GameEngine.inputReady) { GameEngine.moveCursor(1); return; }
      }
      if(this.state == 7) {
         if(!GameEngine.inputReady) return;
         // Keys 2 and 8 toggle GameEngine.soundOn; 5 then goes to state 1 when it is set, or to
         // state 10 otherwise.
         if(keyCode == '2' || keyCode == '8') { GameEngine.soundOn = !GameEngine.soundOn; }
         if('5' != keyCode) return;
         this.setState(GameEngine.soundOn ? 1 : 10);
         return;
      }
   }

   /**
    * Releasing a key in play starts a new segment that keeps drifting with the current velocity:
    * positive velocity gives +initialSpeed, zero or negative gives -initialSpeed.
    */
   final void onKeyReleased() {
      if(this.state == 8 && this.lastKey != 0) {
         this.direction = this.dirNone;
         this.startTime = this.now;
         this.startVelocity = this.velocity;
         this.acceleration = this.startVelocity > 0L? this.initialSpeed: -this.initialSpeed;
         this.startPos = this.pos;
      }

      // Clearing lastKey keeps a second release from restarting the segment.
      this.lastKey = 0;
   }
}
