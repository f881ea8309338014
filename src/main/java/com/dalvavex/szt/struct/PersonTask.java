package com.dalvavex.szt.struct;

/**
 * The person a verification task is about (kept by UploadPhotoThread).
 */
public class PersonTask {
}
