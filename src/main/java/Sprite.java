/*
 * Holds one animated object: its position and target in fixed point with 8 fractional bits, its
 * current animation and frame, and its collision boxes. On each frame, draw first moves to the
 * next queued animation if one is due, then draws when the sprite overlaps the screen
 * horizontally, then calls advanceFrame. Movement uses approxDist to measure lengths, and
 * clampToArea keeps points inside a play area with sloping sides. Animation data comes from
 * Game.animations indexed by typeId; when that entry is null, only animId is tracked.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite {
   public int typeId;
   public int mirrorMode;
   public int animId = -1;
   public int spare;
   public int frameIndex;
   public int frameCounter;
   public int elapsedTicks;
   public boolean animEnded;
   public int colorIndex = 0;
   public int alphaIndex = -1;
   public int posX;
   public int posY;
   public int targetX;
   public int targetY;
   public int[] bounds = new int[4];
   public int channel;
   public int spare2;
   public int spare3;
   public boolean boundsValid;
   public int[] hitOffsets = new int[2];
   public boolean bypassLane;
   /**
    * Shared by all sprites and set by each clampToArea call, so it reflects only the most recent
    * clamp.
    */
   static boolean clamped;
   /**
    * Up to three animations played in turn by draw; null when a single animation was set with
    * setAnim.
    */
   public int[] animQueue;
   public int queueStep;
   public int stepX;
   public int stepY;

   public Sprite(int typeId, int anim) {
      this.typeId = typeId;
      this.setAnim(anim, 0);
   }

   public final void setChannelParam(int value, int extra) {
      if(extra == 0) {
         Game.setChannel(this.channel, value);
      } else {
         Game.setChannelParams(this.channel, value, extra);
      }

   }

   public final void computeBounds() {
      // Each frame entry is 5 bytes. The low 8 bits of the frame number come from byte 0 and the
      // top two bits of byte 4 become bits 8 and 9, so byte 0 = 16 with byte 4 = 192 gives frame
      // 16 + 768 = 784.
      int offset = (Game.animations[this.typeId].animStart[this.animId] + this.frameIndex) * 5;
      int frame = Game.animations[this.typeId].frameData[offset] & 255;
      frame |= (Game.animations[this.typeId].frameData[offset + 4] & 192) << 2;
      Game.animations[this.typeId].getFrameBounds(this.bounds, frame, this.mirrorMode);
   }

   public static int toScreenX(int x) {
      // Drops the 8 fractional bits, so x = 25600 is pixel 100 before the camera and view offsets.
      return (x >> 8) - Game.cameraX + Game.viewX;
   }

   public static int toScreenY(int y) {
      return (y >> 8) - Game.cameraY + Game.viewY;
   }

   public static int distSq(int x1, int y1, int x2, int y2) {
      // Each difference is shifted to whole pixels before squaring, so differences of 512 and 768
      // give 2*2 + 3*3 = 13.
      return (x1 - x2 >> 8) * (x1 - x2 >> 8) + (y1 - y2 >> 8) * (y1 - y2 >> 8);
   }

   /**
    * Boxes are read as left, top, right, bottom offsets from the position. A null box means this
    * sprite's own bounds, computed if they are not marked valid. Boxes that only touch at an edge
    * still count as overlapping.
    */
   public final boolean intersectsBounds(int[] box, Sprite other) {
      if(box == null) {
         if(!this.boundsValid) {
            this.computeBounds();
         }

         box = this.bounds;
      }

      if(!other.boundsValid) {
         other.computeBounds();
      }

      if(this.posX + box[0] > other.posX + other.bounds[2]) {
         return false;
      } else if(this.posX + box[2] < other.posX + other.bounds[0]) {
         return false;
      } else if(this.posY + box[1] > other.posY + other.bounds[3]) {
         return false;
      } else if(this.posY + box[3] < other.posY + other.bounds[1]) {
         return false;
      } else {
         return true;
      }
   }

   public final boolean intersects(Sprite other) {
      // Both sprites use the same box, FieldPlayer.hitBox.
      if(this.posX + FieldPlayer.hitBox[0] > other.posX + FieldPlayer.hitBox[2]) {
         return false;
      } else if(this.posX + FieldPlayer.hitBox[2] < other.posX + FieldPlayer.hitBox[0]) {
         return false;
      } else if(this.posY + FieldPlayer.hitBox[1] > other.posY + FieldPlayer.hitBox[3]) {
         return false;
      } else if(this.posY + FieldPlayer.hitBox[3] < other.posY + FieldPlayer.hitBox[1]) {
         return false;
      } else {
         return true;
      }
   }

   public final boolean isOnScreenX() {
      // hitOffsets holds the left and right pixel extents; the test is whether that span overlaps
      // the 176-pixel-wide window starting at cameraX.
      return (this.posX >> 8) + this.hitOffsets[1] >= Game.cameraX && (this.posX >> 8) + this.hitOffsets[0] <= Game.cameraX + 176;
   }

   public final void clampPosition() {
      int[] clampedPoint = this.clampToArea(this.posX, this.posY);
      this.posX = clampedPoint[0];
      this.posY = clampedPoint[1];
   }

   public final void clampTarget() {
      int[] clampedPoint = this.clampToArea(this.targetX, this.targetY);
      this.targetX = clampedPoint[0];
      this.targetY = clampedPoint[1];
   }

   // Keeps a point inside the play area, whose side edges slope with y; the band 37120..48640 widens them by 5120 unless bypassLane is set.
   public final int[] clampToArea(int x, int y) {
      clamped = false;
      int[] result = new int[]{x, y};
      // The limits 23040 and 64512 are pixel rows 90 and 252.
      if(y < 23040) {
         result[1] = 23040;
         clamped = true;
      } else if(y > 64512) {
         result[1] = 64512;
         clamped = true;
      }

      // Inside the band, the side edge moves 5120 (20 pixels) outward. The band is tested on the
      // unclamped y.
      int widening = this.bypassLane?0:5120;
      int edge;
      if(x < 14848) {
         edge = 14848;
         if(y >= 37120 && y <= 48640) {
            edge = 14848 - widening;
         }

         // The left edge slides outward as y grows: at y = 23040 it stays at 14848, and at y =
         // 64512 it drops by 13568 to 1280. Only points with x below 14848 are tested at all.
         edge -= 13568 * (result[1] - 23040) / 41472;
         if(edge > x) {
            result[0] = edge;
            clamped = true;
         }
      } else if(x > 141568) {
         edge = 141568;
         if(y >= 37120 && y <= 48640) {
            edge = 141568 + widening;
         }

         edge += 13568 * (result[1] - 23040) / 41472;
         if(edge < x) {
            result[0] = edge;
            clamped = true;
         }
      }

      // bypassLane lasts for one call only.
      this.bypassLane = false;
      return result;
   }

   public final void setAnim(int anim, int mode) {
      if(Game.animations[this.typeId] == null) {
         this.animId = anim;
      } else {
         this.mirrorMode = mode;
         this.animQueue = null;
         // Requesting the animation already playing, or -1, keeps the current frame position; only
         // the mirror mode changes and any queue is dropped.
         if(anim != this.animId && anim != -1) {
            this.animId = anim;
            this.frameIndex = 0;
            this.frameCounter = 0;
            this.elapsedTicks = 0;
            this.animEnded = false;
         }

      }
   }

   /**
    * An entry of -1 keeps the current animation, and the queue moves past it the next time that
    * animation ends. For example, with (A, -1, C), A plays twice before C starts, as long as draw
    * advances frames.
    */
   public final void setAnimQueue(int first, int second, int third) {
      if(Game.animations[this.typeId] == null) {
         this.animId = first;
      } else {
         this.queueStep = 0;
         this.animQueue = new int[3];
         this.animQueue[0] = first;
         this.animQueue[1] = second;
         this.animQueue[2] = third;
         this.animId = first;
         this.frameIndex = 0;
         this.frameCounter = 0;
         this.elapsedTicks = 0;
         this.animEnded = false;
      }
   }

   public static int randomBetween(int min, int max) {
      if(min >= max) {
         return min;
      } else {
         // Masking to 24 bits makes the value non-negative, so the result lies in min to max - 1.
         return min + (Game.random.nextInt() & 16777215) % (max - min);
      }
   }

   public void draw(Graphics g, boolean animate) {
      if(Game.animations[this.typeId] == null) {
         return;
      } else {
         if(this.animQueue != null && this.animEnded && this.queueStep < 2) {
            ++this.queueStep;
            if(this.animQueue[this.queueStep] != -1) {
               this.animId = this.animQueue[this.queueStep];
               this.frameIndex = 0;
               this.frameCounter = 0;
               this.elapsedTicks = 0;
               this.animEnded = false;
            }
         }

         if(this.isOnScreenX()) {
            int direction = 1;
            if(this.mirrorMode == 1) {
               // When mirrored, the frame's x offset is added instead of subtracted, so the image
               // flips around the position.
               direction = -1;
            }

            Game.animations[this.typeId].drawFrame(g, this.animId, this.frameIndex, toScreenX(this.posX) - direction * Game.animations[this.typeId].getFrameOffsetX(this.animId, this.frameIndex), toScreenY(this.posY) - Game.animations[this.typeId].getFrameOffsetY(this.animId, this.frameIndex), this.mirrorMode, 0, 0, this.colorIndex, this.alphaIndex);
         }

         // Frames advance even when the sprite is off screen and not drawn.
         if(animate) {
            this.advanceFrame();
         }

      }
   }

   public final void advanceFrame() {
      // A negative frameCounter freezes the animation.
      if(this.frameCounter < 0) {
         return;
      }

      ++this.elapsedTicks;
      this.animEnded = false;
      int duration = Game.animations[this.typeId].getFrameDuration(this.animId, this.frameIndex);
      if(duration == 0) {
         return;
      }

      ++this.frameCounter;
      // With a duration of 3, the counter reaches 1 and 2 without change, and on 3 the next frame
      // starts. A duration of 0 holds the frame indefinitely.
      if(duration > this.frameCounter) {
         return;
      }

      this.frameCounter = 0;
      ++this.frameIndex;
      if(this.frameIndex >= Game.animations[this.typeId].getFrameCount(this.animId)) {
         this.frameIndex = 0;
         // animEnded stays true only until the next advanceFrame call, which draw's queue check
         // relies on.
         this.animEnded = true;
      }

   }

   // Approximates the length of (dx, dy) without a square root.
   public static int approxDist(int dx, int dy) {
      if(dx < 0) {
         dx = -dx;
      }

      if(dy < 0) {
         dy = -dy;
      }

      int swap;
      if(dy >= dx) {
         swap = dx;
         dx = dy;
         dy = swap;
      }

      if(dx == 0) {
         return 0;
      } else if(dy < 4400) {
         // Adds 110/256 of min²/max to the larger side. For example, 1024 and 768 give 1024 + 247
         // = 1271, close to the true 1280.
         return dx + (dy * dy * 110 / dx >> 8);
      } else {
         // For larger values, shifting before multiplying keeps the product within int range; dy *
         // dy * 110 would exceed it from about dy = 4420.
         return dx + (dy >> 8) * (dy >> 8) * 110 / (dx >> 8);
      }
   }

   public final boolean moveToward(int x, int y, int speed) {
      if(speed < 0) {
         return false;
      } else {
         int dy = y - this.posY;
         int dx = x - this.posX;
         int dist = approxDist(dx, dy);
         // stepX and stepY keep their previous values when the sprite is already on the target.
         if(dist == 0) {
            return true;
         } else if(dist <= speed) {
            this.stepX = dx;
            this.stepY = dy;
            this.posX += this.stepX;
            this.posY += this.stepY;
            return true;
         } else {
            this.stepX = dx * speed / dist;
            this.stepY = dy * speed / dist;
            this.posX += this.stepX;
            this.posY += this.stepY;
            return false;
         }
      }
   }

   public final int findNearest(boolean firstSide, boolean includeAll, boolean returnIndex) {
      int minDist = Integer.MAX_VALUE;
      int nearestIndex = 0;
      int matches = 0;
      // Only players 0 to 2, or 4 to 6, are searched, since the upper bound is exclusive.
      int from = firstSide?0:4;
      int to = firstSide?3:7;

      for(int i = from; i < to; ++i) {
         if(includeAll || Game.players[i].state != 2 && Game.players[i].state != 131072) {
            int dist = distSq(this.posX, this.posY, Game.players[i].posX, Game.players[i].posY);
            if(minDist > dist) {
               minDist = dist;
               nearestIndex = i;
            }
         }
      }

      // If no player qualifies, the result is index 0 or Integer.MAX_VALUE.
      if(returnIndex) {
         return nearestIndex;
      } else {
         return minDist;
      }
   }
}
