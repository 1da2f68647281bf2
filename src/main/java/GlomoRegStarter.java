/*
 * Startup licence gate called from the MIDlet constructor. If the security check returns an empty
 * string, a registrator is created and a registration thread may be started. Any other result
 * clears the display and asks the platform to destroy the MIDlet. Control then returns to the
 * caller either way.
 */
import GlomoReg.GlomoRegistrator;

import glomoRegForms.RegThread;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GlomoRegStarter 
{    
    private static GlomoRegistrator registrator = null;
    /**
     * Comma-separated record passed to the security check as the only element of its array.
     */
    private static String appInfo  = "EroticGalaxy, /icons/icon.png, GameLib";
    
    public static void start(MIDlet inMidlet)
    {
         MIDlet midlet = inMidlet;
         
         boolean sourceSecure=false;
         String bundle=null;
         // The returned string is kept in bundle; any non-empty result counts as an insecure
         // source.
         if ((bundle = GlomoRegistrator.CheckMidletsSecutiry(midlet, new String[]  { appInfo })).compareTo("") == 0)
         {
             registrator = new GlomoRegistrator(midlet);
             sourceSecure=true;
         }
         
         //If source of midlet is secure then start game
         //and it not is secure then exit
         if (sourceSecure)
         {
            // Created in every secure case, but started only when the condition below holds.
            RegThread regThread = new RegThread(inMidlet, registrator);
            // Registration thread runs during the demo period or while unregistered
            if (registrator.getDemoModeElapsed() < 3 || !registrator.isRegistered()) {
                regThread.start();
            }
         }
         else
         {
            try
            {
                // Removing the current screen before notifyDestroyed; a failure here is only
                // printed.
                Display.getDisplay(inMidlet).setCurrent(null);
                inMidlet.notifyDestroyed();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            
         }
         
    }
    

}
