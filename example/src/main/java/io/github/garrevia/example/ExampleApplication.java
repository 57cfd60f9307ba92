/*
 * A Spring Boot application that wires the starter in and exposes one endpoint per feature. /login
 * stores a fresh jti and returns an HS256 token carrying it, and /me and /logout hand the request
 * back to the same JtiStorage, so a token only works after login stored its jti. /orders is
 * guarded by @SubmitOnce, /hello formats a message through M, and /crud-operations reads the
 * operation allowlist the annotation processor produced for UserController.
 */
package io.github.garrevia.example;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.jwt.JWT;
import cn.hutool.jwt.RegisteredPayload;
import cn.hutool.jwt.signers.JWTSignerUtil;

import io.github.garrevia.starter.auth.jwt.storage.JtiStorage;
import io.github.garrevia.starter.crud.apt.CrudOperation;
import io.github.garrevia.starter.crud.apt.CrudOperationMatcher;
import io.github.garrevia.starter.messages.M;
import io.github.garrevia.starter.redisson.repeat.SubmitOnce;

import jakarta.servlet.http.HttpServletRequest;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Loads the starter in Spring Boot and calls each of its parts.
 */
@SpringBootApplication
public class ExampleApplication {

    /**
     * Runs with auto-configuration on, so the starter's JWT, Redisson and aspect beans load beside
     * the two nested components.
     */
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /** The application's jti storage: signed-in tokens in memory. */
    @Component
    static class MemoryJtiStorage extends JtiStorage {

        /**
         * A concurrent set because requests arrive on many threads; the jtis live only in this
         * process and are lost on restart.
         */
        private final Set<String> jtis = ConcurrentHashMap.newKeySet();

        /**
         * A jti counts as valid exactly while it is in the set, so delete ends its token's life.
         */
        @Override
        public boolean valid(String jti) { return jtis.contains(jti); }

        @Override
        public void store(String jti) { jtis.add(jti); }

        @Override
        public void delete(String jti) { jtis.remove(jti); }
    }

    @RestController
    static class ExampleController {

        private final JtiStorage jtiStorage;
        /**
         * UTF-8 bytes of auth.jwt.secret, the same property JwtProperties binds, so tokens signed
         * here verify when JwtFactory checks them.
         */
        private final byte[] key;

        ExampleController(JtiStorage jtiStorage, @Value("${auth.jwt.secret}") String secret) {
            this.jtiStorage = jtiStorage;
            this.key = secret.getBytes(StandardCharsets.UTF_8);
        }

        @PostMapping("/login")
        public String login(@RequestParam String user) {
            // A random UUID string used as the jti; it is stored before the token is signed so the
            // token is accepted as soon as it is returned.
            final String jti = IdUtil.fastSimpleUUID();
            jtiStorage.store(jti);
            // The token carries the jti, the user as subject and an expiry one hour from now,
            // signed with HS256 over the secret's bytes.
            return JWT.create().setJWTId(jti).setSubject(user)
                    .setExpiresAt(DateUtil.offsetHour(new Date(), 1))
                    .setSigner(JWTSignerUtil.hs256(key))
                    .sign();
        }

        @GetMapping("/me")
        public ResponseEntity<Object> me(HttpServletRequest request) {
            // A null result turns into 401; otherwise the subject claim set at login is returned.
            final JWT jwt = jtiStorage.check(request);
            return jwt == null
                    ? ResponseEntity.status(HttpStatus.UNAUTHORIZED).build()
                    : ResponseEntity.ok(jwt.getPayload(RegisteredPayload.SUBJECT));
        }

        @PostMapping("/logout")
        public void logout(HttpServletRequest request) {
            jtiStorage.delete(request);
        }

        @GetMapping("/hello")
        public String hello(@RequestParam String name) {
            return M.of("hello", name);
        }

        /**
         * A second call whose key the aspect has already claimed within the window is rejected
         * with 429 before this body runs.
         */
        @SubmitOnce
        @PostMapping("/orders")
        public String order(@RequestParam String requestId) {
            return "accepted";
        }

        @GetMapping("/crud-operations")
        public Set<CrudOperation> crudOperations() {
            // The processor excluded DELETE_BATCH on UserController, so this set holds every other
            // operation.
            return CrudOperationMatcher.loadAllowedOperations(UserController.class);
        }
    }
}
