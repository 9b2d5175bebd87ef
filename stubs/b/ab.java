package b;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * Facade for okhttp3's {@code ResponseBody} under its obfuscated name.
 */
public class ab {

    private final ResponseBody body;

    ab(ResponseBody body) {
        this.body = body;
    }

    /** byteStream */
    public InputStream c() {
        return body.byteStream();
    }

    /** string */
    public String f() throws IOException {
        return body.string();
    }
}
