package io.github.garrevia.starter.crud.apt;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads the pre-generated CRUD operation allowlist metadata from classpath resources.
 *
 * <p>The {@link CrudOperationsProcessor} writes one resource file per annotated controller
 * class to {@code META-INF/crud-operations/<fqn>}. Each file lists the allowed
 * {@link CrudOperation} names, one per line.</p>
 */
public final class CrudOperationMetadataLoader {

    private CrudOperationMetadataLoader() {}

    /**
     * Load the allowed CRUD operations for the given controller class.
     *
     * @param controllerClass the controller class to look up
     * @return the set of allowed operations, or {@code null} if no metadata file exists,
     *         it cannot be read, or it lists no valid operations
     */
    public static Set<CrudOperation> load(Class<?> controllerClass) {
        // getName gives the binary name, so a nested controller is looked up as Outer$Inner and
        // the generated file must use that form.
        String resourcePath = "META-INF/crud-operations/" + controllerClass.getName();
        // A class with a null loader throws here; the outer catch turns that into null.
        try (InputStream is = controllerClass.getClassLoader().getResourceAsStream(resourcePath)) {
            if (is == null) {
                return null;
            }
            Set<CrudOperation> ops = new HashSet<>();
            try (BufferedReader reader =
                    new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Surrounding spaces and blank lines are tolerated; duplicate names collapse
                    // in the set.
                    line = line.trim();
                    if (line.isEmpty()) {
                        continue;
                    }
                    try {
                        // valueOf is exact and case-sensitive, so a lowercase or unknown name is
                        // skipped rather than failing the whole file.
                        ops.add(CrudOperation.valueOf(line));
                    } catch (IllegalArgumentException e) {
                        // Malformed entry in the metadata file; skip.
                        // This should not happen with a well-formed processor-generated file.
                    }
                }
            }
            // A file holding only blank or unknown lines counts the same as having no file.
            return ops.isEmpty() ? null : Collections.unmodifiableSet(ops);
        } catch (Exception e) {
            // Resource cannot be read; treat as missing metadata.
            return null;
        }
    }
}
