package de.drariren.bea.beaToolkit.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * This class will be used to hold back a number of bytes from inputStream.
 * this class will instantiated with the number of bytes to be held back.
 * first part of Inputstream can be read, if second part of Inputstream is necessary then first part will be stored in ByteArrayOutputStream2Parts, the second part in a byte array.
 *
 */
public class ByteArrayOutputStream2Parts extends ByteArrayOutputStream {

    /**
     * length of the second part
     */
    private int size2ndPart;

    /**
     * current mark (next position) of the second part
     */
    private int currentMarkerNextPos2ndPart = 0;

    /**
     * @see java.io.ByteArrayOutputStream protected byte buf[] --> first part
     * 
     */
    private byte[] byte2ndPart;

    /**
     * Create a ByteArrayOutputStream2Parts.
     * 
     * @see #ByteArrayOutputStream2Parts(int, int)
     * @param size2ndPart is the size of the second part
     */
    public ByteArrayOutputStream2Parts(int size2ndPart) {
        super();
        this.size2ndPart = size2ndPart;
        byte2ndPart = new byte[size2ndPart];
        currentMarkerNextPos2ndPart = 0;

    }

    /**
     * Create a new ByteArrayOutputStream2Parts.
     * With a given total size and the size of the second part.
     * The first part of the ByteArrayOutputStream2Parts will automatically grow if necessary.
     * 
     * @param size is the initial size
     * @param size2ndPart is the size of the second part
     */
    public ByteArrayOutputStream2Parts(int size, int size2ndPart) {
        // The initial buffer covers only the first part. Example: size 100 with size2ndPart 16
        // gives 84. A size smaller than size2ndPart makes the superclass reject the negative
        // capacity.
        super(size - size2ndPart);
        this.size2ndPart = size2ndPart;
        byte2ndPart = new byte[size2ndPart];
        currentMarkerNextPos2ndPart = 0;
    }

    /**
     * Write a byte to this ByteArrayOutputStream2Parts.
     * 
     * @see java.io.ByteArrayOutputStream#write(int)
     */
    @Override
    public synchronized void write(int b) {
        // While the second part is not full, bytes only fill it. After that, each new byte pushes
        // the oldest held byte into the first part, so the second part always holds the latest
        // size2ndPart bytes. Example: size2ndPart 3 and bytes 1..5 give first part [1,2] and
        // second part [3,4,5]. Once the second part is full, this path reads byte2ndPart[0], so
        // size2ndPart must be at least 1.
        if (currentMarkerNextPos2ndPart < size2ndPart) {
            byte2ndPart[currentMarkerNextPos2ndPart] = (byte)b;
            currentMarkerNextPos2ndPart++;
        } else {
            // first byte in the second part will be stored in first part
            super.write(byte2ndPart[0]);
            // rearrange, move next byte ahead
            for (int i = 0; i < (size2ndPart - 1); i++) {
                byte2ndPart[i] = byte2ndPart[i + 1];
            }
            // write current byte to the end of the second part
            byte2ndPart[size2ndPart - 1] = (byte)b;
        }
    }

    /**
     * Writes <code>len</code> bytes from the specified byte array starting at
     * offset <code>off</code> to this ByteArrayOutputStream2Parts,
     * the last <code>size2ndPart</code> bytes are held back in the second part.
     * 
     * @see java.io.ByteArrayOutputStream#write(byte[], int, int)
     */
    @Override
    public synchronized void write(byte[] b, int off, int len) {

        // In the bulk path, bytes already held move to the first part, then all but the last
        // size2ndPart bytes of b follow them. The last size2ndPart bytes become the new second
        // part. Example: size2ndPart 4 with [a,b] held, then 10 bytes written: the first part
        // gains a, b and 6 bytes, and the second part holds the last 4.
        int i;
        // check, if the length is too small
        // if the leftover byte array in b[] isn't bigger than the second part
        if (len - off < size2ndPart) {
            // write the byte char one by one
            for (i = off; i < off + len; i++) {
                write(b[i]);
            }
        } else {
            // case is that the current marker pos is not zero
            if (currentMarkerNextPos2ndPart > 0) {
                // store the first part of the second buffer to the first part buf[]
                super.write(byte2ndPart, 0, currentMarkerNextPos2ndPart);
                // The marker is reset so the loop below refills from index 0 and stops exactly at
                // size2ndPart.
                currentMarkerNextPos2ndPart = 0;
            }
            // write all bytes, length = len minus the size of part two
            super.write(b, off, len - size2ndPart);
            // store the bytes in the the second part
            // start mark is the byte position in b[]
            for (i = off + len - size2ndPart; i < off + len; i++) {
                byte2ndPart[i - off - len + size2ndPart] = b[i];
                // increment the marker
                currentMarkerNextPos2ndPart++;
            }
        }
    }

