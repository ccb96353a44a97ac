import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
   // Block layout: a byte, the count of animations; that count plus one unsigned shorts, animStart;
   // 5 bytes a frame record up to the last animStart; an unsigned short, the count of images; 4
   // unsigned bytes an image: x, y, width and height on the sheet.
   public int[] animStart;
   public byte[] frameData;
   int[] images;
   private Image sheet;

   public Animation(byte[] data, Image sheet) throws IOException {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      // One entry more than the count, so animStart[anim + 1] ends animation anim and the last
      // entry is the total number of frame records.
      this.animStart = new int[in.readUnsignedByte() + 1];
      for(int i = 0; i < this.animStart.length; ++i) {
         this.animStart[i] = in.readUnsignedShort();
      }

      this.frameData = new byte[this.animStart[this.animStart.length - 1] * 5];
      in.readFully(this.frameData);
      this.images = new int[in.readUnsignedShort() * 4];
      for(int i = 0; i < this.images.length; ++i) {
         this.images[i] = in.readUnsignedByte();
      }

      this.sheet = sheet;
   }

   private int record(int anim, int frame) {
      // Five bytes a record: with animStart[anim] = 10, frame 2 starts at byte 60.
      return (this.animStart[anim] + frame) * 5;
   }

   /**
    * The image's box from the point it is drawn at, in fixed point; mode 1 mirrors it to the left.
    */
   public final void getFrameBounds(int[] bounds, int image, int mode) {
      // Pixels times 256 give the fixed point; a width of 30 becomes 7680.
      int width = this.images[image * 4 + 2] << 8;
      bounds[0] = mode == 1 ? -width : 0;
      bounds[1] = 0;
      bounds[2] = mode == 1 ? 0 : width;
      bounds[3] = this.images[image * 4 + 3] << 8;
   }

   /**
    * Draws the frame's image with its top left at x, y, or in mode 1 mirrored with its top right
    * there. The last four arguments are taken as Sprite passes them and not used here.
    */
   public final void drawFrame(Graphics g, int anim, int frame, int x, int y, int mode, int arg6, int arg7, int colorIndex, int alphaIndex) {
      int offset = this.record(anim, frame);
      // The image index has 10 bits: the low 8 from byte 0, bits 8 and 9 from the top two bits of
      // byte 4. Byte 0 = 4 and byte 4 = 64 give image 260.
      int image = ((this.frameData[offset] & 255) | (this.frameData[offset + 4] & 192) << 2) * 4;
      g.drawRegion(this.sheet, this.images[image], this.images[image + 1], this.images[image + 2], this.images[image + 3], mode == 1 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0, x, y, mode == 1 ? Graphics.TOP | Graphics.RIGHT : Graphics.TOP | Graphics.LEFT);
   }

   public final int getFrameOffsetX(int anim, int frame) {
      // Offsets stay signed bytes, unlike the duration below, so they can be negative.
      return this.frameData[this.record(anim, frame) + 1];
   }

   public final int getFrameOffsetY(int anim, int frame) {
      return this.frameData[this.record(anim, frame) + 2];
   }

   public final int getFrameDuration(int anim, int frame) {
      return this.frameData[this.record(anim, frame) + 3] & 255;
   }

   public final int getFrameCount(int anim) {
      // Needs the extra animStart entry for the last animation.
      return this.animStart[anim + 1] - this.animStart[anim];
   }
}
