// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat, not served by any registry):
// the checked exception that the start call declares.
package com.tencent.stat;

public class MtaSDkException extends Exception {
}
