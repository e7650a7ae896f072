// Plain stand-in for the GDT ad SDK (com.qq.e), written for this project because no registry serves it; every load answers "no ad".
package com.qq.e.ads.nativ;

public class ADSize {
    public ADSize(int width, int height) {
    }
}
