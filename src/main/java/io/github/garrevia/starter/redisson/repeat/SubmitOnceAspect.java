/*
 * Guards @SubmitOnce methods against repeats: it evaluates the annotation's SpEL expression over
 * the call's arguments, prefixes the result into a Redis key and claims that key for the window.
 * Only the call that creates the key proceeds; any call finding it present gets a 429 carrying the
 * annotation's message.
 */
package io.github.garrevia.starter.redisson.repeat;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.redisson.api.RedissonClient;
import org.springframework.context.expression.MapAccessor;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * Claims the {@link SubmitOnce} key in Redis for the window; a call that finds it claimed is rejected.
 */
@Aspect
@RequiredArgsConstructor
public class SubmitOnceAspect {

    private static final ExpressionParser PARSER = new SpelExpressionParser();

    private final RedissonClient redissonClient;

    @Around("@annotation(submitOnce)")
    public Object around(ProceedingJoinPoint joinPoint, SubmitOnce submitOnce) throws Throwable {
        // Names and values are paired by index into a map, so the expression can refer to
        // parameters by name.
        final String[] names = ((MethodSignature) joinPoint.getSignature()).getParameterNames();
        final Object[] values = joinPoint.getArgs();
        final Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < names.length; i++) {
            args.put(names[i], values[i]);
        }
        final StandardEvaluationContext context = new StandardEvaluationContext(args);
        // MapAccessor lets an expression such as order.id read the map entry order and then its
        // id.
        context.addPropertyAccessor(new MapAccessor());
        final Object value = PARSER.parseExpression(submitOnce.expression()).getValue(context);

        // For keyPrefix "order:" and an id x the key is "order:x"; a null result turns into the
        // text "null" in the key.
        final String key = submitOnce.keyPrefix() + value;
        // setIfAbsent with a TTL claims the key atomically; the key is not removed when the method
        // returns or throws, so later calls within the window are rejected either way.
        if (!redissonClient.getBucket(key).setIfAbsent(true, Duration.ofMillis(submitOnce.windowMillis()))) {
            throw new ResponseStatusException(HttpStatus.TOO_MANY_REQUESTS, submitOnce.message());
        }
        return joinPoint.proceed();
    }
}
