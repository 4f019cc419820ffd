package com.norvatra.parser.metadata;

import com.norvatra.parser.Atom;
import com.norvatra.parser.AtomFactory;
import com.norvatra.parser.ContainerAtom;
import com.norvatra.parser.InvalidFormatException;
import com.norvatra.parser.TypeHandler;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This MetaDataTypeHandler creates Atoms for a specific type of media file, in this case
 * for iTunes style metadata.
 */
public class MetaDataTypeHandler implements TypeHandler
{

  private AtomFactory atomFactory;

  public MetaDataTypeHandler(AtomFactory atomFactory) {
    this.atomFactory = atomFactory;
  }

  /**
   * Returns null for every type/parent combination not matched below.
   */
  @Override
  public Atom createAtom(int atomType, int atomSize, RandomAccessFile raf, int parentAtomType) throws IOException, InvalidFormatException {
    
    if(parentAtomType == 0x696C7374) { // 'ilst'
      // now decide whether to instantiate a container or not, depending
      // on whether we know this atom or not
      if(isMetaDataType(atomType)) {
        // set a new context in the factory, create the container and
        // restore the parent context.
        atomFactory.setContext(atomType);
        Atom res = new ContainerAtom(atomType, atomSize, false, raf, atomFactory);
        atomFactory.setContext(parentAtomType);
        return res;
      }
    }
    else if(atomType == 0x64617461) { // 'data'
      // 'data' becomes a DataAtom only under a known metadata parent, otherwise null.
      if(isMetaDataType(parentAtomType)) {
        return new DataAtom(atomSize, raf);
      }
    }
    else if(parentAtomType == 0x2D2D2D2D){ // '----'
      if(atomType == 0x6D65616E // 'mean'
          || atomType == 0x6E616D65) { // 'name'
        return new StringAtom(atomType, atomSize, raf);
      }
    }
    return null;
  }

  /**
   * Checks whether the inquired atomtype is a known metadataatom type.
   */
  private static boolean isMetaDataType(int atomType) {
    // Codes whose first byte is 0x80 or above come out negative as signed ints.
    switch(atomType) {
      case -1455336896:
      case -1453233054:
      case -1453101708:
      case -1453101203:
      case -1453039239:
      case -1452841618:
      case -1452838288:
      case -1452383891:
      case -1451987089:
      case -1451789708:
      case 757935405:
      case 1668249202:
      case 1668311404:
      case 1668313716:
      case 1684370275:
      case 1684632427:
      case 1735291493:
      case 1953655662:
        return true;
      default:
        return false;
    }
  }


}
