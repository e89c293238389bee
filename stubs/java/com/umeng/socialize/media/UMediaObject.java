package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's UMediaObject: anything that a share carries.
 */
public interface UMediaObject {
}
