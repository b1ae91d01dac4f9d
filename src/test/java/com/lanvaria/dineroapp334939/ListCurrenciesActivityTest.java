/*
 * Tests the country list screen under Robolectric against a MockWebServer. Choosing a country
 * requests its template list, and each template image is written to the template folder. The
 * continue button then either opens FirstActivity with a Bills in Comunicador or, after an error,
 * only closes the screen. Responses are served in the order they were enqueued, so each test
 * queues them before clicking.
 */
package com.lanvaria.dineroapp334939;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ListCurrenciesActivityTest {

    private final MockWebServer server = new MockWebServer();
    private ListCurrenciesActivity activity;
    private File folder;

    @Before
    public void startServerAndActivity() throws Exception {
        server.start();
        // Points MoneyHelperApiAdapter at the mock server; server.url("/") ends with the slash
        // Retrofit requires.
        System.setProperty("moneyhelper.url", server.url("/").toString());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), SplashActivity.MH_FOLDER);
        activity = Robolectric.buildActivity(ListCurrenciesActivity.class).setup().get();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Builds the JSON for one list item, using the field names billResponse reads.
     */
    private static String bill(String name, String fullName) {
        return "{\"country\":\"AR\",\"name\":\"" + name + "\",\"fullName\":\"" + fullName + "\"}";
    }

    /**
     * Serves the real template bytes from stubs/templates/AR, relative to the directory the tests
     * run in.
     */
    private MockResponse png(String name) throws Exception {
        return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(new File("stubs/templates/AR", name).toPath())));
    }

    /**
     * Taps row 0, whose request must be /templates/AR. It then waits up to ten seconds for the
     * continue button, which must appear once the list is hidden.
     */
    private Button learn() throws Exception {
        ListView list = activity.findViewById(R.id.listCurrencies);
        list.performItemClick(null, 0, 0);
        // takeRequest blocks until a request arrives, so this also waits for the click to reach
        // the server.
        assertEquals("/templates/AR", server.takeRequest().getPath());
        Button continuar = activity.findViewById(R.id.btncontinuar);
        Looping.until(() -> continuar.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        return continuar;
    }

    private String message() {
        return ((TextView) activity.findViewById(R.id.txtMessageDowload)).getText().toString();
    }

    @Test
    public void listsBothCountriesAsksWhereYouLiveAndStaysOnAnUnsuccessfulAnswer() throws Exception {
        ListView list = activity.findViewById(R.id.listCurrencies);
        // Two rows, and row 1 is the one that requests /templates/US below.
        assertEquals(2, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.txt);
        assertEquals("ESTADOS UNIDOS", row.getText().toString());

        // The test fires onInit itself with a supported default locale, after which the activity
        // must have spoken donde_vivis_largo.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(activity.getString(R.string.donde_vivis_largo), tts.getLastSpokenText());

        // A 500 on the list request; after half a second the list must still be visible, so the
        // screen stays on the country choice.
        server.enqueue(new MockResponse().setResponseCode(500));
        list.performItemClick(null, 1, 1);
        assertEquals("/templates/US", server.takeRequest().getPath());
        long end = System.currentTimeMillis() + 500;
        // A clock-only condition makes Looping.until just run the main looper for about 500 ms.
        Looping.until(() -> System.currentTimeMillis() > end);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void learnsEveryTemplateOfTheCountryAndContinuesWithTheBills() throws Exception {
        // Three responses in request order: the list, then one PNG per template.
        server.enqueue(new MockResponse().setBody("[" + bill("10 pesos", "10 pesos.png") + "," + bill("20 pesos", "20 pesos.png") + "]"));
        server.enqueue(png("10 pesos.png"));
        server.enqueue(png("20 pesos.png"));

        Button continuar = learn();
        String[] written = folder.list();
        Arrays.sort(written);
        // Files are saved under their fullName; the array is sorted because File.list has no set
        // order.
        assertArrayEquals(new String[]{"10 pesos.png", "20 pesos.png"}, written);
        // Progress reads 100% once both templates are stored.
        assertEquals("100%", ((TextView) activity.findViewById(R.id.txtProgress)).getText().toString());
        assertEquals(activity.getString(R.string.ya_aprendi), message());
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList()
                .contains(activity.getString(R.string.ya_aprendi)));

        // Continue starts FirstActivity, leaves the learned Bills in Comunicador and finishes this
        // screen.
        continuar.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(Comunicador.getObjeto() instanceof Bills);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTemplateThatKeepsFailingEmptiesTheFolderAndOnlyLetsYouLeave() throws Exception {
        // The second name would land outside the folder, so it is refused three times.
        server.enqueue(new MockResponse().setBody("[" + bill("10 pesos", "10 pesos.png") + "," + bill("fuera", "../fuera.png") + "]"));
        // Queues one body for the first template and one for each of the three tries at the
        // second, so only the name makes the second one fail.
        for (int i = 0; i < 4; i++) {
            server.enqueue(png("10 pesos.png"));
        }

        Button continuar = learn();
        // A failure removes even the template already saved, and nothing is written beside the
        // folder.
        assertEquals(0, folder.list().length);
        assertFalse(new File(folder.getParentFile(), "fuera.png").exists());
        assertEquals(activity.getString(R.string.hubo_error), message());
        // The button then reads salir and closes the screen without starting another.
        assertEquals(activity.getString(R.string.salir), continuar.getText().toString());

        continuar.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
