package io.github.garrevia.starter.auth.jwt.storage;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.jwt.JWT;

import io.github.garrevia.starter.auth.jwt.JwtFactory;
import io.github.garrevia.starter.auth.jwt.config.JwtProperties;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;

/**
 * store jti of user token
 */
public abstract class JtiStorage {

    protected JwtProperties.JtiStorageProperties jtiStorageProps;

    /** will be auto called by spring */
    @Autowired
    protected final void setJwtProperties(JwtProperties jwtProperties) {
        this.jtiStorageProps = jwtProperties.getJti();
    }

    /**
     * check jti of token is valid, if token is valid return jwt object that could set to request
     * context
     *
     * @param request http request
     * @return jwt object or null if valid failed
     */
    @Nullable
    public final JWT check(HttpServletRequest request) {
        final JWT jwt = JwtFactory.jwt(request);
        final String jti = JwtFactory.jti(jwt);
        // A blank jti fails before valid runs, so implementations never receive a blank value. A
        // null return tells the caller the token was rejected.
        if (CharSequenceUtil.isNotBlank(jti) && valid(jti)) {
            return jwt;
        }
        return null;
    }

    public final void delete(HttpServletRequest request) {
        final String jti = JwtFactory.jti(JwtFactory.jwt(request, false));
        // A blank jti makes logout a no-op instead of passing a blank value to the abstract
        // delete.
        if (CharSequenceUtil.isBlank(jti)) { return; }

        delete(jti);
    }

    /**
     * check jti is valid
     *
     * @param jti of token
     * @return true if token is valid else false
     */
    public abstract boolean valid(String jti);

    /**
     * store jti of token
     *
     * @param jti of token
     */
    public abstract void store(String jti);

    /**
     * delete the jti for user logout
     *
     * @param jti of token
     */
    public abstract void delete(String jti);
}
