/*
 * Stand-in for the cloud OCR SDK's ID card result (no registry serves the SDK).
 */
package com.webank.mbank.ocr.net;

public class EXIDCardResult {
    public String name;
    public String cardNum;
    /** "begin-end", e.g. 2015.01.01-2035.01.01 */
    public String validDate;
}
