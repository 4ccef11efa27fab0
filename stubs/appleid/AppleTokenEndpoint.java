// Stand-in for Apple's sign-in token endpoint, https://appleid.apple.com/auth/token (a sign-in service:
// not rebuilt). The host and the tests install it once per JVM as the https handler: it reads the posted
// form and answers the tokens that it makes from the posted code, or HTTP 400 for an empty code. Any other
// https host fails as unknown.
package appleid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public final class AppleTokenEndpoint extends URLStreamHandler {

    public static void install() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new AppleTokenEndpoint() : null);
        } catch (Error alreadyInstalled) {
            // the factory can be set once per JVM
        }
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        if (!"appleid.apple.com".equals(url.getHost())) {
            throw new UnknownHostException(url.getHost());
        }
        return new HttpsURLConnection(url) {
            private final ByteArrayOutputStream posted = new ByteArrayOutputStream();

            @Override
            public OutputStream getOutputStream() {
                return posted;
            }

            @Override
            public InputStream getInputStream() throws IOException {
                if (!"/auth/token".equals(url.getPath())) {
                    throw new FileNotFoundException(url.toString());
                }
                return new ByteArrayInputStream(answer(posted.toString(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }

            @Override
            public String getCipherSuite() {
                return null;
            }

            @Override
            public Certificate[] getLocalCertificates() {
                return null;
            }

            @Override
            public Certificate[] getServerCertificates() {
                return null;
            }
        };
    }

    private static String answer(String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] field = pair.split("=", 2);
            fields.put(field[0], field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
        }
        String code = fields.get("code");
        // Only an empty code is refused here, whereas Apple's endpoint also refuses codes it did
        // not issue or that were already redeemed.
        if (code.isEmpty()) {
            throw new IOException("Server returned HTTP response code: 400 for URL: https://appleid.apple.com/auth/token");
        }
        // Apple's endpoint checks a signed client_secret and issues an RS256-signed id_token whose
        // sub is the user's stable identifier. This stub ignores every posted field except code
        // and client_id, and it makes an unsigned token whose sub is "user." followed by the code.
        String payload = String.format("{\"iss\":\"https://appleid.apple.com\",\"aud\":\"%s\",\"sub\":\"user.%s\",\"iat\":%d}",
                fields.get("client_id"), code, System.currentTimeMillis() / 1000);
        String idToken = base64Url("{\"alg\":\"none\"}") + "." + base64Url(payload) + ".";
        return String.format("{\"access_token\":\"access.%s\",\"token_type\":\"Bearer\",\"expires_in\":3600,"
                + "\"refresh_token\":\"refresh.%s\",\"id_token\":\"%s\"}", code, code, idToken);
    }

    private static String base64Url(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
