package io.github.garrevia.starter.auth.jwt.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "auth.jwt")
public class JwtProperties {

    /** HMAC key (HS256) of the tokens */
    protected String secret;

    /**
     * Initialised so that a config without auth.jwt.jti keys still binds to a non-null value.
     */
    protected JtiStorageProperties jti = new JtiStorageProperties();

    /** settings of jti storage */
    public static class JtiStorageProperties {}
}
