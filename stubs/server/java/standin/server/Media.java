/* Stand-in backend (replaces the app's backend service): placeholder media for the images and videos its data names. */
package standin.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

final class Media {
    private Media() {
    }

    /** A PNG of one solid colour taken from the name; muted (locked) pictures are grey. */
    static byte[] png(String name, int w, int h, boolean muted) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = (name.hashCode() & 0xffff) / 65536f;
        g.setColor(muted ? Color.getHSBColor(hue, 0.08f, 0.62f) : Color.getHSBColor(hue, 0.55f, 0.92f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A tiny MP4-shaped payload: an ftyp box and a free box carrying the clip's name. */
    static byte[] mp4(String name) {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[24 + 8 + text.length];
        box(out, 0, 24, "ftyp");
        put(out, 8, "isom");
        out[15] = 2;
        put(out, 16, "isom");
        put(out, 20, "mp41");
        box(out, 24, 8 + text.length, "free");
        System.arraycopy(text, 0, out, 32, text.length);
        return out;
    }

    private static void box(byte[] b, int at, int size, String type) {
        b[at] = (byte) (size >>> 24);
        b[at + 1] = (byte) (size >>> 16);
        b[at + 2] = (byte) (size >>> 8);
        b[at + 3] = (byte) size;
        put(b, at + 4, type);
    }

    private static void put(byte[] b, int at, String ascii) {
        for (int i = 0; i < ascii.length(); i++) {
            b[at + i] = (byte) ascii.charAt(i);
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".gif")) {
            return "image/gif";
        } else if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }
}
