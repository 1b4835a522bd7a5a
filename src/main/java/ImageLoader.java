/*
 * Reads images packed into one resource. The resource holds an unsigned byte count, then a
 * two-byte little-endian size for each entry, then each entry's image bytes followed by one
 * separator byte. loadImages skips to entry first and decodes count entries into images starting
 * at index 0. loadFrame and loadImage each fetch a single entry through it.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    private static byte[] buffer;
    private static InputStream stream;
    private int[] sizes;

    public final void loadImages(Image[] images, String name, int first, int count) {
        try {
            
            stream = getClass().getResourceAsStream(name);

            DataInputStream dataStream = new DataInputStream(stream);

            int total = dataStream.readUnsignedByte();
            this.sizes = new int[total];
            int i;

            for (i = 0; i < total; i++) {
                byte low = dataStream.readByte();
                byte high = dataStream.readByte();
                // Low byte first: the bytes 0x34 and 0x12 give a size of 0x1234.
                this.sizes[i] = high << 8 | (low & 255);
            }

            for (i = 0; i < first; i++) {
                // The +1 skips each entry's trailing separator byte, which matches the readByte
                // after each decode below.
                dataStream.skipBytes(this.sizes[i] + 1);
            }

            for (i = 0; i < count; i++) {
                buffer = null;
                buffer = new byte[this.sizes[first + i]];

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
