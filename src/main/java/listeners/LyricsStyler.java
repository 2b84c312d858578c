package listeners;

/**
 * Styles the flip pages of the lyrics.
 */
public interface LyricsStyler {

    enum TextStyle {
        BOLD, NORMAL
    }

    void setTextStyle(TextStyle textStyle);

    void setTextSize(int textSize);

    void setTextColor(String textColor);
}
