/*
 * Loads the province list once in the constructor and shows it as a dialog of three side-by-side
 * NumberPickers. Changing the province refills city and district from index 0; changing the city
 * refills the districts. On confirm, the three picker values index back into the lists and the
 * chosen names go to the listener.
 */
package com.syrinor.starcard.business.loan.region;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.contrarywind.interfaces.IPickerViewData;
import com.syrinor.starcard.callback.RegionSelectListener;
import com.syrinor.starcard.entities.CityBean;
import com.syrinor.starcard.entities.DistrictBean;
import com.syrinor.starcard.entities.ProvinceBean;
import com.syrinor.starcard.util.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Province, city and district picker over the region data in assets/region.json, built from three
 * framework NumberPickers; reading the data may run on any thread, the picker shows on the UI thread.
 */
public class RegionPicker {
    private final Activity activity;
    private final List<ProvinceBean> provinces;

    public RegionPicker(Activity activity) {
        this.activity = activity;
        // Reading happens in the constructor, so it blocks whichever thread builds the picker.
        this.provinces = readRegions(activity);
    }

    private static List<ProvinceBean> readRegions(Activity activity) {
        try (InputStream in = activity.getAssets().open("region.json")) {
            // The buffer is sized by available(), and the loop keeps reading until it is full,
            // since one read may return fewer bytes than asked for.
            byte[] data = new byte[in.available()];
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            List<ProvinceBean> list = JsonUtils.parseList(new String(data, StandardCharsets.UTF_8), ProvinceBean.class);
            // A null parse result and an IOException both give an empty list rather than null.
            return list == null ? new ArrayList<ProvinceBean>() : list;
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    public void showPicker(final RegionSelectListener listener) {
        // Posting to the UI thread lets callers on background threads ask for the dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(listener);
            }
        });
    }

    private void show(final RegionSelectListener listener) {
        final NumberPicker provincePicker = new NumberPicker(activity);
        final NumberPicker cityPicker = new NumberPicker(activity);
        final NumberPicker districtPicker = new NumberPicker(activity);
        LinearLayout layout = new LinearLayout(activity);
        for (NumberPicker picker : new NumberPicker[]{provincePicker, cityPicker, districtPicker}) {
            layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        fill(provincePicker, provinces);
        // The dialog opens on the first province, its first city and that city's first district.
        fill(cityPicker, cities(0));
        fill(districtPicker, districts(0, 0));
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(cityPicker, cities(newVal));
                // The city resets to 0, so the districts come from the new province's first city;
                // e.g. choosing province 2 shows cities(2) and districts(2, 0).
                fill(districtPicker, districts(newVal, 0));
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(districtPicker, districts(provincePicker.getValue(), newVal));
            }
        });
        new AlertDialog.Builder(activity)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int p = provincePicker.getValue();
                        int c = cityPicker.getValue();
                        // The picker values are list indexes, because fill sets each range to
                        // 0..size-1, so they map straight back to the chosen beans.
                        listener.onRegionSelected(provinces.get(p).getName(), cities(p).get(c).getName(),
                                districts(p, c).get(districtPicker.getValue()).getName());
                    }
                })
                .show();
    }

    private List<CityBean> cities(int province) {
        return provinces.get(province).getCityList();
    }

    private List<DistrictBean> districts(int province, int city) {
        return cities(province).get(city).getDistrictList();
    }

    private static void fill(NumberPicker picker, List<? extends IPickerViewData> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getPickerViewText();
        }
        // Clearing the old names first keeps the picker from indexing a shorter old array while
        // the range grows, e.g. going from 3 cities (0..2) to 5 cities (0..4).
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        // Each refill starts again at the first entry.
        picker.setValue(0);
    }
}
