/*
 * Reads and writes an iTunes 'data' atom, keeping the locale and the value bytes exactly as read.
 */
package com.norvatra.parser.metadata;

import com.norvatra.parser.Atom;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The iTunes 'data' atom: version and type flags, a 4-byte locale, then the value.
 */
public class DataAtom extends Atom
{
  private final int locale;
  private final byte[] value;

  public DataAtom(int atomSize, RandomAccessFile raf) throws IOException {
    super(0x64617461 /* 'data' */, atomSize, true, raf);
    int valueSize = atomSize - getHeaderSize() - 4;
    // A 20-byte atom leaves 20 - 12 - 4 = 4 value bytes; a size under 16, or a value longer than
    // what the file holds after the locale, is refused before the array is allocated.
    if(valueSize < 0 || valueSize > raf.length() - raf.getFilePointer() - 4) {
      throw new IOException("Invalid data atom size: " + atomSize);
    }
    locale = raf.readInt();
    value = new byte[valueSize];
    raf.readFully(value);
  }

  @Override
  protected void writeFields(final DataOutputStream out) throws IOException {
    out.writeInt(locale);
    out.write(value);
  }
}
