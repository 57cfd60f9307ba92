/*
 * Runs the aspect against a live Redis through the test host's Submissions bean. It checks that
 * pool settings reach the client, that a repeated key is rejected with 429 while other keys pass,
 * and that keyPrefix and expression together form the Redis key.
 */
package io.github.garrevia.starter.redisson.repeat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.garrevia.starter.TestApplication.Order;
import io.github.garrevia.starter.TestApplication.Submissions;

import java.util.Collections;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

@SpringBootTest
class SubmitOnceTest {

    @Autowired
    private RedissonClient redissonClient;

    @Autowired
    private Submissions submissions;

    @Test
    void poolPropertiesReachTheClient() {
        // The client's single-server config is set only by the customizer, so seeing 16 here shows
        // the bound pool size got through.
        assertEquals(16, redissonClient.getConfig().useSingleServer().getConnectionPoolSize());
    }

    @Test
    void repeatedRequestIdIsRejectedInsideWindow() {
        // Random ids keep keys from clashing with keys left in Redis by earlier runs that are
        // still inside their window.
        final String id = UUID.randomUUID().toString();
        final String other = UUID.randomUUID().toString();
        submissions.submit(id);
        // The second call with the same id throws before the body runs, so accepted gets id once
        // while other still goes through.
        final ResponseStatusException e = assertThrows(ResponseStatusException.class, () -> submissions.submit(id));
        submissions.submit(other);

        assertEquals(HttpStatus.TOO_MANY_REQUESTS, e.getStatusCode());
        // The reason is the annotation's default message, since submit sets none.
        assertEquals("please do not submit repeatedly", e.getReason());
        assertEquals(1, Collections.frequency(submissions.accepted(), id));
        assertTrue(submissions.accepted().contains(other));
    }

    @Test
    void keyPrefixAndExpressionNameTheKey() {
        final String id = UUID.randomUUID().toString();
        submissions.order(new Order(id));
        // Confirms the key is exactly "order:" plus the order's id and that it exists in Redis
        // after the call returns.
        assertTrue(redissonClient.getBucket("order:" + id).isExists());
        assertThrows(ResponseStatusException.class, () -> submissions.order(new Order(id)));
    }
}
