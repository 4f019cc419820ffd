package com.norvatra.parser.ismacryp;

import com.norvatra.parser.Atom;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Class representing the IKMS atom. It consists of:
 * <ul>
 * <li> Atom type ('iKMS')
 * <li> Atom size
 * <li> KMS_URI : String
 * </ul>
 */
public class IkmsAtom extends Atom {
  /**
   * Returns the KMS_URI.
   */
  public String getKmsUri() {
    return kmsUri;
  }

  private final String kmsUri;

  /**
   * The atom body after the header holds KMS_URI. Bytes up to the first NUL become the string and
   * anything after it is dropped.
   */
  public IkmsAtom(int atomSize, RandomAccessFile raf) throws IOException {
    super(0x694B4D53 /* 'iKMS' */, atomSize, true, raf);

    int kmsUriSize = atomSize - getHeaderSize();
    // A size below the header, or beyond the bytes left in the file, throws before the array is
    // allocated.
    if(kmsUriSize < 0 || kmsUriSize > raf.length() - raf.getFilePointer()) {
      throw new IOException("Invalid iKMS atom size: " + atomSize);
    }
    byte[] kmsBytes = new byte[kmsUriSize];
    raf.readFully(kmsBytes);

    // KMS_URI must be a NULL terminated string, so look for NULL character
    int kmsUriLen = 0;
    while(kmsUriLen < kmsBytes.length && kmsBytes[kmsUriLen] != 0) {
      ++kmsUriLen;
    }
    kmsUri = new String(kmsBytes, 0, kmsUriLen, "UTF-8");
  }

  @Override
  protected void writeFields(final DataOutputStream out) throws IOException {
    byte[] urlBytes = kmsUri.getBytes("UTF-8");
    out.write(urlBytes);
    // Zero padding restores the size read from the file. If the URI has grown, nothing is padded.
    int paddingLen = size - getHeaderSize() - urlBytes.length;
    for(int i = 0; i < paddingLen; i++) {
      out.writeByte(0);
    }
  }

  @Override
  public String toString(String indent) {
    StringBuffer b = new StringBuffer(super.toString(indent));
    b.append("\n");
    b.append(indent + "  kms_uri = " + kmsUri);
    return b.toString();
  }
}
