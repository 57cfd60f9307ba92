/*
 * Test host that enables the starter's auto-configuration and supplies the beans an application
 * would provide. It gives an in-memory JtiStorage and a Submissions bean whose @SubmitOnce methods
 * the aspect proxies and records.
 */
package io.github.garrevia.starter;

import io.github.garrevia.starter.auth.jwt.storage.JtiStorage;
import io.github.garrevia.starter.redisson.repeat.SubmitOnce;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.Bean;

/**
 * The host of the tests: the starter's auto-configuration and the beans an application hands in.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
public class TestApplication {

    @Bean
    public JtiStorage jtiStorage() {
        final Set<String> jtis = ConcurrentHashMap.newKeySet();
        // Keeps jtis in a concurrent set: a jti is valid only while stored.
        return new JtiStorage() {
            public boolean valid(String jti) { return jtis.contains(jti); }
            public void store(String jti) { jtis.add(jti); }
            public void delete(String jti) { jtis.remove(jti); }
        };
    }

    @Bean
    public Submissions submissions() {
        return new Submissions();
    }

    public record Order(String id) {}

    public static class Submissions {

        /**
         * Records only calls that got past the aspect, so tests can count accepted repeats.
         */
        private final List<Object> accepted = new ArrayList<>();

        public List<Object> accepted() { return accepted; }

        @SubmitOnce
        public void submit(String requestId) { accepted.add(requestId); }

        /**
         * The key is "order:" plus the order's id, so two orders with equal ids collide.
         */
        @SubmitOnce(keyPrefix = "order:", expression = "order.id")
        public void order(Order order) { accepted.add(order); }
    }
}
