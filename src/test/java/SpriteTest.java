/*
 * Checks Sprite behaviour on FieldPlayer against the shipped animation data: frame timing and
 * queues, frame bounds, collision, clamping to the pitch, stepping toward a point, the
 * nearest-player search and screen mapping. It needs the emulator started by GameTest.start for
 * Game.animations and Game.players, and restores shared state it changes in finally blocks.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest {
   @BeforeClass
   public static void start() throws Exception {
      GameTest.start();
   }

   /** Runs the sprite off screen for n ticks, as Game.paint does on screen. */
   static void ticks(Sprite sprite, int n) {
      for(int i = 0; i < n; ++i) {
         sprite.draw(null, true);
      }
   }

   @Test
   public void animation() {
      // Shipped data: animation 0 has frames of 8 and 4 ticks, 1 of 3, 2, 3, 2, and 2 holds.
      FieldPlayer p = new FieldPlayer(0, 1);
      // Animation 1's first frame lasts 3 ticks, so after 4 ticks it is on frame 1.
      ticks(p, 4);
      assertEquals(1, p.frameIndex);
      p.setAnim(1, 0);
      p.setAnim(-1, 1);
      assertEquals(1, p.frameIndex);
      assertEquals(1, p.mirrorMode);
      p.setAnim(0, 0);
      assertEquals(0, p.animId);
      assertEquals(0, p.frameIndex);

      // Animation 0 lasts 8 + 4 = 12 ticks: after 11 it has not ended, the 12th wraps it to frame
      // 0 with animEnded set, and the next tick clears the flag.
      ticks(p, 11);
      assertFalse(p.animEnded);
      ticks(p, 1);
      assertTrue(p.animEnded);
      assertEquals(0, p.frameIndex);
      ticks(p, 1);
      assertFalse(p.animEnded);

      // With frameCounter at -1 the frame is expected to hold; 13 is the 11 + 1 + 1 ticks run
      // since setAnim(0, 0), so frozen ticks are not counted.
      p.frameCounter = -1;
      ticks(p, 20);
      assertEquals(0, p.frameIndex);
      assertEquals(13, p.elapsedTicks);

      p.setAnim(2, 0);
      ticks(p, 50);
      assertEquals(0, p.frameIndex);
      assertFalse(p.animEnded);
   }

   @Test
   public void animationQueue() {
      FieldPlayer p = new FieldPlayer(0, 1);
      p.setAnimQueue(0, -1, 1);
      // 24 ticks are two passes of animation 0's 12; the queued animation 1 takes over on the 25th
      // and then stays.
      ticks(p, 24);
      assertEquals(0, p.animId);
      ticks(p, 1);
      assertEquals(1, p.animId);
      assertEquals(0, p.frameIndex);
      ticks(p, 50);
      assertEquals(1, p.animId);
   }

   @Test
   public void boundsWithImageAbove255() {
      // Image 260 is added after the shipped images, so the running game keeps drawing as before.
      Animation a = Game.animations[0];
      int[] shipped = a.images;
      int record = a.animStart[2] * 5 + 4;
      int[] images = new int[261 * 4];
      System.arraycopy(shipped, 0, images, 0, shipped.length);
      images[1042] = 30;
      images[1043] = 40;
      a.images = images;
      // Bit 6 of byte 4 adds (64 & 192) << 2 = 256 to the image number in Animation.drawFrame's
      // formula, so with a low byte of 4 the frame names image 260, whose width and height sit at
      // 260 * 4 + 2 = 1042 and 1043, giving bounds of 30 << 8 = 7680 and 40 << 8 = 10240.
      a.frameData[record] |= 64;
      try {
         FieldPlayer p = new FieldPlayer(0, 2);
         p.computeBounds();
         assertArrayEquals(new int[]{0, 0, 7680, 10240}, p.bounds);
         p.setAnim(-1, 1);
         p.computeBounds();
         assertArrayEquals(new int[]{-7680, 0, 0, 10240}, p.bounds);
      } finally {
         a.frameData[record] &= 63;
         a.images = shipped;
      }
   }

   @Test
   public void collision() {
      // Image 0 of the shipped data is 12 by 20 pixels.
      FieldPlayer a = new FieldPlayer(0, 0);
      FieldPlayer b = new FieldPlayer(0, 0);
      // Image 0 is 12 << 8 = 3072 wide and 20 << 8 = 5120 high, so boxes exactly touching at 3072
      // or 5120 still count as intersecting, and one unit more does not.
      a.posX = 3072;
      assertTrue(a.intersectsBounds(null, b));
      a.posX = 3073;
      assertFalse(a.intersectsBounds(null, b));
      a.posX = 0;
      a.posY = 5121;
      assertFalse(a.intersectsBounds(null, b));
      assertTrue(a.intersectsBounds(new int[]{0, -1, 0, 0}, b));

      a.posY = 0;
      a.posX = 3072;
      // FieldPlayer.hitBox is also 3072 wide and 5120 high, and the limits match it: 3072 apart is
      // a touch and 3073 a miss, on either side.
      assertTrue(a.intersects(b));
      a.posX = -3073;
      assertFalse(a.intersects(b));
      a.posX = 0;
      a.posY = 5120;
      assertTrue(a.intersects(b));
      a.posY = 5121;
      assertFalse(a.intersects(b));
   }

   @Test
   public void playArea() {
      FieldPlayer p = new FieldPlayer(0, 0);
      assertArrayEquals(new int[]{50000, 40000}, p.clampToArea(50000, 40000));
      assertFalse(Sprite.clamped);
      assertArrayEquals(new int[]{50000, 23040}, p.clampToArea(50000, 100));
      assertTrue(Sprite.clamped);
      assertArrayEquals(new int[]{50000, 64512}, p.clampToArea(50000, 70000));
      // The expected side edges run straight between y 23040 and 64512, left from 14848 to 1280
      // and right from 141568 to 155136: at y 40000 the left is 14848 - 16960 * 13568 / 41472 =
      // 9300 and the right 141568 + 5548 = 147116, which the goal band widens by 5120 to 4180 and
      // 152236.
      assertArrayEquals(new int[]{14848, 23040}, p.clampToArea(0, 23040));
      assertArrayEquals(new int[]{1280, 64512}, p.clampToArea(0, 64512));
      assertArrayEquals(new int[]{155136, 64512}, p.clampToArea(200000, 64512));
      // Past a side edge and past the top or bottom, the edge is the one at the clamped y.
      assertArrayEquals(new int[]{1280, 64512}, p.clampToArea(0, 70000));
      assertArrayEquals(new int[]{141568, 23040}, p.clampToArea(200000, 0));

      // In the goal band the edges widen by 5120 unless bypassLane is set, for one call only.
      assertArrayEquals(new int[]{4180, 40000}, p.clampToArea(0, 40000));
      assertArrayEquals(new int[]{152236, 40000}, p.clampToArea(200000, 40000));
      p.bypassLane = true;
      assertArrayEquals(new int[]{9300, 40000}, p.clampToArea(0, 40000));
      assertFalse(p.bypassLane);

      p.posX = 0;
      p.posY = 23040;
      p.clampPosition();
      assertEquals(14848, p.posX);
      p.targetX = 200000;
      p.targetY = 64512;
      p.clampTarget();
      assertEquals(155136, p.targetX);
   }

   @Test
   public void movement() {
      FieldPlayer p = new FieldPlayer(0, 0);
      assertTrue(p.moveToward(300, -400, 500));
      assertEquals(300, p.posX);
      assertEquals(-400, p.posY);
      assertTrue(p.moveToward(300, -400, 10));
      assertFalse(p.moveToward(300, -400, -1));
      // The point is 3000, 4000 away with approxDist 4966, and the step of 1000 splits as 3000 *
      // 1000 / 4966 = 604 and 4000 * 1000 / 4966 = 805.
      assertFalse(p.moveToward(3300, 3600, 1000));
      assertEquals(300 + 604, p.posX);
      assertEquals(-400 + 805, p.posY);

      assertEquals(0, Sprite.approxDist(0, 0));
      assertEquals(4966, Sprite.approxDist(-3000, 4000));
      assertEquals(4966, Sprite.approxDist(4000, -3000));
      assertEquals(49652, Sprite.approxDist(30000, 40000));
   }

   @Test
   public void nearest() {
      FieldPlayer p = new FieldPlayer(0, 0);
      p.posX = Game.players[1].posX;
      p.posY = Game.players[1].posY;
      // With player 1 at p's position, a last argument of true is expected to give its index 1 and
      // false to give 0; when no player qualifies, the false form gives Integer.MAX_VALUE.
      assertEquals(1, p.findNearest(true, false, true));
      assertEquals(0, p.findNearest(true, false, false));
      try {
         Game.players[1].state = 2;
         assertTrue(p.findNearest(true, false, true) != 1);
         assertTrue(p.findNearest(true, false, false) > 0);
         assertEquals(1, p.findNearest(true, true, true));
         Game.players[1].state = 131072;
         assertTrue(p.findNearest(true, false, true) != 1);

         // Keepers are left out: next to keeper 7 the nearest is another of 4..6.
         p.posX = Game.players[7].posX;
         p.posY = Game.players[7].posY;
         int index = p.findNearest(false, true, true);
         assertTrue(index >= 4 && index <= 6);
         Game.players[4].state = 2;
         Game.players[5].state = 2;
         Game.players[6].state = 131072;
         assertEquals(0, p.findNearest(false, false, true));
         assertEquals(2147483647, p.findNearest(false, false, false));
      } finally {
         // Every state goes back to 0, its starting value, because these players are shared with
         // the running game.
         for(int i = 0; i < 8; ++i) {
            Game.players[i].state = 0;
         }
      }
   }

   @Test
   public void screen() {
      int cameraX = Game.cameraX;
      int cameraY = Game.cameraY;
      try {
         Game.cameraX = 10;
         Game.cameraY = 20;
         Game.viewX = 3;
         Game.viewY = 4;
         // Screen x is pixel x minus cameraX plus viewX: 5120 >> 8 = 20, and 20 - 10 + 3 = 13;
         // likewise 30 - 20 + 4 = 14.
         assertEquals(13, Sprite.toScreenX(5120));
         assertEquals(14, Sprite.toScreenY(7680));
         FieldPlayer p = new FieldPlayer(0, 0);
         p.posX = 10 << 8;
         assertTrue(p.isOnScreenX());
         p.posX = 186 << 8;
         assertTrue(p.isOnScreenX());
         p.posX = 9 << 8;
         assertFalse(p.isOnScreenX());
         p.posX = 187 << 8;
         assertFalse(p.isOnScreenX());
      } finally {
         Game.cameraX = cameraX;
         Game.cameraY = cameraY;
         Game.viewX = 0;
         Game.viewY = 0;
      }

      // When the upper bound is not above the lower, the lower is returned; otherwise the result
      // is expected in [-3, 3).
      assertEquals(5, Sprite.randomBetween(5, 5));
      assertEquals(7, Sprite.randomBetween(7, 3));
      for(int i = 0; i < 100; ++i) {
         int r = Sprite.randomBetween(-3, 3);
         assertTrue(r >= -3 && r < 3);
      }

      FieldPlayer p = new FieldPlayer(0, 0);
      p.channel = 2;
      p.setChannelParam(9, 4);
      assertEquals(9, Game.channelValues[2]);
      assertEquals(4, Game.channelExtras[2]);
      p.setChannelParam(7, 0);
      assertEquals(7, Game.channelValues[2]);
      assertEquals(0, Game.channelExtras[2]);
   }
}
