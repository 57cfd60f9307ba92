package io.github.garrevia.starter.crud.apt;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Matches inherited BaseCrudController method names to {@link CrudOperation} identifiers.
 *
 * <p>{@link #resolve(String)} performs a strict method-name-only lookup, while
 * {@link #resolve(String, String, String)} uses method name + HTTP method + path suffix
 * for disambiguation (e.g. the ambiguous delete method is resolved to DELETE vs
 * DELETE_BATCH based on the path).</p>
 */
public final class CrudOperationMatcher {

    private static final class MethodKey {
        final String methodName;
        final String httpMethod;
        final String pathSuffix;

        MethodKey(String methodName, String httpMethod, String pathSuffix) {
            this.methodName = methodName;
            this.httpMethod = httpMethod;
            this.pathSuffix = pathSuffix;
        }
    }

    /**
     * Built once when the class loads and wrapped unmodifiable, so every caller sees the same
     * fixed table.
     */
    private static final Map<String, CrudOperation> METHOD_NAME_MAP = buildMethodNameMap();
    private static final Map<String, CrudOperation> AMBIGUOUS_MAP = buildAmbiguousMap();

    private CrudOperationMatcher() {}

    /**
     * Resolve a CRUD operation from the Java method name alone.
     *
     * <p>Ambiguous methods (e.g. {@code delete}) are resolved to their single operation
     * per name.</p>
     *
     * @param methodName  the controller method name
     * @return the matched {@link CrudOperation}, or {@code null} if not a CRUD method
     */
    public static CrudOperation resolve(String methodName) {
        // An unknown or null name yields null, which callers read as not a CRUD method.
        return METHOD_NAME_MAP.get(methodName);
    }

    /**
     * Resolve a CRUD operation from method name + HTTP method + path suffix.
     *
     * <p>For the ambiguous {@code delete} method with HTTP method DELETE, the path suffix
     * is used to disambiguate
     * (e.g. {@code DELETE /} → {@link CrudOperation#DELETE},
     * {@code DELETE /ids} → {@link CrudOperation#DELETE_BATCH}).
     * All other cases fall back to the method-name lookup.</p>
     *
     * @param methodName  the controller method name
     * @param httpMethod  the HTTP method (GET, POST, PUT, PATCH, DELETE)
     * @param pathSuffix  the request path suffix after the resource base, e.g. "/ids", "/tree".
     *                    Pass "/" for the root path.
     * @return the matched {@link CrudOperation}, or {@code null} if not a CRUD method
     */
    public static CrudOperation resolve(String methodName, String httpMethod, String pathSuffix) {
        // Disambiguate ambiguous delete methods using path suffix
        if ("delete".equals(methodName)) {
            // Only the DELETE verb is split by path, matched case-insensitively; delete reached
            // through any other verb falls through to the name map and yields DELETE.
            if ("DELETE".equalsIgnoreCase(httpMethod)) {
                // DELETE / → delete (single), DELETE /ids → deleteBatch (batch)
                boolean isBatchPath = "ids".equals(pathSuffix) || pathSuffix.endsWith("/ids");
                // For example "ids", "/ids" and "/users/ids" give DELETE_BATCH, while "/", "/{id}"
                // and "/idsx" give DELETE.
                return isBatchPath ? CrudOperation.DELETE_BATCH : CrudOperation.DELETE;
            }
        }

        // Every other name resolves exactly as in the one-argument form.
        return METHOD_NAME_MAP.get(methodName);
    }

    /**
     * Load the pre-generated operation allowlist metadata for the given controller class.
     *
     * <p>The processor generates {@code META-INF/crud-operations/<fqn>} resource files that
     * enumerate the allowed operations. This method reads that resource, or returns
     * {@code null} if no metadata exists, it cannot be read, or it lists no valid
     * operations.</p>
     */
    public static Set<CrudOperation> loadAllowedOperations(Class<?> controllerClass) {
        // A null result means no usable metadata; an empty set is never returned, so null must not
        // be read as "allow nothing".
        return CrudOperationMetadataLoader.load(controllerClass);
    }

    /**
     * Keys must equal the inherited controller method names exactly, since lookup is
     * case-sensitive.
     */
    private static Map<String, CrudOperation> buildMethodNameMap() {
        Map<String, CrudOperation> map = new HashMap<>();
        map.put("byId", CrudOperation.BY_ID);
        map.put("byIds", CrudOperation.BY_IDS);
        map.put("list", CrudOperation.LIST);
        map.put("page", CrudOperation.PAGE);
        map.put("tree", CrudOperation.TREE);
        map.put("exists", CrudOperation.EXISTS);
        map.put("count", CrudOperation.COUNT);
        map.put("ids", CrudOperation.IDS);
        map.put("diff", CrudOperation.DIFF);
        map.put("create", CrudOperation.CREATE);
        map.put("createBatch", CrudOperation.CREATE_BATCH);
        map.put("update", CrudOperation.UPDATE);
        map.put("updateBatch", CrudOperation.UPDATE_BATCH);
        map.put("patch", CrudOperation.PATCH);
        // delete is special: name alone is ambiguous (single and batch delete share the name).
        // MethodNameMap returns DELETE as a fallback; the three-argument resolve disambiguates.
        map.put("delete", CrudOperation.DELETE);
        return Collections.unmodifiableMap(map);
    }

    private static Map<String, CrudOperation> buildAmbiguousMap() {
        Map<String, CrudOperation> map = new HashMap<>();
        // delete → DELETE (path / single) or DELETE_BATCH (path /ids)
        map.put("delete", CrudOperation.DELETE);
        return Collections.unmodifiableMap(map);
    }
}
