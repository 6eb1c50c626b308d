/*
 * A district of the region data; Lombok's @Data generates its accessors.
 */
package com.syrinor.starcard.entities;

import com.contrarywind.interfaces.IPickerViewData;

import lombok.Data;

/**
 * 地址级联选择 区县实体类
 */
@Data
public class DistrictBean implements IPickerViewData {
    private String code;
    private String name;
    private String cityCode;

    /**
     * A null name shows as a single space in the picker.
     */
    @Override
    public String getPickerViewText() {
        return name == null ? " " : name;
    }
}
