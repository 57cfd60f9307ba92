package io.github.garrevia.starter.crud.apt;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Excludes specific CRUD API operations from being exposed on the controller.
 *
 * <p>When placed on a controller class, all CRUD operations that derive from
 * {@link io.github.garrevia.starter.web.BaseCrudController} or
 * {@code BaseCrudController} (reactive) <strong>except</strong> those listed in the
 * annotation's value array will be exposed.</p>
 *
 * <p>Use this annotation when a controller should support most CRUD operations but
 * needs to block a small number of sensitive ones (e.g. bulk delete).</p>
 *
 * <p>For allowlist (opt-in) rather than blocklist (opt-out) semantics, use
 * {@link IncludeApi} instead. The two annotations are mutually exclusive.</p>
 *
 * <p>Example:</p>
 * <pre>{@code
 * @ExcludeApi({CrudOperation.DELETE_BATCH, CrudOperation.DELETE})
 * @RestController
 * @RequestMapping("/users")
 * public class UserController extends BaseCrudController<User, UserDTO, Long, UserService> {
 *     // Only DELETE_BATCH and DELETE are blocked; all other CRUD endpoints are exposed.
 * }
 * }</pre>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
@Documented
public @interface ExcludeApi {

    /**
     * The CRUD operations to exclude (block) from the controller.
     * Use this instead of {@link IncludeApi} to opt-out of specific operations.
     * When empty, no metadata is generated.
     */
    CrudOperation[] value() default {};
}
