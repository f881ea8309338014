/*
 * Upload body pairing a user id with a list of file strings.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.util.List;

public class PensionUploadEntity {
    public String userId;
    public List<String> file;
    /**
     * Stores the caller's list reference, so later changes to that list show up here.
     */
    public PensionUploadEntity(String userId, List<String> file) {
        this.userId = userId;
        this.file = file;
    }
}
