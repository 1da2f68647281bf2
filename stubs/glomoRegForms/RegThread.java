/*
 * Stand-in for RegThread of Glomo's registration library, which can't be had.
 * Its registration attempt goes to the stand-in registrator, which always refuses,
 * and the game goes on unregistered.
 */
package glomoRegForms;

import GlomoReg.GlomoRegistrator;

import javax.microedition.midlet.MIDlet;

public class RegThread extends Thread
{
    private GlomoRegistrator registrator;

    public RegThread(MIDlet midlet, GlomoRegistrator registrator)
    {
        this.registrator = registrator;
    }

    public void run()
    {
        if (!registrator.isRegistered())
        {
            System.out.println("Registration refused: the game runs unregistered");
        }
    }
}
