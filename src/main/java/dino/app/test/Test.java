package dino.app.test;

import dino.datastruct.buffer.DObjectBuffer;
import dino.event.DEvent;
import dino.glyph.DContainerGlyph;
import dino.gui.firstgen.DGuiTextButton;
import dino.gui.firstgen.DGuiTextImageButton;
import dino.gui.template.DGuiTemplate;
import dino.system.messages.DMsgKill;
import dino.system.messages.DMsgKilled;
import dino.system.messages.DMsgQuit;
import dino.system.messages.DMsgRemoveDisplay;
import dino.system.messages.DMsgShutdown;
import dino.system.oma.DMessage;
import dino.system.oma.DMessageInfo;
import dino.system.oma.DMessageReceiver;
import dino.system.oma.DSpom;
import dino.util.DDebug;
import dino.util.DProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;

/**
* this is a example for a starting point for a application class.
* The application shows an exit button and a template built from its properties,
* and communicates with the rest of the system by sending messages through its spom.
*/
public class Test extends DContainerGlyph implements DMessageReceiver{
    /**
     * Spom this application sends its messages through; its id is kept in id_ to recognise a kill
     * notice meant for this application.
     */
    private DSpom spom_;



    private int id_;

    private DObjectBuffer lines_;
    private boolean drawing_;

    private DGuiTextButton exit_;
    private DGuiTextImageButton button_;

    private DProperties properties_;
    private String[] strings_;
    private String[] helpers_;


    public Test(DSpom spom, DProperties p){
        spom_ = spom;
        properties_ = p;

        // The id is read once here, so a DMsgKilled is matched against the spom id at construction
        // time.
        id_ = spom_.getId();

        exit_ = new DGuiTextButton("EXIT", 0, this);

        // The exit button is added before the template is built, so it is present even when the
        // template fails.
        addGlyph(exit_, 10, 50, 70, 110, 5, 0);
        // A failed template only prints a message; the application is still built with just the
        // exit button.
        try {
            DGuiTemplate template = new DGuiTemplate(properties_);
            template.create(this);
            System.err.println("TEMPLATE Create finished");
        } catch(IOException e) {
            System.err.println("IOEXCEPTION: "+e);
        } catch(Exception e) {
            (new Throwable()).printStackTrace();
        }
    }



    /**
    * overwrite this method to control what is drawn on your Application.
    * @param  g the graphics to paint in
    */
    public void doPaint(Graphics g) {
        if (DDebug.DEBUG_ON)
            DDebug.msg("in doPaint of Launcher", 0x1000000000L, 0x2000000000L);


        Color oldcolor = g.getColor();
        // The background colour is read from the properties on every repaint, so a change to that
        // key shows on the next paint.
        g.setColor(properties_.getColor("dino.system.bcm.launcher:bg_color"));
        g.fillRect(0,0, bounds_.width, bounds_.height);

        // reset color to old
        g.setColor(oldcolor);
        if (DDebug.DEBUG_ON)
            DDebug.msg("after doPaint of Launcher",0x1000000000L, 0x2000000000L);
    }



    public static void main(String args[]) {
        System.out.println("in Main");

    }




    /**
    * send a message to the os, to kill the spom of this program
    */
    public synchronized void killMyself() {
        // The application does not dispose itself here; disposal happens when the matching
        // DMsgKilled comes back.
        spom_.send(new DMsgKill(), 0, 0, null);
    }



    /**
    * releases the resources of the application; there is nothing to release here.
    */
    private void disposeApplication() {
    }


    /**
    * handles the messages received by this application.
    */
    public void gotObject(DMessage m, DMessageInfo info) {
        if (m instanceof DMsgQuit) {
          killMyself();
        }
        else if (m instanceof DMsgKilled) { /* is this object dying */
            // Kill notices for other spoms reach this receiver too, so only the one with this
            // application's id disposes it.
            if (((DMsgKilled)m).id() == id_) {
              disposeApplication();
            }
        }
        else if (m instanceof DMsgShutdown) {
          disposeApplication();
        }
        else if (m instanceof DMsgRemoveDisplay) {
            // Only a removal of this very glyph kills the application; removing other displays is
            // ignored.
            if(((DMsgRemoveDisplay)m).getGlyph() == this) {
                killMyself();
            }
        }
    }


    /**
    * handles the events created by the glyphs of this application.
    */
    public void action(DEvent event, Object data) {
        System.out.println("event arg"+data);
        // Any other event is only printed; only the exit button ends the application.
        if (event.arg_ == exit_) {
            killMyself();
        }
    }

}
