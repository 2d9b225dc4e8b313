package prophet.plugin;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Turns the chart image the plug-ins are given into PNG bytes for the upload to the server.
 */
public class ImageEncoder {
    /**
     * The image is drawn onto an RGB buffer of its own size, which is then written as PNG. It
     * must be a complete image, such as an off-screen one.
     */
    public static final byte[] encode(Image image) throws IOException {
        BufferedImage buffer = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics g = buffer.getGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(buffer, "png", out);
        return out.toByteArray();
    }
}
