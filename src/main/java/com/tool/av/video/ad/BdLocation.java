/*
 * Holds a Content object whose address_detail is a LocationDetail. Both are read-only through
 * getters and are null when unset.
 */
package com.tool.av.video.ad;

public class BdLocation {

    private Content content;

    public Content getContent() {
        return content;
    }

    public static class Content {
        private LocationDetail address_detail;

        public LocationDetail getAddress_detail() {
            return address_detail;
        }
    }
}