    /**
     * Writes the complete contents of the specified byte array to this ByteArrayOutputStream2Parts.
     * 
     * @param b is the byte array to be written
     * 
     * @see java.io.ByteArrayOutputStream#writeBytes(byte[])
     */
    @Override
    public void writeBytes(byte[] b) {
        // Routed through write(byte[], int, int) so the held-back tail rule also applies here.
        write(b, 0, b.length);
    }

    /**
     * Create a newly allocated byte array of the first part (buf[] in superclass)  
     * 
     * @see java.io.ByteArrayOutputStream#toByteArray()
     */
    @Override
    public synchronized byte[] toByteArray() {
        // Returns the first part only, so its length can be smaller than size(). Use
        // toByteArrayBothParts for all written bytes.
        return super.toByteArray();
    }

    /**
     * Create a newly allocated byte array of both parts
     * 
     * @return byte[] byte array of both parts 
     */
    public synchronized byte[] toByteArrayBothParts() {
        // super.size() counts the first part only, because size() is overridden to add the held
        // bytes. The capacity is exactly both parts together.
        ByteArrayOutputStream retVal = new ByteArrayOutputStream((super.size()) + (currentMarkerNextPos2ndPart > 0
                                                                                                                   ? currentMarkerNextPos2ndPart
                                                                                                                   : 0));

        try {
            retVal.write(super.toByteArray());
            if (currentMarkerNextPos2ndPart > 0) {
                retVal.write(byte2ndPart, 0, currentMarkerNextPos2ndPart);
            }
        } catch (IOException e) {
            throw new RuntimeException("cannot prepare ByteArrayOutputStream2Parts content as byte array, first part size is " + super.size() + ", second part size is " + size2ndPart + ", "
                            + e.getMessage(),
                                       e);
        }
        return retVal.toByteArray();
    }

    /**
     * Create a newly allocated byte array of the second part
     * 
     * @return byte[] the second buffer part
     */
    public synchronized byte[] toByteArray2ndPart() {
        byte[] retVal = new byte[currentMarkerNextPos2ndPart];

        for (int i = 0; i < currentMarkerNextPos2ndPart; i++) {
            retVal[i] = byte2ndPart[i];
        }
        return retVal;
    }

    /**
     * Returns the current total size of both buffers.
     * 
     * @return int the current size of both buffers
     */
    @Override
    public synchronized int size() {
        // Counts both parts, unlike toByteArray.
        return currentMarkerNextPos2ndPart + super.size();
    }

    /**
     * Reset the count field of this ByteArrayOutputStream2Parts to zero,
     * so that all currently accumulated output in the output stream is discarded.
     * 
     */
    @Override
    public synchronized void reset() {
        // Old bytes stay in byte2ndPart but cannot be read, since reads and copies stop at the
        // marker.
        currentMarkerNextPos2ndPart = 0;
        super.reset();
    }

    /**
     * Writes the complete contents of this ByteArrayOutputStream2Parts
     * in sequence of first part, second part to the specified output stream.
     * 
     * @see java.io.ByteArrayOutputStream#writeTo(java.io.OutputStream)
     */
    @Override
    public synchronized void writeTo(OutputStream out) throws IOException {

        // Writing the first part and then the second reproduces the bytes in the order they were
        // written.
        super.writeTo(out);

        if (currentMarkerNextPos2ndPart > 0) {
            out.write(byte2ndPart, 0, currentMarkerNextPos2ndPart);
        }
    }

}
