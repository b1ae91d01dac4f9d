/*
 * Gson fills these fields by name from each item of the template list; in the tests, fullName
 * carries the extension, as in "10 pesos.png".
 */
package com.lanvaria.dineroapp334939.io.responses;

// Un billete de la lista de la API: el pais, el nombre con que se pide y el nombre del archivo
public class billResponse {

    private String country;
    private String name;
    private String fullName;

    public String getCountry() {
        return country;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }
}
