/*
 * Runs at compile time over classes marked with IncludeApi or ExcludeApi and turns each one into a
 * classpath resource, META-INF/crud-operations/ plus the class's qualified name, listing the
 * allowed CrudOperation names one per line; CrudOperationMetadataLoader reads that file at
 * runtime. The two base controller types are looked up once in init, which must run before
 * process, and are then used to check that each annotated class extends one of them. Any check
 * that fails reports a compile error and skips that class. IncludeApi values are written as given,
 * while ExcludeApi values are turned into their complement over all enum constants.
 */
package io.github.garrevia.starter.crud.apt;

import com.google.auto.service.AutoService;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;
import javax.tools.Diagnostic;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

/**
 * AutoService generates the META-INF/services registration so javac finds this processor on the
 * annotation processor path without any manual configuration.
 */
@SupportedAnnotationTypes({
    "io.github.garrevia.starter.crud.apt.IncludeApi",
    "io.github.garrevia.starter.crud.apt.ExcludeApi"
})
@SupportedSourceVersion(SourceVersion.RELEASE_21)
@AutoService(Processor.class)
public class CrudOperationsProcessor extends AbstractProcessor {

    // Either the servlet or the reactive base class qualifies, so a project needs only one of them
    // on its compile classpath.
    private static final String BASE_CRUD_CONTROLLER_FQN = "io.github.garrevia.starter.web.BaseCrudController";
    private static final String BASE_CRUD_CONTROLLER_FLUX_FQN = "io.github.garrevia.starter.webflux.BaseCrudController";
    private static final String INCLUDE_ANNOTATION = "io.github.garrevia.starter.crud.apt.IncludeApi";
    private static final String EXCLUDE_ANNOTATION = "io.github.garrevia.starter.crud.apt.ExcludeApi";

