/*
 * One menu entry's code, text and address; Lombok generates accessors and both constructors, and
 * being Serializable it fits a launch extra.
 */
package com.syrinor.starcard.entities;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One tab of the server menu.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MenuItem implements Serializable {
    private String itemCode;
    private String itemText;
    private String itemUrl;
}
