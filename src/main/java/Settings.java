/*
 * Loads a named resource of key-value lines into a Hashtable and serves strings and ints from it
 * with fallbacks. It reads CR LF text from the .txt file or, when that is absent, length-prefixed
 * UTF strings from the .dat file. SpriteBank also uses readLine and split for its frame indexes.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class Settings {
    public Hashtable values = new Hashtable();
    public boolean useBinary;

    public Settings(String name) throws IOException {
        this.load(name);
    }

    public static final String readLine(DataInputStream dataInputStream, boolean binary) throws IOException {
        if (binary) {
            return dataInputStream.readUTF();
        }
        StringBuffer stringBuffer = new StringBuffer();
        try {
            byte c;
            // lines end in CR followed by one more byte (LF)
            while ((c = dataInputStream.readByte()) != '\r') {
                stringBuffer.append((char)c);
            }
            dataInputStream.readByte();
        }
        catch (Exception exception) {}
        // A blank line returns null just like end of stream, so load stops reading at the first
        // empty line.
        return stringBuffer.length() > 0 ? stringBuffer.toString() : null;
    }

    protected void load(String name) throws IOException {
        InputStream inputStream = GameLib.loadResource(name + ".txt");
        if (inputStream == null) {
            inputStream = GameLib.loadResource(name + ".dat");
            this.useBinary = true;
        }
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        if (dataInputStream != null) {
            try {
                String line;
                while ((line = Settings.readLine(dataInputStream, this.useBinary)) != null) {
                    int colon = line.indexOf(':');
                    // Lines without a colon are skipped.
                    if (colon <= -1) continue;
                    String key = line.substring(0, colon);
                    // Skips the colon and one following character: "Lives: 3" gives key Lives and
                    // value 3.
                    String value = line.substring(colon + 2, line.length());
                    this.values.put(key, value);
                }
            }
            catch (EOFException eOFException) {}
            dataInputStream.close();
            System.gc();
        }
    }

    public final String getString(String key) {
        String value = (String)this.values.get(key);
        if (value == null) {
            // A missing key yields the key itself, never null.
            value = key;
        }
        return value;
    }

    public final int getInt(String key, int defaultValue) {
        int value;
        if (this.values.get(key) == null) {
            // Both a missing key and an unparsable value yield defaultValue.
            return defaultValue;
        }
        try {
            value = Integer.parseInt((String)this.values.get(key));
        }
        catch (Exception exception) {
            value = defaultValue;
        }
        return value;
    }

    public static final String[] split(String text, char separator) {
        String[] parts;
        int count = 1;
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == separator) {
                ++count;
            }
            ++i;
        }
        // Sizes the array from the separator count, then peels fields off the end: "a;b;;c" gives
        // a, b, an empty string and c.
        int index = count;
        parts = new String[index];
        while (--index > 0) {
            parts[index] = text.substring(text.lastIndexOf(separator) + 1);
            text = text.substring(0, text.lastIndexOf(separator));
        }
        parts[0] = text;
        return parts;
    }
}
