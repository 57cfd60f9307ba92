package io.github.garrevia.starter.crud.apt;

/**
 * CRUD operation identifiers used by the annotation-processor allowlist mechanism.
 */
public enum CrudOperation {

    // ==================== Query operations ====================
    BY_ID,
    /**
     * Constant names are the metadata file format, so renaming one drops it from loaded
     * allowlists.
     */
    BY_IDS,
    LIST,
    PAGE,
    TREE,
    EXISTS,
    COUNT,
    IDS,
    DIFF,

    // ==================== Write operations ====================
    CREATE,
    CREATE_BATCH,
    UPDATE,
    UPDATE_BATCH,
    PATCH,
    DELETE,
    DELETE_BATCH;
}
