/*
 * Adjusts Redisson's client configuration from RedissonPoolProperties and registers the aspect
 * that enforces @SubmitOnce. The customizer switches the config to single-server mode and copies
 * each pool, timeout, retry, ping and keep-alive setting onto it; the aspect gets the resulting
 * RedissonClient.
 */
package io.github.garrevia.starter.redisson.config;

import io.github.garrevia.starter.redisson.repeat.SubmitOnceAspect;

import org.redisson.api.RedissonClient;
import org.redisson.spring.starter.RedissonAutoConfigurationCustomizer;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * Hands {@link RedissonPoolProperties} to the Redisson client and enforces {@code @SubmitOnce}.
 */
@AutoConfiguration
@EnableConfigurationProperties(RedissonPoolProperties.class)
public class RedissonPoolAutoConfiguration {

    @Bean
    public RedissonAutoConfigurationCustomizer redissonPoolCustomizer(RedissonPoolProperties pool) {
        // useSingleServer puts the config in single-server mode, so these settings take effect
        // only for that mode.
        return config -> config.useSingleServer()
                .setConnectionMinimumIdleSize(pool.getConnectionMinimumIdleSize())
                .setConnectionPoolSize(pool.getConnectionPoolSize())
                .setSubscriptionConnectionMinimumIdleSize(pool.getSubscriptionConnectionMinimumIdleSize())
                .setSubscriptionConnectionPoolSize(pool.getSubscriptionConnectionPoolSize())
                .setIdleConnectionTimeout(pool.getIdleConnectionTimeout())
                .setRetryAttempts(pool.getRetryAttempts())
                .setRetryInterval(pool.getRetryInterval())
                .setPingConnectionInterval(pool.getPingConnectionInterval())
                .setKeepAlive(pool.getKeepAlive());
    }

    @Bean
    public SubmitOnceAspect submitOnceAspect(RedissonClient redissonClient) {
        // Registered as a bean so Spring's AOP proxies pick it up and apply it to methods
        // annotated with @SubmitOnce.
        return new SubmitOnceAspect(redissonClient);
    }
}
