/*
 * Static factory method, held in an interface, that builds a PCardListener from a preload caller
 * and a parent Frame, which may be null.
 */
package de.drariren.bea.beaToolkit;

import de.drariren.bea.beaToolkit.certificateCache.PreloadCardCaller;
import de.drariren.pcard.PCardListener;

import java.awt.Frame;

public interface PCardListenerFactory {

    static PCardListener createPCardListener(PreloadCardCaller preloadCardCaller, Frame mCardParent) {
        return new PCardListener(preloadCardCaller, mCardParent);
    }
}
