/*
 * Stand-in for GlomoRegistrator of Glomo's registration library, which can't be had.
 * The descriptor check is real; the registration server is not: isRegistered() always
 * answers false, and nothing here makes it true.
 */
package GlomoReg;

import javax.microedition.midlet.MIDlet;

public class GlomoRegistrator
{
    public GlomoRegistrator(MIDlet midlet)
    {
    }

    // "" when every entry is one of the running suite's MIDlet-<n> attributes, else the first entry that is not
    public static String CheckMidletsSecutiry(MIDlet midlet, String[] entries)
    {
        for (int i = 0; i < entries.length; i++)
        {
            boolean declared = false;
            String value;
            for (int n = 1; !declared && (value = midlet.getAppProperty("MIDlet-" + n)) != null; n++)
            {
                declared = entries[i].equals(value.trim());
            }
            if (!declared)
            {
                return entries[i];
            }
        }
        return "";
    }

    // no demo time is recorded without the registration server
    public int getDemoModeElapsed()
    {
        return 0;
    }

    public boolean isRegistered()
    {
        return false;
    }
}
