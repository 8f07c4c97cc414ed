/*
 * Lists the sources the picker dialog offers, each tied to the string resource used as its label.
 */
package unnamed;

import com.calvitix.barberias.equipo.R;

public enum PickSource {
    // Fuentes que ofrece el selector, cada una con su etiqueta.
    GALLERY(R.string.pick_gallery),
    PHOTO(R.string.pick_photo),
    VIDEO(R.string.pick_video),
    FILES(R.string.pick_files);

    public final int labelResId;

    PickSource(int labelResId) {
        this.labelResId = labelResId;
    }
}
