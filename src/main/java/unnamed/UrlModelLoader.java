package unnamed;

import java.net.URL;

/**
 * Adapts a URL model by wrapping it in UrlModel and delegating to the wrapped loader with the same
 * size.
 */
public class UrlModelLoader<T> implements ModelLoader<URL, T>{
    private final ModelLoader<UrlModel, T> urlLoader;

    public UrlModelLoader(ModelLoader<UrlModel, T> urlLoader){
        this.urlLoader = urlLoader;
    }

    @Override public DataFetcher<T> buildLoadData(URL model, int width, int height ) {
        return urlLoader.buildLoadData(new UrlModel(model), width, height);
    }

}
