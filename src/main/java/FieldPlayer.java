public class FieldPlayer extends Sprite {
   // The box every player collides with, in the same fixed point as posX and posY: 6 pixels to
   // each side and 20 pixels up from the feet.
   public static int[] hitBox = new int[]{-1536, -5120, 1536, 0};
   public int state;

   public FieldPlayer(int typeId, int anim) {
      super(typeId, anim);
   }
}
