package icons;

/**
 * The icon sizes the program asks for, in pixels.
 */
public enum IconSizes {
    ID_ICON_SIZE_S(16),
    ID_ICON_SIZE_L(32),
    ID_ICON_SIZE_XL(48),
    ID_ICON_SIZE_XXL(64);

    /**
     * Both width and height, since icons are square.
     */
    private final int pixels;

    IconSizes(int pixels) {
        this.pixels = pixels;
    }

    public int getPixels() {
        return pixels;
    }
}
