package com.syrinor.starcard.entities;

import java.io.Serializable;

import lombok.Data;

/**
 * The server's envelope {code, msg, data}; code 0 means success.
 */
@Data
public class RespondInfo<T> implements Serializable {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }
}
