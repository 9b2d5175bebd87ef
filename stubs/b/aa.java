package b;

import okhttp3.Response;

/**
 * Facade for okhttp3's {@code Response} (a final class, so wrapped) under its obfuscated name.
 */
public class aa {

    private final Response response;

    public aa(Response response) {
        this.response = response;
    }

    /** isSuccessful */
    public boolean c() {
        return response.isSuccessful();
    }

    /** body */
    public ab f() {
        return new ab(response.body());
    }
}
