package com.dalvavex.szt.struct;

/**
 * The result data buffer of the face engine (the best photo, JPEG).
 */
public class OFDataParam {
    public byte[] DataBuf;
}
