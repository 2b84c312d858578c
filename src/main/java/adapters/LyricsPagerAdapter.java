/*
 * Builds one TextView per verse for the flip view. The English or Hindi array is chosen from the
 * "language" preference on every count, item and view call, so the choice is never cached. Style,
 * size and colour are read from preferences once, in the constructor. After that only the three
 * LyricsStyler setters change them, and each setter calls notifyDataSetChanged so the shown pages
 * are rebuilt. The constructor hands the adapter to MainActivity, which is the path those setter
 * calls arrive through.
 */
package adapters;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbenor.R;
import com.telbenor.activities.MainActivity;

import helpers.PrefsHelper;
import listeners.LyricsStyler;

/**
 * One flip page per verse, in the saved language ("En" for English, Hindi otherwise) and the
 * saved text style, size and colour. It styles the pages for MainActivity as its LyricsStyler.
 */
public class LyricsPagerAdapter extends BaseAdapter implements LyricsStyler {

    private final MainActivity activity;
    private final String[] englishLyrics, hindiLyrics;
    private final SharedPreferences preferences;
    /**
     * Both fonts are loaded once from assets and are applied only to English pages.
     */
    private final Typeface junicode, junicodeBold;
    private TextStyle textStyle;
    private int textSize;
    /**
     * The colour must be a string that Color.parseColor accepts, because getView parses it for
     * every page.
     */
    private String textColor;

    public LyricsPagerAdapter(MainActivity activity, String[] englishLyrics, String[] hindiLyrics) {
        this.activity = activity;
        this.englishLyrics = englishLyrics;
        this.hindiLyrics = hindiLyrics;
        preferences = PrefsHelper.getPreferences(activity);
        junicode = Typeface.createFromAsset(activity.getAssets(), "Junicode.ttf");
        junicodeBold = Typeface.createFromAsset(activity.getAssets(), "Junicode_bold.ttf");
        // With no saved values, the style is normal, the size is 28 and the colour is black.
        textStyle = preferences.getBoolean("bold_selection_flag", false) ? TextStyle.BOLD : TextStyle.NORMAL;
        textSize = preferences.getInt("font_size", 28);
        textColor = preferences.getString("font_color", "#000000");
        activity.setLyricsStyler(this);
    }

    /**
     * Any saved value other than exactly "En", including the default "Hi", selects the Hindi
     * verses.
     */
    private String[] lyrics() {
        return preferences.getString("language", "Hi").equals("En") ? englishLyrics : hindiLyrics;
    }

    @Override
    public int getCount() {
        return lyrics().length;
    }

    @Override
    public Object getItem(int position) {
        return lyrics()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when one is given. The cast requires the lyrics_page layout's
        // root to be a TextView.
        TextView page = (TextView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.lyrics_page, parent, false));
        String[] lyrics = lyrics();
        page.setText(lyrics[position]);
        // The int overload of setTextSize takes scaled pixels, so 28 becomes 28 times the screen's
        // scaledDensity in pixels.
        page.setTextSize(textSize);
        page.setTextColor(Color.parseColor(textColor));
        boolean bold = textStyle == TextStyle.BOLD;
        // A reference comparison works here because lyrics() returns one of the two array fields
        // itself, not a copy.
        if (lyrics == englishLyrics) {
            page.setTypeface(bold ? junicodeBold : junicode);
        } else {
            // Hindi pages keep the default family and change only the style, bold or normal.
            page.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        }
        return page;
    }

    @Override
    public void setTextStyle(TextStyle textStyle) {
        this.textStyle = textStyle;
        notifyDataSetChanged();
    }

    @Override
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        notifyDataSetChanged();
    }

    @Override
    public void setTextColor(String textColor) {
        this.textColor = textColor;
        notifyDataSetChanged();
    }
}
