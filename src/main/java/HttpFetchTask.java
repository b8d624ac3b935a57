/*
 * On execute, asks AdController.fetch to retrieve url with the content type, passing itself as the
 * callback. onData then hands everything straight to the parent controller's handleData.
 */
import java.io.InputStream;

final class HttpFetchTask extends ListenedTask implements Callback {
    private final String url;
    private final String contentType;

    protected final void execute() {
        AdController.fetch(super.parent, this, url, contentType);
    }

    public HttpFetchTask(AdController parent, String url, String contentType) {
        super(parent);
        this.url = url;
        this.contentType = contentType;
    }

    public final void onData(int statusCode, String contentType, String body, InputStream stream) {
        super.parent.handleData(statusCode, contentType, body, stream);
    }
}
