import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    private static byte[] buffer;
    private static InputStream stream;
    private int[] offsets;

    public final void loadImages(Image[] images, String name, int first, int count) {
        try {
            
            stream = getClass().getResourceAsStream(name + "");

            DataInputStream dataStream;

            int count2 = (dataStream = new DataInputStream(stream)).readUnsignedByte();
            this.offsets = new int[count2];
            int i;

            for (i = 0; i < count2; i++) {
                byte low = dataStream.readByte();
                byte high = dataStream.readByte();
                this.offsets[i] = high<< 8 | (short) (low & 255);
            }

            for (i = 0; i < first; i++) {
                dataStream.skipBytes(this.offsets[i] + 1);
            }

            for (i = 0; i < count; i++) {
                buffer = null;
                buffer = new byte[this.offsets[first + i]];

                dataStream.readFully(buffer);
                images[i] = Image.createImage(buffer, 0, buffer.length);
                dataStream.readByte();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(name);
        } finally {
            try {
                stream.close();
            } catch (Exception ex) {
            }
        }
    }

    public final Image loadFrame(String name, int first, int count) {
        Image[] images = new Image[1];

        this.loadImages(images, name, first, 1);
        return images[0];
    }

    public final Image loadImage(String filename, int index) {
        Image[] image = new Image[1];
        this.loadImages(image, filename, index, 1);

        return image[0];
    }
}
