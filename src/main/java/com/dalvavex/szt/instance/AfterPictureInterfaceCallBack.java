package com.dalvavex.szt.instance;

/**
 * Told by CameraViewActivity when takeRectPicture has stored a new frame (getCurFrame).
 */
public interface AfterPictureInterfaceCallBack {
    boolean AfterTakePicture();
}
