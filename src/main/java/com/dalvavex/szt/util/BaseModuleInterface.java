package com.dalvavex.szt.util;

/**
 * Life cycle of the SDK's singleton modules.
 */
public interface BaseModuleInterface {
    boolean Init();

    boolean IsInit();

    boolean Release();

    String getLastError();
}
