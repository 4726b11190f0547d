package unnamed;

import androidx.core.graphics.drawable.IconCompat;

/**
 * The fields of a notification person, copied to and from android.app.Person by SystemUtils.
 */
public final class PersonData {
    public CharSequence name;
    public IconCompat icon;
    public String uri;
    public String key;
    public boolean isBot;
    public boolean isImportant;
}
