// Stand-in for the ci library's byte source (outside library, not served): holds the encoded bytes a parser reads.
package de.dalrefen.ci;

public class BSource
{
    private final byte[] bytes;

    public BSource(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public byte[] getBytes()
    {
        return bytes;
    }
}
