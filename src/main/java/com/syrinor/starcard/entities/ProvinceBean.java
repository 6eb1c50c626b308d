/*
 * Top level of the cascading address picker. A province's code and name are read by Gson from JSON
 * keys with the same names. Its cities are held in a list filled only through setCityList.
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
public class ProvinceBean implements IPickerViewData {

    @SerializedName("code")
    @Expose
    String code;
    @SerializedName("name")
    @Expose
    String name;

    /**
     * Final and never replaced, because setCityList copies into it. A list obtained from
     * getCityList therefore sees later calls.
     */
    final List<CityBean> cityList = new ArrayList<>();

    @Override
    public String getPickerViewText() {
        // A single space replaces a null name, so the picker never receives null.
        return name == null ? " " : name;
    }

    @Override
    public String toString() {
        // The city list is left out of this string.
        return "ProvinceBean{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    public void setCityList(List<CityBean> data) {
        // Clearing first makes this a replacement; passing null leaves no cities.
        cityList.clear();
        if (data != null) {
            cityList.addAll(data);
        }
    }

    public List<CityBean> getCityList() {
        return cityList;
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
}
