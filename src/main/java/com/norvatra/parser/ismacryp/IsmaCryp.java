/*
 * Holds ISMACryp constants, such as the scheme type code stored as a four-character int.
 */
package com.norvatra.parser.ismacryp;

/**
 * IsmaCryp constants.
 */
public final class IsmaCryp
{
  public static final int SCHEME_TYPE_IAEC = 0x69414543; // 'iAEC'
}
