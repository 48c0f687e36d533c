/*
 * Pairs a photo's file with the selected flag read by PhotoAdapter.
 */
package com.special.picturerecovery.model;

import java.io.File;

public class PhotoItem {

    public File file;  //文件对象
    public boolean selected;
}
