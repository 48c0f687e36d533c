package com.special.setting.upload;

import java.io.File;

/**
 * One file part of a multipart upload: the file and the form field it is sent under.
 */
public class UploadFile {

    private File file;
    private String fieldName;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
