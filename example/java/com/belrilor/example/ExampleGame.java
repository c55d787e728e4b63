package com.belrilor.example;

import android.os.Bundle;

import com.belrilor.android.PbActivity;

/**
 * The shortest game: the engine does the rest once the surface exists.
 */
public class ExampleGame extends PbActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}
}
