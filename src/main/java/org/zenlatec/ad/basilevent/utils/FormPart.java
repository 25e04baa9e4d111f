package org.zenlatec.ad.basilevent.utils;

import java.io.File;

/**
 * One part of a multipart form: a plain field, or a file with its name and MIME type.
 */
class FormPart {
    final String name;
    final String value;
    final String fileName;
    final String mimeType;
    final File file;

    FormPart(String name, String value) {
        this(name, value, null, null, null);
    }

    FormPart(String name, String fileName, String mimeType, File file) {
        this(name, null, fileName, mimeType, file);
    }

    private FormPart(String name, String value, String fileName, String mimeType, File file) {
        this.name = name;
        this.value = value;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.file = file;
    }
}
