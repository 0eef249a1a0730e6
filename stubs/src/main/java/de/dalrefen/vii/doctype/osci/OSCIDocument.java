// Stand-in for the verification library's OSCI document (outside library, not served): the OSCI message file handed to Verification.process.
package de.dalrefen.vii.doctype.osci;

import java.io.File;

public class OSCIDocument
{
    private final File file;

    public OSCIDocument(File file)
    {
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }
}
