// Replacement for the RxHttp library written for this project (only what the app calls): RxHttp.get(url) starts a GET request.
package rxhttp.wrapper.param;

public final class RxHttp {
    private RxHttp() {
    }

    public static RxHttpNoBodyParam get(String url) {
        return new RxHttpNoBodyParam(url);
    }
}
