package com.dalvavex.szt.struct;

/**
 * One captured video frame from the face engine: NV21 bytes and their size.
 */
public class NV21PhotoBufParam {
    public byte[] FeatureBuf;
    public int iWidth;
    public int iHeight;
}
