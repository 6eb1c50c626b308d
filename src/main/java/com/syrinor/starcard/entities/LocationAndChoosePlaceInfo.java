/*
 * Serializable location and chosen place, with accessors generated by Lombok @Data.
 */
package com.syrinor.starcard.entities;

import java.io.Serializable;

import lombok.Data;

@Data
public class LocationAndChoosePlaceInfo implements Serializable {
    private String location;
    private String choosedPlace;
}
