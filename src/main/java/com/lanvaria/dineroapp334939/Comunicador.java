/*
 * Hands one object from one activity to the next through a static field; each set replaces the
 * previous value for the whole process.
 */
package com.lanvaria.dineroapp334939;

/**
 * Pasa un objeto de una actividad a la siguiente.
 */
public class Comunicador {

    private static Object objeto = null;

    public static void setObjeto(Object newObjeto) {
        objeto = newObjeto;
    }

    public static Object getObjeto() {
        return objeto;
    }
}
