/*
 * Checks that JtiStorage.check accepts only a token that is correctly signed, unexpired and
 * carries a stored jti, and that delete removes the jti even when the token has expired.
 */
package io.github.garrevia.starter.auth.jwt.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.hutool.core.date.DateUtil;
import cn.hutool.jwt.JWT;
import cn.hutool.jwt.signers.JWTSignerUtil;

import io.github.garrevia.starter.auth.jwt.JwtFactory;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;

@SpringBootTest
class JtiStorageTest {

    /**
     * check verifies with JwtProperties' secret, so the test configuration must set
     * auth.jwt.secret to this value for the first assertion to pass.
     */
    private static final String SECRET = "test-secret";

    @Autowired
    private JtiStorage jtiStorage;

    /**
     * Builds a Bearer header around an HS256 token; a negative hour count gives a token that has
     * already expired.
     */
    private static MockHttpServletRequest request(String secret, String jti, int expiresInHours) {
        final MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("Authorization", "Bearer " + JWT.create()
                .setJWTId(jti)
                .setExpiresAt(DateUtil.offsetHour(new Date(), expiresInHours))
                .setSigner(JWTSignerUtil.hs256(secret.getBytes(StandardCharsets.UTF_8)))
                .sign());
        return request;
    }

    @Test
    void checkAcceptsOnlySignedLiveTokenWithStoredJti() {
        jtiStorage.store("a");
        assertEquals("a", JwtFactory.jti(jtiStorage.check(request(SECRET, "a", 1))));
        // Each of these fails one condition: an unstored jti, a wrong key, an expired token, and
        // no Authorization header at all.
        assertNull(jtiStorage.check(request(SECRET, "unknown", 1)));
        assertNull(jtiStorage.check(request("other-secret", "a", 1)));
        assertNull(jtiStorage.check(request(SECRET, "a", -1)));
        assertNull(jtiStorage.check(new MockHttpServletRequest()));
    }

    @Test
    void deleteRemovesJtiOfExpiredToken() {
        jtiStorage.store("b");
        // The token expired an hour ago, yet its jti must still be removed, so removal cannot
        // depend on the token being valid.
        jtiStorage.delete(request(SECRET, "b", -1));
        assertFalse(jtiStorage.valid("b"));
    }
}
