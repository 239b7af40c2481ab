package com.ixvano.mallmanager;

/**
 * DataManager's mImageManager field is of this type; nothing creates or reads one.
 */
public class ImageManager {
}
