package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's PoiIndoorResult. The PoiSearch stand-in never gives one.
 */
public class PoiIndoorResult extends SearchResult {
}
