package com.selsatec.widget.cityview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市选择：省、市两级下拉，getValues()返回所选省市（JSON）
 */
public class CitySelectView extends LinearLayout {

	private static final String[] PROVINCES = { "北京", "上海", "广东", "浙江", "江苏" };
	private static final String[][] CITIES = { { "北京" }, { "上海" }, { "广州", "深圳", "珠海" },
			{ "杭州", "宁波", "温州" }, { "南京", "苏州", "无锡" } };

	private Spinner provinceSpinner;
	private Spinner citySpinner;

	public CitySelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		provinceSpinner = new Spinner(context);
		citySpinner = new Spinner(context);
		addView(provinceSpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(citySpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		provinceSpinner.setAdapter(adapter(PROVINCES));
		citySpinner.setAdapter(adapter(CITIES[0]));
		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				citySpinner.setAdapter(adapter(CITIES[position]));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private ArrayAdapter<String> adapter(String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	public String getValues() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("province", provinceSpinner.getSelectedItem());
			obj.put("city", citySpinner.getSelectedItem());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
