/*
 * Runs javac on one-line UserController sources with the starter's annotation processor, then
 * loads the compiled class to read back its allowed operations. It covers @IncludeApi as an
 * allowlist, @ExcludeApi as its complement, the compile errors for a missing BaseCrudController
 * superclass and for both annotations together, and how CrudOperationMatcher.resolve maps a
 * handler to an operation.
 */
package io.github.garrevia.starter.crud.apt;

import static io.github.garrevia.starter.crud.apt.CrudOperation.BY_ID;
import static io.github.garrevia.starter.crud.apt.CrudOperation.DELETE;
import static io.github.garrevia.starter.crud.apt.CrudOperation.DELETE_BATCH;
import static io.github.garrevia.starter.crud.apt.CrudOperation.LIST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Set;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Compiles small controllers with javac, the processor found through the starter's own service registration.
 */
class CrudOperationsProcessorTest {

    /**
     * Used as both classpath and processor path, so javac finds the processor through the
     * starter's service registration; the starter must be compiled there before this test runs.
     */
    private static final String CLASSES = "target/classes";
    private static final String CRUD = " extends io.github.garrevia.starter.web.BaseCrudController<Object, Object, Long, Object> {}";

    @TempDir
    private Path dir;

    /** @return null when the compile succeeds, else javac's messages */
    private String compile(String declaration) throws Exception {
        // The file sits in the default package and gets wildcard and static imports so the
        // annotations and CrudOperation constants resolve without qualification.
        final Path file = Files.writeString(dir.resolve("UserController.java"),
                "import io.github.garrevia.starter.crud.apt.*;\n"
                        + "import static io.github.garrevia.starter.crud.apt.CrudOperation.*;\n" + declaration);
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        // The three nulls are stdin, stdout and the file manager default; diagnostics go to err,
        // and a zero return means the compile succeeded.
        final int code = ToolProvider.getSystemJavaCompiler().run(null, null, err,
                "-d", dir.toString(), "-cp", CLASSES, "-processorpath", CLASSES, file.toString());
        return code == 0 ? null : err.toString();
    }

    private Set<CrudOperation> allowed() throws Exception {
        // The test's class loader is the parent, so CrudOperation and the base controller resolve
        // to the same classes the test uses; try-with-resources closes the loader.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()}, getClass().getClassLoader())) {
            return CrudOperationMatcher.loadAllowedOperations(loader.loadClass("UserController"));
        }
    }

    @Test
    void includeApiAllowsOnlyListedOperations() throws Exception {
        assertNull(compile("@IncludeApi({BY_ID, LIST}) class UserController" + CRUD));
        // Only the two listed operations remain allowed.
        assertEquals(EnumSet.of(BY_ID, LIST), allowed());
    }

    @Test
    void excludeApiAllowsEveryOtherOperation() throws Exception {
        assertNull(compile("@ExcludeApi({DELETE_BATCH}) class UserController" + CRUD));
        // complementOf gives every constant except DELETE_BATCH.
        assertEquals(EnumSet.complementOf(EnumSet.of(DELETE_BATCH)), allowed());
    }

    @Test
    void annotationsNeedBaseCrudControllerAndExcludeEachOther() throws Exception {
        // Without the base class, or with both annotations, compile returns javac's messages, and
        // each must contain the processor's error text.
        assertTrue(compile("@IncludeApi({LIST}) class UserController {}")
                .contains("@IncludeApi is only allowed on subclasses of BaseCrudController"));
        assertTrue(compile("@ExcludeApi({LIST}) class UserController {}")
                .contains("@ExcludeApi is only allowed on subclasses of BaseCrudController"));
        assertTrue(compile("@IncludeApi({LIST}) @ExcludeApi({DELETE}) class UserController" + CRUD)
                .contains("@IncludeApi and @ExcludeApi are mutually exclusive"));
    }

    @Test
    void resolveTellsBatchDeleteByPath() {
        // The handler name and HTTP method match for both deletes, so the path decides: "/ids" is
        // batch and "/" is single; an unknown handler yields null.
        assertEquals(DELETE_BATCH, CrudOperationMatcher.resolve("delete", "DELETE", "/ids"));
        assertEquals(DELETE, CrudOperationMatcher.resolve("delete", "DELETE", "/"));
        assertNull(CrudOperationMatcher.resolve("hello", "GET", "/"));
    }
}
