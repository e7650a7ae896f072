/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.tool.av.video.ad;

public class AdConfig {
}
