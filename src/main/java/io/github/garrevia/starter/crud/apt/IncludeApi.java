package io.github.garrevia.starter.crud.apt;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allowlists specific CRUD API operations to be exposed on the controller.
 *
 * <p>When placed on a controller class, only the CRUD operations listed in the
 * annotation's value array will be exposed. Any inherited CRUD endpoint that is
 * <em>not</em> in this list will be blocked.</p>
 *
 * <p>Use this annotation when a controller should expose only a subset of CRUD
 * operations (e.g. read-only tree endpoints with no write capability).</p>
 *
 * <p>For blocklist (opt-out) rather than allowlist (opt-in) semantics, use
 * {@link ExcludeApi} instead. The two annotations are mutually exclusive.</p>
 *
 * <p>Example:</p>
 * <pre>{@code
 * @IncludeApi({CrudOperation.BY_ID, CrudOperation.LIST, CrudOperation.PAGE, CrudOperation.TREE})
 * @RestController
 * @RequestMapping("/permissions")
 * public class PermissionController extends BaseCrudController<Permission, PermissionDTO, Long, PermissionService> {
 *     // Only BY_ID, LIST, PAGE, and TREE endpoints are exposed.
 *     // All other CRUD endpoints (PATCH, DELETE, POST, PUT, etc.) are blocked.
 * }
 * }</pre>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
@Documented
public @interface IncludeApi {

    /**
     * The CRUD operations to include (allowlist). When empty, no metadata is generated.
     */
    CrudOperation[] value() default {};
}
