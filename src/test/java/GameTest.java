/*
 * Launches the MIDlet headless in MicroEmulator and checks the running game: all players start on
 * screen, track 0 plays within its first segment, and each player's ticks advance. start waits at
 * most 400 × 50 ms = 20 s for the last player and the music player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
   /** Starts the MIDlet in MicroEmulator once for the whole run and waits for its players. */
   @BeforeClass
   public static void start() throws Exception {
      // The null check keeps the emulator from launching again when MusicTest or SpriteTest calls
      // start.
      if(Game.players[7] == null) {
         org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "GameMIDlet"});
      }

      for(int i = 0; i < 400 && (Game.players[7] == null || MusicPlayer.player == null); ++i) {
         Thread.sleep(50L);
      }
   }

   @Test
   public void startShowsPlayersAndPlaysSegmentZero() throws Exception {
      int[] ticks = new int[8];
      for(int i = 0; i < 8; ++i) {
         assertTrue(Game.players[i].isOnScreenX());
         int y = Sprite.toScreenY(Game.players[i].posY);
         assertTrue(y > 0 && y < 176);
         ticks[i] = Game.players[i].elapsedTicks;
      }

      for(int i = 0; i < 100 && Game.currentTrack != 0; ++i) {
         Thread.sleep(50L);
      }

      assertEquals(Player.STARTED, MusicPlayer.player.getState());
      assertEquals(0, Game.currentTrack);
      // Media time is in microseconds, so the table entry is scaled by 1000.
      assertTrue(MusicPlayer.player.getMediaTime() < (long)MusicPlayer.segmentTable[0][1] * 1000L);
      Thread.sleep(300L);
      for(int i = 0; i < 8; ++i) {
         assertTrue(Game.players[i].elapsedTicks > ticks[i]);
      }
   }
}
