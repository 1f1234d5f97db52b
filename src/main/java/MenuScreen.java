import javax.microedition.lcdui.Graphics;

/**
 * A menu over the scene; its items are the texts id*10 and id*10+1. Menu 7 pauses the game with
 * Continue and Quit. Keys 2 and 8 move, 5 chooses.
 */
final class MenuScreen {

   private final GameEngine engine;

   private int id;

   private int selected;

   MenuScreen(GameEngine e) {
      this.engine = e;
   }

   void show(byte id) {
      this.id = id;
      this.selected = 0;
   }

   void onKey(int keyCode) {
      if(keyCode == '2' || keyCode == '8') { selected = 1 - selected; }
      if(keyCode != '5') return;
      if(selected == 0) { engine.menu = null; } else { engine.quit(); }
   }

   void draw(Graphics g) {
      g.setColor(0x203060);
      g.fillRect(38, 78, 100, 52);
      for(int i = 0; i < 2; i++) {
         g.setColor(i == selected ? 0xffff00 : 0xffffff);
         g.drawString(Resources.getText(id * 10 + i), 88, 86 + i * 20, Graphics.TOP | Graphics.HCENTER);
      }
   }
}
