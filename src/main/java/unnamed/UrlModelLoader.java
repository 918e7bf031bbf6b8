package unnamed;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;

import java.net.URL;

/**
 * Adapts a URL model by wrapping it in GlideUrl and delegating to the wrapped loader with the same
 * size.
 */
public class UrlModelLoader<T> implements ModelLoader<URL, T>{
    private final ModelLoader<GlideUrl, T> urlLoader;

    public UrlModelLoader(ModelLoader<GlideUrl, T> urlLoader){
        this.urlLoader = urlLoader;
    }

    @Override public DataFetcher<T> getResourceFetcher(URL model, int width, int height ) {
        return urlLoader.getResourceFetcher(new GlideUrl(model), width, height);
    }

}
