package b;

import okhttp3.OkHttpClient;

/**
 * Facade for okhttp3's {@code OkHttpClient} under its obfuscated name.
 */
public class v extends OkHttpClient {
}
