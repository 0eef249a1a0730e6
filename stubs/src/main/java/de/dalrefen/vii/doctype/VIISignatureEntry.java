// Stand-in for the verification library's signature entry (outside library, not served): one checked signature with its results by key ("integrity") and its signer.
package de.dalrefen.vii.doctype;

import de.dalrefen.ci.QLevel;
import de.dalrefen.vii.common.Signal;

import java.util.LinkedHashMap;
import java.util.Map;

public class VIISignatureEntry
{
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final VIICertEntry signer;
    private Signal cumulated = Signal.NONE;
    private String note;

    /** signer: the checked signer certificate, null when the signature names none that is at hand. */
    public VIISignatureEntry(VIICertEntry signer)
    {
        this.signer = signer;
    }

    public Object get(String key)
    {
        return values.get(key);
    }

    public void put(String key, Object value)
    {
        values.put(key, value);
    }

    public VIICertEntry getSigner()
    {
        return signer;
    }

    public QLevel getQuality()
    {
        return signer == null ? QLevel.UNKNOWN : signer.getQuality();
    }

    public Signal getCumulated()
    {
        return cumulated;
    }

    public String getNote()
    {
        return note;
    }

    public void setResult(Signal cumulated, String note)
    {
        this.cumulated = cumulated;
        this.note = note;
    }
}
