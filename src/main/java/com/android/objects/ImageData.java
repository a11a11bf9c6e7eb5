package com.android.objects;

/**
 * An image entry of MyApplication's image list.
 */
public class ImageData {
}
