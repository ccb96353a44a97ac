/*
 * Creates the game once, setting Game.music before starting the game thread that synchronizes on
 * it; each start, pause or destroy then posts a music request or flag and wakes the music thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
   private Game game;

   public void startApp() {
      if(this.game == null) {
         this.game = new Game();
         Game.music = new MusicPlayer();
         Game.music.start();
         MusicPlayer.loadRequest = 0;
         new Thread(this.game).start();
      }

      MusicPlayer.playRequest = 0;
      Game.wakeMusic();
      Display.getDisplay(this).setCurrent(this.game);
   }

   public void pauseApp() {
      MusicPlayer.stopRequest = 0;
      Game.wakeMusic();
   }

   public void destroyApp(boolean unconditional) {
      MusicPlayer.running = false;
      Game.wakeMusic();
   }
}
