/*
 * Stand-in for the picker library's item interface (no registry serves that library): the text a
 * picker shows for an item.
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
