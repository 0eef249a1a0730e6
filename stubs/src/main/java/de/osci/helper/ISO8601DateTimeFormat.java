// Stand-in for the OSCI library's ISO 8601 date-time format (outside library, not served): a SimpleDateFormat.
package de.osci.helper;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ISO8601DateTimeFormat extends SimpleDateFormat {

    private static final long serialVersionUID = 1L;

    public ISO8601DateTimeFormat() {
        super("yyyy-MM-dd'T'HH:mm:ssXXX");
    }

    /**
     * Accepts a null field position, as the callers pass one.
     */
    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        return super.format(date, toAppendTo, pos == null ? new FieldPosition(0) : pos);
    }
}
