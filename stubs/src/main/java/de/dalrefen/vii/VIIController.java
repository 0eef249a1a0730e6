// Stand-in for the verification library's controller callback (outside library, not served): asks whether and at which time a certificate is validated.
package de.dalrefen.vii;

import de.dalrefen.vii.doctype.VIICertEntry;

import java.util.Date;

public interface VIIController
{
    boolean isValidationDesired(VIICertEntry entry);

    Date getValidationTimeFor(VIICertEntry entry, Date featureProbeTime);
}
