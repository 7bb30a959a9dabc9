/*
 * Displays the city selection layout and adds no behavior of its own.
 */
package com.galretec.buckle.ui;

import android.os.Bundle;

import com.galretec.buckle.R;

public class SelectLocationCityActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_location_city);
  }
}
