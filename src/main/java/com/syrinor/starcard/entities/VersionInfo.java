package com.syrinor.starcard.entities;

import java.io.Serializable;

import lombok.Data;

/**
 * A file to download: where it comes from and the path it is saved under.
 */
@Data
public class VersionInfo implements Serializable {
    private String downloadUrl;
    private String locationPath;
}
