/*
 * Drives the music thread as the game does, through its static request fields and Game.wakeMusic,
 * and checks which track plays; the tests share one emulator and music player and run in name
 * order. play spins until the thread sets playRequest back to -1, while waitForTrack gives up
 * silently after about 3 s, leaving the next assert to fail.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicTest {
   @BeforeClass
   public static void start() throws Exception {
      GameTest.start();
   }

   /** Posts a play request as the game does and waits until the music thread has taken it. */
   static void play(int track) throws Exception {
      MusicPlayer.playRequest = track;
      Game.wakeMusic();
      while(MusicPlayer.playRequest != -1) {
         Thread.sleep(10L);
      }
   }

   static void waitForTrack(int track) throws Exception {
      for(int i = 0; i < 300 && Game.currentTrack != track; ++i) {
         Thread.sleep(10L);
      }
   }

   @Test
   public void test1ShortSegmentEndsAtTheSilentSegment() throws Exception {
      long requested = System.currentTimeMillis();
      play(8);
      assertTrue(MusicPlayer.lastStartTime >= requested);
      waitForTrack(16);
      assertEquals(16, Game.currentTrack);
      assertTrue(System.currentTimeMillis() - MusicPlayer.lastStartTime >= 80L);
      // Media time is in microseconds, so the range is 18 to 18.5 s into the media.
      long time = MusicPlayer.player.getMediaTime();
      assertTrue(time >= 18000000L && time < 18500000L);
   }

   @Test
   public void test2StopAndIgnoredRequests() throws Exception {
      play(1);
      assertEquals(1, Game.currentTrack);
      long started = MusicPlayer.lastStartTime;
      Thread.sleep(20L);
      // Asking again for the track already playing is expected not to restart it, so the start
      // time stays the same.
      play(1);
      assertEquals(started, MusicPlayer.lastStartTime);

      MusicPlayer.stopRequest = 0;
      Game.wakeMusic();
      waitForTrack(16);
      assertEquals(16, Game.currentTrack);
      assertTrue(MusicPlayer.player.getMediaTime() < 18500000L);

      // With option 1 off, play requests are expected to be ignored; finally turns music back on
      // for the later tests.
      Game.options[1] = 0;
      try {
         play(2);
         assertEquals(16, Game.currentTrack);
      } finally {
         Game.options[1] = 1;
      }
   }

   @Test
   public void test3EndOfMediaStopsTheSound() throws Exception {
      play(0);
      assertEquals(0, Game.currentTrack);
      // Seeking to 79.9 s lets the media run out within the wait.
      MusicPlayer.player.setMediaTime(79900000L);
      waitForTrack(16);
      assertEquals(16, Game.currentTrack);
      // The player closes itself before it tells its listeners.
      assertEquals(0, MusicPlayer.player.getState());
   }
}
