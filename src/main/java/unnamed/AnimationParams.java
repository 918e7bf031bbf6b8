/*
 * Declares one operation that displays into an ImageView by string tag.
 */
package unnamed;

import android.widget.ImageView;

public interface AnimationParams {
    void display(ImageView sampleImageView, String tag);
}
