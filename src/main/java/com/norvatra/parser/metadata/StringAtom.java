/*
 * Holds an atom whose whole body is read as UTF-8 text; the constructor consumes exactly the body
 * bytes from raf's current position.
 */
package com.norvatra.parser.metadata;

import com.norvatra.parser.Atom;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Atom with a String in it.
 */
public class StringAtom extends Atom
{
  String value;

  public StringAtom(int atomType, int atomSize, RandomAccessFile raf) throws IOException {
    super(atomType, atomSize, false);
    // Body length excludes a fixed 8-byte header, e.g. atomSize 20 gives 12 bytes.
    int valueSize = atomSize - 8;
    // Checked before allocating, so a negative size or one running past end of file fails with
    // IOException.
    if(valueSize < 0 || valueSize > raf.length() - raf.getFilePointer()) {
      throw new IOException("Invalid string atom size: " + atomSize);
    }
    byte[] buf = new byte[valueSize];
    raf.readFully(buf);
    // Unlike IkmsAtom there is no scan for a zero byte, so any zero bytes stay in value.
    value = new String(buf, "UTF-8");
  }
  
  public String getValue(){
    return value;
  }

  /** {@inheritDoc} */
  @Override
  protected void writeFields(final DataOutputStream out) throws IOException {
    throw new RuntimeException("not implemented yet");
  }

  /** {@inheritDoc} */
  @Override
  public String toString(String indent) {
    StringBuffer sb = new StringBuffer(super.toString(indent));
    sb.append("\n" + indent + " string = " + value);
    return sb.toString();
  }

}
