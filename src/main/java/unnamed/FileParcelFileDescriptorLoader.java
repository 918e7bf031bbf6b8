/*
 * Glide model loader that turns a File into a ParcelFileDescriptor by converting it to a Uri and
 * delegating to the Uri loader that Glide has registered. Its Factory builds that pairing from
 * Glide's loader registry.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.model.FileLoader;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.file_descriptor.FileDescriptorModelLoader;

import java.io.File;

/**
 * Loads {@link android.os.ParcelFileDescriptor}s for {@link java.io.File}s, backed by a
 * {@link android.net.Uri} loader.
 */
public class FileParcelFileDescriptorLoader extends FileLoader<ParcelFileDescriptor>
        implements FileDescriptorModelLoader<File> {
    public FileParcelFileDescriptorLoader(ModelLoader<Uri, ParcelFileDescriptor> uriLoader) {
        super(uriLoader);
    }

    /**
     * Builds {@link FileParcelFileDescriptorLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<File, ParcelFileDescriptor> {
        @Override
        public ModelLoader<File, ParcelFileDescriptor> build(Context context, GenericLoaderFactory factories) {
            // The Uri loader is looked up when build runs, so the File loader follows whichever
            // Uri-to-descriptor loader is registered at that time.
            return new FileParcelFileDescriptorLoader(factories.buildModelLoader(Uri.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
