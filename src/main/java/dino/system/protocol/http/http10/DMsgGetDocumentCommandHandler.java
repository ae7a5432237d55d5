/*
 * Handles a get-document command by creating a DHttpCommandGet, storing it as the container's
 * command handler and delegating both phases to that stored instance.
 */
package dino.system.protocol.http.http10;

import dino.system.protocol.DHighLevelPH;
import dino.system.protocol.DTranslateInstance;
import dino.util.DDebug;

public class DMsgGetDocumentCommandHandler implements DHighLevelPH {

    public int createLowLevelCommand(DTranslateInstance translateContainer) {
        if (DDebug.DEBUG_ON)
            DDebug.msg("DMsgGetDocumentCommandHandler in createLowLevelCommand",
                       1073741824L, 1099511627776L);
        DHighLevelPH actuelCH = translateContainer.commandHandler();
        // A handler already on the container means this phase has run before; then nothing is
        // queued and 8 is returned.
        if (actuelCH == null) {
            actuelCH = new DHttpCommandGet();
            translateContainer.commandHandler(actuelCH);
            return actuelCH.createLowLevelCommand(translateContainer);
        } else
            return 8;
    }

    public int fillUpHighLevelCommand(DTranslateInstance translateContainer) {
        if (DDebug.DEBUG_ON)
            DDebug.msg("DMsgGetDocumentCommandHandler in fillUpHighLevelCommand",
                       1073741824L, 1099511627776L);
        DHighLevelPH actuelCH = translateContainer.commandHandler();
        // Throws NullPointerException if createLowLevelCommand has not stored a handler first.
        return actuelCH.fillUpHighLevelCommand(translateContainer);
    }
};
