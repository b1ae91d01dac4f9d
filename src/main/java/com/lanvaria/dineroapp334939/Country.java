/*
 * Holds one row of the country list: CustomList shows the name, flag and text size, and the ISO
 * name selects the country's templates in the API path.
 */
package com.lanvaria.dineroapp334939;

// Un pais de la lista: nombre, codigo ISO para la API, bandera y tamaño del texto de su fila
public class Country {

    private String name;
    private String isoName;
    /**
     * A drawable resource id, passed to setImageResource.
     */
    private int flag;
    /**
     * Passed to TextView.setTextSize, so it is read as scaled pixels.
     */
    private int textSize;

    public Country(String name, String isoName, int flag, int textSize) {
        this.name = name;
        this.isoName = isoName;
        this.flag = flag;
        this.textSize = textSize;
    }

    public String getName() {
        return name;
    }

    public String getIsoName() {
        return isoName;
    }

    public int getFlag() {
        return flag;
    }

    public int getTextSize() {
        return textSize;
    }
}
