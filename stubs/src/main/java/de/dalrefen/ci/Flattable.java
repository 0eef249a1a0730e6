// Stand-in for the ci library's flattable view (outside library, not served): an object shown as label/value rows.
package de.dalrefen.ci;

import java.util.List;
import java.util.ResourceBundle;

public interface Flattable
{
    /** A row: a label with a null value is a section heading. */
    class Pair
    {
        public String label;
        public String value;

        public Pair(String label, String value)
        {
            this.label = label;
            this.value = value;
        }
    }

    List<Pair> flatten(ResourceBundle res, boolean shortForm);
}
