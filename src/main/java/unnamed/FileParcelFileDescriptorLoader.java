package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;

/**
 * Loads {@link android.os.ParcelFileDescriptor}s for {@link java.io.File}s, backed by a
 * {@link android.net.Uri} loader.
 */
public class FileParcelFileDescriptorLoader extends UriFileLoader<ParcelFileDescriptor>
        implements FileDescriptorLoader<File> {
    /**
     * Delegates every File request to the Uri-based loader passed in.
     */
    public FileParcelFileDescriptorLoader(ModelLoader<Uri, ParcelFileDescriptor> uriLoader) {
        super(uriLoader);
    }

    /**
     * Builds {@link FileParcelFileDescriptorLoader}s.
     */
    public static class Factory implements LoaderFactory<File, ParcelFileDescriptor> {
        @Override
        public ModelLoader<File, ParcelFileDescriptor> build(Context context, LoaderRegistry factories) {
            // Fetches the Uri to ParcelFileDescriptor loader from the registry, so one must be
            // registered for that pair.
            return new FileParcelFileDescriptorLoader(factories.buildModelLoader(Uri.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
