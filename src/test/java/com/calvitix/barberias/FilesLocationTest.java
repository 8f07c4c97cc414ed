/*
 * File upload from the page's chooser, camera capture and the location prompt, through
 * MainActivity's chrome client, its dialog and its launchers.
 */
package com.calvitix.barberias;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.FileChooserParams;

import com.calvitix.barberias.equipo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilesLocationTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts with a fresh resumed
     * activity and an empty answers list.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * Records each answer the page's callback receives, in order; a null entry is a cancelled or
     * failed pick.
     */
    private final List<Uri[]> answers = new ArrayList<>();

    /**
     * Passes answers::add as the page's callback and params carrying only a mode and accept types;
     * the other params return null or false. Returns the dialog the chooser opened.
     */
    private AlertDialog choose(int mode, String... types) {
        shadowOf(activity.web).getWebChromeClient().onShowFileChooser(activity.web, answers::add, new FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private String labels(String... types) {
        // Returns the dialog's item labels in display order for a single-file chooser with the
        // given types.
        return Arrays.toString(shadowOf(choose(FileChooserParams.MODE_OPEN, types)).getItems());
    }

    /**
     * Clicks one dialog item and takes the intent it started for result. It then delivers the
     * given result back to the activity and returns the intent, so its action, type and extras can
     * be checked.
     */
    private Intent pick(AlertDialog dialog, int item, int resultCode, Intent data) {
        shadowOf(dialog).clickOnItem(item);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(intent, resultCode, data);
        return intent;
    }

    @Test
    public void chooserOffersSourcesByAcceptType() {
        // An image type offers gallery and photo, and a video type offers gallery and recording.
        // Any other type offers files only, and an empty type offers all four sources.
        assertEquals("[Galería, Hacer foto]", labels("image/*"));
        assertEquals("[Galería, Grabar vídeo]", labels("video/mp4"));
        assertEquals("[Archivos]", labels("application/pdf"));
        assertEquals("[Galería, Hacer foto, Grabar vídeo, Archivos]", labels(""));
    }

    @Test
    public void picksFromGalleryAndFilesReachThePage() {
        Uri one = Uri.parse("content://fotos/1"), two = Uri.parse("content://fotos/2");
        // A gallery pick in single mode sends an openable GET_CONTENT with the accept type as its
        // type and multiple selection off. Its one data Uri reaches the page.
        Intent sent = pick(choose(FileChooserParams.MODE_OPEN, "image/*"), 0, Activity.RESULT_OK, new Intent().setData(one));
        assertEquals(Intent.ACTION_GET_CONTENT, sent.getAction());
        assertTrue(sent.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("image/*", sent.getType());
        assertFalse(sent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        assertArrayEquals(new Uri[] {one}, answers.get(0));

        Intent several = new Intent();
        several.setClipData(new ClipData("fotos", new String[] {"image/*"}, new ClipData.Item(one)));
        several.getClipData().addItem(new ClipData.Item(two));
        sent = pick(choose(FileChooserParams.MODE_OPEN_MULTIPLE, "image/*", "application/pdf"), 2, Activity.RESULT_OK, several);
        assertEquals("*/*", sent.getType());
        assertArrayEquals(new String[] {"image/*", "application/pdf"}, sent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertTrue(sent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertArrayEquals(new Uri[] {one, two}, answers.get(1));

        // A cancelled pick answers null and clears filePathCallback.
        pick(choose(FileChooserParams.MODE_OPEN), 0, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(2));
        assertNull(activity.filePathCallback);
    }

    @Test
    public void cameraCaptureWritesIntoTheCacheFolder() {
        File folder = new File(activity.getCacheDir(), "camara");
        folder.mkdirs();
        File old = new File(folder, "vieja.mp4"), recent = new File(folder, "reciente.mp4");
        // Files aged 25 and 23 hours sit in the capture folder. After the capture, only the older
        // one is expected to be deleted, so the age cutoff falls between the two.
        assertTrue(writeAged(old, 25) && writeAged(recent, 23));
        // For a video type, item 1 is recording, which sends a video capture intent.
        Intent sent = pick(choose(FileChooserParams.MODE_OPEN, "video/*"), 1, Activity.RESULT_OK, null);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, sent.getAction());
        assertEquals(30, sent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        // The capture intent carries a 30 second limit and both read and write URI grants.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION, sent.getFlags());
        Uri output = sent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals("com.calvitix.barberias.equipo.files", output.getAuthority());
        // The output Uri names the app's files authority and a path in the cache camara folder
        // shaped subida-<something>.mp4.
        assertTrue(output.getPath().matches("/cache/camara/subida-.*\\.mp4"));
        assertFalse(old.exists());
        assertTrue(recent.exists());
        // The capture returns no data, yet the page still gets the output Uri the camera was told
        // to write to, and cameraFile is cleared.
        assertArrayEquals(new Uri[] {output}, answers.get(0));
        assertNull(activity.cameraFile);
    }

    private static boolean writeAged(File file, int hours) {
        try {
            // Creates an empty file and backdates its modification time. For example, 25 hours
            // gives 90,000,000 ms. The L suffix keeps the product long.
            return file.createNewFile() && file.setLastModified(System.currentTimeMillis() - hours * 3600_000L);
        } catch (java.io.IOException e) {
            // The IOException is rethrown as an AssertionError, so the helper needs no throws
            // clause and a failed write fails the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void dismissedChooserOrNoAppAnswersNull() {
        choose(FileChooserParams.MODE_OPEN).cancel();
        // Idling the main looper lets the dialog's cancel handling run, and that handling answers
        // the page with null.
        ShadowLooper.idleMainLooper();
        // With checkActivities(true), Robolectric fails to start intents that no activity
        // resolves. The capture picked next therefore finds no app, which is expected to show the
        // no_app toast and answer null.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(choose(FileChooserParams.MODE_OPEN, "image/*")).clickOnItem(1);
        assertEquals(activity.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
        assertEquals(2, answers.size());
        assertNull(answers.get(0));
        assertNull(answers.get(1));
        assertNull(activity.filePathCallback);
        assertNull(activity.cameraFile);
    }

    /** Answers the next permission request as the system does, and returns what it asked. */
    private List<String> answerPermissions(int grant) {
        // Permission requests arrive as an intent started for result that lists the permission
        // names. Every name gets the same grant value in the reply.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] grants = new int[names.length];
        Arrays.fill(grants, grant);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants));
        return Arrays.asList(names);
    }

    @Test
    public void locationPromptIsAnsweredForTheOriginThatAsked() {
        // The only request pending right after setup is the notification permission.
        assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS), answerPermissions(PackageManager.PERMISSION_GRANTED));
        WebChromeClient chrome = shadowOf(activity.web).getWebChromeClient();
        List<String> told = new ArrayList<>();
        // While location is not granted, each prompt triggers a permission request. A denial
        // answers the asking origin with false, and a grant answers it with true.
        for (int grant : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            chrome.onGeolocationPermissionsShowPrompt("https://b.example", (origin, allow, retain) -> told.add(origin + " " + allow));
            assertTrue(answerPermissions(grant).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        }
        // Once the app holds fine location, the prompt is answered at once without a new request.
        // That gives the third entry, and geolocationCallback ends cleared.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chrome.onGeolocationPermissionsShowPrompt("https://c.example", (origin, allow, retain) -> told.add(origin + " " + allow));
        assertEquals(List.of("https://b.example false", "https://b.example true", "https://c.example true"), told);
        assertNull(activity.geolocationCallback);
    }
}
