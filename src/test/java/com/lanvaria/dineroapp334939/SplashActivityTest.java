/*
 * Tests the start screen under Robolectric. With both permissions granted, it opens the country
 * list when the template folder is empty and FirstActivity when templates exist; it needs only the
 * storage permission to move on. The last test then runs FirstActivity on templates copied from
 * stubs/templates/AR: a cancelled photo must change nothing, and a red photo must be named 20
 * pesos.
 */
package com.lanvaria.dineroapp334939;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The order matters, because the requested permissions are compared as an array.
     */
    private static final String[] BOTH = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void withNothingLearnedOpensTheCountryList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // nextStarted waits up to ten seconds, so the next screen may be opened asynchronously.
        assertEquals(ListCurrenciesActivity.class.getName(), Looping.nextStarted(splash).getComponent().getClassName());
        Looping.until(splash::isFinishing);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void asksForBothPermissionsAndMovesOnOnlyWithStorage() throws Exception {
        // With no permissions granted, the screen asks for both in one request.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertArrayEquals(BOTH, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        int code = shadowOf(splash).getLastRequestedPermission().requestCode;
        // Removes the dialog intent, so the later null check sees only screens started by the
        // splash.
        shadowOf(splash).getNextStartedActivity(); // the permission dialog

        // Camera granted and storage denied: there must be a toast, no next screen and no finish.
        splash.onRequestPermissionsResult(code, BOTH,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Gives any background step time to run before asserting that nothing was started.
        Thread.sleep(300);
        assertEquals("Sin permiso para acceder al disco ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Storage granted and camera denied: a camera toast appears, yet the country list still
        // opens.
        splash.onRequestPermissionsResult(code, BOTH,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Sin permiso para acceder a la camara ", ShadowToast.getTextOfLatestToast());
        assertEquals(ListCurrenciesActivity.class.getName(), Looping.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void withBillsLearnedNamesAndSpeaksTheBillThatTheCameraSees() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), SplashActivity.MH_FOLDER);
        // Copying templates into the folder makes the start screen go to FirstActivity instead of
        // the list.
        folder.mkdirs();
        for (String name : new String[]{"10 pesos.png", "20 pesos.png"}) {
            Files.copy(new File("stubs/templates/AR", name).toPath(), new File(folder, name).toPath());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent started = Looping.nextStarted(splash);
        assertEquals(FirstActivity.class.getName(), started.getComponent().getClassName());

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, started).setup().get();
        TextView txtBill = first.findViewById(R.id.txtBill);
        String before = txtBill.getText().toString();
        txtBill.performClick();
        Intent camera = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // A cancelled result with no data must leave the text as it was.
        shadowOf(first).receiveResult(camera, FirstActivity.RESULT_CANCELED, null);
        assertEquals(before, txtBill.getText().toString());

        // A red close to the 20 pesos template (200, 40, 40), far from the 10 pesos one.
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFFBE3228);
        shadowOf(first).receiveResult(camera, FirstActivity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals("20 pesos", txtBill.getText().toString());
        // The speech comes from FirstActivity's engine, the last instance created.
        assertEquals("20 pesos", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}
