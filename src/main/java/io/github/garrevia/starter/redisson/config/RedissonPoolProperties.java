/*
 * Holds connection-pool settings bound from configuration under the redisson.pool prefix. Lombok's
 * @Data generates the getters and setters that Spring uses for binding. Each field keeps its
 * initializer value unless a matching property overrides it.
 */
package io.github.garrevia.starter.redisson.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "redisson.pool")
public class RedissonPoolProperties {

    protected Integer connectionMinimumIdleSize          = 8;
    protected Integer connectionPoolSize                 = 32;
    protected Integer subscriptionConnectionMinimumIdleSize = 1;
    protected Integer subscriptionConnectionPoolSize     = 8;
    protected Integer idleConnectionTimeout              = 10000;
    protected Integer retryAttempts                      = 3;
    protected Integer retryInterval                      = 1500;
    protected Integer pingConnectionInterval             = 30000;
    protected Boolean keepAlive                          = true;
}
