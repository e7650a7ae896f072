package com.tool.av.video.ad;

import java.util.List;

/**
 * Plain data holder with public fields.
 */
public class IpModel {
    public String ret;
    public List<String> data;
    public String ip;
}
