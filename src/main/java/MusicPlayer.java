/*
 * Plays short segments of a single MIDI resource on a background thread. Other code sets
 * loadRequest, stopRequest or playRequest and wakes the thread. On each wake-up, run handles at
 * most one request, checking load, then stop, then play, and then ends the current segment once
 * its length has passed. Stopping seeks to the silent last segment, and Game.currentTrack records
 * which segment is active.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer extends Thread implements PlayerListener {
   /**
    * -1 means no request and any other value means one is pending; playRequest holds the segment
    * index to play.
    */
   static int loadRequest = -1;
   static int playRequest = -1;
   static int stopRequest = -1;
   static Player player;
   /**
    * Wall-clock start time in milliseconds, set only by playSound and compared against a segment's
    * length in run.
    */
   public static long lastStartTime;
   // Each entry holds a start media time in microseconds and a length in milliseconds; the last entry is used for silence.
   public static final int[][] segmentTable = {{0, 18000}, {19000000, 5150}, {26000000, 5080}, {33000000, 1080}, {35150000, 21080}, {58000000, 3000}, {62000000, 1150}, {64150000, 850}, {66000000, 80}, {67150000, 1080}, {69150000, 850}, {71150000, 1000}, {73150000, 80}, {75000000, 1000}, {77000000, 150}, {78150000, 80}, {18000000, 200}};
   static boolean ignoreEnd = false;
   public static boolean running = true;

   public final void playerUpdate(Player source, String event, Object eventData) {
      try {
         // Reaching the end of the data, or a player error, switches to silence unless ignoreEnd
         // is set.
         if((event == PlayerListener.END_OF_MEDIA || event.equals(PlayerListener.ERROR)) && !ignoreEnd) {
            stopSound();
         }
      } catch (Exception e) {
      }

   }

   public final synchronized void run() {
      while(running) {
         if(loadRequest != -1) {
            loadSound();
            loadRequest = -1;
         } else if(stopRequest != -1) {
            stopSound();
            stopRequest = -1;
         } else if(playRequest != -1) {
            playSound(playRequest);
            playRequest = -1;
         }

         // For example, segment 3 lasts 1080 ms, so it ends on the first pass more than 1080 ms
         // after it started. While silent segment 16 is current, every wake-up after its 200 ms
         // seeks back to the silent start, because stopSound leaves lastStartTime unchanged.
         if(Game.currentTrack != -1 && System.currentTimeMillis() - lastStartTime > segmentTable[Game.currentTrack][1]) {
            stopSound();
         }

         try {
            // This wait has no timeout, so each pass, including the length check, runs only after
            // another thread calls notify on this object.
            this.wait();
         } catch (Exception e) {
         }
      }

   }

   private void loadSound() {
      try {
         byte[] data = Game.readBlock(Game.openResource("/s_m.bin"), 0);
         ByteArrayInputStream stream = new ByteArrayInputStream(data);
         player = Manager.createPlayer(stream, "audio/midi");
         player.addPlayerListener(this);
         player.realize();
         player.prefetch();
         stream.close();
         System.gc();
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("Error while loading sound\n").append(e.toString()).append("\n").toString());
         e.printStackTrace();
      }

   }

   private void playSound(int track) {
      // Nothing plays when option 1 is zero, and a request for the segment already current is
      // ignored instead of restarted.
      if(Game.options[1] == 0 || track == Game.currentTrack) {
         return;
      }

      try {
         stopSound();
         // Media time is in microseconds, so segment 1 starts 19 seconds into the data.
         player.setMediaTime(segmentTable[track][0]);
         if(player.getState() != Player.STARTED) {
            player.start();
         }

         lastStartTime = System.currentTimeMillis();
         Game.currentTrack = track;
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("Error while playing sound:").append(track).append("\n").append(e).toString());
         e.printStackTrace();
      }

   }

   public static void stopSound() {
      try {
         if(player == null) {
            return;
         }

         // A running player is moved to the silent segment instead of being stopped.
         if(player.getState() == Player.STARTED) {
            player.setMediaTime(segmentTable[16][0]);
         }

         System.out.println("sound stoped");
         // The silent segment becomes current even when the player was not started.
         Game.currentTrack = 16;
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("Error while stoping sound\n").append(e).toString());
         e.printStackTrace();
      }

   }
}
