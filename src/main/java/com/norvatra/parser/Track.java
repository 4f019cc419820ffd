package com.norvatra.parser;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A track, typed by the handler of its media ('mdia/hdlr'): 'soun' is Audio, 'vide' is Video.
 */
public class Track {
    public enum Type { Audio, Video, Other }

    private final TrakAtom trakAtom;
    private final Type type;

    Track(TrakAtom trakAtom) throws IOException {
        this.trakAtom = trakAtom;
        int handler = 0;
        Atom hdlr = AtomUtils.findAtom(trakAtom, "mdia/hdlr");
        if (hdlr instanceof UnknownAtom) {
            // version and flags, pre_defined (QuickTime: component type), then the handler type
            byte[] payload = ((UnknownAtom) hdlr).getPayload();
            // 12 bytes: version and flags 4, pre_defined 4, handler type 4, at offset 8. A missing
            // or short 'hdlr' leaves handler 0, which is Other.
            if (payload.length >= 12) {
                handler = ByteBuffer.wrap(payload, 8, 4).getInt();
            }
        }
        if (handler == 0x736F756E) { // 'soun'
            this.type = Type.Audio;
        } else if (handler == 0x76696465) { // 'vide'
            this.type = Type.Video;
        } else {
            this.type = Type.Other;
        }
    }

    public Type getType() {
        return this.type;
    }

    public TrakAtom getTrakAtom() {
        return this.trakAtom;
    }
}