    // These are null when the matching base class cannot be resolved during compilation; the
    // subclass check treats a null as no match.
    private TypeElement baseCrudControllerElement;
    private TypeElement baseCrudControllerFluxElement;

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);
        this.baseCrudControllerElement =
                processingEnv.getElementUtils().getTypeElement(BASE_CRUD_CONTROLLER_FQN);
        this.baseCrudControllerFluxElement =
                processingEnv.getElementUtils().getTypeElement(BASE_CRUD_CONTROLLER_FLUX_FQN);
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // The last round is skipped, so resources are only created while source elements are still
        // being handed in.
        if (roundEnv.processingOver()) {
            return false;
        }

        // Resolved every round; if an annotation type is absent, its loop below gets an empty set
        // and does nothing.
        TypeElement includeAnnotation = processingEnv
                .getElementUtils().getTypeElement(INCLUDE_ANNOTATION);
        TypeElement excludeAnnotation = processingEnv
                .getElementUtils().getTypeElement(EXCLUDE_ANNOTATION);
        Set<? extends Element> includeElements = includeAnnotation != null
                ? roundEnv.getElementsAnnotatedWith(includeAnnotation)
                : Set.of();
        Set<? extends Element> excludeElements = excludeAnnotation != null
                ? roundEnv.getElementsAnnotatedWith(excludeAnnotation)
                : Set.of();

        // ==================== Process @IncludeApi ====================
        for (Element element : includeElements) {
            if (!(element instanceof TypeElement typeElement)) continue;

            // Rejected classes get an ERROR diagnostic, which fails the build, and no resource
            // file.
            if (!isBaseCrudControllerSubclass(typeElement)) {
                processingEnv.getMessager().printMessage(
                        Diagnostic.Kind.ERROR,
                        "@IncludeApi is only allowed on subclasses of BaseCrudController",
                        element
                );
                continue;
            }

            // A class carrying both annotations is reported twice, once from each loop, and no
            // file is written for it.
            if (hasAnnotation(typeElement, EXCLUDE_ANNOTATION)) {
                processingEnv.getMessager().printMessage(
                        Diagnostic.Kind.ERROR,
                        "@IncludeApi and @ExcludeApi are mutually exclusive. Use only one of them.",
                        element
                );
                continue;
            }

            IncludeApi anno = element.getAnnotation(IncludeApi.class);
            // An empty value writes no file, so at runtime the loader returns null for this class.
            if (anno == null || anno.value().length == 0) continue;

            // Listing the same operation twice yields one line, because the set collapses
            // duplicates.
            Set<CrudOperation> allowedOps = new HashSet<>(Arrays.asList(anno.value()));
            generateMetaData(typeElement.getQualifiedName().toString(), allowedOps);
        }

        // ==================== Process @ExcludeApi ====================
        for (Element element : excludeElements) {
            if (!(element instanceof TypeElement typeElement)) continue;

            if (!isBaseCrudControllerSubclass(typeElement)) {
                processingEnv.getMessager().printMessage(
                        Diagnostic.Kind.ERROR,
                        "@ExcludeApi is only allowed on subclasses of BaseCrudController",
                        element
                );
                continue;
            }

            if (hasAnnotation(typeElement, INCLUDE_ANNOTATION)) {
                processingEnv.getMessager().printMessage(
                        Diagnostic.Kind.ERROR,
                        "@IncludeApi and @ExcludeApi are mutually exclusive. Use only one of them.",
                        element
                );
                continue;
            }

            ExcludeApi anno = element.getAnnotation(ExcludeApi.class);
            if (anno == null || anno.value().length == 0) continue;

            // For example, excluding DELETE and DELETE_BATCH leaves 14 of the 16 constants.
            // Excluding all 16 writes an empty file, which the loader also maps to null.
            Set<CrudOperation> excluded = new HashSet<>(Arrays.asList(anno.value()));
            Set<CrudOperation> allowedOps = Arrays.stream(CrudOperation.values())
                    .filter(op -> !excluded.contains(op))
                    .collect(Collectors.toSet());

            generateMetaData(typeElement.getQualifiedName().toString(), allowedOps);
        }

        return true;
    }

    private boolean hasAnnotation(TypeElement element, String annotationFqn) {
        // Matches by comparing each annotation mirror's type string with the fully qualified name,
        // and returns false when that annotation type cannot be resolved.
        return processingEnv.getElementUtils().getTypeElement(annotationFqn) != null
                && element.getAnnotationMirrors().stream()
                .anyMatch(m -> m.getAnnotationType().toString().equals(annotationFqn));
    }

    private boolean isBaseCrudControllerSubclass(TypeElement typeElement) {
        if (baseCrudControllerElement == null && baseCrudControllerFluxElement == null) {
            return false;
        }

        // Walks up the superclass chain, so indirect subclasses at any depth match. The walk stops
        // when asElement yields no TypeElement, as happens past java.lang.Object.
        TypeMirror superType = typeElement.getSuperclass();
        while (superType != null) {
            Element superElement = processingEnv.getTypeUtils().asElement(superType);
            if (!(superElement instanceof TypeElement superTypeElement)) break;
            if (superTypeElement.equals(baseCrudControllerElement)
                    || superTypeElement.equals(baseCrudControllerFluxElement)) return true;
            superType = superTypeElement.getSuperclass();
        }
        return false;
    }

    private void generateMetaData(String qualifiedName, Set<CrudOperation> allowedOps) {
        try {
            // The empty package argument places the file directly at the given path under the
            // class output root. The Filer throws an IOException if the same resource is created
            // twice in one compilation, and that case is reported by the catch below.
            FileObject file = processingEnv.getFiler()
                    .createResource(
                            StandardLocation.CLASS_OUTPUT,
                            "",
                            "META-INF/crud-operations/" + qualifiedName
                    );

            try (Writer writer = file.openWriter()) {
                // Lines follow HashSet iteration order, which is unspecified; the loader trims
                // each line and ignores order, so the platform line separator also reads back
                // correctly.
                for (CrudOperation op : allowedOps) {
                    writer.write(op.name());
                    writer.write(System.lineSeparator());
                }
            }
        } catch (IOException e) {
            processingEnv.getMessager().printMessage(
                    Diagnostic.Kind.ERROR,
                    "Failed to generate CRUD operations metadata for "
                            + qualifiedName + ": " + e.getMessage()
            );
        }
    }
}
