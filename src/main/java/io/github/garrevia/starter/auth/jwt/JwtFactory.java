package io.github.garrevia.starter.auth.jwt;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.jwt.JWT;
import cn.hutool.jwt.RegisteredPayload;
import cn.hutool.jwt.signers.JWTSignerUtil;

import io.github.garrevia.starter.auth.jwt.config.JwtProperties;

import jakarta.servlet.http.HttpServletRequest;

import java.nio.charset.StandardCharsets;

import org.springframework.lang.Nullable;

/**
 * read the bearer token of a request as jwt
 */
public final class JwtFactory {

    private static final String BEARER = "Bearer ";

    private JwtFactory() {}

    /** verified jwt of request, see {@link #jwt(HttpServletRequest, boolean)} */
    @Nullable
    public static JWT jwt(HttpServletRequest request) {
        return jwt(request, true);
    }

    /**
     * parse the {@code Authorization: Bearer <token>} header
     *
     * @param request http request
     * @param verify check the HS256 signature with {@link JwtProperties#getSecret()} and the time claims
     * @return jwt object or null if header is missing, token is malformed or verify failed
     */
    @Nullable
    public static JWT jwt(HttpServletRequest request, boolean verify) {
        final String header = request.getHeader("Authorization");
        // A missing header, or any other scheme including lowercase "bearer ", gives null.
        if (!CharSequenceUtil.startWith(header, BEARER)) { return null; }

        try {
            final JWT jwt = JWT.of(header.substring(BEARER.length()));
            // Without verify, neither the signature nor the time claims are checked.
            if (!verify) { return jwt; }

            // Read on every call. A missing JwtProperties bean or a null secret throws here, and
            // the catch below turns that into null.
            final String secret = SpringUtil.getBean(JwtProperties.class).getSecret();
            jwt.setSigner(JWTSignerUtil.hs256(secret.getBytes(StandardCharsets.UTF_8)));
            // Zero leeway: a token that expired one second ago is already rejected.
            return jwt.validate(0) ? jwt : null;
        } catch (RuntimeException e) {
            // A malformed token yields null instead of an error.
            return null;
        }
    }

    /** jti claim of jwt, null if jwt is null */
    @Nullable
    public static String jti(@Nullable JWT jwt) {
        return jwt == null ? null : jwt.getPayloads().getStr(RegisteredPayload.JWT_ID);
    }
}
