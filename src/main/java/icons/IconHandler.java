package icons;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads the program's icons from the class path, scaled to the asked size. An icon without art
 * is a blank image of that size.
 */
public final class IconHandler {

    private static final IconHandler INSTANCE = new IconHandler();

    private IconHandler() {
    }

    public static IconHandler getInstance() {
        return INSTANCE;
    }

    public ImageIcon getIcon(IconSet icon, IconSizes size) {
        int pixels = size.getPixels();
        // A relative name resolves in this class's package, so WORKSHOP is read from
        // icons/workshop.png.
        URL url = IconHandler.class.getResource(icon.name().toLowerCase(Locale.ROOT) + ".png");
        if (url == null) {
            // Missing art gives a fully transparent square of the asked size.
            return new ImageIcon(new BufferedImage(pixels, pixels, BufferedImage.TYPE_INT_ARGB));
        }
        // Scaled to a square of the size's pixels, whatever the art's aspect ratio.
        return new ImageIcon(new ImageIcon(url).getImage().getScaledInstance(pixels, pixels, Image.SCALE_SMOOTH));
    }

    /**
     * The class path name of an icon's art, for loaders that take a name (JideIconsFactory); the
     * art comes in one size.
     */
    public String loadIcon(IconSet icon, IconSizes size) {
        return "/icons/" + icon.name().toLowerCase(Locale.ROOT) + ".png";
    }

    public Icon getIcon(String path) {
        URL url = IconHandler.class.getResource(path);
        // A path not found on the class path is taken as a file name.
        return url != null ? new ImageIcon(url) : new ImageIcon(path);
    }
}
