/*
 * Maps a ColorTheme choice to a background and foreground color pair, fixed in the constructor and
 * read back through the two getters; the chosen theme is kept alongside.
 */
package app.catalog;

import android.graphics.Color;

public class ThemeColors {
    /**
     * Android color ints as given by the Color constants.
     */
    int backgroundColor, foregroundColor;
    ColorTheme theme;

    public ThemeColors(ColorTheme theme_setting) {
        switch (theme_setting) {
            case WHITE:
                backgroundColor = Color.WHITE;
                foregroundColor = Color.BLACK;
                break;
            case BLACK:
                backgroundColor = Color.BLACK;
                foregroundColor = Color.WHITE;
                break;
            case DARK_GRAY:
                backgroundColor = Color.DKGRAY;
                foregroundColor = Color.WHITE;
                break;
            case LIGHT_GRAY:
                backgroundColor = Color.LTGRAY;
                foregroundColor = Color.BLACK;
                break;
            // Reached by CUSTOM, which gets the same dark gray background and white foreground as
            // DARK_GRAY.
            default:
                backgroundColor = Color.DKGRAY;
                foregroundColor = Color.WHITE;
                break;
        }
        theme = theme_setting;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public enum ColorTheme {
        BLACK, WHITE, DARK_GRAY, LIGHT_GRAY, CUSTOM
    }
}
