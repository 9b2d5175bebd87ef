/*
 * Chains three NumberPickers: changing the province wheel refills the city wheel, which in turn
 * refills the county wheel, and every refill resets the refilled wheel to its first entry.
 * Provinces are read only by index, so each province needs at least one city and each city at
 * least one county. The listener is read only when OK is pressed, so it may be set after show.
 */
package com.velbelio.view.AddressPicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog with three wheels, province, city and county (district), read from assets/city.json;
 * confirming hands the three names to the listener.
 */
public class AddressPicker {

	public interface OnAddressPickListener {
		void onAddressPicked(String province, String city, String county);
	}

	/**
	 * One entry of city.json: {"name": ..., "cities": [{"name": ..., "counties": [names]}]}.
	 */
	public static class Province {
		public String name;
		public List<City> cities;
	}

	public static class City {
		public String name;
		public List<String> counties;
	}

	private final Activity activity;
	private final ArrayList<Province> provinces;
	private final NumberPicker provincePicker;
	private final NumberPicker cityPicker;
	private final NumberPicker countyPicker;
	private OnAddressPickListener listener;

	public AddressPicker(Activity activity, ArrayList<Province> provinces) {
		this.activity = activity;
		this.provinces = provinces;
		provincePicker = new NumberPicker(activity);
		cityPicker = new NumberPicker(activity);
		countyPicker = new NumberPicker(activity);
		String[] provinceNames = new String[provinces.size()];
		for (int i = 0; i < provinceNames.length; i++) {
			provinceNames[i] = provinces.get(i).name;
		}
		setValues(provincePicker, provinceNames);
		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				showCities();
			}
		});
		cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				showCounties();
			}
		});
		// Fills the city and county wheels for the first province, so all three wheels hold values
		// before show is called.
		showCities();
	}

	public void setHideCounty(boolean hideCounty) {
		countyPicker.setVisibility(hideCounty ? View.GONE : View.VISIBLE);
	}

	/**
	 * Turns the wheels to the names given; a name not found leaves its wheel at the first entry.
	 */
	public void setSelectedItem(String province, String city, String county) {
		// Order matters here. showCities resets the city and county wheels, so the city is chosen
		// only after it runs, and the county only after showCounties. For example, a province at
		// index 2 with an unknown city leaves the wheels at 2, 0 and the first county of that
		// city.
		provincePicker.setValue(Math.max(0, indexOf(provincePicker, province)));
		showCities();
		cityPicker.setValue(Math.max(0, indexOf(cityPicker, city)));
		showCounties();
		countyPicker.setValue(Math.max(0, indexOf(countyPicker, county)));
	}

	public void setOnAddressPickListener(OnAddressPickListener listener) {
		this.listener = listener;
	}

	public void show() {
		// A view can have only one parent, so on a second show the pickers are taken out of the
		// previous dialog's layout before being added to the new one.
		if (provincePicker.getParent() != null) {
			((ViewGroup) provincePicker.getParent()).removeAllViews();
		}
		LinearLayout wheels = new LinearLayout(activity);
		wheels.addView(provincePicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		wheels.addView(cityPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		wheels.addView(countyPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		new AlertDialog.Builder(activity)
				.setView(wheels)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							// A hidden county wheel yields an empty string instead of its current
							// name.
							String county = countyPicker.getVisibility() == View.VISIBLE
									? countyPicker.getDisplayedValues()[countyPicker.getValue()] : "";
							// Names are read from the displayed values at each wheel's index.
							// These match the province and city lists because every refill
							// rebuilds them from those lists.
							listener.onAddressPicked(provincePicker.getDisplayedValues()[provincePicker.getValue()],
									cityPicker.getDisplayedValues()[cityPicker.getValue()], county);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void showCities() {
		// Indexes provinces by the wheel value, which stays in range because the province wheel's
		// maximum is the list size minus one.
		List<City> cities = provinces.get(provincePicker.getValue()).cities;
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = cities.get(i).name;
		}
		setValues(cityPicker, names);
		showCounties();
	}

	private void showCounties() {
		List<City> cities = provinces.get(provincePicker.getValue()).cities;
		setValues(countyPicker, cities.get(cityPicker.getValue()).counties.toArray(new String[0]));
	}

	private static void setValues(NumberPicker picker, String[] values) {
		// The old values go first, so a shorter list never meets a larger maximum
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		// values needs at least one entry, since an empty array gives a maximum of -1, which
		// NumberPicker rejects.
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		// Every refill starts at the first entry; setSelectedItem relies on this before moving the
		// wheel.
		picker.setValue(0);
	}

	private static int indexOf(NumberPicker picker, String name) {
		String[] values = picker.getDisplayedValues();
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(name)) {
				return i;
			}
		}
		// Returns -1 for any name not shown, including null, and setSelectedItem turns that into
		// 0.
		return -1;
	}
}
