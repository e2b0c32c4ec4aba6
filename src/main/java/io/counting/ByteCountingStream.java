/*
 * Each of the three write overloads adds to the public count field, and no bytes are kept
 * anywhere.
 */
package io.counting;

import java.io.OutputStream;

/*
 * Output stream that discards everything written to it and only counts the bytes.
 */
public final class ByteCountingStream extends OutputStream
{
    public long count = 0;
    
    @Override
    public final void write(byte[] bytes)
    {
        count += bytes.length;
    }
    
    @Override
    public final void write(byte[] bytes, int offset, int length)
    {
        // This follows the OutputStream bounds rules. The final test catches int overflow: offset
        // 1 with length Integer.MAX_VALUE sums to a negative value and throws.
        if (offset < 0 || offset > bytes.length || length < 0 || offset + length > bytes.length || offset + length < 0)
            throw new IndexOutOfBoundsException();
            
        count += length;
    }
    
    @Override
    public final void write(int i)
    {
        // Each single-byte write adds one, whatever the value.
        count += 1;
    }
}
