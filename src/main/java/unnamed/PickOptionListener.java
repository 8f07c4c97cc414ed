/*
 * Turns a tap on the pick dialog into an intent for the chosen source. Camera sources create a
 * temp file in the cache and a FileProvider URI for the camera app to write into. Gallery and file
 * sources build a content request from mimeTypes. The intent goes to the activity's
 * fileChooserLauncher, and if no app can handle it, the activity's cameraFile and
 * filePathCallback are reset.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.calvitix.barberias.MainActivity;
import com.calvitix.barberias.equipo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PickOptionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final List options;
    public final ArrayList mimeTypes;
    public final boolean allowMultiple;

    public PickOptionListener(MainActivity activity, OptionList options, ArrayList mimeTypes, boolean allowMultiple) {
        this.activity = activity;
        this.options = options;
        this.mimeTypes = mimeTypes;
        this.allowMultiple = allowMultiple;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // which is the position of the tapped item, so options must hold PickSource values in
            // the same order as the dialog's items.
            final var source = (PickSource) options.get(which);
            final var activity = this.activity;
            Intent intent;
            switch (source) {
                case PHOTO, VIDEO -> {
                    final var video = source == PickSource.VIDEO;
                    final var cameraDir = new File(activity.getCacheDir(), "camara");
                    cameraDir.mkdirs();
                    // Borra las capturas de más de 24 h que quedaron en la carpeta
                    // antes de crear la de esta sesión.
                    final var abandoned = cameraDir.listFiles();
                    if (abandoned != null) {
                        final var stale = new ArrayList<File>();
                        for (var file : abandoned) {
                            // The cutoff is 86400000 ms, which is 24 hours. A file last modified
                            // 25 hours ago gives 90000000 ms and is deleted, while one from 23
                            // hours ago is kept. listFiles returns null if the folder can't be
                            // read, and then the pass is skipped.
                            if (System.currentTimeMillis() - file.lastModified() > 86400000L) stale.add(file);
                        }
                        for (var file : stale) {
                            // noinspection ResultOfMethodCallIgnored
                            file.delete();
                        }
                    }
                    final var fileToBeCreated = File.createTempFile("subida-", video ? ".mp4" : ".jpg", cameraDir);
                    // Kept on the activity so the file the camera writes can be found after the
                    // capture. It is cleared again if no camera app exists.
                    activity.cameraFile = fileToBeCreated;
                    // The authority is the package name plus .files and must match a FileProvider
                    // declared for the app. FileProvider throws IllegalArgumentException if the
                    // file lies outside its configured paths.
                    final var cameraUri = FileProvider.getUriForFile(
                            activity,
                            activity.getPackageName() + ".files",
                            fileToBeCreated
                    );
                    final var action = video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE;
                    intent = new Intent(action)
                            .putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                            // La app de cámara lee y escribe la misma URI.
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (video) {
                        // Se limita a 30 s de video desde la cámara.
                        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
                    }
                }
                case GALLERY, FILES -> {
                    // Con un único tipo se usa directamente; con varios se pide
                    // cualquiera y se pasan todos en EXTRA_MIME_TYPES.
                    final var allTypes = "*/*";
                    intent = new Intent(Intent.ACTION_GET_CONTENT)
                            .addCategory(Intent.CATEGORY_OPENABLE)
                            .setType(mimeTypes.size() == 1 ? (String) mimeTypes.get(0) : allTypes);
                    if (mimeTypes.size() > 1) {
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, (String[]) mimeTypes.toArray(new String[0]));
                    }
                    // Para que el usuario pueda elegir múltiples archivos.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
                }
                default -> throw new UnexpectedBranchException();
            }
            try {
                activity.fileChooserLauncher.launch(intent);
            } catch (final ActivityNotFoundException e) {
                Toast.makeText(activity, R.string.no_app, Toast.LENGTH_LONG).show();
                // No hay app para el intent: se descarta la captura armada y se
                // responde al callback pendiente sin resultado.
                activity.cameraFile = null;
                final var cb = activity.filePathCallback;
                if (cb != null) cb.onReceiveValue(null);
                // Cleared after the null reply so this path answers the callback only once. The
                // unused temp file stays in the cache until the 24-hour cleanup of a later camera
                // pick.
                activity.filePathCallback = null;
            }
        } catch (final Throwable e) {
            // Relanza sin envolver las excepciones comprobadas (p. ej. de createTempFile).
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
