// Stand-in for RxHttp's generated entry class (rxhttp.wrapper.param.RxHttp, not served): only the
// form POST the app makes.
package rxhttp.wrapper.param;

public class RxHttp {

    /** A form POST to the base URL + path; add fields, then asClass sends it. */
    public static RxHttpFormParam postForm(String path) {
        return new RxHttpFormParam(path);
    }
}
