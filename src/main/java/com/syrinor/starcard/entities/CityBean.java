/*
 * Holds one city in a cascading province, city and district address picker. Gson fills code, name
 * and provinceCode from JSON keys with the same names. The district list is filled only through
 * setDistrictList.
 */
package com.syrinor.starcard.entities;

import com.contrarywind.interfaces.IPickerViewData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址级联选择 实体类
 */
public class CityBean implements IPickerViewData {
    @SerializedName("code")
    @Expose
    String code;
    @SerializedName("name")
    @Expose
    String name;
    @SerializedName("provinceCode")
    @Expose
    String provinceCode;

    /**
     * Final and never replaced, because setDistrictList copies into it. A list obtained earlier
     * from getDistrictList therefore reflects later calls.
     */
    final List<DistrictBean> districtList = new ArrayList<>();

    @Override
    public String getPickerViewText() {
        // A single space replaces a null name, so the picker never receives null.
        return name == null ? " " : name;
    }

    @Override
    public String toString() {
        return "CityBean{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", provinceCode='" + provinceCode + '\'' +
                '}';
    }

    public void setDistrictList(List<DistrictBean> data) {
        // Clearing first makes this a replacement, not an append; passing null leaves the list
        // empty.
        districtList.clear();
        if (data != null) {
            districtList.addAll(data);
        }
    }

    public List<DistrictBean> getDistrictList() {
        return districtList;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }
}
