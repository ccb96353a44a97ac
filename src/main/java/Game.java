/*
 * A game canvas that loads the players' animation set, places eight players and then repaints
 * about every 50 ms from its own thread. The constructor reads block 0 of /anim.bin into
 * animations[0] with the sprite sheet, and a load failure is only printed. Each paint fills the
 * screen and calls draw on every player. run notifies the shared music object after each repaint
 * request, so music must be assigned before that thread starts, since synchronizing on null
 * throws. Channel values and extras sit in two parallel static arrays of eight.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends Canvas implements Runnable {
   public static int currentTrack = -1;
   // Option 1 on means music on.
   public static int[] options = new int[]{0, 1};
   public static Animation[] animations = new Animation[1];
   public static int cameraX;
   public static int cameraY;
   public static int viewX;
   public static int viewY;
   public static Random random = new Random();
   public static FieldPlayer[] players = new FieldPlayer[8];
   static int[] channelValues = new int[8];
   static int[] channelExtras = new int[8];
   static MusicPlayer music;

   public Game() {
      try {
         animations[0] = new Animation(readBlock(openResource("/anim.bin"), 0), Image.createImage("/players.png"));
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("Error while loading animations\n").append(e).toString());
         e.printStackTrace();
      }

      // Players 0..3 play left to right and 4..7 mirrored; 3 and 7 are the keepers, standing
      // nearest their own goals. The camera shows the middle of the pitch.
      for(int i = 0; i < 8; ++i) {
         int side = i < 4 ? -1 : 1;
         players[i] = new FieldPlayer(0, (i & 3) == 3 ? 0 : 1);
         players[i].setAnim(-1, i < 4 ? 0 : 1);
         // The shift applies to the whole sum: player 0 gets (306 - 30) << 8 = 276 << 8, player 2
         // (306 - 62) << 8 = 244 << 8 and player 4 (306 + 30) << 8, while rows are y 120, 171 and
         // 222 for indexes 0, 1 and 2 of each side, keepers at 171.
         players[i].posX = 306 + side * (30 + (i & 3) * 16) << 8;
         players[i].posY = (i & 3) == 3 ? 171 << 8 : 120 + (i & 3) * 51 << 8;
      }

      cameraX = 218;
      cameraY = 84;
   }

   public static InputStream openResource(String path) {
      return Game.class.getResourceAsStream(path);
   }

   /**
    * A resource file is a run of blocks, each an int length then that many bytes; returns block
    * number block and closes the stream.
    */
   public static byte[] readBlock(InputStream stream, int block) throws IOException {
      DataInputStream in = new DataInputStream(stream);
      byte[] data = null;
      // Earlier blocks are read in full and dropped, and a negative block reads nothing and
      // returns null.
      for(int i = 0; i <= block; ++i) {
         data = new byte[in.readInt()];
         in.readFully(data);
      }

      in.close();
      return data;
   }

   public static void setChannel(int channel, int value) {
      setChannelParams(channel, value, 0);
   }

   public static void setChannelParams(int channel, int value, int extra) {
      channelValues[channel] = value;
      channelExtras[channel] = extra;
   }

   static void wakeMusic() {
      synchronized(music) {
         music.notify();
      }
   }

   public void run() {
      while(true) {
         this.repaint();
         wakeMusic();
         try {
            Thread.sleep(50L);
         } catch (Exception e) {
         }
      }
   }

   protected void paint(Graphics g) {
      g.setColor(32768);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      for(int i = 0; i < 8; ++i) {
         players[i].draw(g, true);
      }

   }
}
