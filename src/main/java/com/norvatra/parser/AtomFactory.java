package com.norvatra.parser;

import com.norvatra.parser.ismacryp.IkmsAtom;
import com.norvatra.parser.metadata.MetaDataTypeHandler;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Reads one atom at a time: a 32-bit size (1: a 64-bit size follows the type; 0: up to the end of
 * the file) and a four-character type. Its TypeHandlers are asked first, then the types below;
 * anything else is an UnknownAtom.
 */
public class AtomFactory {
    /**
     * The factory keeps context between calls, so one factory reads one file at a time.
     */
    public static AtomFactory DefaultFactory = new AtomFactory();

    private final ArrayList<TypeHandler> typeHandlers = new ArrayList<TypeHandler>();
    /** Type of the container whose children are being read. */
    private int context;

    public AtomFactory() {
        this.typeHandlers.add(new MetaDataTypeHandler(this));
    }

    public void setContext(int parentType) {
        this.context = parentType;
    }

    /**
     * Reads the atom at the file pointer and leaves the pointer just past it; null at the end of
     * the file.
     */
    public Atom createAtom(RandomAccessFile randomAccessFile) throws IOException, InvalidFormatException {
        long start = randomAccessFile.getFilePointer();
        long left = randomAccessFile.length() - start;
        if (left <= 0) {
            return null;
        }
        // The size is unsigned 32 bits.
        long size = randomAccessFile.readInt() & 0xFFFFFFFFL;
        int type = randomAccessFile.readInt();
        int headerSize = 8;
        if (size == 1) {
            size = randomAccessFile.readLong();
            headerSize = 16;
        } else if (size == 0) {
            // A size of 0 takes the rest of the file.
            size = left;
        }
        // Rejected here, so no constructor reads past the file's end. A size of 4 cannot hold its
        // own 8-byte header.
        if (size < headerSize || size > left) {
            throw new InvalidFormatException("atom '" + Atom.typeToName(type) + "' at " + start + " has size "
                    + size + " with " + left + " bytes left");
        }
        // Reading children sets context to the child's type. Restoring it lets the next sibling
        // see its parent's type again, even after an exception.
        int parentType = this.context;
        Atom atom;
        try {
            atom = create(type, size, headerSize, randomAccessFile);
        } finally {
            this.context = parentType;
        }
        // Seeks to the atom's end however much the constructor read, so unread bytes are skipped.
        // UnknownAtom reads none.
        randomAccessFile.seek(start + size);
        return atom;
    }

    private Atom create(int type, long size, int headerSize, RandomAccessFile raf) throws IOException, InvalidFormatException {
        // The atoms' constructors take the size that an 8-byte header would give.
        int atomSize = (int) (size - headerSize + 8);
        for (int i = 0; i < this.typeHandlers.size(); i++) {
            Atom atom = this.typeHandlers.get(i).createAtom(type, atomSize, raf, this.context);
            if (atom != null) {
                return atom;
            }
        }
        // Sample entry types are only recognised inside 'stsd'. An 'mp4a' anywhere else is
        // unknown.
        if (this.context == 0x73747364) { // sample entries of 'stsd'
            switch (type) {
                case 0x6D703461: // 'mp4a'
                    return new Mp4aSampleEntry(atomSize, raf, this);
                case 0x6D703476: // 'mp4v'
                    return new Mp4vSampleEntry(atomSize, raf, this);
                case 0x656E6361: // 'enca'
                    return new EncaSampleEntry(atomSize, raf, this);
                case 0x656E6376: // 'encv'
                    return new EncvSampleEntry(atomSize, raf, this);
                case 0x6D703473: // 'mp4s'
                    return new MpegSampleEntry(type, atomSize, raf, this);
                default:
                    return new UnknownAtom(type, size, headerSize, raf);
            }
        }
        switch (type) {
            case 0x6D6F6F76: // 'moov'
            case 0x6D646961: // 'mdia'
            case 0x6D696E66: // 'minf'
            case 0x7374626C: // 'stbl'
            case 0x64696E66: // 'dinf'
            case 0x65647473: // 'edts'
            case 0x75647461: // 'udta'
            case 0x696C7374: // 'ilst'
            case 0x73696E66: // 'sinf'
            case 0x73636869: // 'schi'
                return new ContainerAtom(type, atomSize, false, raf, this);
            case 0x6D657461: { // 'meta': a full atom in MP4, not in QuickTime, where a child's size comes first
                long pos = raf.getFilePointer();
                // In MP4, version and flags come first and are 0. In QuickTime, a child's size of
                // at least 8 comes first. The four bytes are only peeked at, since the constructor
                // reads version and flags itself.
                boolean fullAtom = atomSize >= 12 && raf.readInt() == 0;
                raf.seek(pos);
                return new ContainerAtom(type, atomSize, fullAtom, raf, this);
            }
            case 0x7472616B: // 'trak'
                return new TrakAtom(atomSize, raf, this);
            case 0x73747364: // 'stsd'
                return new StsdAtom(atomSize, raf, this);
            case 0x694B4D53: // 'iKMS'
                return new IkmsAtom(atomSize, raf);
            default:
                return new UnknownAtom(type, size, headerSize, raf);
        }
    }
}
