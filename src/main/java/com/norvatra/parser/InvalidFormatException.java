package com.norvatra.parser;

/**
 * The file's atoms do not fit together: a size smaller than its header, an atom running past its
 * parent or past the end of the file.
 */
public class InvalidFormatException extends Exception {
    /**
     * Checked, so every atom reader declares it.
     */
    public InvalidFormatException(String message) {
        super(message);
    }
}
