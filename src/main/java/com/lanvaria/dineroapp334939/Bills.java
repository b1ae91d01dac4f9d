/*
 * Reads every image in the template folder once and reduces each to 16 colors sampled on a 4 by 4
 * grid. It then names a photo by the template with the smallest total color difference; both sides
 * go through sample, so their arrays always have the same length.
 */
package com.lanvaria.dineroapp334939;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

// Los billetes aprendidos: cada plantilla de moneyhelper, por nombre, como colores de una grilla
public class Bills {

    private static final int GRID = 4;

    /**
     * Insertion order follows listFiles, which has no set order; a later file with the same base
     * name replaces the earlier one's colors.
     */
    private final Map<String, int[]> templates = new LinkedHashMap<>();

    public Bills(Context context) {
        File[] files = new File(Environment.getExternalStorageDirectory(), SplashActivity.MH_FOLDER).listFiles();
        // A missing folder or a read error leaves no templates, so recognize returns null.
        if (files == null) {
            return;
        }
        for (File file : files) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                String name = file.getName();
                // dot > 0 keeps a name that only starts with a dot, such as .png, whole.
                int dot = name.lastIndexOf('.');
                templates.put(dot > 0 ? name.substring(0, dot) : name, sample(bitmap));
            }
        }
    }

    // La plantilla de color mas parecido a la foto, o null si no se aprendio ninguna
    public String recognize(Bitmap picture) {
        int[] colors = sample(picture);
        String nearest = null;
        long best = Long.MAX_VALUE;
        for (Map.Entry<String, int[]> template : templates.entrySet()) {
            long difference = 0;
            for (int i = 0; i < colors.length; i++) {
                int a = colors[i];
                int b = template.getValue()[i];
                // Adds the red, green and blue distances over all 16 points, at most 16 × 765 =
                // 12240; alpha is ignored.
                difference += Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                        + Math.abs(Color.blue(a) - Color.blue(b));
            }
            // Strict less-than keeps the first template in map order on a tie.
            if (difference < best) {
                best = difference;
                nearest = template.getKey();
            }
        }
        return nearest;
    }

    // El color en el centro de cada celda de la grilla
    private static int[] sample(Bitmap bitmap) {
        int[] colors = new int[GRID * GRID];
        for (int y = 0; y < GRID; y++) {
            for (int x = 0; x < GRID; x++) {
                // Takes the centre of each cell by integer division: for a 40 × 20 photo, x is 5,
                // 15, 25, 35 and y is 2, 7, 12, 17.
                colors[y * GRID + x] = bitmap.getPixel((2 * x + 1) * bitmap.getWidth() / (2 * GRID),
                        (2 * y + 1) * bitmap.getHeight() / (2 * GRID));
            }
        }
        return colors;
    }
}
