/*
 * Runs the app screen by screen under Robolectric, printing each screen's visible texts and new
 * speech. The country and photo system properties, when set, pick a row on the list and feed a
 * photo file to the camera result. Each screen's next started intent is awaited and built as the
 * following screen, until a step ends the run.
 */
package com.lanvaria.dineroapp334939;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/** The app's start under Robolectric, its host (see the README); not a test. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Counts the utterances already printed; it is reset for each new screen so that only new
     * speech appears.
     */
    private static int said;

    @Test
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        String country = System.getProperty("country"), photo = System.getProperty("photo");
        Intent next = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        while (next != null) {
            // The next intent names the class to build, and the cast to Activity is unchecked.
            Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            said = 0;
            if (tts != null) {
                // Fires onInit by hand, so the screen sets its language and speaks any greeting
                // before print.
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
            print(screen);
            if (screen instanceof ListCurrenciesActivity list && country != null) {
                for (int i = 0; i < list.listCountries.length; i++) {
                    // Clicks every row whose ISO name matches the property.
                    if (list.listCountries[i].getIsoName().equals(country)) list.list.performItemClick(null, i, i);
                }
                Looping.until(list.btnContinuar::isShown);
                // Ends the run if the button did not show within ten seconds.
                if (!list.btnContinuar.isShown()) return;
                print(screen);
                list.btnContinuar.performClick();
            } else if (screen instanceof FirstActivity first && photo != null) {
                first.txtBill.performClick();
                // getNextStartedActivity returns the camera intent that the tap just started.
                shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivity(), Activity.RESULT_OK,
                        new Intent().putExtra("data", BitmapFactory.decodeFile(photo)));
                print(screen);
                return;
            } else if (!(screen instanceof SplashActivity)) {
                return;
            }
            next = Looping.nextStarted(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        texts(screen.getWindow().getDecorView());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Prints from said onward and advances it, so repeated calls skip speech already printed.
        for (; tts != null && said < shadowOf(tts).getSpokenTextList().size(); said++) {
            System.out.println("   says: " + shadowOf(tts).getSpokenTextList().get(said));
        }
    }

    private static void texts(View view) {
        // Walks the view tree depth first and prints only shown leaf TextViews, buttons included.
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i));
        } else if (view instanceof TextView text && text.isShown()) {
            System.out.println("   " + text.getText());
        }
    }
}
