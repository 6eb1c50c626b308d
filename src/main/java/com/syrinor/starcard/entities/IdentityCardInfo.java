/*
 * Serializable holder for identity-card results, with Lombok-generated accessors, equals,
 * hashCode, toString and a no-argument constructor. The two constructors fill separate fields. One
 * sets the name and ID number, and the other sets the validity dates and display text. Both set
 * operationResult.
 */
package com.syrinor.starcard.entities;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@Data
@ToString
public class IdentityCardInfo implements Serializable {
    private boolean operationResult;
    private String displayInfo;
    private String idNum;
    private String realName;

    private String validDateBegin;
    private String validDateEnd;

    public IdentityCardInfo(String realName, String idNum, boolean operationResult) {
        this.realName = realName;
        this.idNum = idNum;
        this.operationResult = operationResult;
    }

    public IdentityCardInfo(String validDateBegin, String validDateEnd, String displayInfo, boolean operationResult) {
        this.validDateBegin = validDateBegin;
        this.validDateEnd = validDateEnd;
        this.displayInfo = displayInfo;
        this.operationResult = operationResult;
    }
}
