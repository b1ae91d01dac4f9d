/*
 * Inflates list_single rows and fills each one with a Country's name, text size and flag.
 */
package com.lanvaria.dineroapp334939.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaria.dineroapp334939.Country;
import com.lanvaria.dineroapp334939.R;

/**
 * Muestra cada pais con su bandera y su nombre.
 */
public class CustomList extends ArrayAdapter<Country> {

    private final Activity context;

    public CustomList(Activity context, Country[] countries) {
        super(context, R.layout.list_single, countries);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is, so every field below must be set again for each
        // position.
        if (view == null) {
            view = context.getLayoutInflater().inflate(R.layout.list_single, parent, false);
        }
        // getItem reads from the array given to the constructor.
        Country country = getItem(position);
        TextView txtTitle = view.findViewById(R.id.txt);
        ImageView imageView = view.findViewById(R.id.img);
        txtTitle.setText(country.getName());
        // setTextSize(float) reads the value as scaled pixels.
        txtTitle.setTextSize(country.getTextSize());
        imageView.setImageResource(country.getFlag());
        return view;
    }
}
