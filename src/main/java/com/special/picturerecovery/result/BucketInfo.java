/*
 * Group header entry with priority 4 and viewType 4; Bucket.setId fills its id and name, and
 * visible decides whether collectItems lists the group's photos.
 */
package com.special.picturerecovery.result;

/***
 * 图片每个类别的信息,作为分组头显示
 */
public class BucketInfo extends BaseItem {


    public int bucketId;
    public boolean visible = true;
    public String bucketName = "";


    public BucketInfo() {
        this.priority = 4;
        this.viewType = 4;
    }


    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return this.bucketName;
    }

}
