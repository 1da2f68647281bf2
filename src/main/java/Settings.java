import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class Settings {
    public Hashtable values = new Hashtable();
    public boolean useBinary;

    public Settings(String string) throws IOException {
        this.load(string);
    }

    public static final String readLine(DataInputStream dataInputStream, boolean flag) throws IOException {
        if (flag) {
            return dataInputStream.readUTF();
        }
        StringBuffer stringBuffer = new StringBuffer();
        try {
            byte by;
            // lines end in CR followed by one more byte (LF)
            while ((by = dataInputStream.readByte()) != '\r') {
                stringBuffer.append((char)by);
            }
            dataInputStream.readByte();
        }
        catch (Exception exception) {}
        return stringBuffer.length() > 0 ? stringBuffer.toString() : null;
    }

    protected void load(String string) throws IOException {
        InputStream inputStream = GameLib.loadResource(string + ".txt");
        if (inputStream == null) {
            inputStream = GameLib.loadResource(string + ".dat");
            this.useBinary = true;
        }
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        if (dataInputStream != null) {
            try {
                String string2;
                while ((string2 = Settings.readLine(dataInputStream, this.useBinary)) != null) {
                    int n = string2.indexOf(':');
                    if (n <= -1) continue;
                    String string3 = string2.substring(0, n);
                    String string4 = string2.substring(n + 2, string2.length());
                    this.values.put(string3, string4);
                }
            }
            catch (EOFException eOFException) {}
            dataInputStream.close();
            System.gc();
        }
    }

    public final String getString(String string) {
        String string2 = (String)this.values.get(string);
        if (string2 == null) {
            string2 = string;
        }
        return string2;
    }

    public final int getInt(String string, int n) {
        int n2;
        if (this.values.get(string) == null) {
            return n;
        }
        try {
            n2 = Integer.parseInt((String)this.values.get(string));
        }
        catch (Exception exception) {
            n2 = n;
        }
        return n2;
    }

    public static final String[] split(String string, char c) {
        String[] stringArray;
        int n = 1;
        int n2 = 0;
        while (n2 < string.length()) {
            if (string.charAt(n2) == c) {
                ++n;
            }
            ++n2;
        }
        int n3 = n;
        stringArray = new String[n3];
        while (--n3 > 0) {
            stringArray[n3] = string.substring(string.lastIndexOf(c) + 1);
            string = string.substring(0, string.lastIndexOf(c));
        }
        stringArray[0] = string;
        return stringArray;
    }
}
