package com.zhihu.matisse.engine.impl;

/**
 * Stand-in for Matisse's GlideEngine, the picker's thumbnail loader. The system picker that the
 * Matisse stand-in hands on to draws its own thumbnails, so this only names the choice.
 */
public class GlideEngine {
}
