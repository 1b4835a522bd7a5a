/*
 * Creates the Turret items that make up the bar, chosen by kind: kind 0 gets five items and kinds
 * 1 and 2 get one. All items share the first portrait image and the listener, and other kinds
 * leave items null.
 */
import javax.microedition.lcdui.Image;

public final class MenuBar
{
  public byte kind;
  private PlayerPlane listener;
  public byte state = 1;
  int selected = 0;
  public Turret[] items;
  private int width;
  
  public MenuBar(int width, int height, byte kind, PlayerPlane listener)
  {
    this.kind = kind;
    this.width = width;
    this.listener = listener;
    layoutItems();
  }
  
  private void layoutItems()
  {
    switch (this.kind)
    {
    case 0: 
      this.items = new Turret[5];
      this.selected = 0;
      Image image = GameCanvas.portraitImages[0];
      // For example, with a width of 240 and a 20-pixel image, left is 185, so the first item sits
      // at x 202 and each next item is 22 further right.
      int left = this.width - 2 * image.getWidth() - 15;
      // vertical offsets arrange the items in a V shape
      int[] yOffsets = { 20, 10, 0, 10, 20 };
      for (int j = 0; j < this.items.length; j++) {
        this.items[j] = new Turret(left + 17 + j * (image.getWidth() + 2), GameUtil.screenHeight + yOffsets[j], this.kind, image, this.listener);
        this.items[j].speed = 7;
      }
      return;
    case 1: 
    case 2: 
      this.items = new Turret[1];
      Image singleImage = GameCanvas.portraitImages[0];
      int halfWidth = singleImage.getWidth() / 2;
      // The x is the width minus half the image width, plus 12.
      this.items[0] = new Turret(this.width - halfWidth + 12, GameUtil.screenHeight, this.kind, singleImage, this.listener);
      this.items[0].speed = 7;
    }
  }
}
